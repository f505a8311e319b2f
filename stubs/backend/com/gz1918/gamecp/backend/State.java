// Part of the stand-in for the app's own backend: the in-memory data, the seed loader and the JSON
// shapes the app parses (field names as the app's response classes read them).
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class State {

    static final class User {
        long uid;
        long shortId;
        String phone = "";
        String nick = "";
        String avatar = "";
        int sex;
        String birthday = "";
        String province = "";
        String city = "";
        String declaration = "";
        int role;
        int verified;
        String rpToken;
        String deviceToken;
        long balanceFen;
        long gem;
        long totalGem;
        long charm;
        long totalCharm;
        final List<Bill> bills = new ArrayList<>();
        long createTime;
        long activeTime;
        /** uid followed -> {follow time, sequence number (State.nextId) of the follow} */
        final Map<Long, long[]> following = new LinkedHashMap<>();
        /** sequence number when the fans list was last seen (for the new-fans count) */
        long fansSeenSeq;
    }

    static final class Bill {
        int currency; // 1 gem, 2 charm
        int reason;
        long time;
        long before;
        long after;
        String giftId;
        Integer amount;
    }

    static final class Moment {
        String id;
        long uid;
        String content = "";
        List<String> imgs = new ArrayList<>();
        String video = "";
        String cover = "";
        String fileId = "";
        List<String> topics = new ArrayList<>();
        String productId;
        long time;
        final Set<Long> likes = new LinkedHashSet<>();
        final List<String> commentIds = new ArrayList<>();
        boolean deleted;
    }

    static final class Comment {
        String id;
        String momentId;
        long uid;
        String content;
        long time;
        final Set<Long> likes = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        long uid;
        String content;
        long time;
        String toNick;
    }

    /** A like or comment notice for the moment notice list (M13). type 0 moment like, 1 comment, 2 reply, 3 comment like. */
    static final class Notice {
        String id;
        long toUid;
        long fromUid;
        int type;
        String momentId;
        String commentId = "";
        String content = "";
        long time;
        boolean read;
    }

    static final class Product {
        String id;
        long uid;
        String name;
        int price;
        int status = 1;
        int softDelete;
        int gameGrade;
        List<String> tags = new ArrayList<>();
        String img = "";
        String desc = "";
        String voice = "";
        int num;
        long createTime;
    }

    static final class Order {
        String id;
        long from;
        long to;
        String productId;
        String productName;
        int price;
        int amount;
        int status;
        long serveTime;
        long createTime;
        long updateTime;
    }

    static final class OrderMsg {
        String id;
        long owner;
        String orderId;
        int status;
        long time;
        boolean read;
    }

    static final class Recharge {
        String id;
        long uid;
        long priceFen;
        String channel;
        boolean paid;
    }

    static final class Prop {
        int sku = 1;
        int daily = 10;
        long lastClaim;
    }

    static final class Room {
        long id;
        long rootId; // 0 = itself
        long owner;
        String name = "";
        String desc = "";
        String icon = "";
        String notice = "";
        int category;
        int open;
        long compere;
        final long[] sites = new long[9];
        int lockMic;
        int canSendOrder;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> managers = new LinkedHashSet<>();
        final Set<Long> banned = new HashSet<>();
        final List<Long> bossQueue = new ArrayList<>();
        final List<Long> providerQueue = new ArrayList<>();
        final Set<Long> collectors = new LinkedHashSet<>();
        final Map<Long, Long> kickedUntil = new HashMap<>();
        final Map<String, Prop> props = new HashMap<>();
        boolean deleted;
        long singer;
        long singEndMs;
        long singTotal;
        long createTime;

        long root() {
            return rootId == 0 ? id : rootId;
        }

        int siteOf(long uid) {
            for (int i = 0; i < sites.length; i++) {
                if (uid != 0 && sites[i] == uid) {
                    return i;
                }
            }
            return -1;
        }
    }

    static final class SendOrder {
        String id;
        long roomId;
        long creator;
        String productName;
        String content;
        long time;
        int status;
        final Set<Long> joined = new LinkedHashSet<>();
    }

    static final class ImMsg {
        String id;
        long from;
        long to;
        int type;
        String content;
        long time;
        boolean read;
        int vr;
    }

    static final class Session {
        String key;
        long a;
        long b;
        long time;
        /** uid -> time of the last "delete session": older messages stay hidden from that side's list */
        final Map<Long, Long> clearedAt = new HashMap<>();
    }

    final Random rnd = new Random();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> byPhone = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> thirdParty = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, Comment> comments = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<OrderMsg> orderMsgs = new ArrayList<>();
    final Map<String, Recharge> recharges = new HashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<String, SendOrder> sendOrders = new LinkedHashMap<>();
    final Map<String, ImMsg> imMsgs = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, Long> cosTokens = new HashMap<>();
    final Map<String, byte[]> cosObjects = new HashMap<>();
    final Map<String, String> cosTypes = new HashMap<>();
    JsonArray productConfig = new JsonArray();
    JsonArray tagConfig = new JsonArray();
    JsonArray gifts = new JsonArray();
    JsonArray rechargeConfig = new JsonArray();
    JsonArray banners = new JsonArray();
    long nextUid = 100001;
    long nextRoomId = 200001;
    long nextId = 300001;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String nextId() {
        return String.valueOf(nextId++);
    }

    long nextSeq() {
        return nextId++;
    }

    String newToken() {
        String t;
        do {
            t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        } while (tokens.containsKey(t));
        return t;
    }

    User newUser(long uid, String phone) {
        User u = new User();
        u.uid = uid;
        u.shortId = 10000000 + uid;
        u.phone = phone == null ? "" : phone;
        u.createTime = now();
        u.activeTime = u.createTime;
        users.put(uid, u);
        if (phone != null && !phone.isEmpty()) {
            byPhone.put(phone, uid);
        }
        if (uid >= nextUid) {
            nextUid = uid + 1;
        }
        return u;
    }

    User user(long uid) {
        return users.get(uid);
    }

    String nickOf(long uid) {
        User u = users.get(uid);
        return u == null ? "" : u.nick;
    }

    // ------------------------------------------------------------------ config look-ups

    JsonObject productType(String name) {
        for (JsonElement e : productConfig) {
            JsonObject o = e.getAsJsonObject();
            if (name != null && name.equals(J.str(o, "name", null))) {
                return o;
            }
        }
        return null;
    }

    String productIcon(String name) {
        return J.str(productType(name), "icon", "");
    }

    String productUnit(String name) {
        return J.str(productType(name), "unit", "");
    }

    JsonObject gift(String id) {
        for (JsonElement e : gifts) {
            JsonObject o = e.getAsJsonObject();
            if (id != null && id.equals(J.str(o, "gift_id", null))) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ relations and roles

    /** 0 none, 1 viewer follows other, 2 mutual */
    int relation(long viewer, long other) {
        User v = users.get(viewer);
        User o = users.get(other);
        if (v == null || o == null || !v.following.containsKey(other)) {
            return 0;
        }
        return o.following.containsKey(viewer) ? 2 : 1;
    }

    /** 10 owner (of the room or its root), 1 manager of the root room, 0 anyone else */
    int roomRole(Room r, long uid) {
        Room root = rooms.get(r.root());
        if (r.owner == uid || (root != null && root.owner == uid)) {
            return 10;
        }
        return root != null && root.managers.contains(uid) ? 1 : 0;
    }

    static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        try {
            String[] p = birthday.split("-");
            Calendar c = Calendar.getInstance();
            int age = c.get(Calendar.YEAR) - Integer.parseInt(p[0]);
            if (p.length > 2) {
                int m = Integer.parseInt(p[1]);
                int d = Integer.parseInt(p[2]);
                int cm = c.get(Calendar.MONTH) + 1;
                if (cm < m || (cm == m && c.get(Calendar.DAY_OF_MONTH) < d)) {
                    age--;
                }
            }
            return Math.max(age, 0);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ JSON views

    JsonObject baseInfo(User u) {
        return J.obj("uid", u.uid, "short_id", u.shortId, "nick", u.nick, "small_avatar", u.avatar,
                "sex", u.sex, "birthday", u.birthday, "age", age(u.birthday), "phone_num", u.phone,
                "province", u.province, "city", u.city, "declaration", u.declaration, "role", u.role,
                "realname_verified", u.verified);
    }

    JsonObject userAllInfo(User u) {
        return J.obj("u_base_info", baseInfo(u), "user_game_info", J.obj("game_cards", new JsonArray()));
    }

    /** user_info of moments, comments and notices (uid as a string) */
    JsonObject shortUser(long uid) {
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            u.uid = uid;
        }
        return J.obj("uid", String.valueOf(u.uid), "nick", u.nick, "small_avatar", u.avatar, "sex", u.sex,
                "age", age(u.birthday), "role", u.role, "game_area", 0, "game_grade", 0,
                "province", u.province, "city", u.city);
    }

    JsonObject imUser(long uid) {
        User u = users.get(uid);
        return J.obj("uid", String.valueOf(uid), "sex", u == null ? 0 : u.sex, "nick", u == null ? "" : u.nick,
                "small_avatar", u == null ? "" : u.avatar, "role", u == null ? 0 : u.role);
    }

    JsonObject relationUser(long viewer, long uid, long time) {
        User u = users.get(uid);
        return J.obj("uid", String.valueOf(uid), "nick", u.nick, "avatars", u.avatar, "sex", u.sex,
                "age", age(u.birthday), "create_time", time, "friendship_declaration", u.declaration,
                "liked_status_rel", relation(viewer, uid));
    }

    JsonObject moment(Moment m, long viewer) {
        JsonArray index = new JsonArray();
        for (int i = 0; i < m.commentIds.size() && index.size() < 3; i++) {
            Comment c = comments.get(m.commentIds.get(i));
            index.add(J.obj("nick", nickOf(c.uid), "content", c.content));
        }
        JsonObject o = J.obj("_id", m.id, "check", 1, "recommend_time", m.time, "comments", m.commentIds.size(),
                "content", m.content, "create_time", m.time, "friend_liked_status_rel", relation(viewer, m.uid),
                "hot_num", m.likes.size() + m.commentIds.size(), "if_like", m.likes.contains(viewer),
                "img", m.imgs, "index_comment", index, "likes", m.likes.size(), "top", 0, "topic", m.topics,
                "user_info", shortUser(m.uid), "video", J.obj("video_url", m.video, "cover_url", m.cover));
        Product p = m.productId == null ? null : products.get(m.productId);
        if (p != null) {
            o.add("product_info", J.obj("uid", String.valueOf(p.uid), "product_id", p.id, "product_name", p.name,
                    "icon", productIcon(p.name), "price", p.price, "num", p.num, "unit", productUnit(p.name)));
        }
        return o;
    }

    JsonObject comment(Comment c, long viewer) {
        JsonArray replies = new JsonArray();
        for (Reply r : c.replies) {
            replies.add(J.obj("reply_content", r.content, "reply_create_time", r.time,
                    "reply_user_info", shortUser(r.uid), "reply_to_uid_nick", r.toNick));
        }
        return J.obj("comment_id", c.id, "comment_content", c.content, "comment_reply", replies,
                "create_time", c.time, "user_info", shortUser(c.uid), "if_like", c.likes.contains(viewer),
                "likes", c.likes.size());
    }

    JsonObject notice(Notice n) {
        Moment m = moments.get(n.momentId);
        String img = "";
        if (m != null) {
            img = !m.imgs.isEmpty() ? m.imgs.get(0) : m.cover;
        }
        return J.obj("comment_id", n.commentId, "content", n.content, "create_time", n.time, "from_uid", n.fromUid,
                "img", img == null ? "" : img, "moment_id", n.momentId, "to_uid", n.toUid, "type", n.type,
                "user_info", shortUser(n.fromUid));
    }

    JsonObject product(Product p) {
        return J.obj("uid", String.valueOf(p.uid), "product_id", p.id, "product_name", p.name,
                "icon", productIcon(p.name), "price", p.price, "num", p.num, "unit", productUnit(p.name),
                "status", p.status);
    }

    JsonObject productDetail(Product p) {
        return J.obj("uid", p.uid, "product_id", p.id, "product_name", p.name, "price", p.price, "num", p.num,
                "soft_delete", p.softDelete, "game_grade", p.gameGrade, "status", p.status, "tags", p.tags,
                "img", p.img, "desc", p.desc, "voice", p.voice);
    }

    JsonObject provider(Product p) {
        User u = users.get(p.uid);
        return J.obj("uid", p.uid, "nick", u.nick, "city", u.city, "product_id", p.id, "product_name", p.name,
                "price", p.price, "num", p.num, "tags", p.tags, "icon", p.img.isEmpty() ? u.avatar : p.img,
                "voice", p.voice, "active_time", u.activeTime, "sex", u.sex, "avator", u.avatar,
                "game_grade", p.gameGrade);
    }

    static String orderStatusText(int s) {
        switch (s) {
            case 0: return "待接单";
            case 1: return "进行中";
            case 2: return "老板已取消";
            case 3: return "陪陪已取消";
            case 4: return "待老板确认";
            case 5: return "已完成";
            case 6: return "已过期";
            default: return "";
        }
    }

    /** nick, avatar and sex are the other party's, as seen by viewer */
    JsonObject order(Order o, long viewer) {
        User other = users.get(viewer == o.from ? o.to : o.from);
        return J.obj("from_uid", o.from, "to_uid", o.to, "order_id", o.id, "nick", other.nick, "avator", other.avatar,
                "sex", other.sex, "product_name", o.productName, "product_unit", productUnit(o.productName),
                "product_id", o.productId, "price", o.price, "amount", o.amount, "status", o.status,
                "desc", orderStatusText(o.status), "serve_time", o.serveTime, "create_time", o.createTime,
                "update_time", o.updateTime, "product_icon", productIcon(o.productName));
    }

    JsonObject orderMsg(OrderMsg m) {
        Order o = orders.get(m.orderId);
        long other = m.owner == o.from ? o.to : o.from;
        return J.obj("buy_uid", String.valueOf(o.from), "order_id", o.id, "nick", nickOf(other),
                "product_name", o.productName, "price", o.price, "amount", o.amount, "order_status", m.status,
                "serve_time", o.serveTime, "read_status", m.read ? 1 : 0, "create_time", m.time);
    }

    JsonObject bill(Bill b) {
        return J.obj("reason", b.reason, "create_time", b.time, "before", b.before, "after", b.after,
                "gift_id", b.giftId, "amount", b.amount);
    }

    /** One shape for both Room (room lists, room_id read as Long) and RoomInfo (enter, kid; room_id read as String). */
    JsonObject room(Room r, long viewer) {
        User owner = users.get(r.owner);
        JsonArray siteInfo = new JsonArray();
        for (int i = 0; i < r.sites.length; i++) {
            User s = users.get(r.sites[i]);
            if (s != null) {
                siteInfo.add(J.obj("site", i, "Avator", s.avatar, "nick", s.nick, "sex", s.sex));
            }
        }
        return J.obj("room_id", r.id, "root_id", String.valueOf(r.rootId), "owner_uid", r.owner,
                "room_name", r.name, "room_desc", r.desc, "room_notice", r.notice, "room_tips",
                r.category == 1 ? "KTV" : "语音", "icon", r.icon, "online_count", r.members.size(),
                "collect_status", r.collectors.contains(viewer) ? 1 : 0, "open_status", r.open,
                "can_send_order", r.canSendOrder, "category", r.category, "nick", owner.nick,
                "avator", owner.avatar, "sex", owner.sex, "age", age(owner.birthday), "site_info", siteInfo);
    }

    JsonObject partySites(Room r) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < r.sites.length; i++) {
            o.addProperty(String.valueOf(i), r.sites[i]);
        }
        return o;
    }

    JsonObject singerState(Room r) {
        JsonObject o = new JsonObject();
        if (r.singer != 0) {
            long left = Math.max(0, (r.singEndMs - System.currentTimeMillis() + 999) / 1000);
            o.add(String.valueOf(r.singer), J.obj("time", left, "sing_time", r.singTotal));
        }
        return o;
    }

    Prop prop(Room r, long uid, String propId) {
        String key = uid + ":" + propId;
        Prop p = r.props.get(key);
        if (p == null) {
            p = new Prop();
            p.lastClaim = now();
            r.props.put(key, p);
        }
        return p;
    }

    static final String[] PROP_IDS = {"10000", "20000"};
    static final int PROP_COUNT_DOWN = 60;
    static final int PROP_LIMIT = 5;

    JsonObject props(Room r, long uid) {
        JsonObject o = new JsonObject();
        for (String id : PROP_IDS) {
            Prop p = prop(r, uid, id);
            o.add(id, J.obj("daily", p.daily, "sku", p.sku, "count_down", PROP_COUNT_DOWN, "limit", PROP_LIMIT));
        }
        return o;
    }

    JsonObject dispatch(SendOrder s) {
        return J.obj("send_order_id", s.id, "room_id", String.valueOf(s.roomId), "product_name", s.productName,
                "product_icon", productIcon(s.productName), "content", s.content, "create_time", s.time,
                "status", s.status);
    }

    /** Common.ImMsg as the app's JSON printer writes it (proto field names) */
    JsonObject imMsg(ImMsg m) {
        return J.obj("content", m.content, "date", m.time, "from", imUser(m.from), "msg_id", m.id, "type", m.type,
                "to", imUser(m.to), "read_status", m.read ? 1 : 0, "session_id", sessionKey(m.from, m.to),
                "tips", "", "from_channel", 0, "vr_status", m.vr, "warn_type", 0);
    }

    static String sessionKey(long a, long b) {
        return Math.min(a, b) + "_" + Math.max(a, b);
    }

    Session session(long a, long b, boolean create) {
        String key = sessionKey(a, b);
        Session s = sessions.get(key);
        if (s == null && create) {
            s = new Session();
            s.key = key;
            s.a = a;
            s.b = b;
            s.time = now();
            sessions.put(key, s);
        }
        return s;
    }

    // ------------------------------------------------------------------ seed

    void loadSeed(JsonObject seed) {
        productConfig = arrOf(seed, "product_config");
        tagConfig = arrOf(seed, "configs");
        gifts = arrOf(seed, "gifts");
        rechargeConfig = arrOf(seed, "recharge");
        banners = arrOf(seed, "banners");
        for (JsonElement e : arrOf(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(J.lng(o, "uid", nextUid), J.str(o, "phone", ""));
            u.nick = J.str(o, "nick", "");
            u.avatar = J.str(o, "small_avatar", "");
            u.sex = (int) J.lng(o, "sex", 0);
            u.birthday = J.str(o, "birthday", "");
            u.province = J.str(o, "province", "");
            u.city = J.str(o, "city", "");
            u.declaration = J.str(o, "declaration", "");
            u.role = (int) J.lng(o, "role", 0);
            u.verified = (int) J.lng(o, "realname_verified", 0);
            u.balanceFen = J.lng(o, "balance_fen", 0);
            String token = J.str(o, "token", null);
            if (token != null) {
                tokens.put(token, u.uid);
            }
            for (JsonElement pe : arrOf(o, "products")) {
                JsonObject po = pe.getAsJsonObject();
                Product p = new Product();
                p.id = J.str(po, "product_id", nextId());
                p.uid = u.uid;
                p.name = J.str(po, "product_name", "");
                p.price = (int) J.lng(po, "price", 1);
                p.gameGrade = (int) J.lng(po, "game_grade", 0);
                p.tags = J.strings(po.has("tags") ? po.get("tags").toString() : null);
                p.img = J.str(po, "img", "");
                p.desc = J.str(po, "desc", "");
                p.voice = J.str(po, "voice", "");
                p.num = (int) J.lng(po, "num", 0);
                p.createTime = now();
                products.put(p.id, p);
            }
            if (o.has("room")) {
                JsonObject ro = o.getAsJsonObject("room");
                Room r = new Room();
                r.id = J.lng(ro, "room_id", nextRoomId);
                nextRoomId = Math.max(nextRoomId, r.id + 1);
                r.owner = u.uid;
                r.name = J.str(ro, "room_name", u.nick + " 的房间");
                r.desc = J.str(ro, "room_desc", "");
                r.icon = J.str(ro, "icon", u.avatar);
                r.notice = J.str(ro, "room_notice", "");
                r.category = (int) J.lng(ro, "category", 0);
                r.canSendOrder = (u.role == 4 || u.role == 5) ? 1 : 0;
                r.createTime = now();
                rooms.put(r.id, r);
            }
        }
        for (JsonElement e : arrOf(seed, "follows")) {
            JsonArray f = e.getAsJsonArray();
            users.get(f.get(0).getAsLong()).following.put(f.get(1).getAsLong(), new long[]{now(), 0});
        }
        long t = now() - 3600L * arrOf(seed, "moments").size();
        for (JsonElement e : arrOf(seed, "moments")) {
            JsonObject o = e.getAsJsonObject();
            Moment m = new Moment();
            m.id = J.str(o, "id", nextId());
            m.uid = J.lng(o, "uid", 0);
            m.content = J.str(o, "content", "");
            m.imgs = J.strings(o.has("img") ? o.get("img").toString() : null);
            m.topics = J.strings(o.has("topic") ? o.get("topic").toString() : null);
            m.video = J.str(o, "video", "");
            m.cover = J.str(o, "cover_url", "");
            m.productId = J.str(o, "product_id", null);
            m.time = t;
            t += 3600;
            moments.put(m.id, m);
        }
        for (String id : moments.keySet()) {
            bumpId(id);
        }
        for (String id : products.keySet()) {
            bumpId(id);
        }
    }

    private void bumpId(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
            // non-numeric seed ids never collide with the counter
        }
    }

    private static JsonArray arrOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
