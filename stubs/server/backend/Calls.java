// Part of the replacement backend that stands in for the app's server: voice calls and random matching.
// It keeps each call and relays its signalling between the two users' sockets (10201 ask, 10203 answer or
// refuse, 10202 cancel, 10204 end, 10205 busy, 10206/10207 recording asked and answered), answers a guider's
// voice switch (audio/swget), sells the paid "right now" call (canorderightnow,
// doctor/price, orderightnow: 10209 once paid, 10210 when its paid time is nearly up, the call ended when it
// is up) and pairs users who wait for a random partner (10301 wait, 10303 paired, 10302 cancel, 10304 hang
// up, 10305 add friend), and keeps the recordings of calls (recaudiosave, recordlist, deleteaudios). The call
// or match id it hands out is the Agora channel both apps join.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Calls {

    public static final int ASK = 10201, CANCEL = 10202, ANSWER = 10203, END = 10204, BUSY = 10205;
    public static final int RECORD = 10206, RECORD_ANSWER = 10207, RIGHT_NOW = 10209, RIGHT_NOW_RENEW = 10210;
    public static final int MATCH = 10301, MATCH_CANCEL = 10302, MATCHED = 10303, MATCH_HANG_UP = 10304, ADD_FRIEND = 10305;
    /** doctor/price: the guider cannot take a right-now call now. */
    public static final int REFUSED = -101;
    /** How long before a right-now call's paid time is up the payer is asked to renew (10210). */
    public static volatile long renewNoticeMs = 60 * 1000L;

    /** One call, from the ask until it is refused, cancelled or ended. */
    static class Call {
        long id;
        int host, dir, hostIdentity, dirIdentity, serviceType;
        String desc;
        boolean answered, noticed;
        /** A right-now call: the paid time it starts with, then when that time is up. */
        long paidMs, paidUntil;
        JSONObject order;

        int other(int userId) {
            return userId == host ? dir : host;
        }

        int identity(int userId) {
            return userId == host ? hostIdentity : dirIdentity;
        }
    }

    private final ReplacementServer server;
    private final Store store;
    private final List<Call> calls = new ArrayList<>();
    /** Right-now calls paid for and not yet asked, by the payer: the 10209 they were pushed. */
    private final Map<Integer, JSONObject> paid = new HashMap<>();
    /** Users waiting for a random partner, first come first paired, and the pairs talking. */
    private final Set<Integer> waiting = new LinkedHashSet<>();
    private final Map<Integer, Integer> matches = new HashMap<>();
    /** Each user's call recordings (uploaded files), newest first, as ChatVoiceFile names them. */
    private final Map<Integer, List<JSONObject>> recordings = new HashMap<>();
    private long nextRecording = 1;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-calls");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;
    private int nextOrder = 1;

    private Calls(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void install(ReplacementServer server) {
        Calls c = new Calls(server);
        SocketHub hub = server.sockets();
        hub.register(ASK, (conn, d) -> c.ask(conn.userId, d));
        hub.register(CANCEL, (conn, d) -> c.cancel(conn.userId));
        hub.register(ANSWER, (conn, d) -> c.answer(conn.userId, d.getIntValue("dnReqUserId"), d.getIntValue("dnAction") == 1));
        hub.register(END, (conn, d) -> c.end(conn.userId, d.getLongValue("dnAudioChatId")));
        hub.register(BUSY, (conn, d) -> c.busy(conn.userId, d.getIntValue("dnReqUserId")));
        hub.register(RECORD, (conn, d) -> c.record(conn.userId, d));
        hub.register(RECORD_ANSWER, (conn, d) -> c.recordAnswer(conn.userId, d));
        hub.register(MATCH, (conn, d) -> c.match(conn.userId));
        hub.register(MATCH_CANCEL, (conn, d) -> c.cancelMatch(conn.userId));
        hub.register(MATCH_HANG_UP, (conn, d) -> c.hangUpMatch(conn.userId));
        hub.register(ADD_FRIEND, (conn, d) -> c.addFriend(conn.userId, d.getIntValue("dnAgUserId")));
        HttpApi http = server.http();
        http.register("audio/swget", c.auth((u, d) -> {
            Store.User g = server.store().user(d.getIntValue("dnDoctorId"));
            if (g == null) return HttpApi.Reply.fail("该用户不存在");
            return HttpApi.Reply.ok(new JSONObject().fluentPut("dnMaSw", g.profile.getIntValue("dnMaSw")));
        }));
        http.register("canorderightnow", c.auth((u, d) ->
                HttpApi.Reply.ok(new JSONObject().fluentPut("dnCan", c.refusal(u, d.getIntValue("dnDoctorUserId")) == null ? 1 : 0))));
        http.register("doctor/price", c.auth(c::price));
        http.register("orderightnow", c.auth(c::orderRightNow));
        http.register("recaudiosave", c.auth(c::saveRecording));
        http.register("recordlist", c.auth(c::recordings));
        http.register("deleteaudios", c.auth(c::deleteRecordings));
    }

    interface UserHandler {
        HttpApi.Reply handle(Store.User u, JSONObject d) throws Exception;
    }

    private HttpApi.Handler auth(UserHandler h) {
        return d -> {
            Store.User u = Session.auth(store, d);
            if (u == null) return Session.expired();
            return h.handle(u, d);
        };
    }

    // ------------------------------------------------------------------ calls

    /** 10201 from the caller: the call rings at both ends; a right-now call the caller paid for carries its time. */
    private synchronized void ask(int host, JSONObject d) {
        int dir = d.getIntValue("dnDirUserId");
        if (dir == host || store.user(dir) == null || find(host, 0, false) != null) return;
        Call c = new Call();
        c.id = nextId++;
        c.host = host;
        c.dir = dir;
        c.hostIdentity = d.getIntValue("dnMyIdentity");
        c.dirIdentity = d.getIntValue("dnAgainstIdentity");
        c.serviceType = d.getIntValue("dnServiceType");
        c.desc = d.getString("dnDesc");
        JSONObject order = paid.get(host);
        if (order != null && order.getIntValue("dnOrUserId") == dir) {
            paid.remove(host);
            c.order = order;
            c.paidMs = order.getLongValue("minutes") * 60000;
        }
        calls.add(c);
        push(c, host, ASK);
        push(c, dir, ASK);
    }

    /** 10202 from the caller before an answer. */
    private synchronized void cancel(int host) {
        Call c = find(host, 0, false);
        if (c == null) return;
        calls.remove(c);
        push(c, c.dir, CANCEL);
    }

    /** 10203 from the one called: 1 answers (both get the channel), 0 refuses (the caller gets channel 0). */
    private synchronized void answer(int dir, int host, boolean yes) {
        Call c = find(host, dir, false);
        if (c == null) return;
        if (!yes) {
            calls.remove(c);
            pushAnswer(c, host, 0);
            return;
        }
        c.answered = true;
        pushAnswer(c, host, c.id);
        pushAnswer(c, dir, c.id);
        if (c.paidMs > 0) {
            c.paidUntil = System.currentTimeMillis() + c.paidMs;
            watch(c);
        }
    }

    /** 10204 from either side of an answered call: the other side is told. */
    private synchronized void end(int userId, long id) {
        for (Call c : new ArrayList<>(calls)) {
            if (c.answered && (c.host == userId || c.dir == userId) && (id == 0 || c.id == id)) {
                calls.remove(c);
                push(c, c.other(userId), END);
                return;
            }
        }
    }

    /** 10205 from the one called, already on two lines: the caller hears that the line is busy. */
    private synchronized void busy(int dir, int host) {
        Call c = find(host, dir, false);
        if (c == null) return;
        calls.remove(c);
        push(c, host, BUSY);
    }

    /** 10206: one side of an answered call asks the other to record it. */
    private synchronized void record(int from, JSONObject d) {
        int to = d.getIntValue("dnDirUserId");
        if (talking(from, to) == null) return;
        JSONObject r = new JSONObject(true);
        r.put("dnReqUserId", from);
        r.put("dnMyIdentity", d.getIntValue("dnAgainstIdentity"));
        r.put("dnAgainstIdentity", d.getIntValue("dnMyIdentity"));
        server.push(to, RECORD, r);
    }

    /** 10207: the answer to 10206 (dnAction 1 agrees), back to the one who asked. */
    private synchronized void recordAnswer(int from, JSONObject d) {
        int to = d.getIntValue("dnReqUserId");
        if (talking(from, to) == null) return;
        JSONObject r = new JSONObject(true);
        r.put("dnDirUserId", from);
        r.put("dnAction", d.getIntValue("dnAction"));
        r.put("dnMyIdentity", d.getIntValue("dnAgainstIdentity"));
        r.put("dnAgainstIdentity", d.getIntValue("dnMyIdentity"));
        server.push(to, RECORD_ANSWER, r);
    }

    /** The unanswered (or answered) call of this caller, with this callee unless dir is 0. */
    private Call find(int host, int dir, boolean answered) {
        for (Call c : calls) {
            if (c.host == host && (dir == 0 || c.dir == dir) && c.answered == answered) return c;
        }
        return null;
    }

    private Call talking(int a, int b) {
        Call c = find(a, b, true);
        return c != null ? c : find(b, a, true);
    }

    /** 10201, 10202, 10204, 10205 to one side: the two users and the identities as that side holds them. */
    private void push(Call c, int to, int pid) {
        JSONObject r = new JSONObject(true);
        r.put("dnHostUserId", c.host);
        r.put("dnDirUserId", c.dir);
        r.put("dnMyIdentity", c.identity(to));
        r.put("dnAgainstIdentity", c.identity(c.other(to)));
        if (pid == ASK) {
            r.put("dnServiceType", c.serviceType);
            r.put("dnDesc", c.desc);
        }
        server.push(to, pid, r);
    }

    /** 10203 to one side: the identities as the answering side holds them (the app turns them round). */
    private void pushAnswer(Call c, int to, long channel) {
        JSONObject r = new JSONObject(true);
        r.put("dnAudioChatId", channel);
        r.put("dnHostUserId", c.host);
        r.put("dnDirUserId", c.dir);
        r.put("dnMyIdentity", c.identity(c.other(to)));
        r.put("dnAgainstIdentity", c.identity(to));
        server.push(to, ANSWER, r);
    }

    // ------------------------------------------------------------------ right now

    /** Why this guider cannot take a right-now call from the user now (a call with the user himself is renewed), or null. */
    private synchronized String refusal(Store.User u, int doctorId) {
        Store.User g = store.user(doctorId);
        if (g == null || g.role != Store.ROLE_GUIDER || g.id == u.id || price(g, 1) <= 0 && price(g, 2) <= 0) return "该心灵师未开放立即咨询";
        if (!server.sockets().isOnline(g.id)) return "心灵师当前不在线，请稍后再试";
        for (Call c : calls) {
            if ((c.host == g.id || c.dir == g.id) && c.other(g.id) != u.id) return "心灵师正在通话中，请稍后再试";
        }
        return matches.containsKey(g.id) ? "心灵师正在通话中，请稍后再试" : null;
    }

    /** The guider's price per hour in fen of a service type (1 listen, 2 consult), 0 when not offered. */
    private static int price(Store.User g, int type) {
        JSONObject p = g.profile.getJSONObject("dnPrice");
        String key = Orders.PRICE_KEYS[type];
        return p != null && p.getIntValue(key + "State") > 0 ? p.getIntValue(key) : 0;
    }

    private HttpApi.Reply price(Store.User u, JSONObject d) {
        int doctorId = d.getIntValue("dnDoctorUserId");
        String no = refusal(u, doctorId);
        if (no != null) return new HttpApi.Reply(REFUSED, no, null);
        Store.User g = store.user(doctorId);
        JSONObject r = new JSONObject(true);
        r.put("dnPriceMinQt", price(g, 1));
        r.put("dnPriceMinZx", price(g, 2));
        r.put("dnDoctorUserId", g.id);
        return HttpApi.Reply.ok(r);
    }

    /**
     * orderightnow: 30 minutes of listening (1) or consulting (2), or the 5-minute trial (4) at the listening
     * price, paid as orders are paid. Once paid, the time renews the call with the guider if one is going on;
     * otherwise the payer is pushed 10209 and his app calls.
     */
    private HttpApi.Reply orderRightNow(Store.User u, JSONObject d) {
        int doctorId = d.getIntValue("dnDoctorUserId");
        int type = d.getIntValue("dnServiceType");
        String no = refusal(u, doctorId);
        if (no != null) return HttpApi.Reply.fail(no);
        Store.User g = store.user(doctorId);
        int minutes = type == 4 ? 5 : 30;
        int perHour = price(g, type == 2 ? 2 : 1);
        if (type != 1 && type != 2 && type != 4 || perHour <= 0) return HttpApi.Reply.fail("该心灵师未开放此服务");
        double discount = u.profile.containsKey("dnDiscount") && u.profile.getDoubleValue("dnDiscount") > 0 ? u.profile.getDoubleValue("dnDiscount") : 1.0;
        int amount = (int) Math.round(perHour * minutes / 60.0 * discount);
        JSONObject call = new JSONObject(true);
        call.put("dnServiceType", type);
        call.put("dnOoIden", d.getIntValue("dnMyIdentity"));
        call.put("dnOoUserId", u.id);
        call.put("dnOrIden", d.getIntValue("dnAgainstIdentity"));
        call.put("dnOrUserId", doctorId);
        call.put("dnDesc", d.getString("dnDesc"));
        call.put("minutes", minutes);
        return Orders.of(server.getBaseUrl()).payFor(u, amount, d.getString("payChannel"), "立即咨询", () -> paidRightNow(call));
    }

    private synchronized void paidRightNow(JSONObject order) {
        Call c = talking(order.getIntValue("dnOoUserId"), order.getIntValue("dnOrUserId"));
        if (c != null && c.paidUntil > 0) {
            c.paidUntil += order.getLongValue("minutes") * 60000;
            c.noticed = false;
            return;
        }
        order.put("orderId", nextOrder++);
        paid.put(order.getIntValue("dnOoUserId"), order);
        server.push(order.getIntValue("dnOoUserId"), RIGHT_NOW, order);
    }

    /** Asks the payer to renew shortly before the paid time is up, and ends the call when it is. */
    private void watch(Call c) {
        long now = System.currentTimeMillis();
        long next = c.noticed ? c.paidUntil : c.paidUntil - renewNoticeMs;
        timer.schedule(() -> check(c), Math.max(0, next - now), TimeUnit.MILLISECONDS);
    }

    private synchronized void check(Call c) {
        if (!calls.contains(c)) return;
        long now = System.currentTimeMillis();
        if (now >= c.paidUntil) {
            calls.remove(c);
            push(c, c.host, END);
            push(c, c.dir, END);
            return;
        }
        if (!c.noticed && now >= c.paidUntil - renewNoticeMs) {
            c.noticed = true;
            JSONObject r = new JSONObject(true);
            r.put("dnOrIden", c.order.getIntValue("dnOrIden"));
            r.put("dnOrUserId", c.order.getIntValue("dnOrUserId"));
            r.put("dnOoIden", c.order.getIntValue("dnOoIden"));
            r.put("dnOoUserId", c.order.getIntValue("dnOoUserId"));
            server.push(c.order.getIntValue("dnOoUserId"), RIGHT_NOW_RENEW, r);
        }
        watch(c);
    }

    // ------------------------------------------------------------------ random matching

    /** 10301: waits for a partner; the first one waiting is paired with him and both get 10303 with the channel. */
    private synchronized void match(int userId) {
        hangUpMatch(userId);
        waiting.remove(userId);
        for (int other : waiting) {
            waiting.remove(other);
            matches.put(userId, other);
            matches.put(other, userId);
            long channel = nextId++;
            server.push(userId, MATCHED, new JSONObject(true).fluentPut("dnAgUserId", other).fluentPut("dnAudioChatId", channel));
            server.push(other, MATCHED, new JSONObject(true).fluentPut("dnAgUserId", userId).fluentPut("dnAudioChatId", channel));
            return;
        }
        waiting.add(userId);
    }

    private synchronized void cancelMatch(int userId) {
        waiting.remove(userId);
    }

    /** 10304: leaves the partner, who is told and waits for the next one (his app goes on matching). */
    private synchronized void hangUpMatch(int userId) {
        Integer other = matches.remove(userId);
        if (other == null) return;
        matches.remove(other);
        server.push(other, MATCH_HANG_UP, new JSONObject().fluentPut("dnAgUserId", userId));
        match(other);
    }

    /** 10305 during a match: the two become friends (following each other) and both get their friend list. */
    private synchronized void addFriend(int userId, int other) {
        if (!Integer.valueOf(other).equals(matches.get(userId))) return;
        for (int[] p : new int[][]{{userId, other}, {other, userId}}) {
            Store.User u = store.user(p[0]);
            JSONObject rel = u.relations.computeIfAbsent(p[1], k -> new JSONObject(true).fluentPut("userId", p[1]));
            rel.put("followStatus", 1);
            rel.put("chatApplyStatus", 1);
            server.push(u.id, Session.FRIEND_LIST, new JSONObject().fluentPut("relationList", new ArrayList<>(u.relations.values())));
        }
    }

    // ------------------------------------------------------------------ recordings

    /** recaudiosave: a recording the app uploaded, with whom (dnConsumerId) and as which identities. */
    private synchronized HttpApi.Reply saveRecording(Store.User u, JSONObject d) {
        if (d.getString("dnUrl") == null || d.getString("dnUrl").isEmpty()) return HttpApi.Reply.fail("录音文件未上传");
        JSONObject r = new JSONObject(true);
        r.put("id", nextRecording++);
        r.put("dnUserId", u.id);
        for (String k : new String[]{"dnConsumerId", "dnTime", "dnMy", "dnAgainst", "dnUrl", "dnAudioLen", "dnAudioName"}) r.put(k, d.get(k));
        recordings.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, r);
        return HttpApi.Reply.ok(null);
    }

    /** recordlist: the caller's recordings, paged; the app itself keeps to the ones it may send. */
    private synchronized HttpApi.Reply recordings(Store.User u, JSONObject d) {
        List<JSONObject> all = recordings.getOrDefault(u.id, new ArrayList<>());
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 100;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnList", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
    }

    private synchronized HttpApi.Reply deleteRecordings(Store.User u, JSONObject d) {
        List<Long> ids = d.getJSONArray("dnAudioIds") == null ? new ArrayList<>() : d.getJSONArray("dnAudioIds").toJavaList(Long.class);
        if (!recordings.getOrDefault(u.id, new ArrayList<>()).removeIf(r -> ids.contains(r.getLong("id")))) return HttpApi.Reply.fail("录音不存在");
        return new HttpApi.Reply(1, "删除成功", null);
    }
}
