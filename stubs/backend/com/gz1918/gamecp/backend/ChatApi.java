// Part of the stand-in for the app's own backend: private chat and the session-list and
// unread-count endpoints that session/MsgListViewModel calls.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import com.gz1918.gamecp.backend.Backend.ApiError;
import com.gz1918.gamecp.backend.Backend.Req;

final class ChatApi {
    static final long SYSTEM_UID = 101;
    static final int SESSION_NOT_EXIST = 6;

    private final State st;
    private final Push push;

    private ChatApi(Backend b) {
        st = b.st;
        push = b.push;
    }

    static void register(Backend b) {
        ChatApi a = new ChatApi(b);
        b.route("GET", "/api2/im_v2/user/messages", true, a::messages);
        b.route("POST", "/api2/im_v2/users/{peer}", true, a::send);
        b.route("POST", "/api2/im_v2/users/{peer}/session", true, r -> {
            a.st.session(r.uid, a.peer(r), true);
            return Backend.ok();
        });
        b.route("PUT", "/api2/im_v2/user/messages/{id}/status", true, a::read);
        b.route("PUT", "/api2/im_v2/user/messages/{id}/vr_status", true, r -> {
            a.myMessage(r).vr = r.num("vr_status", 1);
            return Backend.ok();
        });

        b.route("GET", "/api2/im_v2/user/sessions", true, a::sessions);
        b.route("GET", "/api2/im_v2/user/sessions/official", true, a::official);
        b.route("PUT", "/api2/im_v2/users/{peer}/session/status", true, r -> {
            a.readSession(r.uid, a.peer(r));
            return Backend.ok();
        });
        b.route("POST", "/api2/im_v2/users/{peer}/session/delete", true, a::deleteSession);
        b.route("PUT", "/api2/im_v2/user/sessions/read_all", true, a::readAll);
        b.route("GET", "/api2/finance/order/msg/unread", true, a::orderUnread);
        b.route("PUT", "/api2/finance/order/msg/read", true, r -> {
            a.readOrderMsgs(r.uid);
            return Backend.ok();
        });
        b.route("GET", "/api2/moments/notice/new_count", true, a::noticeCount);
        b.route("PUT", "/api2/moments/notice/read", true, r -> {
            a.readNotices(r.uid, J.strings(r.str("type", "[0,1,2,3]")));
            return Backend.ok();
        });
        b.route("GET", "/api2/friend/like/fans/new", true, a::newFans);
    }

    private long peer(Req r) {
        long peer = r.varLong("peer");
        if (st.user(peer) == null) {
            throw new ApiError(6000, "用户不存在");
        }
        return peer;
    }

    private static long seq(State.ImMsg m) {
        return Long.parseLong(m.id);
    }

    /** Messages between me and peer that my side has not deleted, oldest first. */
    private List<State.ImMsg> conversation(long me, long peer) {
        State.Session s = st.session(me, peer, false);
        long cleared = s == null ? 0 : s.clearedAt.getOrDefault(me, 0L);
        List<State.ImMsg> out = new ArrayList<>();
        for (State.ImMsg m : st.imMsgs.values()) {
            if (((m.from == me && m.to == peer) || (m.from == peer && m.to == me)) && seq(m) > cleared) {
                out.add(m);
            }
        }
        return out;
    }

