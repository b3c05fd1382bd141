// Part of the replacement backend that stands in for the app's server: reservations, orders and payment.
// Books the guiders' open half-hour slots (the schedule GuiderWork keeps), keeps
// the orders, takes wallet ("yue") payments from the balance in the user's profile (dnAmount, in fen;
// -47 when short), hands other channels a Ping++ charge that only Ping++'s webhook (paid) completes,
// refunds, rates, tips, recharges, keeps each user's ledger and pushes the balance with socket 10012.
// When a confirmed order's booked time comes, the guider is told with socket 10018 that the clock may start.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Orders {

    public static final int SHORT_BALANCE = -47;
    public static final int UNPAID_ORDER = 77;
    public static final int CHAT_TIMER = 10014;
    public static final int METERED_START = 10015;
    public static final int METERED_STOP = 10017;
    public static final int METERED_STATUS = 10018;
    public static final int INVITE_RENEWALS = 10019;
    public static final int REPLY_INVITE_RENEWALS = 10020;
    public static final int SHOW_BUY_FUEL_PACKAGE = 10021;
    public static final int REPLY_BUY_FUEL_PACKAGE = 10022;
    static final long FUEL_OFFER_MS = 5 * 60 * 1000L;
    /** Free chat a user has with a guider, from the conversation's first message, before the guider is asked to renew. */
    public static final long FREE_CHAT_MS = 10 * 60 * 1000L;
    static final long HALF_HOUR = 30 * 60 * 1000L;
    /** Price of a fuel package (more chat time with a guider), in fen, and what it buys. */
    static final int FUEL_FEE = 1000;
    static final int FUEL_SECONDS = 10 * 60;
    static final String[] PRICE_KEYS = {"", "dnQt", "dnZx", "dnMx"};

    /** One order, as OrderBean names its fields; amounts in fen. */
    static class Order {
        long id;
        String no;
        int userId, doctorId, serviceType, orderType, myIdentity, againstIdentity, status, over;
        String desc, channel;
        long start, end, created;
        int srcAmount, amount, paid;
        double discount;
        long cancelTime, refuseTime, meterStart, meterEnd;
        /** The guider was told (10018) that the booked time came. */
        boolean due;
        String cancelReason, refuseReason;
        int refund;
        JSONObject rating, summary;
    }

    private static final Map<ReplacementServer, Orders> INSTANCES = new HashMap<>();

    private final ReplacementServer server;
    private final Store store;
    private final JSONArray chargeList;
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> ledger = new HashMap<>();
    /** Ping++ charges not yet paid, by charge id: what to do once paid. */
    private final Map<String, Runnable> charges = new HashMap<>();
    /** Fuel packages offered to a user (when the guider agreed to renew), by "user:guider": the offer's time. */
    private final Map<String, Long> fuelOffers = new HashMap<>();
    /** Fuel-package seconds bought, by "user:guider". */
    private final Map<String, Integer> fuel = new HashMap<>();
    /** Until when the fuel packages bought keep the chat going, by "user:guider". */
    private final Map<String, Long> fuelUntil = new HashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-orders");
        t.setDaemon(true);
        return t;
    });
    /** How far the server's time runs ahead of the machine's (tests let booked and chat time pass). */
    private static volatile long skew;
    private long nextOrderId = 1;
    private int nextDetailId = 1;

    private Orders(ReplacementServer server, File dataDir) throws IOException {
        this.server = server;
        this.store = server.store();
        chargeList = JSON.parseArray(read(new File(dataDir, "chargelist.json")));
    }

    public static void install(ReplacementServer server) throws IOException {
        Orders o = new Orders(server, new File(System.getProperty("backend.data", "stubs/server/data")));
        synchronized (Orders.class) {
            INSTANCES.put(server, o);
        }
        HttpApi http = server.http();
        http.register("souldoctorfitdays", o.auth(o::fitdays));
        http.register("souldoctorfitdayperiod", o.auth(o::fitdayperiod));
        http.register("ordercreate", o.auth(o::ordercreate));
        http.register("orderlist", o.auth(o::orderlist));
        http.register("payorder", o.auth((u, d) -> o.pay(u, d, d.getString("dnPayChannel"))));
        http.register("payorderleft", o.auth((u, d) -> o.pay(u, d, d.getString("dnPayChannel"))));
        http.register("retrieve", o.auth(o::retrieve));
        http.register("orderfailedreason", o.auth(o::failedreason));
        http.register("rateorder", o.auth(o::rateorder));
        http.register("orderateget", o.auth(o::orderateget));
        http.register("summaryorder", o.auth(o::summaryorder));
        http.register("summaryget", o.auth(o::summaryget));
        http.register("dnreward", o.auth(o::dnreward));
        http.register("goontalkingpay", o.auth(o::goontalkingpay));
        http.register("chargelist", o.auth((u, d) -> HttpApi.Reply.ok(new JSONObject().fluentPut("chargelist", o.chargeList))));
        http.register("charge", o.auth(o::charge));
        http.register("amountdetail", o.auth(o::amountdetail));
        http.register("respappoint", o.auth(o::respappoint));
        SocketHub hub = server.sockets();
        hub.register(CHAT_TIMER, (c, d) -> o.timer(c.userId, d.getLongValue("dnOrderId")));
        hub.register(METERED_START, (c, d) -> o.meter(c.userId, d.getLongValue("dnOrderId"), true));
        hub.register(METERED_STOP, (c, d) -> o.meter(c.userId, d.getLongValue("dnOrderId"), false));
        hub.register(INVITE_RENEWALS, (c, d) -> o.invite(c.userId, d));
        hub.register(REPLY_INVITE_RENEWALS, (c, d) -> o.renewal(c.userId, d));
        hub.register(SHOW_BUY_FUEL_PACKAGE, (c, d) -> o.showFuel(c.userId, d));
        hub.register(REPLY_BUY_FUEL_PACKAGE, (c, d) -> o.replyFuel(c.userId, d));
        o.clock.scheduleWithFixedDelay(o::announce, 1, 1, TimeUnit.SECONDS);
    }

    /** The server's time. */
    public static long now() {
        return System.currentTimeMillis() + skew;
    }

    /** Moves the server's time on by this much, as if it had passed. */
    public static void passTime(long ms) {
        skew += ms;
    }

    static synchronized Orders of(ReplacementServer server) {
        return INSTANCES.get(server);
    }

    /** The module of the server at this base URL (tests reach Ping++'s webhook through it). */
    public static synchronized Orders of(String baseUrl) {
        for (Map.Entry<ReplacementServer, Orders> e : INSTANCES.entrySet()) {
            if (baseUrl.equals(e.getKey().getBaseUrl())) return e.getValue();
        }
        return null;
    }

    interface UserHandler {
        HttpApi.Reply handle(Store.User u, JSONObject d) throws Exception;
    }

    private HttpApi.Handler auth(UserHandler h) {
        return d -> {
            Store.User u = store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
            if (u == null) return HttpApi.Reply.fail("登录已失效，请重新登录");
            synchronized (this) {
                return h.handle(u, d);
            }
        };
    }

    // ------------------------------------------------------------------ Ping++ and the wallet

    /** Ping++'s webhook (charge.succeeded): completes what the charge paid for. False for an unknown or paid charge. */
    public synchronized boolean paid(String chargeId) {
        Runnable r = charges.remove(chargeId);
        if (r != null) r.run();
        return r != null;
    }

    /** A Ping++ charge for this amount; run happens when Ping++ reports it paid. */
    private String newCharge(Store.User u, String channel, int amount, String subject, Runnable run) {
        String id = "ch_" + UUID.randomUUID().toString().replace("-", "");
        charges.put(id, run);
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("object", "charge");
        c.put("channel", channel);
        c.put("amount", amount);
        c.put("currency", "cny");
        c.put("subject", subject);
        c.put("paid", false);
        c.put("metadata", new JSONObject().fluentPut("userId", u.id));
        return c.toJSONString();
    }

    public int userId(String tele) {
        return store.userByTele(tele).id;
    }

    public synchronized long balance(int userId) {
        return store.user(userId).profile.getLongValue("dnAmount");
    }

    /** Writes a payment into the user's ledger; from or to the wallet ("yue") it moves the balance and pushes 10012. */
    private void book(Store.User u, int amount, String channel, String title, int type) {
        JSONObject e = new JSONObject(true);
        e.put("dnDetailId", nextDetailId++);
        e.put("dnAmount", amount);
        e.put("dnDesc", title);
        e.put("dnDetailTime", now());
        e.put("dnDetailType", type);
        e.put("dnPayChannel", channel);
        e.put("dnDetailTitle", title);
        ledger.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, e);
        if (wallet(channel)) move(u, amount);
    }

    private void move(Store.User u, int amount) {
        Session.changeBalance(server, u.id, amount);
    }

    private static double discount(Store.User u) {
        double d = u.profile.containsKey("dnDiscount") ? u.profile.getDoubleValue("dnDiscount") : 1.0;
        return d > 0 ? d : 1.0;
    }

    private static boolean wallet(String channel) {
        return "yue".equals(channel);
    }

    private static boolean known(String channel) {
        return "yue".equals(channel) || "alipay".equals(channel) || "wx".equals(channel) || "upacp".equals(channel);
    }

    // ------------------------------------------------------------------ schedule

    /** Free slots of the guider on that day (from now on, for today). */
    private List<Integer> freeSlots(int doctorId, long dayStart) {
        List<Integer> free = new ArrayList<>();
        long now = now();
        for (int slot : GuiderWork.of(server).open(doctorId, dayStart)) {
            long at = dayStart + slot * HALF_HOUR;
            if (at > now && !taken(doctorId, at)) free.add(slot);
        }
        return free;
    }

    private boolean taken(int doctorId, long at) {
        return holder(doctorId, at) != null;
    }

    /** The order that holds the guider's half hour starting at that time, if any. */
    synchronized Order holder(int doctorId, long at) {
        for (Order o : orders.values()) {
            boolean holds = o.status == 0 || o.status == 1 || o.status == 3;
            if (holds && o.doctorId == doctorId && o.start <= at && at < o.end) return o;
        }
        return null;
    }

    synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private HttpApi.Reply fitdays(Store.User u, JSONObject d) {
        JSONArray days = new JSONArray();
        long day = dayStart(now());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++, day = dayStart(day + 36 * 3600 * 1000L)) {
            if (!freeSlots(d.getIntValue("dnDoctorId"), day).isEmpty()) days.add(f.format(day));
        }
        return HttpApi.Reply.ok(new JSONObject().fluentPut("days", days));
    }

    private HttpApi.Reply fitdayperiod(Store.User u, JSONObject d) throws ParseException {
        long day = new SimpleDateFormat("yyyy-MM-dd").parse(d.getString("dnDate")).getTime();
        return HttpApi.Reply.ok(new JSONObject().fluentPut("periods", freeSlots(d.getIntValue("dnDoctorId"), day)));
    }

    // ------------------------------------------------------------------ orders

    private HttpApi.Reply ordercreate(Store.User u, JSONObject d) throws ParseException {
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.status == 0) return new HttpApi.Reply(UNPAID_ORDER, "您有一个预约尚未付款", endOrder(o));
        }
        Store.User g = store.user(d.getIntValue("dnDoctorUserId"));
        if (g == null || g.role != Store.ROLE_GUIDER || g.id == u.id) return HttpApi.Reply.fail("该心灵师不存在");
        String channel = d.getString("payChannel");
        if (!known(channel)) return HttpApi.Reply.fail("请选择支付方式");
        int type = d.getIntValue("dnServiceType");
        JSONObject prices = g.profile.getJSONObject("dnPrice");
        int price = type >= 1 && type <= 3 && prices != null && prices.getIntValue(PRICE_KEYS[type] + "State") > 0
                ? prices.getIntValue(PRICE_KEYS[type]) : 0;
        if (price <= 0) return HttpApi.Reply.fail("该心灵师未开放此服务");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = f.parse(d.getString("beginTime")).getTime();
        long end = f.parse(d.getString("endTime")).getTime();
        long slots = (end - start) / HALF_HOUR;
        if (start % HALF_HOUR != 0 || end % HALF_HOUR != 0 || slots < 1 || slots > 4) return HttpApi.Reply.fail("预约时间为半小时到2小时");
        List<Integer> free = freeSlots(g.id, dayStart(start));
        for (long at = start; at < end; at += HALF_HOUR) {
            if (dayStart(at) != dayStart(start) || !free.contains((int) ((at - dayStart(start)) / HALF_HOUR))) {
                return HttpApi.Reply.fail("所选时间段不可预约");
            }
        }
        Order o = new Order();
        o.doctorId = g.id;
        o.userId = u.id;
        o.serviceType = type;
        o.orderType = d.getIntValue("orderType");
        o.myIdentity = d.getIntValue("dnMyIdentity");
        o.againstIdentity = d.getIntValue("dnAgainstIdentity");
        o.desc = d.getString("desc");
        o.start = start;
        o.end = end;
        o.srcAmount = (int) (price * slots / 2);
        o.discount = discount(u);
        o.amount = (int) Math.round(o.srcAmount * o.discount);
        o.channel = channel;
        if (wallet(channel) && balance(u.id) < o.amount) return new HttpApi.Reply(SHORT_BALANCE, "余额不足", null);
        o.id = nextOrderId++;
        o.no = String.format("%tY%<tm%<td%06d", start, o.id);
        o.created = now();
        orders.put(o.id, o);
        return payOrder(u, o, channel);
    }

    /** Pays what the order still owes: from the wallet at once, otherwise by a Ping++ charge. */
    private HttpApi.Reply payOrder(Store.User u, Order o, String channel) {
        int owed = o.amount - o.paid;
        String charge = null;
        if (owed > 0 && wallet(channel)) {
            if (balance(u.id) < owed) return new HttpApi.Reply(SHORT_BALANCE, "余额不足", null);
            settle(u, o, owed, channel);
        } else if (owed > 0) {
            charge = newCharge(u, channel, owed, "预约订单" + o.no, () -> settle(u, o, owed, channel));
        }
        JSONObject pay = new JSONObject(true);
        pay.put("chargeJson", charge);
        pay.put("order", paymentOrder(u, o.id, o.no, o.amount, channel, o.doctorId, o.serviceType, o.discount, o.status));
        return HttpApi.Reply.ok(pay);
    }

    /** Takes a payment that is no order (a right-now call): from the wallet at once, otherwise by a Ping++ charge; paid runs once paid. */
    synchronized HttpApi.Reply payFor(Store.User u, int amount, String channel, String title, Runnable paid) {
        if (!known(channel)) return HttpApi.Reply.fail("请选择支付方式");
        String charge = null;
        if (wallet(channel)) {
            if (balance(u.id) < amount) return new HttpApi.Reply(SHORT_BALANCE, "余额不足", null);
            book(u, -amount, channel, title, 2);
            paid.run();
        } else {
            charge = newCharge(u, channel, amount, title, () -> {
                book(u, -amount, channel, title, 2);
                paid.run();
            });
        }
        return HttpApi.Reply.ok(new JSONObject().fluentPut("chargeJson", charge));
    }

    private void settle(Store.User u, Order o, int owed, String channel) {
        o.paid += owed;
        o.channel = channel;
        if (o.status == 0) Session.addBadge(o.doctorId, "va", 1);
        if (o.status == 0) o.status = 1;
        book(u, -owed, channel, "预约支付", 2);
    }

    private HttpApi.Reply pay(Store.User u, JSONObject d, String channel) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        if (o == null || o.userId != u.id) return HttpApi.Reply.fail("订单不存在");
        if (!known(channel)) return HttpApi.Reply.fail("请选择支付方式");
        if (o.status != 0 && o.status != 5) return HttpApi.Reply.fail("该订单无需支付");
        return payOrder(u, o, channel);
    }

    private static JSONObject paymentOrder(Store.User u, long id, String no, int amount, String channel, int doctorId,
                                           int serviceType, double discount, int status) {
        JSONObject p = new JSONObject(true);
        p.put("id", id);
        p.put("dnOrderNo", no);
        p.put("dnOrderAmount", amount);
        p.put("dnAmount", amount);
        p.put("dnChannel", channel);
        p.put("dnDoctorUserId", doctorId);
        p.put("dnUserId", u.id);
        p.put("dnNickname", u.profile.getString("dnNickName"));
        p.put("dnServiceType", serviceType);
        p.put("dnDiscount", discount);
        p.put("dnStatus", status);
        return p;
    }

    /** RespEndOrder of an order: what it costs, what is paid, and the difference (negative = still to pay). */
    private JSONObject endOrder(Order o) {
        Store.User g = store.user(o.doctorId);
        JSONObject e = new JSONObject(true);
        e.put("dnOrderId", o.id);
        e.put("dnOrderNo", o.no);
        e.put("dnName", g == null ? "" : g.profile.getString("dnNickName"));
        e.put("dnMinutes", (int) ((o.end - o.start) / 60000));
        e.put("dnTotal", o.amount);
        e.put("dnPaid", o.paid);
        e.put("dnDiff", o.paid - o.amount);
        e.put("dnBgTime", o.start);
        e.put("dnEdTime", o.end);
        e.put("dnDiscount", o.discount);
        e.put("dnDoctorId", o.doctorId);
        e.put("dnMyIdentity", o.myIdentity);
        e.put("dnAgainstIdentity", o.againstIdentity);
        return e;
    }

    /** OrderBean as the viewer sees it: the names are the other party's. */
    private JSONObject orderBean(Order o, int viewer) {
        Store.User user = store.user(o.userId), doctor = store.user(o.doctorId);
        Store.User other = viewer == o.doctorId ? user : doctor;
        JSONObject b = new JSONObject(true);
        b.put("dnOrderId", o.id);
        b.put("dnOrderNo", o.no);
        b.put("dnOrderStatus", o.status);
        b.put("dnStartTime", o.start);
        b.put("dnEndTime", o.end);
        b.put("dnCreateTime", o.created);
        b.put("dnServiceType", o.serviceType);
        b.put("dnOrderType", o.orderType);
        b.put("dnDesc", o.desc);
        b.put("dnDoctorId", o.doctorId);
        b.put("dnOrderUserId", o.userId);
        b.put("dnDoctorName", doctor.profile.getString("dnNickName"));
        b.put("dnOrderUserName", user.profile.getString("dnNickName"));
        b.put("dnDirNickName", other.profile.getString("dnNickName"));
        b.put("dnDirRealName", other.profile.getString("dnRealName"));
        b.put("dnMyIdentity", o.myIdentity);
        b.put("dnAgainstIdentity", o.againstIdentity);
        b.put("dnOver", o.over);
        b.put("dnSrcAmount", o.srcAmount);
        b.put("dnDiscount", o.discount);
        b.put("dnOrderAmount", o.amount);
        b.put("dnServerTime", now());
        return b;
    }

    /** Orders of dnSoulId (the caller by default) as user or guider, newest first, by status (-1 all), paged. */
    private HttpApi.Reply orderlist(Store.User u, JSONObject d) {
        int who = d.getIntValue("dnSoulId") > 0 ? d.getIntValue("dnSoulId") : u.id;
        if (who != u.id && !GuiderWork.of(server).manages(u.id, who)) return HttpApi.Reply.fail("无权查看该订单");
        int status = d.containsKey("dnOrderStatus") ? d.getIntValue("dnOrderStatus") : -1;
        List<JSONObject> all = new ArrayList<>();
        for (Order o : orders.values()) {
            if ((o.userId == who || o.doctorId == who) && (status < 0 || o.status == status)) all.add(0, orderBean(o, who));
        }
        JSONObject r = new JSONObject(true);
        r.put("dnServerTime", now());
        r.put("dnOrderStatus", status);
        r.put("dnOrderList", page(all, d));
        return HttpApi.Reply.ok(r);
    }

    private static List<JSONObject> page(List<JSONObject> all, JSONObject d) {
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private Order party(Store.User u, JSONObject d) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        return o != null && (o.userId == u.id || o.doctorId == u.id) ? o : null;
    }

    /** The user cancels a paid order: all back, less 20% of the price when it starts within a day of a confirmed order. */
    private HttpApi.Reply retrieve(Store.User u, JSONObject d) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        if (o == null || o.userId != u.id) return HttpApi.Reply.fail("订单不存在");
        if (o.status != 1 && o.status != 3) return HttpApi.Reply.fail("该订单不能取消");
        if (o.status == 1) Session.addBadge(o.doctorId, "va", -1);
        String reason = d.getString("dnRetrieveReason");
        if (reason == null || reason.trim().isEmpty()) return HttpApi.Reply.fail("请填写取消原因");
        boolean late = o.status == 3 && o.start - now() < 24 * 3600 * 1000L;
        o.refund = Math.max(0, o.paid - (late ? o.srcAmount / 5 : 0));
        o.status = 4;
        o.cancelTime = now();
        o.cancelReason = reason;
        if (o.refund > 0) book(u, o.refund, "yue", "预约退款", 3);
        return HttpApi.Reply.ok(null);
    }

    private HttpApi.Reply failedreason(Store.User u, JSONObject d) {
        Order o = party(u, d);
        if (o == null) return HttpApi.Reply.fail("订单不存在");
        JSONObject r = new JSONObject(true);
        r.put("dnCancelTime", o.cancelTime);
        r.put("dnCancelReason", o.cancelReason == null ? "" : o.cancelReason);
        r.put("dnRefuseTime", o.refuseTime);
        r.put("dnReason", o.refuseReason == null ? "" : o.refuseReason);
        r.put("dnRefundMoney", o.refund);
        return HttpApi.Reply.ok(r);
    }

    private HttpApi.Reply rateorder(Store.User u, JSONObject d) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        if (o == null || o.userId != u.id) return HttpApi.Reply.fail("订单不存在");
        if (o.status != 5) return HttpApi.Reply.fail("该订单不能评价");
        for (String k : new String[]{"dnRateStar", "dnRespSpeedStar", "dnRespServiceStar", "dnDoesWorkStar"}) {
            if (d.getIntValue(k) < 1 || d.getIntValue(k) > 5) return HttpApi.Reply.fail("请完成评分");
        }
        o.rating = new JSONObject(true);
        for (String k : new String[]{"dnRateStar", "dnOrderContent", "dnRespSpeedStar", "dnRespServiceStar", "dnDoesWorkStar"}) {
            o.rating.put(k, d.get(k));
        }
        o.status = 6;
        return HttpApi.Reply.ok(null);
    }

    /** The order's rating and the guider's averages over all rated orders. */
    private HttpApi.Reply orderateget(Store.User u, JSONObject d) {
        Order o = party(u, d);
        if (o == null || o.rating == null) return HttpApi.Reply.fail("该订单尚未评价");
        float n = 0, star = 0, speed = 0, service = 0, work = 0;
        for (Order r : orders.values()) {
            if (r.doctorId != o.doctorId || r.rating == null) continue;
            n++;
            star += r.rating.getIntValue("dnRateStar");
            speed += r.rating.getIntValue("dnRespSpeedStar");
            service += r.rating.getIntValue("dnRespServiceStar");
            work += r.rating.getIntValue("dnDoesWorkStar");
        }
        JSONObject r = new JSONObject(true);
        r.put("dnOrderId", o.id);
        r.putAll(o.rating);
        r.put("dnFWPJ", star / n);
        r.put("dnXYSD", speed / n);
        r.put("dnFWTD", service / n);
        r.put("dnZXXG", work / n);
        return HttpApi.Reply.ok(r);
    }

    private HttpApi.Reply summaryorder(Store.User u, JSONObject d) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        if (o == null || o.doctorId != u.id) return HttpApi.Reply.fail("订单不存在");
        if (o.status != 5 && o.status != 6) return HttpApi.Reply.fail("咨询结束后才能小结");
        String content = d.getString("dnContent");
        if (content == null || content.trim().isEmpty()) return HttpApi.Reply.fail("请填写小结内容");
        o.summary = new JSONObject(true);
        o.summary.put("dnOrderId", o.id);
        o.summary.put("dnContent", content);
        o.summary.put("dnImgUrls", d.getJSONArray("dnImgUrls") == null ? new JSONArray() : d.getJSONArray("dnImgUrls"));
        o.over = 1;
        return HttpApi.Reply.ok(null);
    }

    private HttpApi.Reply summaryget(Store.User u, JSONObject d) {
        Order o = party(u, d);
        if (o == null || o.summary == null) return HttpApi.Reply.fail("暂无小结");
        return HttpApi.Reply.ok(o.summary);
    }

    /** The guider accepts (dnActionType 1) a paid order, or refuses it with a reason and the user gets the money back. */
    private HttpApi.Reply respappoint(Store.User u, JSONObject d) {
        Order o = orders.get(d.getLongValue("dnOrderId"));
        if (o == null || (o.doctorId != u.id && !GuiderWork.of(server).manages(u.id, o.doctorId))) return HttpApi.Reply.fail("订单不存在");
        if (o.status != 1) return HttpApi.Reply.fail("该订单已处理");
        if (d.getIntValue("dnActionType") == 1) {
            Session.addBadge(o.doctorId, "va", -1);
            o.status = 3;
            return HttpApi.Reply.ok(null);
        }
        String reason = d.getString("dnReason");
        if (reason == null || reason.trim().isEmpty()) return HttpApi.Reply.fail("请填写拒绝原因");
        Session.addBadge(o.doctorId, "va", -1);
        o.status = 2;
        o.refuseTime = now();
        o.refuseReason = reason;
        o.refund = o.paid;
        if (o.refund > 0) book(store.user(o.userId), o.refund, "yue", "预约退款", 3);
        return HttpApi.Reply.ok(null);
    }

    // ------------------------------------------------------------------ the metered consultation (socket)

    /** RespChatTimer for one side: 1 may start (confirmed), 2 running, 4 ended; seconds counted by the server. */
    private JSONObject chatTimer(Order o, int viewer) {
        boolean guider = viewer == o.doctorId;
        JSONObject t = new JSONObject(true);
        t.put("dirUserId", guider ? o.userId : o.doctorId);
        t.put("dnMyIdentity", guider ? o.againstIdentity : o.myIdentity);
        t.put("dnAgainstIdentity", guider ? o.myIdentity : o.againstIdentity);
        t.put("dnSoulId", o.doctorId);
        t.put("status", o.status >= 5 ? 4 : o.meterStart > 0 ? 2 : o.status == 3 ? 1 : 0);
        long until = o.meterEnd > 0 ? o.meterEnd : now();
        t.put("seconds", o.meterStart > 0 ? (int) ((until - o.meterStart) / 1000) : 0);
        return t;
    }

    /** 10018 to the guider of each confirmed order whose booked time has come and whose clock has not started. */
    private synchronized void announce() {
        for (Order o : orders.values()) {
            if (o.status != 3 || o.due || o.meterStart > 0 || now() < o.start) continue;
            o.due = true;
            JSONObject m = new JSONObject(true);
            m.put("buttonCanActive", true);
            m.put("dirUserId", o.userId);
            m.put("dnMyIdentity", o.againstIdentity);
            m.put("dnAgainstIdentity", o.myIdentity);
            m.put("dnOrderId", o.id);
            server.push(o.doctorId, METERED_STATUS, m);
        }
    }

    synchronized void timer(int userId, long orderId) {
        Order o = orders.get(orderId);
        if (o != null && (o.userId == userId || o.doctorId == userId)) server.push(userId, CHAT_TIMER, chatTimer(o, userId));
    }

    /**
     * The guider starts the clock of a confirmed order, or stops it: the order then costs the minutes used at
     * its hourly price; what was paid over that goes back to the wallet, what is short is left to payorderleft.
     * The user gets 10017 with the settlement; both get the timer.
     */
    synchronized void meter(int userId, long orderId, boolean start) {
        Order o = orders.get(orderId);
        if (o == null || o.doctorId != userId) return;
        if (start && o.status == 3 && o.meterStart == 0) {
            o.meterStart = now();
        } else if (!start && o.status == 3 && o.meterStart > 0) {
            o.meterEnd = now();
            int minutes = (int) Math.max(1, (o.meterEnd - o.meterStart + 59999) / 60000);
            long booked = (o.end - o.start) / 60000;
            o.amount = (int) Math.round(o.srcAmount * minutes / (double) booked * o.discount);
            o.status = 5;
            JSONObject end = endOrder(o);
            end.put("dnMinutes", minutes);
            int over = o.paid - o.amount;
            if (over > 0) {
                o.paid -= over;
                book(store.user(o.userId), over, "yue", "预约退款", 3);
            }
            server.push(o.userId, METERED_STOP, end);
        } else {
            return;
        }
        server.push(o.userId, CHAT_TIMER, chatTimer(o, o.userId));
        server.push(o.doctorId, CHAT_TIMER, chatTimer(o, o.doctorId));
    }

    // ------------------------------------------------------------------ tips, fuel packages, recharges

    /** A tip of 1 to 200 yuan to another user; the receiver gets it in the wallet and a 10004 type 1 bubble. */
    private HttpApi.Reply dnreward(Store.User u, JSONObject d) {
        int amount = d.getIntValue("amount");
        String channel = d.getString("channel");
        Store.User to = store.user(d.getIntValue("doctorUserId"));
        if (to == null || to.id == u.id) return HttpApi.Reply.fail("打赏对象不存在");
        if (amount < 100 || amount > 20000) return HttpApi.Reply.fail("打赏金额为1-200元");
        if (!known(channel)) return HttpApi.Reply.fail("请选择支付方式");
        if (wallet(channel) && balance(u.id) < amount) return new HttpApi.Reply(SHORT_BALANCE, "余额不足", null);
        JSONObject award = new JSONObject(true);
        award.put("fromUserId", u.id);
        award.put("toUserId", to.id);
        award.put("dnOrderId", d.getLongValue("dnOrderId"));
        award.put("amount", amount);
        award.put("msg", d.getString("msg"));
        award.put("dnMyIdentity", d.getIntValue("dnMyIdentity"));
        award.put("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity"));
        Runnable done = () -> {
            book(u, -amount, channel, "打赏", 4);
            book(to, amount, "yue", "收到打赏", 5);
            award.put("time", now());
            JSONObject sys = new JSONObject(true);
            sys.put("type", 1);
            sys.put("msg", "");
            sys.put("anything", award);
            server.push(to.id, SocketHub.SYSTEM, sys);
        };
        String charge = null;
        if (wallet(channel)) done.run();
        else charge = newCharge(u, channel, amount, "打赏", done);
        JSONObject pay = new JSONObject(true);
        pay.put("chargeJson", charge);
        pay.put("order", paymentOrder(u, 0, "", amount, channel, to.id, 0, 1.0, 1));
        return HttpApi.Reply.ok(pay);
    }

    /** A fuel package: more chat time with the guider dnDirUserId. */
    private HttpApi.Reply goontalkingpay(Store.User u, JSONObject d) {
        String channel = d.getString("dnChannel");
        Store.User g = store.user(d.getIntValue("dnDirUserId"));
        if (g == null || g.role != Store.ROLE_GUIDER) return HttpApi.Reply.fail("该心灵师不存在");
        if (!known(channel)) return HttpApi.Reply.fail("请选择支付方式");
        if (fuelOffer(u.id, g.id) == null) return HttpApi.Reply.fail("加油包已过期");
        if (wallet(channel) && balance(u.id) < FUEL_FEE) return new HttpApi.Reply(SHORT_BALANCE, "余额不足", null);
        fuelOffers.remove(u.id + ":" + g.id);
        Runnable done = () -> {
            book(u, -FUEL_FEE, channel, "加油包", 6);
            fuel.merge(u.id + ":" + g.id, FUEL_SECONDS, Integer::sum);
            fuelUntil.put(u.id + ":" + g.id, Math.max(now(), fuelUntil.getOrDefault(u.id + ":" + g.id, 0L)) + FUEL_SECONDS * 1000L);
        };
        String charge = null;
        if (wallet(channel)) done.run();
        else charge = newCharge(u, channel, FUEL_FEE, "加油包", done);
        JSONObject pay = new JSONObject(true);
        pay.put("chargeJson", charge);
        pay.put("order", paymentOrder(u, 0, "", FUEL_FEE, channel, g.id, 0, 1.0, 1));
        return HttpApi.Reply.ok(pay);
    }

    private JSONObject fuelOffer(int userId, int doctorId) {
        Long at = fuelOffers.get(userId + ":" + doctorId);
        if (at == null || now() - at >= FUEL_OFFER_MS) return null;
        JSONObject offer = new JSONObject(true);
        offer.put("dnDoctorId", doctorId);
        offer.put("dnTime", at);
        offer.put("dnFee", FUEL_FEE);
        return offer;
    }

    /**
     * 10019 from the guider opening a chat with a user: once the user's free chat time and the fuel packages bought
     * are used up, and the guider keeps no free chat open, the guider gets the invite to renew (10019).
     */
    synchronized void invite(int guiderId, JSONObject d) {
        int userId = d.getIntValue("dnDirUserId"), my = d.getIntValue("dnMyIdentity"), other = d.getIntValue("dnAgainstIdentity");
        long since = Messaging.chatSince(guiderId, my, userId, other), now = now();
        if (since == 0 || Messaging.freeChatOn(guiderId, my, userId, other)) return;
        if (now < since + FREE_CHAT_MS || now < fuelUntil.getOrDefault(userId + ":" + guiderId, 0L)) return;
        JSONObject r = new JSONObject(true);
        r.put("dnDirUserId", userId);
        r.put("dnMyIdentity", my);
        r.put("dnAgainstIdentity", other);
        r.put("dnSeconds", (int) (FUEL_OFFER_MS / 1000));
        server.push(guiderId, INVITE_RENEWALS, r);
    }

    /**
     * 10020 from the guider answering the renewal invite: 1 offers the user a fuel package (10021), 2 lets the
     * chat go on free, 0 ends it. The guider gets 10020 with the outcome.
     */
    synchronized void renewal(int guiderId, JSONObject d) {
        int userId = d.getIntValue("dnDirUserId");
        int action = d.getIntValue("dnAction");
        if (store.user(userId) == null) return;
        if (action == 1) {
            fuelOffers.put(userId + ":" + guiderId, now());
            server.push(userId, SHOW_BUY_FUEL_PACKAGE, fuelOffer(userId, guiderId)
                    .fluentPut("dnMyIdentity", d.getIntValue("dnAgainstIdentity")).fluentPut("dnAgainstIdentity", d.getIntValue("dnMyIdentity")));
        }
        JSONObject r = new JSONObject(true);
        r.put("dnDirUserId", userId);
        r.put("dnMyIdentity", d.getIntValue("dnMyIdentity"));
        r.put("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity"));
        r.put("dnExt", action == 2 ? 1 : 0);
        r.put("dnCanGoOn", action == 0 ? 0 : 1);
        server.push(guiderId, REPLY_INVITE_RENEWALS, r);
    }

    /** 10021 from the user opening the chat: the open fuel-package offer of that guider, if any. */
    synchronized void showFuel(int userId, JSONObject d) {
        JSONObject offer = fuelOffer(userId, d.getIntValue("dnDoctorId"));
        if (offer != null) {
            server.push(userId, SHOW_BUY_FUEL_PACKAGE, offer.fluentPut("dnMyIdentity", d.getIntValue("dnMyIdentity"))
                    .fluentPut("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity")));
        }
    }

    /** 10022 from the user: buys (1, then goontalkingpay) or declines (0) the open offer. */
    synchronized void replyFuel(int userId, JSONObject d) {
        int doctorId = d.getIntValue("dnDoctorId");
        boolean buy = d.getIntValue("dnAction") == 1 && fuelOffer(userId, doctorId) != null;
        if (!buy) fuelOffers.remove(userId + ":" + doctorId);
        JSONObject r = new JSONObject(true);
        r.put("dnDirUserId", doctorId);
        r.put("dnMyIdentity", d.getIntValue("dnMyIdentity"));
        r.put("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity"));
        r.put("dnCanPay", buy ? 1 : 0);
        server.push(userId, REPLY_BUY_FUEL_PACKAGE, r);
    }

    /** Fuel-package seconds the user has bought with the guider. */
    public synchronized int fuelSeconds(int userId, int doctorId) {
        return fuel.getOrDefault(userId + ":" + doctorId, 0);
    }

    /** A recharge package: always through Ping++; paid, it credits the wallet and may lower the user's discount. */
    private HttpApi.Reply charge(Store.User u, JSONObject d) {
        JSONObject pkg = null;
        for (int i = 0; i < chargeList.size(); i++) {
            if (chargeList.getJSONObject(i).getIntValue("dnChargeId") == d.getIntValue("dnChargeId")) pkg = chargeList.getJSONObject(i);
        }
        String channel = d.getString("dnPayChannel");
        if (pkg == null) return HttpApi.Reply.fail("充值商品不存在");
        if (!known(channel) || wallet(channel)) return HttpApi.Reply.fail("请选择支付方式");
        int price = pkg.getIntValue("dnPrice");
        double off = pkg.getIntValue("dnDiscount") / 100.0;
        String charge = newCharge(u, channel, price, "充值", () -> {
            if (off < discount(u)) u.profile.put("dnDiscount", off);
            book(u, price, channel, "充值", 1);
            move(u, price);
        });
        JSONObject r = new JSONObject(true);
        r.put("chargeJson", charge);
        r.put("order", paymentOrder(u, 0, "", price, channel, 0, 0, 1.0, 0));
        return HttpApi.Reply.ok(r);
    }

    private HttpApi.Reply amountdetail(Store.User u, JSONObject d) {
        List<JSONObject> all = new ArrayList<>(ledger.getOrDefault(u.id, new ArrayList<>()));
        return HttpApi.Reply.ok(new JSONObject().fluentPut("detailList", page(all, d)));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
