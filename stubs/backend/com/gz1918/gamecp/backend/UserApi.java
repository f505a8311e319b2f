// Part of the stand-in for the app's own backend: login, profiles, follows, reports, feedback,
// banners and the upload credentials.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.gz1918.gamecp.backend.Backend.ApiError;
import com.gz1918.gamecp.backend.Backend.Req;

final class UserApi {
    private final State st;
    private final Push push;

    private UserApi(Backend b) {
        st = b.st;
        push = b.push;
    }

    static void register(Backend b) {
        UserApi a = new UserApi(b);
        b.route("GET", "/api2/user/send_sms", false, a::sendSms);
        b.route("POST", "/api2/user/sms_code/login", false, a::smsLogin);
        b.route("POST", "/api2/user/quick/login", false, a::quickLogin);
        b.route("POST", "/api2/user/check/token", true, r -> J.obj("uid", String.valueOf(r.uid), "token", r.token));
        b.route("GET", "/api2/user/logout", true, a::logout);
        b.route("GET", "/api2/user/user/{uid}/all", true, a::userAll);
        b.route("PUT", "/api2/user/user/{uid}", true, a::updateUser);
        b.route("POST", "/api2/user/device_token/bind", true, r -> {
            r.me.deviceToken = r.str("device_token");
            return Backend.ok();
        });
        b.route("POST", "/api2/user/rp_verify", true, r -> {
            r.me.rpToken = a.st.newToken();
            return J.obj("token", r.me.rpToken);
        });
        b.route("POST", "/api2/user/confirm_verify", true, a::confirmVerify);
        b.route("GET", "/api2/online/user_online", true, a::online);

        b.route("GET", "/api2/friend/like/one/{uid}", true,
                r -> J.obj("liked_status_rel", a.st.relation(r.uid, r.varLong("uid"))));
        b.route("POST", "/api2/friend/like/one/{uid}", true, a::follow);
        b.route("GET", "/api2/friend/like/follow_data/{uid}", true, a::followData);
        b.route("GET", "/api2/friend/like/my_friends", true, r -> a.relationList(r, "friends"));
        b.route("GET", "/api2/friend/like/fans", true, r -> a.relationList(r, "fans"));
        b.route("GET", "/api2/friend/like", true, r -> a.relationList(r, "following"));
        b.route("GET", "/api/relation/recommend/list/fetch", true, a::recommend);
        b.route("POST", "/api2/misc/user_reporting", true, r -> a.report(r, "user", r.str("reported_uid")));
        b.route("POST", "/api2/misc/moment_reporting", true, r -> a.report(r, "moment", r.str("moment_id")));
        b.route("POST", "/api2/misc/room_reporting", true, r -> a.report(r, "room", r.str("room_id")));
        b.route("POST", "/api2/misc/feedbak", true, a::feedback);
        b.route("GET", "/api2/misc/banner", true, r -> J.obj("banners", a.st.banners));
        b.route("GET", "/api2/file/gen_sign_url", true, a::cosCredentials);
    }

    // ------------------------------------------------------------------ login

    private JsonObject sendSms(Req r) {
        String phone = r.str("phone_num").trim();
        if (!phone.matches("\\d{5,15}")) {
            throw new ApiError(10002, "手机号格式错误");
        }
        String code = String.format(Locale.ROOT, "%06d", st.rnd.nextInt(1000000));
        st.smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return Backend.ok();
    }

    private void checkSms(String phone, String code) {
        String expected = st.smsCodes.get(phone);
        if (expected == null || !expected.equals(code.trim())) {
            throw new ApiError(10001, "验证码错误");
        }
        st.smsCodes.remove(phone);
    }

    private State.User userForPhone(String phone) {
        Long uid = st.byPhone.get(phone);
        return uid != null ? st.user(uid) : st.newUser(st.nextUid, phone);
    }

    private JsonObject loginReply(State.User u) {
        String token = st.newToken();
        st.tokens.put(token, u.uid);
        u.activeTime = State.now();
        return J.obj("uid", String.valueOf(u.uid), "token", token, "first", u.nick.isEmpty());
    }