    /** Newest first, older than last_id; code 6 when the two have no session (except the system one). */
    private JsonObject messages(Req r) {
        long peer = r.lng("from_uid");
        if (st.session(r.uid, peer, false) == null && peer != SYSTEM_UID) {
            throw new ApiError(SESSION_NOT_EXIST, "会话不存在");
        }
        List<State.ImMsg> all = conversation(r.uid, peer);
        String lastId = r.str("last_id", "");
        JsonArray out = new JsonArray();
        int count = r.num("count", 20);
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            State.ImMsg m = all.get(i);
            if (lastId.isEmpty() || seq(m) < Long.parseLong(lastId)) {
                out.add(st.imMsg(m));
            }
        }
        return J.obj("im_msgs", out);
    }

    /** type 1 text, 2 voice ({"path","seconds"}), 3 image ({"path","height","width"}); the receiver gets NEW_IM_MSG. */
    private JsonObject send(Req r) {
        long peer = peer(r);
        if (peer == r.uid) {
            throw new ApiError(1, "不能给自己发消息");
        }
        int type = r.num("type");
        String content = r.str("content");
        if (type < 1 || type > 3 || content.isEmpty()) {
            throw new ApiError(2, "消息内容错误");
        }
        st.session(r.uid, peer, true);
        State.ImMsg m = new State.ImMsg();
        m.id = st.nextId();
        m.from = r.uid;
        m.to = peer;
        m.type = type;
        m.content = content;
        m.time = State.now();
        st.imMsgs.put(m.id, m);
        push.toUser(peer, Push.im(st.imMsg(m)));
        return J.obj("msg_id", m.id, "timestamp", m.time);
    }

    private State.ImMsg myMessage(Req r) {
        State.ImMsg m = st.imMsgs.get(r.var("id"));
        if (m == null || (m.to != r.uid && m.from != r.uid)) {
            throw new ApiError(6000, "消息不存在");
        }
        return m;
    }

    /** Marks the message and everything the peer sent me before it as read. */
    private JsonObject read(Req r) {
        State.ImMsg target = myMessage(r);
        if (target.to == r.uid) {
            for (State.ImMsg m : st.imMsgs.values()) {
                if (m.to == r.uid && m.from == target.from && seq(m) <= seq(target)) {
                    m.read = true;
                }
            }
        }
        return Backend.ok();
    }

    private void readSession(long me, long peer) {
        for (State.ImMsg m : st.imMsgs.values()) {
            if (m.to == me && m.from == peer) {
                m.read = true;
            }
        }
    }

    private int unread(List<State.ImMsg> conv, long me) {
        int n = 0;
        for (State.ImMsg m : conv) {
            if (m.to == me && !m.read) {
                n++;
            }
        }
        return n;
    }

    private JsonObject sessions(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        List<Long> order = new ArrayList<>();
        for (State.Session s : st.sessions.values()) {
            if (s.a != r.uid && s.b != r.uid) {
                continue;
            }
            long peer = s.a == r.uid ? s.b : s.a;
            List<State.ImMsg> conv = conversation(r.uid, peer);
            if (peer == SYSTEM_UID || conv.isEmpty()) {
                continue;
            }
            State.ImMsg last = conv.get(conv.size() - 1);
            JsonObject row = J.obj("peer_info", st.imUser(peer), "last_date", last.time,
                    "last_immsg", st.imMsg(last), "unread_count", unread(conv, r.uid), "session_status", 0);
            int at = 0;
            while (at < order.size() && order.get(at) > seq(last)) {
                at++;
            }
            order.add(at, seq(last));
            rows.add(at, row);
        }
        return J.obj("infos", J.page(rows, r.num("offset", 0), r.num("count", 20)));
    }

    private JsonObject official(Req r) {
        JsonArray infos = new JsonArray();
        infos.add(J.obj("peer_info", st.imUser(SYSTEM_UID),
                "unread_count", unread(conversation(r.uid, SYSTEM_UID), r.uid)));
        return J.obj("infos", infos);
    }

    private JsonObject deleteSession(Req r) {
        long peer = peer(r);
        State.Session s = st.session(r.uid, peer, false);
        if (s != null) {
            readSession(r.uid, peer);
            s.clearedAt.put(r.uid, st.nextSeq());
        }
        return Backend.ok();
    }

    private JsonObject readAll(Req r) {
        for (State.ImMsg m : st.imMsgs.values()) {
            if (m.to == r.uid) {
                m.read = true;
            }
        }
        readOrderMsgs(r.uid);
        readNotices(r.uid, null);
        r.me.fansSeenSeq = st.nextSeq();
        return Backend.ok();
    }

    private void readOrderMsgs(long uid) {
        for (State.OrderMsg m : st.orderMsgs) {
            if (m.owner == uid) {
                m.read = true;
            }
        }
    }

    private JsonObject orderUnread(Req r) {
        int n = 0;
        for (State.OrderMsg m : st.orderMsgs) {
            if (m.owner == r.uid && !m.read) {
                n++;
            }
        }
        return J.obj("count", n);
    }

    /** types null = all */
    private void readNotices(long uid, List<String> types) {
        for (State.Notice n : st.notices) {
            if (n.toUid == uid && (types == null || types.contains(String.valueOf(n.type)))) {
                n.read = true;
            }
        }
    }

    private JsonObject noticeCount(Req r) {
        int comments = 0;
        int likes = 0;
        for (State.Notice n : st.notices) {
            State.Moment m = st.moments.get(n.momentId);
            if (n.toUid == r.uid && !n.read && m != null && !m.deleted) {
                if (n.type == 1 || n.type == 2) {
                    comments++;
                } else {
                    likes++;
                }
            }
        }
        return J.obj("comment_count", comments, "like_count", likes);
    }

    private JsonObject newFans(Req r) {
        int n = 0;
        for (long[] f : UserApi.fans(st, r.uid)) {
            if (f[2] > r.me.fansSeenSeq) {
                n++;
            }
        }
        return J.obj("count", n);
    }
}
