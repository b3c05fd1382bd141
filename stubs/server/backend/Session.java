// Part of the replacement backend that stands in for the app's server: the session on the main screen.
// After a socket login it pushes the friend list (10009) to the user and tells the others that the user came
// online (10003); it lists who is online (onlinelist), keeps the stealth switch (onofftoggle), the daily
// sign-in with its red packets and the mood of the day (lrget, chface), the badges of the main screen
// (mynewratenum, count/orget), the wallet's change (10012), the messages that wait for a user (dnpullchat) and
// the global settings the app keeps after login (globalcfg).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Session {

    public static final int FRIEND_LIST = 10009;
    public static final int USER_ONLINE = 10003;
    public static final int MONEY_CHANGE = 10012;
    /** The sign-in cycle the popup shows, and the red packet of each day of it in cents (day n gets n * this). */
    static final int CYCLE_DAYS = 7;
    static final int CENTS_PER_DAY = 10;
    /** dnFace of today's sign-in before a face is chosen: the popup marks it as today. */
    static final int FACE_TODAY = 5;

    /**
     * The global settings, in seconds: a confirmed order may be entered from 5 minutes before its start, and a
     * burn-after-read message lasts 3 minutes, the lifetime the app gives such messages (ChatModel.chatPrivacyTimeLen).
     * Tests may shorten the lifetime for the users who log in after.
     */
    public static int appointIntoTime = 300;
    public static int remMsgAfterTime = 180;

    /** When each online user logged in on the socket, newest first in onlinelist. */
    private static final Map<Integer, Long> loginTimes = new ConcurrentHashMap<>();
    /** The last position each user gave onlinelist: {lat, lng}. */
    private static final Map<Integer, double[]> positions = new ConcurrentHashMap<>();
    /** Sign-in days per user: date (yyyy-MM-dd) to dnFace. */
    private static final Map<Integer, TreeMap<String, Integer>> signins = new ConcurrentHashMap<>();
    /** Red packets earned by signing in, in cents. */
    private static final Map<Integer, Integer> redPackets = new ConcurrentHashMap<>();
    /** Badge counts per user by name: rate (new comments on my posts), va, rb, help (work tile). */
    private static final Map<Integer, Map<String, Integer>> badges = new ConcurrentHashMap<>();
    /** Messages kept for users who were away, in the RespOfflineMsg shape. */
    private static final Map<Integer, ConcurrentLinkedQueue<JSONObject>> waiting = new ConcurrentHashMap<>();
    private static int nextMsgId = 1;

    static void install(ReplacementServer server) {
        Store store = server.store();
        SocketHub hub = server.sockets();
        HttpApi http = server.http();

        hub.onLogin(c -> {
            Store.User u = store.user(c.userId);
            loginTimes.put(u.id, System.currentTimeMillis());
            c.send(FRIEND_LIST, friends(u));
            if (u.profile.getIntValue("dnImSwitch") != 1) {
                JSONObject online = new JSONObject();
                online.put("dnUserInfo", publicBean(u));
                for (Store.User other : store.users()) {
                    if (other.id != u.id) hub.push(other.id, USER_ONLINE, online);
                }
            }
        });
        hub.register(FRIEND_LIST, (c, d) -> c.send(FRIEND_LIST, friends(store.user(c.userId))));

        http.register("onlinelist", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            double[] here = {d.getDoubleValue("dnLat"), d.getDoubleValue("dnLng")};
            positions.put(me.id, here);
            List<Store.User> online = new ArrayList<>();
            for (Store.User u : store.users()) {
                if (hub.isOnline(u.id) && (u.id == me.id || u.profile.getIntValue("dnImSwitch") != 1)) online.add(u);
            }
            online.sort((a, b) -> Long.compare(loginTimes.getOrDefault(b.id, 0L), loginTimes.getOrDefault(a.id, 0L)));
            int size = Math.max(1, d.getIntValue("dnPageSize"));
            int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
            JSONArray list = new JSONArray();
            for (Store.User u : online.subList(Math.min(from, online.size()), Math.min(from + size, online.size()))) {
                JSONObject b = publicBean(u);
                double[] there = positions.get(u.id);
                b.put("dnDistance", there == null ? 0 : metres(here, there));
                list.add(b);
            }
            JSONObject r = new JSONObject();
            r.put("dnOnlineList", list);
            return HttpApi.Reply.ok(r);
        });

        http.register("onofftoggle", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            int on = me.profile.getIntValue("dnImSwitch") == 1 ? 0 : 1;
            me.profile.put("dnImSwitch", on);
            JSONObject r = new JSONObject();
            r.put("dnImSwitch", on);
            return HttpApi.Reply.ok(r);
        });

        // dnPt 0: the automatic popup after the socket login, once a day; 1: asked for from the profile.
        http.register("lrget", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            TreeMap<String, Integer> days = signins.computeIfAbsent(me.id, k -> new TreeMap<>());
            String today = day(0);
            synchronized (days) {
                if (days.containsKey(today)) {
                    if (d.getIntValue("dnPt") == 0) return HttpApi.Reply.fail("今天已经签到");
                } else {
                    days.put(today, FACE_TODAY);
                    redPackets.merge(me.id, cent(streak(days)), Integer::sum);
                }
                return HttpApi.Reply.ok(signin(me, days));
            }
        });

        http.register("chface", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            int face = d.getIntValue("dnFace");
            if (face < 100 || face > 108) return HttpApi.Reply.fail("没有这种心情");
            TreeMap<String, Integer> days = signins.computeIfAbsent(me.id, k -> new TreeMap<>());
            synchronized (days) {
                if (!days.containsKey(day(0))) return HttpApi.Reply.fail("请先签到");
                days.put(day(0), face);
            }
            me.profile.put("dnFeeling", day(0) + "_" + face);
            JSONObject r = new JSONObject();
            r.put("dnFeeling", me.profile.getString("dnFeeling"));
            return HttpApi.Reply.ok(r);
        });

        http.register("mynewratenum", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            JSONObject r = new JSONObject();
            r.put("dnTotal", badge(me.id, "rate"));
            r.put("dnBlogList", new JSONArray());
            return HttpApi.Reply.ok(r);
        });

        http.register("count/orget", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            Store.User soul = store.user(d.getIntValue("dnSoulId"));
            if (soul == null) soul = me;
            JSONObject r = new JSONObject();
            r.put("dnRbCount", badge(soul.id, "rb"));
            r.put("dnVaCount", badge(soul.id, "va"));
            r.put("dnHelpCount", badge(soul.id, "help"));
            Object price = soul.profile.get("dnPrice");
            r.put("dnSetPrice", price instanceof Map && !((Map<?, ?>) price).isEmpty());
            return HttpApi.Reply.ok(r);
        });

        // The same for users and guiders (dnPlatType 1, 2).
        http.register("globalcfg", d -> {
            if (auth(store, d) == null) return expired();
            JSONObject cfg = new JSONObject();
            cfg.put("appoint_into_time", appointIntoTime);
            cfg.put("rem_msg_after_time", remMsgAfterTime);
            JSONObject r = new JSONObject();
            r.put("dnGlobalConfig", cfg);
            return HttpApi.Reply.ok(r);
        });

        // Hands out at most max waiting messages, oldest first; once handed out they are delivered.
        http.register("dnpullchat", d -> {
            Store.User me = auth(store, d);
            if (me == null) return expired();
            int max = d.getIntValue("max") > 0 ? d.getIntValue("max") : 50;
            JSONArray msgs = new JSONArray();
            ConcurrentLinkedQueue<JSONObject> queue = waiting.get(me.id);
            for (JSONObject m; queue != null && msgs.size() < max && (m = queue.poll()) != null; ) msgs.add(m);
            JSONObject r = new JSONObject();
            r.put("msgs", msgs);
            return HttpApi.Reply.ok(r);
        });
    }

    /** Keeps a chat message (ChatListBean, with the sender's userinfo) for a user to pull with dnpullchat. */
    public static synchronized void keepForLater(int toUserId, JSONObject chatListBean) {
        JSONObject m = new JSONObject();
        m.put("id", nextMsgId++);
        m.put("dnToId", toUserId);
        m.put("dnSendTime", chatListBean.getLongValue("sendTime"));
        m.put("dnLoadStatus", false);
        m.put("dnMsgBody", chatListBean);
        waiting.computeIfAbsent(toUserId, k -> new ConcurrentLinkedQueue<>()).add(m);
    }

    /** Adds to (or with a negative delta takes from) one of the user's badge counts: rate, va, rb or help. */
    public static void addBadge(int userId, String name, int delta) {
        badges.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).merge(name, delta, (a, b) -> Math.max(0, a + b));
    }

    /** Changes the user's wallet by change cents and tells the user's connection with 10012. */
    public static void changeBalance(ReplacementServer server, int userId, long change) {
        Store.User u = server.store().user(userId);
        long total;
        synchronized (u) {
            total = u.profile.getLongValue("dnAmount") + change;
            u.profile.put("dnAmount", total);
        }
        JSONObject m = new JSONObject();
        m.put("dnCountAmount", server.store().countAmount.applyAsInt(u));
        m.put("amountChange", change);
        m.put("amountTotal", total);
        m.put("dnDiscount", u.profile.containsKey("dnDiscount") ? u.profile.getDoubleValue("dnDiscount") : 1.0);
        server.push(userId, MONEY_CHANGE, m);
    }

    /** The user whose dnUserId and dnToken the request carries, or null. */
    static Store.User auth(Store store, JSONObject d) {
        return store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
    }

    static HttpApi.Reply expired() {
        return HttpApi.Reply.fail("登录已失效，请重新登录");
    }

    /** The UserBean others may see: without the login token. */
    static JSONObject publicBean(Store.User u) {
        JSONObject b = u.toBean();
        b.remove("dnToken");
        return b;
    }

    private static JSONObject friends(Store.User u) {
        JSONObject r = new JSONObject();
        r.put("relationList", new JSONArray(new ArrayList<>(u.relations.values())));
        return r;
    }

    private static int badge(int userId, String name) {
        return badges.getOrDefault(userId, new ConcurrentHashMap<>()).getOrDefault(name, 0);
    }

    /** RespSignin: the days of the current cycle (the ones to come grey), the streak and the red packets. */
    private static JSONObject signin(Store.User u, TreeMap<String, Integer> days) {
        int streak = streak(days);
        int inCycle = (streak - 1) % CYCLE_DAYS + 1;
        JSONArray list = new JSONArray();
        for (int i = 1; i <= CYCLE_DAYS; i++) {
            String date = day(i - inCycle);
            JSONObject day = new JSONObject();
            day.put("dnIndex", i);
            day.put("dnFace", days.getOrDefault(date, 0));
            day.put("dnDate", date);
            list.add(day);
        }
        JSONObject r = new JSONObject();
        r.put("dnDays", streak);
        r.put("dnCent", cent(streak));
        r.put("dnTotal", redPackets.getOrDefault(u.id, 0));
        r.put("dnList", list);
        return r;
    }

    /** Days signed in one after the other up to today. */
    private static int streak(TreeMap<String, Integer> days) {
        int n = 0;
        while (days.containsKey(day(-n))) n++;
        return n;
    }

    private static int cent(int streak) {
        return ((streak - 1) % CYCLE_DAYS + 1) * CENTS_PER_DAY;
    }

    /** The date offset days from today, yyyy-MM-dd. */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static long metres(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
        double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
