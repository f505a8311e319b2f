// Part of the stand-in for the app's own backend: service configuration, services (products),
// orders, wallet, recharge and gifts.
// Money: a balance is kept in fen; /balance reports coin = fen / 100 and fen_coin = fen. Product
// prices are coins per unit (an order costs price x amount x 100 fen); gift prices are in fen.
package com.gz1918.gamecp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.gz1918.gamecp.backend.Backend.ApiError;
import com.gz1918.gamecp.backend.Backend.Req;

final class FinanceApi {
    static final long ORDER_EXPIRY_SECONDS = 24 * 3600;

    private final State st;
    private final Push push;

    private FinanceApi(Backend b) {
        st = b.st;
        push = b.push;
    }

    static FinanceApi register(Backend b) {
        FinanceApi a = new FinanceApi(b);
        b.route("GET", "/api2/finance/product/config", true, r -> J.obj("product_config", a.st.productConfig));
        b.route("GET", "/api2/finance/config", true, r -> J.obj("configs", a.st.tagConfig));
        b.route("GET", "/api2/finance/gifts", true, r -> J.obj("gifts", a.st.gifts));
        b.route("GET", "/api2/finance/pay/config", true, r -> J.obj("config", a.st.rechargeConfig));
        b.route("GET", "/api2/finance/product/list", true, a::productList);
        b.route("POST", "/api2/finance/product", true, a::addProduct);
        b.route("PUT", "/api2/finance/product", true, a::updateProduct);
        b.route("GET", "/api2/finance/product/detail", true,
                r -> J.obj("details", a.st.productDetail(a.product(r.str("product_id")))));
        b.route("GET", "/api2/finance/partner/recommend", true, a::partners);
        b.route("POST", "/api2/finance/buy", true, a::buy);
        b.route("GET", "/api2/finance/my_order", true, r -> a.orders(r, true));
        b.route("GET", "/api2/finance/order/gain", true, r -> a.orders(r, false));
        b.route("GET", "/api2/finance/order/detail", true, a::orderDetail);
        b.route("POST", "/api2/finance/order/status", true, a::orderStatus);
        b.route("GET", "/api2/finance/order/msg", true, a::orderMsgs);
        b.route("GET", "/api2/finance/balance", true,
                r -> J.obj("coin", r.me.balanceFen / 100, "fen_coin", r.me.balanceFen));
        b.route("GET", "/api2/finance/income", true, r -> J.obj("gem", r.me.gem, "total_gem", r.me.totalGem,
                "charm", r.me.charm, "total_charm", r.me.totalCharm));
        b.route("GET", "/api2/finance/income/detail", true, a::bills);
        b.route("POST", "/api2/finance/recharge/wxpay", true, r -> a.recharge(r, "wx"));
        b.route("POST", "/api2/finance/wxcallback/confim", true, r -> a.confirm(r, "wx"));
        b.route("POST", "/api2/finance/recharge/alipay", true, r -> a.recharge(r, "ali"));
        b.route("POST", "/api2/finance/alicallback/confim", true, r -> a.confirm(r, "ali"));
        b.route("POST", "/api2/finance/gift", true, a::gift);
        return a;
    }

    // ------------------------------------------------------------------ products

    State.Product product(String id) {
        State.Product p = st.products.get(id);
        if (p == null || p.softDelete != 0) {
            throw new ApiError(6000, "服务不存在");
        }
        return p;
    }