    private JsonObject smsLogin(Req r) {
        String phone = r.str("phone_num").trim();
        checkSms(phone, r.str("code"));
        return loginReply(userForPhone(phone));
    }

    private JsonObject quickLogin(Req r) {
        String platform = r.str("platform");
        String key = platform + ":" + r.str("unique_id");
        Long bound = st.thirdParty.get(key);
        if (!r.has("phone_num")) {
            if (bound == null) {
                return J.obj("sub_code", 10, "sub_msg", "", "uid", "0", "token", "", "first", false);
            }
            JsonObject o = loginReply(st.user(bound));
            o.addProperty("sub_code", 0);
            return o;
        }
        String phone = r.str("phone_num").trim();
        checkSms(phone, r.str("code"));
        State.User u = bound != null ? st.user(bound) : userForPhone(phone);
        if (bound == null) {
            for (Map.Entry<String, Long> e : st.thirdParty.entrySet()) {
                if (e.getValue() == u.uid && e.getKey().startsWith(platform + ":")) {
                    return J.obj("sub_code", 13200, "sub_msg", "该手机号已绑定其他账号", "uid", "0", "token", "",
                            "first", false);
                }
            }
            st.thirdParty.put(key, u.uid);
        }
        if (u.phone.isEmpty()) {
            u.phone = phone;
            st.byPhone.put(phone, u.uid);
        }
        JsonObject o = loginReply(u);
        o.addProperty("sub_code", 0);
        return o;
    }

    private JsonObject logout(Req r) {
        st.tokens.remove(r.token);
        return Backend.ok();
    }

    // ------------------------------------------------------------------ profile

    private JsonObject userAll(Req r) {
        State.User u = st.user(r.varLong("uid"));
        if (u == null) {
            throw new ApiError(6000, "用户不存在");
        }
        return J.obj("user_all_info", st.userAllInfo(u));
    }

    private JsonObject updateUser(Req r) {
        if (r.varLong("uid") != r.uid) {
            throw new ApiError(403, "只能修改自己的资料");
        }
        JsonObject info = J.parseObj(r.str("u_base_info"));
        if (info == null) {
            throw new ApiError(2, "参数错误 u_base_info");
        }
        State.User u = r.me;
        for (Map.Entry<String, JsonElement> e : info.entrySet()) {
            if (e.getValue().isJsonNull()) {
                continue;
            }
            String v = e.getValue().getAsString();
            switch (e.getKey().toLowerCase(Locale.ROOT)) {
                case "nick":
                    u.nick = v;
                    break;
                case "sex":
                    u.sex = Integer.parseInt(v);
                    break;
                case "birthday":
                    u.birthday = v;
                    break;
                case "small_avatar":
                    u.avatar = v;
                    break;
                case "province":
                    u.province = v;
                    break;
                case "city":
                    u.city = v;
                    break;
                case "declaration":
                    u.declaration = v;
                    break;
                default:
                    break;
            }
        }
        return Backend.ok();
    }

    private JsonObject confirmVerify(Req r) {
        if (r.me.rpToken == null) {
            throw new ApiError(13202, "未完成实名认证");
        }
        r.me.verified = 1;
        r.me.rpToken = null;
        return Backend.ok();
    }

    private JsonObject online(Req r) {
        JsonObject data = new JsonObject();
        for (String s : J.strings(r.str("uids"))) {
            State.User u = st.user(Long.parseLong(s.trim()));
            if (u != null) {
                data.addProperty(s.trim(), u.activeTime);
            }
        }
        return J.obj("data", data);
    }

    // ------------------------------------------------------------------ relations

    private JsonObject follow(Req r) {
        long target = r.varLong("uid");
        State.User t = st.user(target);
        if (t == null) {
            throw new ApiError(6000, "用户不存在");
        }
        if (target == r.uid) {
            throw new ApiError(1, "不能关注自己");
        }
        if (r.num("status") == 1) {
            if (!r.me.following.containsKey(target)) {
                r.me.following.put(target, new long[]{State.now(), st.nextSeq()});
                push.toUser(target, Push.moment(4));
            }
        } else {
            r.me.following.remove(target);
        }
        return J.obj("liked_status_rel", st.relation(r.uid, target));
    }

