// Part of the stand-in for the app's own backend: voice rooms, mic sites and queues, managers,
// bans, KTV singing and dispatch orders, with the PartyNoticeMsg pushes the room screens act on.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.gz1918.gamecp.backend.Backend.ApiError;
import com.gz1918.gamecp.backend.Backend.Req;

final class RoomApi {
    static final int SING_SECONDS = 120;
    static final int PROP_SECONDS = 10;
    static final int KICK_SECONDS = 300;
    static final int BOSS_SITE = 1;

    static final int ENTER = 1, EXIT = 2, JOIN_MIC = 3, LEAVE_MIC = 4, CLOSE = 5, OPEN = 6, KICKED = 7,
            MIC_KICKED = 8, SET_MANAGER = 9, FIRE_MANAGER = 10, INVITED = 11, BAN = 12, NEW_BOSS = 21,
            NEW_PROVIDER = 22, BOSS_DEC = 23, PROVIDER_DEC = 24, BOSS_CLEAR = 25, PROVIDER_CLEAR = 26,
            START_SING = 27, FINISH_SING = 28;

    private final State st;
    private final Push push;

    private RoomApi(Backend b) {
        st = b.st;
        push = b.push;
    }

    static RoomApi register(Backend b) {
        RoomApi a = new RoomApi(b);
        String room = "/api2/media/room/{rid}/";
        String party = "/api2/media/party/{rid}/";
        b.route("GET", "/api2/media/vchat_room/rooms", true, r -> a.list(r, false));
        b.route("GET", "/api2/media/collect/room/list", true, r -> a.list(r, true));
        b.route("GET", "/api2/media/my_room/get", true, a::myRoom);
        b.route("POST", "/api2/media/vchat_room/create", true, a::create);
        b.route("GET", "/api2/media/vchat_room/kid", true, a::kids);
        b.route("POST", room + "entering", true, a::enter);
        b.route("POST", room + "exiting", true, r -> {
            State.Room gone = a.st.rooms.get(r.varLong("rid"));
            if (gone != null && gone.deleted) {
                return Backend.ok(); // a deleted room holds nobody: leaving it is done
            }
            State.Room rm = a.room(r);
            if (rm.members.contains(r.uid)) {
                a.leave(rm, r.uid, EXIT);
            }
            return Backend.ok();
        });
        b.route("POST", room + "refresh_info", true, a::refresh);
        b.route("GET", room + "manager/get", true, r -> J.obj("managers", a.managers(a.room(r))));
        b.route("GET", room + "audience", true, a::audience);
        b.route("POST", room + "getout", true, a::getOut);
        b.route("POST", room + "open", true, a::open);
        b.route("POST", room + "close", true, a::close);
        b.route("POST", room + "manager", true, r -> a.manager(r, true));
        b.route("POST", room + "fire/manager", true, r -> a.manager(r, false));
        b.route("POST", room + "edit", true, a::edit);
        b.route("POST", room + "delete", true, a::delete);
        b.route("POST", room + "collect", true, a::collect);

        b.route("POST", party + "go_out", true, a::goOut);
        b.route("POST", party + "kick", true, a::kickMic);
        b.route("POST", party + "invite", true, a::invite);
        b.route("POST", party + "boss_mic", true, r -> a.joinQueue(r, true));
        b.route("POST", party + "provider_mic", true, r -> a.joinQueue(r, false));
        b.route("POST", party + "cancel_boss_mic", true, r -> a.cancelQueue(r, true));
        b.route("POST", party + "cancel_provider_mic", true, r -> a.cancelQueue(r, false));
        b.route("POST", party + "clear_boss_mic_queue", true, r -> a.clearQueue(r, true));
        b.route("POST", party + "clear_provider_mic_queue", true, r -> a.clearQueue(r, false));
        b.route("POST", party + "move_boss_to_mic", true, r -> a.moveToMic(r, true));
        b.route("POST", party + "move_provider_to_mic", true, r -> a.moveToMic(r, false));
        b.route("POST", party + "boss_mic_queue", true, r -> J.obj("mic_queue", a.room(r).bossQueue));
        b.route("POST", party + "provider_mic_queue", true, r -> J.obj("mic_queue", a.room(r).providerQueue));
        b.route("POST", party + "ban_someone", true, a::ban);
        b.route("POST", party + "myself_ban_status", true, r -> J.obj("ban", a.room(r).banned.contains(r.uid)));
        b.route("POST", party + "clear_sites", true, a::clearSites);
        b.route("POST", party + "clear_user_room_info", true, a::clearUser);
        b.route("POST", party + "start_sing", true, a::startSing);
        b.route("POST", party + "finish_sing", true, a::finishSing);
        b.route("GET", party + "singer_state", true, r -> J.obj("singer_state", a.st.singerState(a.room(r))));
        b.route("POST", party + "time_prop", true, a::claimProp);
        b.route("POST", party + "extra_time", true, a::useProp);

        b.route("GET", "/api2/media/send_order", true, a::dispatchList);
        b.route("POST", "/api2/media/send_order", true, a::dispatchCreate);
        b.route("POST", "/api2/media/send_order/update", true, a::dispatchUpdate);
        b.route("POST", "/api2/media/send_order/done", true, a::dispatchDone);
        b.route("GET", "/api2/media/send_order/one", true, a::dispatchOne);
        b.route("POST", "/api2/media/send_order/count", true, a::dispatchJoin);
        return a;
    }