    private JsonObject productList(Req r) {
        long uid = r.lng("uid", r.uid);
        List<State.Product> list = new ArrayList<>();
        for (State.Product p : st.products.values()) {
            if (p.uid == uid && p.softDelete == 0 && (uid == r.uid || p.status == 1)) {
                list.add(p);
            }
        }
        JsonArray out = new JsonArray();
        for (State.Product p : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.product(p));
        }
        // none: no "products" at all, as UserHomeViewModel.fetchProduct reads it (null = no services)
        return out.size() == 0 ? J.obj() : J.obj("products", out);
    }

    private String checkedName(String name) {
        if (st.productType(name) == null) {
            throw new ApiError(2, "没有这种服务: " + name);
        }
        return name;
    }

    private int checkedPrice(int price) {
        if (price <= 0) {
            throw new ApiError(2, "价格必须大于0");
        }
        return price;
    }

    private JsonObject addProduct(Req r) {
        String name = checkedName(r.str("product_name"));
        for (State.Product p : st.products.values()) {
            if (p.uid == r.uid && p.softDelete == 0 && p.name.equals(name)) {
                throw new ApiError(1, "已经有这个服务了");
            }
        }
        State.Product p = new State.Product();
        p.id = st.nextId();
        p.uid = r.uid;
        p.name = name;
        p.price = checkedPrice(r.num("price"));
        p.createTime = State.now();
        st.products.put(p.id, p);
        return J.obj("product_id", p.id, "icon", st.productIcon(name));
    }

    /** One PUT for edit/delete (soft_delete), on/off (status), info (game_grade, tags, img) and desc (desc, voice). */
    private JsonObject updateProduct(Req r) {
        State.Product p = product(r.str("product_id"));
        if (p.uid != r.uid) {
            throw new ApiError(403, "不是你的服务");
        }
        if (r.num("soft_delete", 0) == 1) {
            p.softDelete = 1;
            return Backend.ok();
        }
        if (r.has("product_name")) {
            p.name = checkedName(r.str("product_name"));
        }
        if (r.has("price")) {
            p.price = checkedPrice(r.num("price"));
        }
        if (r.has("status")) {
            int s = r.num("status");
            if (s != 1 && s != 2) {
                throw new ApiError(2, "参数错误 status");
            }
            p.status = s;
        }
        if (r.has("game_grade")) {
            p.gameGrade = r.num("game_grade");
        }
        if (r.has("tags")) {
            List<String> tags = J.strings(r.str("tags"));
            if (tags.size() > 3) {
                throw new ApiError(2, "最多3个标签");
            }
            p.tags = tags;
        }
        if (r.has("img")) {
            p.img = r.str("img");
        }
        if (r.has("desc")) {
            p.desc = r.str("desc");
        }
        if (r.has("voice")) {
            p.voice = r.str("voice");
        }
        return Backend.ok();
    }

    private JsonObject partners(Req r) {
        String name = r.str("product_name");
        int sex = r.num("sex", 0);
        List<String> grades = J.strings(r.str("game_grade", "[]"));
        List<State.Product> list = new ArrayList<>();
        for (State.Product p : st.products.values()) {
            State.User u = st.user(p.uid);
            if (p.name.equals(name) && p.softDelete == 0 && p.status == 1 && p.uid != r.uid
                    && (sex == 0 || u.sex == sex)
                    && (grades.isEmpty() || grades.contains(String.valueOf(p.gameGrade)))) {
                list.add(p);
            }
        }
        list.sort((x, y) -> Long.compare(st.user(y.uid).activeTime, st.user(x.uid).activeTime));
        JsonArray out = new JsonArray();
        for (State.Product p : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.provider(p));
        }
        return J.obj("partners", out);
    }

    // ------------------------------------------------------------------ orders

    private JsonObject buy(Req r) {
        State.Product p = product(r.str("product_id"));
        long to = r.lng("to_uid");
        int amount = r.num("amount");
        if (p.uid != to || p.status != 1) {
            throw new ApiError(1, "该服务已下架");
        }
        if (to == r.uid) {
            throw new ApiError(1, "不能给自己下单");
        }
        if (r.num("price") != p.price) {
            throw new ApiError(1, "服务价格已变化，请刷新");
        }
        if (amount <= 0) {
            throw new ApiError(2, "数量必须大于0");
        }
        long cost = (long) p.price * amount * 100;
        if (r.me.balanceFen < cost) {
            throw new ApiError(13001, "余额不足");
        }
        r.me.balanceFen -= cost;
        State.Order o = new State.Order();
        o.id = st.nextId();
        o.from = r.uid;
        o.to = to;
        o.productId = p.id;
        o.productName = p.name;
        o.price = p.price;
        o.amount = amount;
        o.serveTime = r.lng("serve_time", State.now());
        o.createTime = State.now();
        o.updateTime = o.createTime;
        st.orders.put(o.id, o);
        notifyOrder(o, to);
        return J.obj("order_id", o.id);
    }

    private void notifyOrder(State.Order o, long to) {
        State.OrderMsg m = new State.OrderMsg();
        m.id = st.nextId();
        m.owner = to;
        m.orderId = o.id;
        m.status = o.status;
        m.time = State.now();
        st.orderMsgs.add(m);
        push.toUser(to, Push.order(o.id));
    }

    private JsonObject orders(Req r, boolean bought) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : st.orders.values()) {
            if (bought ? o.from == r.uid : o.to == r.uid) {
                list.add(0, o);
            }
        }
        JsonArray out = new JsonArray();
        for (State.Order o : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.order(o, r.uid));
        }
        return J.obj("orders", out);
    }

    private State.Order myOrder(Req r) {
        State.Order o = st.orders.get(r.str("order_id"));
        if (o == null || (o.from != r.uid && o.to != r.uid)) {
            throw new ApiError(6000, "订单不存在");
        }
        return o;
    }

    private JsonObject orderDetail(Req r) {
        State.Order o = myOrder(r);
        int accepted = 0;
        for (State.Order x : st.orders.values()) {
            if (x.to == o.to && (x.status == 1 || x.status == 4 || x.status == 5)) {
                accepted++;
            }
        }
        return J.obj("order", st.order(o, r.uid), "order_num", accepted);
    }

    /** Order status transitions: provider 0→1, 0→3, 1→4, 1→3; buyer 0→2, 4→5. */
    private JsonObject orderStatus(Req r) {
        State.Order o = myOrder(r);
        int to = r.num("status");
        boolean provider = o.to == r.uid;
        boolean ok = provider
                ? (o.status == 0 && (to == 1 || to == 3)) || (o.status == 1 && (to == 4 || to == 3))
                : (o.status == 0 && to == 2) || (o.status == 4 && to == 5);
        if (!ok) {
            throw new ApiError(1, "订单状态已变化，不能操作");
        }
        setStatus(o, to);
        notifyOrder(o, provider ? o.from : o.to);
        return Backend.ok();
    }

    private void setStatus(State.Order o, int status) {
        o.status = status;
        o.updateTime = State.now();
        if (status == 2 || status == 3 || status == 6) {
            st.user(o.from).balanceFen += (long) o.price * o.amount * 100;
        } else if (status == 5) {
            State.User p = st.user(o.to);
            long income = (long) o.price * o.amount;
            addBill(p, 1, 1, p.gem, p.gem + income, null, null);
            p.gem += income;
            p.totalGem += income;
            State.Product prod = st.products.get(o.productId);
            if (prod != null) {
                prod.num++;
            }
        }
    }

    void addBill(State.User u, int currency, int reason, long before, long after, String giftId, Integer amount) {
        State.Bill b = new State.Bill();
        b.currency = currency;
        b.reason = reason;
        b.time = State.now();
        b.before = before;
        b.after = after;
        b.giftId = giftId;
        b.amount = amount;
        u.bills.add(b);
    }

    /** Newest first; they become read through /order/msg/read or read_all (ChatApi). */
    private JsonObject orderMsgs(Req r) {
        List<State.OrderMsg> list = new ArrayList<>();
        for (State.OrderMsg m : st.orderMsgs) {
            if (m.owner == r.uid) {
                list.add(0, m);
            }
        }
        JsonArray out = new JsonArray();
        for (State.OrderMsg m : J.page(list, r.num("offset", 0), r.num("count", 20))) {
            out.add(st.orderMsg(m));
        }
        return J.obj("order_msgs", out);
    }

    /** Pending orders expire a day after their serve time; the buyer gets the money back. */
    void tick() {
        long now = State.now();
        for (State.Order o : st.orders.values()) {
            if (o.status == 0 && now > Math.max(o.serveTime, o.createTime) + ORDER_EXPIRY_SECONDS) {
                setStatus(o, 6);
                notifyOrder(o, o.from);
                notifyOrder(o, o.to);
            }
        }
    }

    // ------------------------------------------------------------------ wallet

    private JsonObject bills(Req r) {
        int currency = r.num("currency", 1);
        List<State.Bill> list = new ArrayList<>();
        for (State.Bill b : r.me.bills) {
            if (b.currency == currency) {
                list.add(0, b);
            }
        }
        JsonArray out = new JsonArray();
        for (State.Bill b : J.page(list, r.num("offset", 0), 20)) {
            out.add(st.bill(b));
        }
        return J.obj("user_bill", out);
    }

    /** Creates a pending recharge; the balance rises only when the app confirms it after the pay SDK answered. */
    private JsonObject recharge(Req r, String channel) {
        long price = r.lng("price");
        if (price <= 0) {
            throw new ApiError(2, "充值金额错误");
        }
        State.Recharge rc = new State.Recharge();
        rc.id = (channel.equals("wx") ? "WX" : "ALI") + st.nextId();
        rc.uid = r.uid;
        rc.priceFen = price;
        rc.channel = channel;
        st.recharges.put(rc.id, rc);
        String nonce = Long.toHexString(st.rnd.nextLong());
        if (channel.equals("wx")) {
            return J.obj("order_id", rc.id, "data", J.obj("appid", "YOUR_WX_APP_ID", "partnerid", "1900000109",
                    "prepayid", "wx" + rc.id, "noncestr", nonce, "timestamp", String.valueOf(State.now()),
                    "packageValue", "Sign=WXPay", "sign", Long.toHexString(st.rnd.nextLong()).toUpperCase()));
        }
        return J.obj("order_id", rc.id, "data", "app_id=2021000000000000&method=alipay.trade.app.pay"
                + "&out_trade_no=" + rc.id + "&total_amount=" + (price / 100.0) + "&nonce=" + nonce + "&sign=stub");
    }

    private JsonObject confirm(Req r, String channel) {
        State.Recharge rc = st.recharges.get(r.str("order_id"));
        if (rc == null || rc.uid != r.uid || !rc.channel.equals(channel)) {
            throw new ApiError(6000, "充值订单不存在");
        }
        if (!rc.paid) {
            rc.paid = true;
            r.me.balanceFen += rc.priceFen;
        }
        return Backend.ok();
    }

    /** Gift in a room: cost = price x amount x recipients (fen); each recipient's charm rises by price x amount. */
    private JsonObject gift(Req r) {
        State.Room room = st.rooms.get(r.lng("room_id"));
        if (room == null || room.deleted) {
            throw new ApiError(6000, "房间不存在");
        }
        String giftId = r.str("giftId");
        JsonObject g = st.gift(giftId);
        if (g == null || J.lng(g, "status", 0) != 0) {
            throw new ApiError(6000, "礼物不存在");
        }
        int amount = r.num("amount");
        Set<Long> to = new LinkedHashSet<>();
        for (String s : J.strings(r.str("to_uid"))) {
            long uid = Long.parseLong(s.trim());
            if (st.user(uid) == null || uid == r.uid) {
                throw new ApiError(2, "收礼人错误");
            }
            to.add(uid);
        }
        if (to.isEmpty() || amount <= 0) {
            throw new ApiError(2, "参数错误");
        }
        long each = J.lng(g, "price", 0) * amount;
        long cost = each * to.size();
        if (r.me.balanceFen < cost) {
            throw new ApiError(13001, "余额不足");
        }
        r.me.balanceFen -= cost;
        for (long uid : to) {
            State.User u = st.user(uid);
            addBill(u, 2, 4, u.charm, u.charm + each, giftId, amount);
            u.charm += each;
            u.totalCharm += each;
        }
        push.toUsers(room.members, Push.gift(room.id, giftId, r.uid, to, amount, 0));
        return Backend.ok();
    }
}