    private JsonObject followData(Req r) {
        State.User u = st.user(r.varLong("uid"));
        if (u == null) {
            throw new ApiError(6000, "用户不存在");
        }
        return J.obj("followers", fans(st, u.uid).size(), "following", u.following.size());
    }

    /** {uid, follow time, follow sequence} of everyone following uid, newest first */
    static List<long[]> fans(State st, long uid) {
        List<long[]> out = new ArrayList<>();
        for (State.User u : st.users.values()) {
            long[] t = u.following.get(uid);
            if (t != null) {
                out.add(new long[]{u.uid, t[0], t[1]});
            }
        }
        out.sort((x, y) -> Long.compare(y[2], x[2]));
        return out;
    }

    private JsonObject relationList(Req r, String which) {
        List<long[]> rows = new ArrayList<>();
        if ("fans".equals(which)) {
            rows = fans(st, r.uid);
            if (r.num("offset", 0) == 0) {
                r.me.fansSeenSeq = st.nextSeq();
            }
        } else {
            for (Map.Entry<Long, long[]> e : r.me.following.entrySet()) {
                if ("following".equals(which) || st.relation(r.uid, e.getKey()) == 2) {
                    rows.add(0, new long[]{e.getKey(), e.getValue()[0]});
                }
            }
        }
        JsonArray data = new JsonArray();
        for (long[] row : J.page(rows, r.num("offset", 0), r.num("count", 20))) {
            data.add(st.relationUser(r.uid, row[0], row[1]));
        }
        return J.obj("data", data);
    }

    private JsonObject recommend(Req r) {
        List<State.User> list = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (u.uid != r.uid && u.uid >= 100000 && !u.nick.isEmpty()) {
                list.add(u);
            }
        }
        list.sort((x, y) -> Long.compare(y.activeTime, x.activeTime));
        JsonArray data = new JsonArray();
        for (State.User u : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            JsonObject base = J.obj("uid", String.valueOf(u.uid), "nick", u.nick, "small_avatar", u.avatar,
                    "sex", u.sex, "age", State.age(u.birthday), "birthday", u.birthday, "province", u.province,
                    "city", u.city, "city_id", 0, "disable_match_status", false, "dispatch_class_name", "",
                    "robot", 0);
            data.add(J.obj("active_date", (double) u.activeTime,
                    "user_info", J.obj("u_base_info", base, "u_game_info", new JsonArray()),
                    "user_tag_info", new JsonObject()));
        }
        return J.obj("data", data, "total", String.valueOf(list.size()));
    }

    // ------------------------------------------------------------------ misc

    private JsonObject report(Req r, String kind, String target) {
        st.reports.add(J.obj("kind", kind, "target", target, "reason_type", r.str("reason_type", "0"),
                "from_uid", r.uid, "time", State.now()));
        return Backend.ok();
    }

    private JsonObject feedback(Req r) {
        String content = r.str("content");
        if (content.trim().isEmpty()) {
            throw new ApiError(2, "反馈内容不能为空");
        }
        st.feedbacks.add(J.obj("uid", r.uid, "content", content, "phone", r.str("phone", ""),
                "img", J.strings(r.str("img", "[]")), "type", r.str("type", ""), "time", State.now()));
        return Backend.ok();
    }

    /** Temporary keys for the cloud-storage stand-in; its PUT checks x-cos-security-token against them. */
    private JsonObject cosCredentials(Req r) {
        long now = State.now();
        String token = st.newToken();
        st.cosTokens.put(token, now + 1800);
        String id = "AKID" + Long.toHexString(st.rnd.nextLong());
        String key = Base64.getEncoder().encodeToString(Long.toHexString(st.rnd.nextLong()).getBytes());
        return J.obj("token_info", J.obj("sessionToken", token, "tmpSecretId", id, "tmpSecretKey", key,
                "expiredTime", now + 1800, "beginTime", now));
    }

    static boolean cosTokenValid(State st, String token) {
        Long expiry = token == null ? null : st.cosTokens.get(token);
        return expiry != null && expiry >= State.now();
    }
}
