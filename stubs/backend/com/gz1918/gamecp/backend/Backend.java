/*
 * Stand-in for the app's own backend (the api2 HTTP API, the /user_ws websocket and the
 * cloud-storage uploads), which cannot be had. Written from what the app's code sends and reads
 * (common/net/http_api/ApiRequest.kt, common/net/websocket/WebSocketService.kt and the response
 * classes); state is kept in memory and seeded from stubs/backend/seed.json.
 *
 * Run alone:  java -cp <classes>:<okhttp, okio, mockwebserver, gson> com.gz1918.gamecp.backend.Backend [port]
 * (or -Dbackend.port=N; default 8089; -Dbackend.seed=path; binds 127.0.0.1 only).
 * In tests:   Backend b = Backend.start(0); b.httpUrl(); b.wsUrl(); ... b.stop();
 */
package com.gz1918.gamecp.backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class Backend {

    /** MockWebServer logs every request at INFO; held here so the level set on it stays. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static final String DEFAULT_SEED = "stubs/backend/seed.json";
    static final int DEFAULT_PORT = 8089;

    /** An API failure: answered as {code, msg, sub_code, sub_msg}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Req r);
    }

    /** One API call: its params (query for GET, form body for POST/PUT), path variables and the caller. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> vars = new HashMap<>();
        long uid;
        String token;
        State.User me;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String str(String name) {
            String v = params.get(name);
            if (v == null) {
                throw new ApiError(2, "缺少参数 " + name);
            }
            return v;
        }

        String str(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        long lng(String name) {
            try {
                return Long.parseLong(str(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(2, "参数错误 " + name);
            }
        }

        long lng(String name, long def) {
            return has(name) ? lng(name) : def;
        }

        int num(String name) {
            return (int) lng(name);
        }

        int num(String name, int def) {
            return (int) lng(name, def);
        }

        String var(String name) {
            return vars.get(name);
        }

        long varLong(String name) {
            try {
                return Long.parseLong(vars.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(2, "参数错误 " + name);
            }
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;
        final int vars;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
            int n = 0;
            for (String p : parts) {
                if (p.startsWith("{")) {
                    n++;
                }
            }
            this.vars = n;
        }

        boolean matches(String[] segs, Map<String, String> out) {
            if (segs.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    out.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    final State st = new State();
    final Push push;
    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-ticker");
        t.setDaemon(true);
        return t;
    });
    private final RoomApi roomApi;
    private final FinanceApi financeApi;

    private Backend(JsonObject seed) {
        st.loadSeed(seed);
        push = new Push(st);
        UserApi.register(this);
        MomentApi.register(this);
        financeApi = FinanceApi.register(this);
        roomApi = RoomApi.register(this);
        ChatApi.register(this);
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed at -Dbackend.seed or stubs/backend/seed.json. */
    public static Backend start(int port) {
        return start(port, null);
    }

    public static Backend start(int port, String seedPath) {
        if (seedPath == null) {
            seedPath = System.getProperty("backend.seed", DEFAULT_SEED);
        }
        File f = new File(seedPath);
        JsonObject seed;
        try {
            seed = J.parseObj(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend seed not readable: " + f.getAbsolutePath(), e);
        }
        if (seed == null) {
            throw new IllegalStateException("backend seed is not a JSON object: " + f.getAbsolutePath());
        }
        Backend b = new Backend(seed);
        SERVER_LOG.setLevel(Level.WARNING);
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return b.dispatch(request);
            }
        });
        try {
            b.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on 127.0.0.1:" + port, e);
        }
        b.ticker.scheduleWithFixedDelay(b::tick, 1, 1, TimeUnit.SECONDS);
        return b;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("backend.port", DEFAULT_PORT);
        Backend b = start(port);
        System.out.println("backend listening on " + b.httpUrl() + " (websocket " + b.wsUrl() + ")");
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/user_ws";
    }

    public void stop() {
        ticker.shutdownNow();
        push.closeAll();
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // ------------------------------------------------------------------ inspection for tests

    /** The last SMS code "sent" to this phone by /api2/user/send_sms, or null. */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            return st.smsCodes.get(phone);
        }
    }

    /** Creates a user with a filled-in profile and a valid token: {uid, token}. */
    public String[] createUser(String phone, String nick) {
        return createUser(phone, nick, 0);
    }

    /** As createUser(phone, nick), with a user role (3 provider, 4 host, 5 both; hosts are also verified). */
    public String[] createUser(String phone, String nick, int role) {
        synchronized (st) {
            Long old = st.byPhone.get(phone);
            State.User u = old != null ? st.user(old) : st.newUser(st.nextUid, phone);
            u.nick = nick;
            u.sex = u.sex == 0 ? 1 : u.sex;
            u.birthday = u.birthday.isEmpty() ? "2000-01-01" : u.birthday;
            u.role = role;
            if (role != 0) {
                u.verified = 1;
            }
            String token = st.newToken();
            st.tokens.put(token, u.uid);
            return new String[]{String.valueOf(u.uid), token};
        }
    }

    /** Sets a user's real-name verification (realname_verified 1 or 0). */
    public void setVerified(long uid, boolean verified) {
        synchronized (st) {
            st.user(uid).verified = verified ? 1 : 0;
        }
    }

    /** Creates a root room (live audio, closed) of owner: its room id. */
    public long addRoom(long owner, String name) {
        synchronized (st) {
            State.Room rm = new State.Room();
            rm.id = st.nextRoomId++;
            rm.owner = owner;
            rm.name = name;
            rm.createTime = State.now();
            st.rooms.put(rm.id, rm);
            return rm.id;
        }
    }

    /** fen_coin of /api2/finance/balance (coin is this / 100). */
    public long balanceFen(long uid) {
        synchronized (st) {
            State.User u = st.user(uid);
            return u == null ? 0 : u.balanceFen;
        }
    }

    /** Recharge orders of a user, sorted: "channel priceFen paid|unpaid" each. */
    public List<String> recharges(long uid) {
        synchronized (st) {
            List<String> out = new ArrayList<>();
            for (State.Recharge rc : st.recharges.values()) {
                if (rc.uid == uid) {
                    out.add(rc.channel + " " + rc.priceFen + (rc.paid ? " paid" : " unpaid"));
                }
            }
            Collections.sort(out);
            return out;
        }
    }

    /** Charm (gift income) of a user, as /api2/finance/income reports it. */
    public long charm(long uid) {
        synchronized (st) {
            State.User u = st.user(uid);
            return u == null ? 0 : u.charm;
        }
    }

    /** Status of an order (0 to 6, as State.orderStatusText names them), or -1 when unknown. */
    public int orderStatus(String orderId) {
        synchronized (st) {
            State.Order o = st.orders.get(orderId);
            return o == null ? -1 : o.status;
        }
    }

    /** Room state for tests: members, compere (0 when closed), sites (uid per site, 0 free), queues, collectors, name, icon, desc, category. */
    public String roomState(long roomId) {
        synchronized (st) {
            State.Room rm = st.rooms.get(roomId);
            if (rm == null) {
                return null;
            }
            return J.obj("members", rm.members.toString(), "compere", rm.compere,
                    "sites", java.util.Arrays.toString(rm.sites), "boss_queue", rm.bossQueue.toString(),
                    "provider_queue", rm.providerQueue.toString(), "collectors", rm.collectors.toString(),
                    "name", rm.name, "icon", rm.icon, "desc", rm.desc, "category", rm.category).toString();
        }
    }

    /** The reports received (kind "user", "moment" or "room", target, reason_type, from_uid), as JSON. */
    public String reports() {
        synchronized (st) {
            return st.reports.toString();
        }
    }

    /** Moment state for tests: uid, content, topics, img, video, cover_url, product_id, likes (uids), deleted, comments (content, likes, replies), as JSON. */
    public String momentState(String momentId) {
        synchronized (st) {
            State.Moment m = st.moments.get(momentId);
            if (m == null) {
                return null;
            }
            List<String> comments = new ArrayList<>();
            for (String id : m.commentIds) {
                State.Comment c = st.comments.get(id);
                List<String> replies = new ArrayList<>();
                for (State.Reply rep : c.replies) {
                    replies.add(rep.content);
                }
                comments.add(c.content + " likes=" + c.likes + " replies=" + replies);
            }
            return J.obj("uid", m.uid, "content", m.content, "topics", m.topics.toString(), "img", m.imgs.toString(),
                    "video", m.video, "cover_url", m.cover, "product_id", String.valueOf(m.productId), "likes", m.likes.toString(),
                    "deleted", m.deleted, "comments", comments.toString()).toString();
        }
    }

    /** Ids of a user's moments (deleted ones too), oldest first. */
    public List<String> momentIds(long uid) {
        synchronized (st) {
            List<String> ids = new ArrayList<>();
            for (State.Moment m : st.moments.values()) {
                if (m.uid == uid) {
                    ids.add(m.id);
                }
            }
            return ids;
        }
    }

    /** A user's profile as "nick|sex|birthday|avatar|realname_verified", or null when unknown. */
    public String profile(long uid) {
        synchronized (st) {
            State.User u = st.user(uid);
            return u == null ? null
                    : u.nick + "|" + u.sex + "|" + u.birthday + "|" + u.avatar + "|" + u.verified;
        }
    }

    /** The feedbacks received (uid, content, phone, img, type, time), as JSON. */
    public String feedbacks() {
        synchronized (st) {
            return st.feedbacks.toString();
        }
    }

    /** Whether the backend still accepts this token. */
    public boolean tokenValid(String token) {
        synchronized (st) {
            return st.tokens.containsKey(token);
        }
    }

    /** Whether a user has a logged-in websocket. */
    public boolean isOnline(long uid) {
        return push.online(uid);
    }

    // ------------------------------------------------------------------ routing

    void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private MockResponse dispatch(RecordedRequest rq) {
        drainRecorded();
        HttpUrl url = rq.getRequestUrl();
        String path = url == null ? rq.getPath() : url.encodedPath();
        if ("/user_ws".equals(path)) {
            return new MockResponse().withWebSocketUpgrade(push.newConnection());
        }
        if (path.startsWith("/cos/")) {
            return cos(rq, url);
        }
        Req r = new Req(rq.getMethod(), path);
        if (url != null) {
            for (String name : url.queryParameterNames()) {
                r.params.put(name, url.queryParameter(name));
            }
        }
        if (rq.getBodySize() > 0) {
            parseForm(rq.getBody().readUtf8(), r.params);
        }
        JsonObject body;
        try {
            body = handle(r, rq);
        } catch (ApiError e) {
            body = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = error(1, "服务器错误: " + e);
        }
        if (!body.has("code")) {
            body.addProperty("code", 0);
            body.addProperty("msg", "success");
        }
        return json(200, body);
    }

    private JsonObject handle(Req r, RecordedRequest rq) {
        String[] segs = r.path.substring(1).split("/", -1);
        Route best = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = new HashMap<>();
            if (route.matches(segs, vars)) {
                pathKnown = true;
                if (route.method.equals(r.method) && (best == null || route.vars < best.vars)) {
                    best = route;
                    r.vars.clear();
                    r.vars.putAll(vars);
                }
            }
        }
        if (best == null) {
            throw new ApiError(404, pathKnown ? "method not allowed" : "no such api: " + r.path);
        }
        synchronized (st) {
            if (best.auth) {
                authenticate(r, rq);
            }
            return best.handler.handle(r);
        }
    }

    private void authenticate(Req r, RecordedRequest rq) {
        String token = rq.getHeader("X-App-Token");
        String uid = rq.getHeader("X-App-Uid");
        Long owner = token == null ? null : st.tokens.get(token);
        if (owner == null || uid == null || !uid.trim().equals(String.valueOf(owner))) {
            throw new ApiError(24, "invalid token");
        }
        r.uid = owner;
        r.token = token;
        r.me = st.user(owner);
        r.me.activeTime = State.now();
    }

    static JsonObject error(int code, String msg) {
        return J.obj("code", code, "msg", msg, "sub_code", 0, "sub_msg", "");
    }

    static JsonObject ok() {
        return J.obj("code", 0, "msg", "success");
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static void parseForm(String body, Map<String, String> out) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                out.put(k, v);
            }
        }
    }

    /** MockWebServer keeps every request for takeRequest(); nobody reads them here, so they are dropped. */
    private void drainRecorded() {
        try {
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // dropped
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ cloud storage (COS stand-in)

    /** PUT /cos/<bucket>/<key> stores the bytes (needs the session token of /api2/file/gen_sign_url); GET returns them. */
    private MockResponse cos(RecordedRequest rq, HttpUrl url) {
        List<String> segs = url.pathSegments();
        if (segs.size() < 3) {
            return new MockResponse().setResponseCode(404);
        }
        String key = String.join("/", segs.subList(1, segs.size()));
        synchronized (st) {
            if ("PUT".equals(rq.getMethod())) {
                if (!UserApi.cosTokenValid(st, rq.getHeader("x-cos-security-token"))) {
                    return new MockResponse().setResponseCode(403).setBody("bad or missing x-cos-security-token");
                }
                st.cosObjects.put(key, rq.getBody().readByteArray());
                String type = rq.getHeader("Content-Type");
                st.cosTypes.put(key, type == null ? "application/octet-stream" : type);
                return new MockResponse().setResponseCode(200);
            }
            if ("GET".equals(rq.getMethod())) {
                byte[] data = st.cosObjects.get(key);
                if (data == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setResponseCode(200).setHeader("Content-Type", st.cosTypes.get(key))
                        .setBody(new Buffer().write(data));
            }
        }
        return new MockResponse().setResponseCode(405);
    }

    // ------------------------------------------------------------------ timed work

    private void tick() {
        try {
            synchronized (st) {
                roomApi.tick();
                financeApi.tick();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
