// Part of the stand-in for the app's own backend: moments, comments, likes and their notices.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.gz1918.gamecp.backend.Backend.ApiError;
import com.gz1918.gamecp.backend.Backend.Req;

final class MomentApi {
    private final State st;
    private final Push push;

    private MomentApi(Backend b) {
        st = b.st;
        push = b.push;
    }

    static void register(Backend b) {
        MomentApi a = new MomentApi(b);
        b.route("GET", "/api2/moments/index", true, r -> a.feed(r, null));
        b.route("GET", "/api2/moments/user/moment", true, r -> a.feed(r, r.lng("uid")));
        b.route("GET", "/api2/moments/one", true, r -> J.obj("moment_info", a.st.moment(a.moment(r), r.uid)));
        b.route("GET", "/api2/moments/product", true, a::byProduct);
        b.route("PUT", "/api2/moments/like", true, r -> a.like(r, true));
        b.route("PUT", "/api2/moments/cancel/like", true, r -> a.like(r, false));
        b.route("POST", "/api2/moments/delete", true, a::delete);
        b.route("GET", "/api2/moments/hot/comment", true, a::comments);
        b.route("POST", "/api2/moments/reply", true, a::comment);
        b.route("POST", "/api2/moments/reply/comment", true, a::reply);
        b.route("POST", "/api2/moments/publish", true, a::publish);
        b.route("POST", "/api2/moments/gen_sign_url", true, a::videoSign);
        b.route("GET", "/api2/moments/notice", true, a::notices);
    }

    private State.Moment moment(Req r) {
        State.Moment m = st.moments.get(r.str("moment_id"));
        if (m == null || m.deleted) {
            throw new ApiError(6000, "动态已删除");
        }
        return m;
    }

