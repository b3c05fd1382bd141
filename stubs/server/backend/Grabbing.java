// Part of the replacement backend that stands in for the app's server: precise reservation and order grabbing.
// A user pays the deposit of a precise-match request from the wallet (appoint/accurate, -47 when short); for
// the matching time guiders see it in the order hall (roblist) and grab it once each (accurate/rob); then the
// user gets socket 10402, the deposit back when nobody grabbed, and ten minutes to pick one of the guiders who
// grabbed it (snatchlist, accurate/ring: 10401 starts the call when the guider is online, 113 opens the
// request's chat otherwise). Guiders follow their grabs by status (docroblist).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Grabbing {

    public static final int ACCURATE_CALL = 10401;
    public static final int MATCHING_OVER = 10402;
    /** accurate/ring's answer when the request's chat opens instead of a call. */
    public static final int OPEN_CHAT = 113;
    /** Deposit of each tier the request names (dnDeposit: 0 free, 1 土豪级, 2 实惠级, 3 忍等级), in fen. */
    static final int[] DEPOSITS = {0, 5000, 3000, 1000};
    /** How long guiders may grab a request (the app's wait screen counts five minutes); tests shorten it. */
    public static volatile long matchMillis = 5 * 60 * 1000L;
    /** How long the user may pick a guider once matching is over (the result screen's ten minutes). */
    static final long CHOOSE_MS = 10 * 60 * 1000L;
    /** RobInfoManager's labels of the emotion, its duration and the help asked: six each. */
    static final int LABELS = 6;

    static class Request {
        long id;
        int userId, serviceType, myIdentity, againstIdentity, sex, boring, emoState, emoStTime, askedHelp, deposit;
        String desc;
        long created, matchEnd;
        boolean over;
        /** The guider the user picked, 0 until then. */
        int chosen;
        final List<Integer> grabbers = new ArrayList<>();
    }

    private final ReplacementServer server;
    private final Store store;
    private final Map<Long, Request> requests = new LinkedHashMap<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-grabbing");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1;

    private Grabbing(ReplacementServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void install(ReplacementServer server) {
        Grabbing g = new Grabbing(server);
        HttpApi http = server.http();
        http.register("appoint/accurate", g.auth(g::accurate));
        http.register("snatchlist", g.auth(g::snatchlist));
        http.register("accurate/ring", g.auth(g::ring));
        http.register("roblist", g.auth(g::roblist));
        http.register("accurate/rob", g.auth(g::rob));
        http.register("docroblist", g.auth(g::docroblist));
    }

    interface UserHandler {
        HttpApi.Reply handle(Store.User u, JSONObject d);
    }

    private HttpApi.Handler auth(UserHandler h) {
        return d -> {
            Store.User u = Session.auth(store, d);
            if (u == null) return Session.expired();
            synchronized (this) {
                return h.handle(u, d);
            }
        };
    }

    /** The user's newest request, or null. */
    private Request latest(int userId) {
        Request last = null;
        for (Request r : requests.values()) if (r.userId == userId) last = r;
        return last;
    }

    // ------------------------------------------------------------------ the user

    private HttpApi.Reply accurate(Store.User u, JSONObject d) {
        Request open = latest(u.id);
        if (open != null && !open.over) return HttpApi.Reply.fail("您的精准预约正在匹配中");
        int tier = d.getIntValue("dnDeposit");
        if (tier < 0 || tier >= DEPOSITS.length) return HttpApi.Reply.fail("请选择订金");
        for (String k : new String[]{"dnEmoState", "dnEmoStTime", "dnAskedHelp"}) {
            if (d.getIntValue(k) < 0 || d.getIntValue(k) >= LABELS) return HttpApi.Reply.fail("请完善预约信息");
        }
        if (u.profile.getLongValue("dnAmount") < DEPOSITS[tier]) return new HttpApi.Reply(Orders.SHORT_BALANCE, "余额不足", null);
        Request r = new Request();
        r.id = nextId++;
        r.userId = u.id;
        r.serviceType = d.getIntValue("dnServiceType");
        r.myIdentity = d.getIntValue("dnMyIdentity");
        r.againstIdentity = d.getIntValue("dnAgainstIdentity");
        r.sex = d.getIntValue("dnSex");
        r.boring = d.getIntValue("dnBoring");
        r.emoState = d.getIntValue("dnEmoState");
        r.emoStTime = d.getIntValue("dnEmoStTime");
        r.askedHelp = d.getIntValue("dnAskedHelp");
        r.desc = d.getString("dnDesc");
        r.deposit = DEPOSITS[tier];
        r.created = System.currentTimeMillis();
        long window = matchMillis;
        r.matchEnd = r.created + window;
        requests.put(r.id, r);
        if (r.deposit > 0) Session.changeBalance(server, u.id, -r.deposit);
        clock.schedule(() -> matchingOver(r), window, TimeUnit.MILLISECONDS);
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnOrderId", r.id));
    }

    /** The grabbing time is over: the deposit goes back when no guider grabbed; the user is told with 10402. */
    private synchronized void matchingOver(Request r) {
        r.over = true;
        if (r.grabbers.isEmpty() && r.deposit > 0) Session.changeBalance(server, r.userId, r.deposit);
        server.push(r.userId, MATCHING_OVER, new JSONObject().fluentPut("dnOrderId", r.id));
    }

    /** The user's newest request (OrderBean) and the guiders who grabbed it (DoctorListBean), first grab first. */
    private HttpApi.Reply snatchlist(Store.User u, JSONObject d) {
        Request r = latest(u.id);
        if (r == null) return HttpApi.Reply.fail("您还没有精准预约");
        JSONObject order = new JSONObject(true);
        order.put("id", r.id);
        order.put("dnUserId", r.userId);
        order.put("dnServiceType", r.serviceType);
        order.put("dnMyIdentity", r.myIdentity);
        order.put("dnAgainstIdentity", r.againstIdentity);
        order.put("dnDescription", r.desc);
        order.put("dnSex", r.sex);
        order.put("dnBoring", r.boring);
        order.put("dnEmoState", r.emoState);
        order.put("dnEmoStTime", r.emoStTime);
        order.put("dnAskedHelp", r.askedHelp);
        order.put("dnAmount", r.deposit);
        order.put("dnCreateTime", r.created);
        order.put("dnMatchEndTime", r.matchEnd);
        order.put("dnDoctorUserId", r.chosen);
        JSONArray doctors = new JSONArray();
        for (int id : r.grabbers) {
            Store.User g = store.user(id);
            JSONObject b = new JSONObject(true);
            b.put("id", g.id);
            for (String k : new String[]{"dnNickName", "dnRealName", "dnCity", "dnSkill", "dnLevel", "dnDoctorType", "dnLifePhoto",
                    "dnIntroPointer", "dnIntroSentence", "dnIntroAudioUrl"}) {
                if (g.profile.containsKey(k)) b.put(k, g.profile.get(k));
            }
            b.put("dnOnlineStatus", server.sockets().isOnline(g.id) ? 1 : 0);
            JSONObject rel = u.relations.get(g.id);
            b.put("dnFollowStatus", rel != null && rel.getIntValue("followStatus") == 1);
            doctors.add(b);
        }
        return HttpApi.Reply.ok(new JSONObject(true).fluentPut("order", order).fluentPut("doctorList", doctors));
    }

    /** The user picks a guider who grabbed the newest request: a call when the guider is online, else the request's chat. */
    private HttpApi.Reply ring(Store.User u, JSONObject d) {
        Request r = latest(u.id);
        int doctorId = d.getIntValue("dnDoctorId");
        if (r == null || !r.grabbers.contains(doctorId)) return HttpApi.Reply.fail("该心灵师没有抢您的预约");
        if (r.chosen != 0 && r.chosen != doctorId) return HttpApi.Reply.fail("您已选择了其他心灵师");
        if (r.chosen == 0 && System.currentTimeMillis() > r.matchEnd + CHOOSE_MS) return HttpApi.Reply.fail("选择时间已过");
        r.chosen = doctorId;
        if (!server.sockets().isOnline(doctorId)) {
            return new HttpApi.Reply(OPEN_CHAT, "心灵师不在线，请留言", new JSONObject().fluentPut("dnOrderId", r.id));
        }
        JSONObject call = new JSONObject(true);
        call.put("dnServiceType", r.serviceType);
        call.put("dnSoulId", doctorId);
        call.put("dnOrderId", r.id);
        server.push(u.id, ACCURATE_CALL, call);
        return HttpApi.Reply.ok(null);
    }

    // ------------------------------------------------------------------ the guider

    /** The guider the request acts for: dnSoulId when given (a work tile opened for a member), else the caller. */
    private Store.User soul(Store.User u, JSONObject d) {
        Store.User s = d.getIntValue("dnSoulId") > 0 ? store.user(d.getIntValue("dnSoulId")) : u;
        return s != null && s.role == Store.ROLE_GUIDER ? s : null;
    }

    /** Requests guiders may still grab, newest first, paged, with the server's time for the countdowns. */
    private HttpApi.Reply roblist(Store.User u, JSONObject d) {
        Store.User s = soul(u, d);
        if (s == null) return HttpApi.Reply.fail("只有心灵师才能抢单");
        List<JSONObject> open = new ArrayList<>();
        for (Request r : requests.values()) if (!r.over && r.userId != s.id) open.add(0, robBean(r, s.id));
        return robList(open, d);
    }

    private HttpApi.Reply rob(Store.User u, JSONObject d) {
        Store.User s = soul(u, d);
        if (s == null) return HttpApi.Reply.fail("只有心灵师才能抢单");
        Request r = requests.get(d.getLongValue("dnOrderId"));
        if (r == null || r.userId == s.id) return HttpApi.Reply.fail("该预约不存在");
        if (r.over) return HttpApi.Reply.fail("抢单时间已过");
        if (r.grabbers.contains(s.id)) return HttpApi.Reply.fail("您已抢过该单");
        r.grabbers.add(s.id);
        return HttpApi.Reply.ok(null);
    }

    /** The caller's grabs, newest first, by dnRobStatus: 1 waiting for the user, 2 picked me, 3 over, else all. */
    private HttpApi.Reply docroblist(Store.User u, JSONObject d) {
        int status = d.getIntValue("dnRobStatus");
        List<JSONObject> mine = new ArrayList<>();
        for (Request r : requests.values()) {
            if (!r.grabbers.contains(u.id)) continue;
            JSONObject b = robBean(r, u.id);
            if (status < 1 || status > 3 || b.getIntValue("dnRobStatus") == status) mine.add(0, b);
        }
        return robList(mine, d);
    }

    private static HttpApi.Reply robList(List<JSONObject> all, JSONObject d) {
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        JSONObject r = new JSONObject(true);
        r.put("dnOrderList", new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
        r.put("dnSysTime", System.currentTimeMillis());
        return HttpApi.Reply.ok(r);
    }

    /**
     * RobBean of a request as the guider sees it. dnIdState: the guider the user picked, 0 while the user may
     * still pick, -1 when the user let the time pass; dnRobStatus the same from the guider's side.
     */
    private JSONObject robBean(Request r, int guiderId) {
        JSONObject b = new JSONObject(true);
        b.put("dnOrderId", r.id);
        b.put("dnUserId", r.userId);
        b.put("dnUser", Session.publicBean(store.user(r.userId)));
        JSONArray docs = new JSONArray();
        for (int id : r.grabbers) docs.add(Session.publicBean(store.user(id)));
        b.put("dnDocList", docs);
        b.put("dnServiceType", r.serviceType);
        b.put("dnMyIdentity", r.myIdentity);
        b.put("dnAgainstIdentity", r.againstIdentity);
        b.put("dnDescription", r.desc);
        b.put("dnSex", r.sex);
        b.put("dnBoring", r.boring);
        b.put("dnEmoState", r.emoState);
        b.put("dnEmoStTime", r.emoStTime);
        b.put("dnAskedHelp", r.askedHelp);
        b.put("dnAmount", r.deposit);
        b.put("dnCreateTime", r.created);
        b.put("dnDoctorUserId", r.chosen);
        int state = r.chosen != 0 ? r.chosen : System.currentTimeMillis() > r.matchEnd + CHOOSE_MS ? -1 : 0;
        b.put("dnIdState", state);
        b.put("dnRobStatus", state == 0 ? 1 : state == guiderId ? 2 : 3);
        if (r.chosen != 0) b.put("dnSoulName", store.user(r.chosen).profile.getString("dnNickName"));
        return b;
    }
}
