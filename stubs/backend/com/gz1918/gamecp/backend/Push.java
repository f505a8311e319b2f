// Part of the stand-in for the app's own backend: the /user_ws websocket. Frames are as
// WebSocketService parses them: binary, 4-byte length + 4-byte type (Types.MSG_TYPE.FRONTEND_JSON = 1),
// then the JSON of a Frontend.FrontendPk; pushes carry a Msg.MsgPk as JSON text in msg_notice.data_str.
// Field names are the proto names (JsonFormat's parser accepts them), enums by name, int64 as strings.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class Push {
    static final int FRONTEND_JSON = 1;
    static final int PING_INTERVAL = 30;

    private final State st;
    private final Map<Long, Set<Conn>> online = new HashMap<>();
    private final List<Conn> all = new ArrayList<>();

    Push(State st) {
        this.st = st;
    }

    WebSocketListener newConnection() {
        return new Conn();
    }

    boolean online(long uid) {
        synchronized (online) {
            Set<Conn> s = online.get(uid);
            return s != null && !s.isEmpty();
        }
    }

    /** Sends a Msg.MsgPk (as built by the helpers below) to every logged-in socket of uid. */
    void toUser(long uid, JsonObject msgPk) {
        List<Conn> targets;
        synchronized (online) {
            Set<Conn> s = online.get(uid);
            if (s == null) {
                return;
            }
            targets = new ArrayList<>(s);
        }
        JsonObject pk = J.obj("uri", "URI_MSG_NOTICE", "msg_notice", J.obj("data_str", msgPk.toString()));
        for (Conn c : targets) {
            c.send(pk);
        }
    }

    /** The users with a logged-in socket. */
    List<Long> onlineUids() {
        synchronized (online) {
            return new ArrayList<>(online.keySet());
        }
    }

    void toUsers(Collection<Long> uids, JsonObject msgPk) {
        for (Long uid : new ArrayList<>(uids)) {
            toUser(uid, msgPk);
        }
    }

    void closeAll() {
        synchronized (online) {
            for (Conn c : all) {
                if (c.ws != null) {
                    c.ws.close(1001, "server stopping");
                }
            }
            all.clear();
            online.clear();
        }
    }

    // ------------------------------------------------------------------ Msg.MsgPk builders

    static JsonObject party(State.Room r, long uid, int status, int role, long site) {
        return J.obj("uri", "URI_PARTY_NOTICE_MSG", "party_notice_msg", J.obj(
                "room_id_str", String.valueOf(r.id), "room_id", String.valueOf(r.id), "uid", String.valueOf(uid),
                "status", status, "role", role, "site", String.valueOf(site)));
    }

    /** Manager notices carry the root room id and no room_id_str, so they reach the target in any room of the group. */
    static JsonObject manager(long rootId, long uid, int status) {
        return J.obj("uri", "URI_PARTY_NOTICE_MSG", "party_notice_msg", J.obj(
                "room_id_str", "", "room_id", String.valueOf(rootId), "uid", String.valueOf(uid),
                "status", status, "role", status == 9 ? 1 : 0, "site", "0"));
    }

    static JsonObject gift(long roomId, String giftId, long from, Collection<Long> to, long amount, long propTime) {
        List<String> toUids = new ArrayList<>();
        for (Long t : to) {
            toUids.add(String.valueOf(t));
        }
        return J.obj("uri", "URI_SEND_GIFT_NOTICE_MSG", "send_gift_msg", J.obj(
                "room_id", String.valueOf(roomId), "gift_id", giftId, "from_uid", String.valueOf(from),
                "to_uid", toUids, "amount", String.valueOf(amount), "prop_time", String.valueOf(propTime)));
    }

    static JsonObject sendOrder(int status) {
        return J.obj("uri", "URI_SEND_ORDER_NOTICE_MSG", "send_order_msg", J.obj("status", status));
    }

    static JsonObject order(String orderId) {
        return J.obj("uri", "URI_ORDER_NOTICE_MSG", "order_msg", J.obj("order_id", orderId));
    }

    /** type: 0 moment like, 1 comment, 2 reply, 3 comment like, 4 new fan */
    static JsonObject moment(int type) {
        return J.obj("uri", "URI_MOMENT_NOTICE_MSG", "moment_notice_msg", J.obj("type", type));
    }

    static JsonObject singerTime(long time, long singTime, long propTime) {
        return J.obj("uri", "URI_KARAOKE_TIME_CHANGE_MSG", "singer_time_change", J.obj(
                "time", String.valueOf(time), "sing_time", String.valueOf(singTime),
                "prop_time", String.valueOf(propTime)));
    }

    static JsonObject im(JsonObject imMsg) {
        return J.obj("uri", "URI_NEW_IM_MSG", "new_im_msg", imMsg);
    }

    // ------------------------------------------------------------------ one connection

    private final class Conn extends WebSocketListener {
        volatile WebSocket ws;
        volatile long uid;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            synchronized (online) {
                all.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            receive(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            receive(bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            drop();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            drop();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            drop();
        }

        private void drop() {
            synchronized (online) {
                all.remove(this);
                Set<Conn> s = online.get(uid);
                if (s != null) {
                    s.remove(this);
                }
            }
        }

        void send(JsonObject frontendPk) {
            WebSocket w = ws;
            if (w == null) {
                return;
            }
            byte[] json = frontendPk.toString().getBytes(StandardCharsets.UTF_8);
            ByteBuffer buf = ByteBuffer.allocate(8 + json.length);
            buf.putInt(json.length).putInt(FRONTEND_JSON).put(json);
            w.send(ByteString.of(buf.array()));
        }

        /** The client's text frame starts with its 8 header bytes as characters; the JSON starts at one of the first '{'. */
        private void receive(String text) {
            JsonObject pk = null;
            int from = 0;
            while (pk == null) {
                int i = text.indexOf('{', from);
                if (i < 0 || i > 16) {
                    return;
                }
                pk = J.parseObj(text.substring(i));
                from = i + 1;
            }
            String uri = uri(pk.get("uri"));
            if ("URI_MINA_USER_LOGIN_REQ".equals(uri)) {
                login(field(pk, "mina_user_login_req", "minaUserLoginReq"));
            } else if ("URI_USER_PING_REQ".equals(uri)) {
                send(J.obj("uri", "URI_USER_PING_RES", "user_ping_res", J.obj("next_interval", PING_INTERVAL)));
            }
        }

        private void login(JsonObject req) {
            String token = J.str(req, "token", "");
            String claimed = J.str(req, "uid", "");
            Long owner;
            synchronized (st) {
                owner = st.tokens.get(token);
            }
            if (owner == null || !claimed.equals(String.valueOf(owner))) {
                send(J.obj("uri", "URI_MINA_USER_LOGIN_RES", "mina_user_login_res",
                        J.obj("code", "EC_FAILED", "next_ping_interval", 0)));
                return;
            }
            synchronized (online) {
                uid = owner;
                online.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(this);
            }
            send(J.obj("uri", "URI_MINA_USER_LOGIN_RES", "mina_user_login_res",
                    J.obj("code", "EC_SUCCESS", "next_ping_interval", PING_INTERVAL)));
        }
    }

    private static String uri(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        String s = e.getAsString();
        if ("1".equals(s)) {
            return "URI_MINA_USER_LOGIN_REQ";
        }
        if ("3".equals(s)) {
            return "URI_USER_PING_REQ";
        }
        return s;
    }

    private static JsonObject field(JsonObject o, String name, String camel) {
        JsonElement e = o.has(name) ? o.get(name) : o.get(camel);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