    // ------------------------------------------------------------------ helpers

    private State.Room room(Req r) {
        return room(r.varLong("rid"));
    }

    private State.Room room(long id) {
        State.Room rm = st.rooms.get(id);
        if (rm == null || rm.deleted) {
            throw new ApiError(6000, "房间不存在");
        }
        return rm;
    }

    private void toRoom(State.Room rm, JsonObject msg) {
        push.toUsers(rm.members, msg);
    }

    private void needManager(State.Room rm, long uid) {
        if (st.roomRole(rm, uid) < 1) {
            throw new ApiError(403, "没有权限");
        }
    }

    private void needCompere(State.Room rm, long uid) {
        if (rm.open == 0 || rm.compere != uid) {
            throw new ApiError(403, "只有主持人可以操作");
        }
    }

    private JsonArray managers(State.Room rm) {
        JsonArray out = new JsonArray();
        for (long uid : st.rooms.get(rm.root()).managers) {
            out.add(J.obj("uid", uid, "role", 1));
        }
        return out;
    }

    private JsonArray audience(State.Room rm, int offset, int count) {
        JsonArray out = new JsonArray();
        for (long uid : J.page(new ArrayList<>(rm.members), offset, count)) {
            out.add(J.obj("uid", uid, "role", st.roomRole(rm, uid)));
        }
        return out;
    }

    /** Frees uid's mic site (site 0 closes the live) with the notices. */
    private void offMic(State.Room rm, long uid, int status) {
        int site = rm.siteOf(uid);
        if (site < 0) {
            return;
        }
        if (rm.singer == uid) {
            finish(rm);
        }
        rm.sites[site] = 0;
        if (site == 0) {
            closeLive(rm);
        } else {
            toRoom(rm, Push.party(rm, uid, status, 0, site));
        }
    }

    private void closeLive(State.Room rm) {
        rm.sites[0] = 0;
        rm.compere = 0;
        rm.open = 0;
        toRoom(rm, Push.party(rm, 0, CLOSE, 0, 0));
    }

    private void offQueues(State.Room rm, long uid) {
        if (rm.bossQueue.remove(uid)) {
            toRoom(rm, Push.party(rm, uid, BOSS_DEC, 0, 0));
        }
        if (rm.providerQueue.remove(uid)) {
            toRoom(rm, Push.party(rm, uid, PROVIDER_DEC, 0, 0));
        }
    }

    /** Takes uid out of the room: mic, queues, then the exit (2) or kicked (7) notice, sent to uid as well. */
    private void leave(State.Room rm, long uid, int status) {
        offMic(rm, uid, LEAVE_MIC);
        offQueues(rm, uid);
        toRoom(rm, Push.party(rm, uid, status, st.roomRole(rm, uid), 0));
        if (status == KICKED && !rm.members.contains(uid)) {
            push.toUser(uid, Push.party(rm, uid, status, 0, 0));
        }
        rm.members.remove(uid);
    }