    /** Newest first, paged by last_id (the id of the last moment of the previous page). */
    private JsonObject feed(Req r, Long uid) {
        List<State.Moment> all = new ArrayList<>();
        for (State.Moment m : st.moments.values()) {
            if (!m.deleted && (uid == null || m.uid == uid)) {
                all.add(0, m);
            }
        }
        int start = 0;
        String lastId = r.str("last_id", "");
        if (!lastId.isEmpty()) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(lastId)) {
                    start = i + 1;
                }
            }
        }
        JsonArray out = new JsonArray();
        String last = "";
        for (State.Moment m : J.page(all, start, r.num("count", 10))) {
            out.add(st.moment(m, r.uid));
            last = m.id;
        }
        return J.obj("moment_info", out, "last_id", last);
    }

    private JsonObject byProduct(Req r) {
        String productId = r.str("product_id");
        List<State.Moment> all = new ArrayList<>();
        for (State.Moment m : st.moments.values()) {
            if (!m.deleted && productId.equals(m.productId)) {
                all.add(0, m);
            }
        }
        JsonArray out = new JsonArray();
        for (State.Moment m : J.page(all, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.moment(m, r.uid));
        }
        return J.obj("moment_info", out, "last_id", "");
    }

    private void notice(long to, long from, int type, State.Moment m, String commentId, String content) {
        if (to == from || st.user(to) == null) {
            return;
        }
        State.Notice n = new State.Notice();
        n.id = st.nextId();
        n.toUid = to;
        n.fromUid = from;
        n.type = type;
        n.momentId = m.id;
        n.commentId = commentId == null ? "" : commentId;
        n.content = content == null ? "" : content;
        n.time = State.now();
        st.notices.add(n);
        push.toUser(to, Push.moment(type));
    }

    /** style 0 = the moment (like_id = moment id); 3 (like) or 1 (cancel) = a comment (like_id = comment id) */
    private JsonObject like(Req r, boolean on) {
        int style = r.num("style", 0);
        String likeId = r.str("like_id");
        if (style == 0) {
            State.Moment m = st.moments.get(likeId);
            if (m == null || m.deleted) {
                throw new ApiError(6000, "动态已删除");
            }
            if (on && m.likes.add(r.uid)) {
                notice(m.uid, r.uid, 0, m, "", "");
            } else if (!on) {
                m.likes.remove(r.uid);
            }
            return Backend.ok();
        }
        State.Comment c = st.comments.get(likeId);
        if (c == null) {
            throw new ApiError(6000, "评论不存在");
        }
        if (on && c.likes.add(r.uid)) {
            notice(c.uid, r.uid, 3, st.moments.get(c.momentId), c.id, c.content);
        } else if (!on) {
            c.likes.remove(r.uid);
        }
        return Backend.ok();
    }

    private JsonObject delete(Req r) {
        State.Moment m = moment(r);
        if (m.uid != r.uid) {
            throw new ApiError(403, "只能删除自己的动态");
        }
        m.deleted = true;
        return Backend.ok();
    }

    /** Most liked first, then newest. */
    private JsonObject comments(Req r) {
        State.Moment m = moment(r);
        List<State.Comment> list = new ArrayList<>();
        for (String id : m.commentIds) {
            list.add(st.comments.get(id));
        }
        list.sort((x, y) -> x.likes.size() != y.likes.size() ? y.likes.size() - x.likes.size()
                : Long.compare(y.time, x.time) != 0 ? Long.compare(y.time, x.time) : y.id.compareTo(x.id));
        JsonArray out = new JsonArray();
        for (State.Comment c : J.page(list, r.num("offset", 0), r.num("count", 10))) {
            out.add(st.comment(c, r.uid));
        }
        return J.obj("moment_detail", out);
    }

    private JsonObject comment(Req r) {
        State.Moment m = moment(r);
        String content = r.str("comment_content");
        if (content.trim().isEmpty()) {
            throw new ApiError(2, "评论不能为空");
        }
        State.Comment c = new State.Comment();
        c.id = st.nextId();
        c.momentId = m.id;
        c.uid = r.uid;
        c.content = content;
        c.time = State.now();
        st.comments.put(c.id, c);
        m.commentIds.add(c.id);
        notice(m.uid, r.uid, 1, m, c.id, content);
        return J.obj("comment_id", c.id);
    }

    private JsonObject reply(Req r) {
        State.Moment m = moment(r);
        State.Comment c = st.comments.get(r.str("comment_id"));
        if (c == null || !c.momentId.equals(m.id)) {
            throw new ApiError(6000, "评论不存在");
        }
        String content = r.str("reply_content");
        if (content.trim().isEmpty()) {
            throw new ApiError(2, "回复不能为空");
        }
        State.Reply rep = new State.Reply();
        rep.uid = r.uid;
        rep.content = content;
        rep.time = State.now();
        // reply_to_uid is a uid, though one screen passes a comment id there; reply_nick wins when given.
        long toUid = c.uid;
        try {
            long t = Long.parseLong(r.str("reply_to_uid", "0").trim());
            if (st.user(t) != null) {
                toUid = t;
            }
        } catch (NumberFormatException ignored) {
            // keep the comment's author
        }
        rep.toNick = r.str("reply_nick", "").isEmpty() ? st.nickOf(toUid) : r.str("reply_nick");
        c.replies.add(rep);
        notice(c.uid, r.uid, 2, m, c.id, content);
        if (toUid != c.uid) {
            notice(toUid, r.uid, 2, m, c.id, content);
        }
        return J.obj("comment_id", c.id);
    }

    private JsonObject publish(Req r) {
        State.Moment m = new State.Moment();
        m.id = st.nextId();
        m.uid = r.uid;
        m.content = r.str("content", "");
        m.topics = J.strings(r.str("topic", null));
        m.video = r.str("video", "");
        m.cover = r.str("cover_url", "");
        m.fileId = r.str("fileId", "");
        m.imgs = m.video.isEmpty() ? J.strings(r.str("img", null)) : new ArrayList<>();
        if (m.content.trim().isEmpty() && m.imgs.isEmpty() && m.video.isEmpty()) {
            throw new ApiError(2, "动态内容不能为空");
        }
        String productId = r.str("product_id", "");
        if (!productId.isEmpty()) {
            State.Product p = st.products.get(productId);
            if (p == null || p.uid != r.uid || p.softDelete != 0) {
                throw new ApiError(6000, "服务不存在");
            }
            m.productId = productId;
        }
        m.time = State.now();
        st.moments.put(m.id, m);
        return J.obj("moment_id", m.id);
    }

    /** The signature the VOD uploader is given; the stand-in only needs it to be present. */
    private JsonObject videoSign(Req r) {
        long now = State.now();
        String raw = "uid=" + r.uid + "&currentTimeStamp=" + now + "&expireTime=" + (now + 3600)
                + "&random=" + st.rnd.nextInt(Integer.MAX_VALUE);
        return J.obj("sign_url", Base64.getEncoder().encodeToString(raw.getBytes()));
    }

    /** type = JSON list of notice types ([0,3] likes, [1,2] comments); newest first; they become read through /notice/read or read_all (ChatApi). */
    private JsonObject notices(Req r) {
        List<String> types = J.strings(r.str("type", "[0,1,2,3]"));
        List<State.Notice> list = new ArrayList<>();
        for (State.Notice n : st.notices) {
            if (n.toUid == r.uid && types.contains(String.valueOf(n.type))) {
                State.Moment m = st.moments.get(n.momentId);
                if (m != null && !m.deleted) {
                    list.add(0, n);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (State.Notice n : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.notice(n));
        }
        return J.obj("message_info", out);
    }
}