    private int freeSite(State.Room rm, boolean boss) {
        if (boss) {
            return rm.sites[BOSS_SITE] == 0 ? BOSS_SITE : -1;
        }
        for (int i = 2; i < rm.sites.length; i++) {
            if (rm.sites[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ rooms

    private JsonObject list(Req r, boolean collected) {
        List<State.Room> list = new ArrayList<>();
        for (State.Room rm : st.rooms.values()) {
            if (!rm.deleted && (collected ? rm.collectors.contains(r.uid) : rm.rootId == 0)) {
                list.add(rm);
            }
        }
        list.sort((x, y) -> x.open != y.open ? y.open - x.open : y.members.size() - x.members.size());
        JsonArray out = new JsonArray();
        for (State.Room rm : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.room(rm, r.uid));
        }
        return J.obj("rooms", out);
    }

    private JsonObject myRoom(Req r) {
        JsonArray out = new JsonArray();
        for (State.Room rm : st.rooms.values()) {
            if (!rm.deleted && rm.owner == r.uid && rm.rootId == 0) {
                out.add(st.room(rm, r.uid));
            }
        }
        return J.obj("rooms", out);
    }

    private JsonObject create(Req r) {
        if (r.me.verified != 1) {
            throw new ApiError(13202, "未实名认证");
        }
        long rootId = 0;
        String rootParam = r.str("root_room_id", "");
        if (!rootParam.isEmpty() && !"0".equals(rootParam)) {
            State.Room root = room(Long.parseLong(rootParam.trim()));
            if (root.rootId != 0 || root.owner != r.uid) {
                throw new ApiError(403, "只有房主可以创建子房间");
            }
            rootId = root.id;
        } else {
            for (State.Room rm : st.rooms.values()) {
                if (!rm.deleted && rm.owner == r.uid && rm.rootId == 0) {
                    throw new ApiError(1, "你已经有房间了");
                }
            }
        }
        State.Room rm = new State.Room();
        rm.id = st.nextRoomId++;
        rm.rootId = rootId;
        rm.owner = r.uid;
        rm.name = r.str("room_name");
        rm.icon = r.str("icon", r.me.avatar);
        rm.desc = r.str("room_desc", "");
        rm.category = r.num("category", 0);
        rm.canSendOrder = (r.me.role == 4 || r.me.role == 5) ? 1 : 0;
        rm.createTime = State.now();
        st.rooms.put(rm.id, rm);
        JsonArray rooms = new JsonArray();
        rooms.add(st.room(rm, r.uid));
        return J.obj("rooms", rooms);
    }

    private JsonObject kids(Req r) {
        State.Room root = room(r.lng("root_id"));
        JsonArray out = new JsonArray();
        for (State.Room rm : st.rooms.values()) {
            if (!rm.deleted && (rm.id == root.root() || rm.rootId == root.root())) {
                out.add(st.room(rm, r.uid));
            }
        }
        return J.obj("rooms", out);
    }

    private JsonObject enter(Req r) {
        State.Room rm = room(r);
        Long until = rm.kickedUntil.get(r.uid);
        if (until != null && until > State.now()) {
            return J.obj("sub_code", 12001, "sub_msg", "你已被踢出房间，请稍后再来");
        }
        for (State.Room other : st.rooms.values()) {
            if (other != rm && other.members.contains(r.uid)) {
                leave(other, r.uid, EXIT);
            }
        }
        int role = st.roomRole(rm, r.uid);
        if (rm.members.add(r.uid)) {
            toRoom(rm, Push.party(rm, r.uid, ENTER, role, 0));
        }
        JsonArray rooms = new JsonArray();
        rooms.add(st.room(rm, r.uid));
        JsonObject o = J.obj("rooms", rooms, "party_site", st.partySites(rm), "role", role,
                "compere", rm.compere, "lock_mic", rm.lockMic, "ban", rm.banned.contains(r.uid));
        if (rm.category == 1) {
            o.add("singer_state", st.singerState(rm));
            o.add("prop", st.props(rm, r.uid));
        }
        return o;
    }

    private JsonObject refresh(Req r) {
        State.Room rm = room(r);
        return J.obj("in_room", rm.members.contains(r.uid), "party_site", st.partySites(rm), "lock_mic", rm.lockMic,
                "managers", managers(rm), "audience", audience(rm, 0, Integer.MAX_VALUE),
                "ban", rm.banned.contains(r.uid));
    }

    private JsonObject audience(Req r) {
        return J.obj("audience", audience(room(r), r.num("offset", 0), r.num("count", 20)));
    }

    private JsonObject getOut(Req r) {
        State.Room rm = room(r);
        long target = r.lng("uid");
        if (st.roomRole(rm, r.uid) <= st.roomRole(rm, target) || target == rm.compere) {
            throw new ApiError(403, "没有权限");
        }
        leave(rm, target, KICKED);
        rm.kickedUntil.put(target, State.now() + KICK_SECONDS);
        return Backend.ok();
    }

    private JsonObject open(Req r) {
        State.Room rm = room(r);
        needManager(rm, r.uid);
        if (rm.open != 0 && rm.compere == r.uid) {
            return Backend.ok();
        }
        if (rm.open != 0 && rm.compere != 0) {
            throw new ApiError(1, "已有主持人在主持");
        }
        if (!rm.members.contains(r.uid)) {
            throw new ApiError(1, "请先进入房间");
        }
        offMic(rm, r.uid, LEAVE_MIC);
        offQueues(rm, r.uid);
        rm.open = 1;
        rm.compere = r.uid;
        rm.sites[0] = r.uid;
        toRoom(rm, Push.party(rm, r.uid, OPEN, st.roomRole(rm, r.uid), 0));
        return Backend.ok();
    }

    private JsonObject close(Req r) {
        State.Room rm = room(r);
        if (rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        if (rm.open != 0) {
            if (rm.singer != 0) {
                finish(rm);
            }
            closeLive(rm);
        }
        return Backend.ok();
    }

    /** The path names the root room (a sub room's id is taken to mean its root). */
    private JsonObject manager(Req r, boolean set) {
        State.Room root = st.rooms.get(room(r).root());
        long target = r.lng("to_uid");
        if (root.owner != r.uid) {
            throw new ApiError(403, "只有房主可以设置管理员");
        }
        if (st.user(target) == null || target == root.owner) {
            throw new ApiError(2, "参数错误 to_uid");
        }
        if (set ? root.managers.add(target) : root.managers.remove(target)) {
            push.toUser(target, Push.manager(root.id, target, set ? SET_MANAGER : FIRE_MANAGER));
        }
        return Backend.ok();
    }

    private JsonObject edit(Req r) {
        State.Room rm = room(r);
        needManager(rm, r.uid);
        JsonObject args = J.parseObj(r.str("args"));
        if (args == null) {
            throw new ApiError(2, "参数错误 args");
        }
        rm.icon = J.str(args, "icon", rm.icon);
        rm.name = J.str(args, "room_name", rm.name);
        rm.desc = J.str(args, "room_desc", rm.desc);
        String cat = J.str(args, "category", null);
        if (cat != null) {
            rm.category = "KTV".equals(cat) || "1".equals(cat) ? 1 : 0;
        }
        return Backend.ok();
    }

    private JsonObject delete(Req r) {
        State.Room rm = room(r);
        if (rm.rootId == 0) {
            throw new ApiError(1, "只能删除子房间");
        }
        if (st.roomRole(rm, r.uid) != 10) {
            throw new ApiError(403, "只有房主可以删除子房间");
        }
        rm.deleted = true;
        rm.members.clear();
        return Backend.ok();
    }

    private JsonObject collect(Req r) {
        State.Room rm = room(r);
        if (r.num("status") == 1) {
            rm.collectors.add(r.uid);
        } else {
            rm.collectors.remove(r.uid);
        }
        return Backend.ok();
    }

    // ------------------------------------------------------------------ mic sites and queues

    private JsonObject goOut(Req r) {
        State.Room rm = room(r);
        int site = rm.siteOf(r.uid);
        if (site <= 0) {
            throw new ApiError(1, "你不在麦上");
        }
        offMic(rm, r.uid, LEAVE_MIC);
        return Backend.ok();
    }

    private JsonObject kickMic(Req r) {
        State.Room rm = room(r);
        needCompere(rm, r.uid);
        long target = r.lng("uid");
        if (rm.siteOf(target) <= 0) {
            throw new ApiError(1, "该用户不在麦上");
        }
        offMic(rm, target, MIC_KICKED);
        return Backend.ok();
    }

    private void seat(State.Room rm, long uid, int site) {
        offQueues(rm, uid);
        rm.sites[site] = uid;
        toRoom(rm, Push.party(rm, uid, INVITED, st.roomRole(rm, uid), site));
    }

    private JsonObject invite(Req r) {
        State.Room rm = room(r);
        if (rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        long target = r.lng("uid");
        if (rm.open == 0) {
            throw new ApiError(1, "房间未开播");
        }
        if (!rm.members.contains(target)) {
            throw new ApiError(1, "用户已经退出房间");
        }
        if (rm.siteOf(target) >= 0) {
            throw new ApiError(1, "该用户已在麦上");
        }
        int site = freeSite(rm, false);
        if (site < 0) {
            site = freeSite(rm, true);
        }
        if (site < 0) {
            throw new ApiError(12010, "麦位已满");
        }
        seat(rm, target, site);
        return Backend.ok();
    }

    private JsonObject joinQueue(Req r, boolean boss) {
        State.Room rm = room(r);
        List<Long> q = boss ? rm.bossQueue : rm.providerQueue;
        if (rm.open == 0) {
            throw new ApiError(1, "房间未开播");
        }
        if (q.contains(r.uid)) {
            return J.obj("sub_code", 12101, "sub_msg", "已经在排麦中", "current_index", q.indexOf(r.uid));
        }
        if (rm.siteOf(r.uid) >= 0) {
            throw new ApiError(1, "你已经在麦上");
        }
        if ((boss ? rm.providerQueue : rm.bossQueue).contains(r.uid)) {
            throw new ApiError(1, "你已进入其它麦序");
        }
        q.add(r.uid);
        toRoom(rm, Push.party(rm, r.uid, boss ? NEW_BOSS : NEW_PROVIDER, st.roomRole(rm, r.uid), 0));
        return J.obj("current_index", q.size() - 1);
    }

    private JsonObject cancelQueue(Req r, boolean boss) {
        State.Room rm = room(r);
        if (!(boss ? rm.bossQueue : rm.providerQueue).remove(r.uid)) {
            return J.obj("sub_code", 12102, "sub_msg", "不在排麦中");
        }
        toRoom(rm, Push.party(rm, r.uid, boss ? BOSS_DEC : PROVIDER_DEC, 0, 0));
        return Backend.ok();
    }

    private JsonObject clearQueue(Req r, boolean boss) {
        State.Room rm = room(r);
        needCompere(rm, r.uid);
        (boss ? rm.bossQueue : rm.providerQueue).clear();
        toRoom(rm, Push.party(rm, 0, boss ? BOSS_CLEAR : PROVIDER_CLEAR, 0, 0));
        return Backend.ok();
    }

    private JsonObject moveToMic(Req r, boolean boss) {
        State.Room rm = room(r);
        needCompere(rm, r.uid);
        long target = r.lng("uid");
        if (!(boss ? rm.bossQueue : rm.providerQueue).contains(target)) {
            return J.obj("sub_code", 12102, "sub_msg", "该用户不在排麦中");
        }
        int site = freeSite(rm, boss);
        if (site < 0) {
            throw new ApiError(12010, "麦位已满");
        }
        seat(rm, target, site);
        return Backend.ok();
    }

    private JsonObject ban(Req r) {
        State.Room rm = room(r);
        long target = r.lng("uid");
        if (st.roomRole(rm, r.uid) <= st.roomRole(rm, target) || target == rm.compere) {
            throw new ApiError(403, "没有权限");
        }
        if (rm.banned.add(target)) {
            toRoom(rm, Push.party(rm, target, BAN, 0, 0));
        }
        return Backend.ok();
    }

    private JsonObject clearSites(Req r) {
        State.Room rm = room(r);
        if (rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        for (int i = 1; i < rm.sites.length; i++) {
            if (rm.sites[i] != 0) {
                offMic(rm, rm.sites[i], LEAVE_MIC);
            }
        }
        return Backend.ok();
    }

    private JsonObject clearUser(Req r) {
        State.Room rm = room(r);
        if (rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        long target = r.lng("uid");
        offQueues(rm, target);
        if (rm.siteOf(target) > 0) {
            offMic(rm, target, LEAVE_MIC);
        }
        return Backend.ok();
    }

    // ------------------------------------------------------------------ KTV

    private void finish(State.Room rm) {
        long uid = rm.singer;
        rm.singer = 0;
        rm.singEndMs = 0;
        toRoom(rm, Push.party(rm, uid, FINISH_SING, 0, Math.max(rm.siteOf(uid), 0)));
    }

    private JsonObject startSing(Req r) {
        State.Room rm = room(r);
        long singer = r.lng("uid");
        if (singer != r.uid && rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        int site = rm.siteOf(singer);
        if (site < 1) {
            throw new ApiError(1, "上麦后才能演唱");
        }
        if (rm.singer != 0) {
            throw new ApiError(1, "其他用户正在演唱");
        }
        rm.singer = singer;
        rm.singTotal = SING_SECONDS;
        rm.singEndMs = System.currentTimeMillis() + SING_SECONDS * 1000L;
        toRoom(rm, Push.party(rm, singer, START_SING, st.roomRole(rm, singer), site));
        toRoom(rm, Push.singerTime(SING_SECONDS, SING_SECONDS, 0));
        return Backend.ok();
    }

    private JsonObject finishSing(Req r) {
        State.Room rm = room(r);
        long singer = r.lng("uid");
        if (singer != r.uid && rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        if (rm.singer == singer && singer != 0) {
            finish(rm);
        }
        return Backend.ok();
    }

    /** A free flower/egg: one more every PROP_COUNT_DOWN seconds, at most PROP_LIMIT held, `daily` left today. */
    private JsonObject claimProp(Req r) {
        State.Room rm = room(r);
        String propId = r.str("prop_id");
        if (!"10000".equals(propId) && !"20000".equals(propId)) {
            throw new ApiError(2, "道具不存在");
        }
        State.Prop p = st.prop(rm, r.uid, propId);
        long now = State.now();
        if (p.daily > 0 && p.sku < State.PROP_LIMIT && now - p.lastClaim >= State.PROP_COUNT_DOWN - 2) {
            p.sku++;
            p.daily--;
            p.lastClaim = now;
        }
        return J.obj("prop", st.props(rm, r.uid));
    }

    /** Flower (10000) adds PROP_SECONDS to the song, egg (20000) takes them off. */
    private JsonObject useProp(Req r) {
        State.Room rm = room(r);
        long singer = r.lng("uid");
        String propId = r.str("prop_id");
        if (rm.singer == 0 || rm.singer != singer) {
            throw new ApiError(1, "现在没有在演唱的歌手");
        }
        if (!"10000".equals(propId) && !"20000".equals(propId)) {
            throw new ApiError(2, "道具不存在");
        }
        State.Prop p = st.prop(rm, r.uid, propId);
        if (p.sku <= 0) {
            throw new ApiError(1, "道具不足");
        }
        if (p.sku >= State.PROP_LIMIT) {
            p.lastClaim = State.now();
        }
        p.sku--;
        int delta = "10000".equals(propId) ? PROP_SECONDS : -PROP_SECONDS;
        rm.singEndMs += delta * 1000L;
        if (delta > 0) {
            rm.singTotal += delta;
        }
        List<Long> to = new ArrayList<>();
        to.add(singer);
        toRoom(rm, Push.gift(rm.id, propId, r.uid, to, 1, delta));
        long left = Math.max(0, (rm.singEndMs - System.currentTimeMillis() + 999) / 1000);
        toRoom(rm, Push.singerTime(left, rm.singTotal, delta));
        if (left == 0) {
            finish(rm);
        }
        return J.obj("prop", st.props(rm, r.uid));
    }

    /** Songs end when their time runs out. */
    void tick() {
        long now = System.currentTimeMillis();
        for (State.Room rm : st.rooms.values()) {
            if (rm.singer != 0 && now >= rm.singEndMs) {
                finish(rm);
            }
        }
    }

    // ------------------------------------------------------------------ dispatch orders (send_order)

    private State.SendOrder sendOrder(Req r) {
        State.SendOrder so = st.sendOrders.get(r.str("send_order_id"));
        if (so == null) {
            throw new ApiError(6000, "派单不存在");
        }
        return so;
    }

    private JsonObject dispatchList(Req r) {
        List<State.SendOrder> list = new ArrayList<>();
        for (State.SendOrder so : st.sendOrders.values()) {
            State.Room rm = st.rooms.get(so.roomId);
            if (so.status == 0 && rm != null && !rm.deleted) {
                list.add(0, so);
            }
        }
        JsonArray out = new JsonArray();
        for (State.SendOrder so : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.dispatch(so));
        }
        return J.obj("order_infos", out);
    }

    private JsonObject dispatchCreate(Req r) {
        State.Room rm = room(r.lng("room_id"));
        needManager(rm, r.uid);
        if (rm.canSendOrder == 0) {
            throw new ApiError(1, "该房间不能派单");
        }
        String name = r.str("product_name");
        if (st.productType(name) == null) {
            throw new ApiError(2, "没有这种服务: " + name);
        }
        for (State.SendOrder old : st.sendOrders.values()) {
            if (old.roomId == rm.id && old.status == 0) {
                old.status = 1;
            }
        }
        State.SendOrder so = new State.SendOrder();
        so.id = st.nextId();
        so.roomId = rm.id;
        so.creator = r.uid;
        so.productName = name;
        so.content = r.str("content", "");
        so.time = State.now();
        st.sendOrders.put(so.id, so);
        // every user's dispatch list shows the new order: the room and every user online learn of it
        Set<Long> to = new HashSet<>(rm.members);
        to.addAll(push.onlineUids());
        push.toUsers(to, Push.sendOrder(3));
        return J.obj("send_order_id", so.id);
    }

    private JsonObject dispatchUpdate(Req r) {
        State.SendOrder so = sendOrder(r);
        State.Room rm = room(so.roomId);
        needManager(rm, r.uid);
        if (so.status != 0) {
            throw new ApiError(1, "派单已结束");
        }
        if (r.has("product_name")) {
            if (st.productType(r.str("product_name")) == null) {
                throw new ApiError(2, "没有这种服务: " + r.str("product_name"));
            }
            so.productName = r.str("product_name");
        }
        so.content = r.str("content", so.content);
        toRoom(rm, Push.sendOrder(3));
        return Backend.ok();
    }

    private JsonObject dispatchDone(Req r) {
        State.SendOrder so = sendOrder(r);
        State.Room rm = room(so.roomId);
        if (rm.compere != r.uid) {
            needManager(rm, r.uid);
        }
        if (so.status == 0) {
            so.status = 1;
            toRoom(rm, Push.sendOrder(1));
        }
        return Backend.ok();
    }

    private JsonObject dispatchOne(Req r) {
        State.Room rm = room(r.lng("room_id"));
        State.SendOrder found = null;
        for (State.SendOrder so : st.sendOrders.values()) {
            if (so.roomId == rm.id && so.status == 0) {
                found = so;
            }
        }
        return found == null ? Backend.ok() : J.obj("order_info", st.dispatch(found));
    }

    private JsonObject dispatchJoin(Req r) {
        State.SendOrder so = sendOrder(r);
        if (so.status != 0) {
            throw new ApiError(1, "派单已结束");
        }
        room(so.roomId);
        so.joined.add(r.uid);
        return Backend.ok();
    }
}
