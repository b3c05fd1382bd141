// Part of the replacement backend that stands in for the app's server: micro-lessons and lives. Keeps the
// lessons (seeded from data/lives.json), lists them (usertv, the banner's userhottv, a guider's own mytv),
// creates, edits and deletes them (createtv, updatetv, deltv, immediatelytv goes on air at once), counts the
// audience (entertv), hands out the signalling key (signtoken), keeps the host's mutes (prohibittalk,
// iprohibittalk, asked for by putmessage before a danmu, listed by prohibitlist; imallprohibittalk lifts the mute
// of all, dnTalkStatue) and takes gifts from the wallet (presentgift, -47
// when short) for the host, listed by usergiftlist. Danmu and gifts themselves go over Agora's signalling.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Lives {

    /** dnCourseStatue: 0 recorded (finished), 1 announced, 2 on air. */
    static final int RECORDED = 0, ANNOUNCED = 1, ON_AIR = 2;
    /** dnJurisdiction of a user in a lesson: 1 the host, 2 muted. */
    static final int HOST = 1, MUTED = 2;
    /** The gifts that cost (1 爱心 is free and never reaches the server): name and value in coins; a coin is 10 fen. */
    static final String[] GIFT_NAMES = {"", "爱心", "赞", "抱抱", "亲亲"};
    static final int[] GIFT_COINS = {0, 0, 10, 50, 100};
    static final int CENTS_PER_COIN = 10;

    private final ReplacementServer server;
    private final Store store;
    private final Map<Integer, JSONObject> lessons = new LinkedHashMap<>();
    /** Per lesson: muted users. */
    private final Map<Integer, Map<Integer, Long>> mutes = new ConcurrentHashMap<>();
    /** Per lesson: the gifts given, in the usergiftlist shape. */
    private final Map<Integer, List<JSONObject>> gifts = new ConcurrentHashMap<>();
    /** The signalling key last handed to each user. */
    private final Map<Integer, String> signKeys = new ConcurrentHashMap<>();
    private int nextId = 1;

    private Lives(ReplacementServer server, File dataDir) throws IOException {
        this.server = server;
        this.store = server.store();
        JSONArray seed = JSON.parseArray(new String(Files.readAllBytes(new File(dataDir, "lives.json").toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        for (int i = 0; i < seed.size(); i++) {
            JSONObject s = seed.getJSONObject(i);
            Store.User host = store.userByTele((String) s.remove("tele"));
            if (host == null) continue;
            long at = now + s.getLongValue("hoursFromNow") * 3600 * 1000;
            s.remove("hoursFromNow");
            JSONObject tv = lesson(host.id);
            tv.putAll(s);
            tv.put("dnTVTime", at);
            tv.put("dnCreateTime", Math.min(at, now));
        }
    }

    public static void install(ReplacementServer server) throws IOException {
        Lives l = new Lives(server, new File(System.getProperty("backend.data", "stubs/server/data")));
        HttpApi http = server.http();
        http.register("usertv", l.auth((u, d) -> l.page(d, tv -> true)));
        http.register("userhottv", l.auth((u, d) -> l.page(d, tv -> tv.getString("dnHotImgPath") != null)));
        http.register("mytv", l.auth((u, d) -> l.page(d, tv -> tv.getIntValue("dnUserId") == u.id)));
        http.register("gettv", l.auth(l::gettv));
        http.register("entertv", l.auth(l::entertv));
        http.register("signtoken", l.auth(l::signtoken));
        http.register("createtv", l.auth((u, d) -> l.create(u, d, false)));
        http.register("immediatelytv", l.auth((u, d) -> l.create(u, d, true)));
        http.register("updatetv", l.auth(l::updatetv));
        http.register("deltv", l.auth(l::deltv));
        http.register("putmessage", l.auth(l::putmessage));
        http.register("prohibittalk", l.auth((u, d) -> l.mute(u, d, true)));
        http.register("iprohibittalk", l.auth((u, d) -> l.mute(u, d, false)));
        http.register("prohibitlist", l.auth(l::prohibitlist));
        http.register("imallprohibittalk", l.auth(l::unmuteAll));
        http.register("presentgift", l.auth(l::presentgift));
        http.register("usergiftlist", l.auth(l::usergiftlist));
    }

    private HttpApi.Handler auth(Orders.UserHandler h) {
        return d -> {
            Store.User u = Session.auth(store, d);
            if (u == null) return Session.expired();
            synchronized (this) {
                return h.handle(u, d);
            }
        };
    }

    private JSONObject lesson(int hostId) {
        JSONObject tv = new JSONObject(true);
        tv.put("id", nextId++);
        tv.put("dnUserId", hostId);
        tv.put("dnChannel", "tv" + tv.getIntValue("id"));
        tv.put("dnCreateTime", System.currentTimeMillis());
        tv.put("dnCourseStatue", ANNOUNCED);
        tv.put("dnTVType", 1);
        tv.put("dnRecordType", "0");
        tv.put("dnGiftNum", 0);
        tv.put("dnAudience", 0);
        tv.put("dnTalkStatue", 0);
        tv.put("dnHotStatue", 0);
        lessons.put(tv.getIntValue("id"), tv);
        return tv;
    }

    /** One page (dnPage from 1, dnPageSize) of the matching lessons, newest first, with the media at this server. */
    private HttpApi.Reply page(JSONObject d, Predicate<JSONObject> which) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject tv : lessons.values()) if (which.test(tv)) all.add(0, out(tv));
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        JSONObject r = new JSONObject();
        r.put("dnTVlist", new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
        return HttpApi.Reply.ok(r);
    }

    /** A copy of the lesson whose seeded media names point at this server's files. */
    private JSONObject out(JSONObject tv) {
        JSONObject o = new JSONObject(true);
        o.putAll(tv);
        for (String k : new String[]{"dnCourseImg", "dnHotImgPath", "dnRecordPath"}) {
            String v = o.getString(k);
            if (v != null && !v.isEmpty() && !v.contains("://")) o.put(k, "http://127.0.0.1:" + server.getHttpPort() + "/" + v);
        }
        return o;
    }

    private JSONObject find(JSONObject d) {
        return lessons.get(d.containsKey("dnTVId") ? d.getIntValue("dnTVId") : d.getIntValue("dnTvId"));
    }

    private HttpApi.Reply gettv(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null) return HttpApi.Reply.fail("直播不存在");
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnTv", out(tv)));
    }

    /** Counts the viewer in and tells the host or a muted viewer so (dnUserTv.dnJurisdiction). */
    private HttpApi.Reply entertv(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null) return HttpApi.Reply.fail("直播不存在");
        if (tv.getIntValue("dnUserId") != u.id) tv.put("dnAudience", tv.getIntValue("dnAudience") + 1);
        JSONObject userTv = new JSONObject(true);
        userTv.put("id", tv.getIntValue("id"));
        userTv.put("dnUserId", u.id);
        userTv.put("dnJurisdiction", jurisdiction(tv, u.id));
        userTv.put("dnCreateTime", System.currentTimeMillis());
        JSONObject r = new JSONObject();
        r.put("dnTv", out(tv));
        r.put("dnUserTv", userTv);
        r.put("dnLiveAudience", tv.getIntValue("dnAudience"));
        r.put("dnChannelKey", signKey(u));
        return HttpApi.Reply.ok(r);
    }

    private HttpApi.Reply signtoken(Store.User u, JSONObject d) {
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnChannelKey", signKey(u)));
    }

    private String signKey(Store.User u) {
        return signKeys.computeIfAbsent(u.id, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    private int jurisdiction(JSONObject tv, int userId) {
        if (tv.getIntValue("dnUserId") == userId) return HOST;
        return mutes.getOrDefault(tv.getIntValue("id"), new ConcurrentHashMap<>()).containsKey(userId) ? MUTED : 0;
    }

    /** Guiders create lessons: announced for dnTVTime ("yyyy-MM-dd HH:mm:ss", in the future), or on air now. */
    private HttpApi.Reply create(Store.User u, JSONObject d, boolean now) {
        if (u.role != Store.ROLE_GUIDER) return HttpApi.Reply.fail("只有心灵师可以创建直播");
        HttpApi.Reply bad = check(d, !now);
        if (bad != null) return bad;
        JSONObject tv = lesson(u.id);
        fill(tv, d);
        if (now) {
            tv.put("dnTVTime", System.currentTimeMillis());
            tv.put("dnBeginTime", System.currentTimeMillis());
            tv.put("dnCourseStatue", ON_AIR);
        }
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnTv", out(tv)));
    }

    /** The host edits a lesson. */
    private HttpApi.Reply updatetv(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null || tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("直播不存在");
        HttpApi.Reply bad = check(d, true);
        if (bad != null) return bad;
        fill(tv, d);
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnTv", out(tv)));
    }

    private HttpApi.Reply check(JSONObject d, boolean timed) {
        for (String k : new String[]{"dnCourseImg", "dnCourseTitle", "dnCourseIntroduce"}) {
            if (d.getString(k) == null || d.getString(k).trim().isEmpty()) return HttpApi.Reply.fail("请填写完整信息");
        }
        int type = d.getIntValue("dnTVType");
        if (type != 1 && type != 2) return HttpApi.Reply.fail("请选择直播类型");
        if (timed) {
            long at = time(d.getString("dnTVTime"));
            if (at <= System.currentTimeMillis()) return HttpApi.Reply.fail("开播时间需大于当前时间");
        }
        return null;
    }

    private void fill(JSONObject tv, JSONObject d) {
        for (String k : new String[]{"dnCourseImg", "dnCourseTitle", "dnCourseIntroduce", "dnCourseType", "dnTVType"}) tv.put(k, d.get(k));
        tv.put("dnTVTime", time(d.getString("dnTVTime")));
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The host deletes a lesson that has not been held: a finished one or one on air stays. */
    private HttpApi.Reply deltv(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null || tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("直播不存在");
        int status = tv.getIntValue("dnCourseStatue");
        if (status == RECORDED || status == ON_AIR) return HttpApi.Reply.fail("已完成的直播无法删除");
        lessons.remove(tv.getIntValue("id"));
        mutes.remove(tv.getIntValue("id"));
        gifts.remove(tv.getIntValue("id"));
        return HttpApi.Reply.ok(null);
    }

    /** Before a danmu, or before the host's card of a viewer: the lesson (dnTalkStatue) and dnAUserId's standing, null if none. */
    private HttpApi.Reply putmessage(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null) return HttpApi.Reply.fail("直播不存在");
        int who = d.getIntValue("dnAUserId");
        int j = jurisdiction(tv, who);
        JSONObject r = new JSONObject();
        r.put("dnTv", out(tv));
        if (j != 0) {
            JSONObject standing = new JSONObject(true);
            standing.put("dnUserId", who);
            standing.put("dnTVId", tv.getIntValue("id"));
            standing.put("dnJurisdiction", j);
            standing.put("dnCreateTime", j == MUTED ? mutes.get(tv.getIntValue("id")).get(who) : tv.getLongValue("dnCreateTime"));
            r.put("dnTvJurisdiction", standing);
        }
        return HttpApi.Reply.ok(r);
    }

    /** The host mutes a viewer of the lesson, or lets them speak again. */
    private HttpApi.Reply mute(Store.User u, JSONObject d, boolean on) {
        JSONObject tv = find(d);
        if (tv == null) return HttpApi.Reply.fail("直播不存在");
        if (tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("只有主播可以禁言");
        int who = d.getIntValue("dnAUserId");
        if (who == u.id || store.user(who) == null) return HttpApi.Reply.fail("不能禁言该用户");
        Map<Integer, Long> muted = mutes.computeIfAbsent(tv.getIntValue("id"), k -> new ConcurrentHashMap<>());
        if (on) muted.put(who, System.currentTimeMillis());
        else muted.remove(who);
        return HttpApi.Reply.ok(null);
    }

    /** The host's muted viewers of the lesson, earliest muted first, a page (dnPage from 1, dnPageSize) of them. */
    private HttpApi.Reply prohibitlist(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null || tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("直播不存在");
        List<Map.Entry<Integer, Long>> muted = new ArrayList<>(mutes.getOrDefault(tv.getIntValue("id"), new ConcurrentHashMap<>()).entrySet());
        muted.sort(Map.Entry.comparingByValue());
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : muted.subList(Math.min(from, muted.size()), Math.min(from + size, muted.size()))) {
            list.add(Session.publicBean(store.user(e.getKey())));
        }
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnTv", out(tv)).fluentPut("dnJurlist", list));
    }

    /** The host lifts the mute of all in the lesson (dnTalkStatue back to 0); each viewer's own mute stays. */
    private HttpApi.Reply unmuteAll(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null) return HttpApi.Reply.fail("直播不存在");
        if (tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("只有主播可以解除禁言");
        tv.put("dnTalkStatue", 0);
        return HttpApi.Reply.ok(null);
    }

    /** A gift (dnServiceType 2..4) to the host of the lesson on dnChannel, paid from the wallet and credited to the host. */
    private HttpApi.Reply presentgift(Store.User u, JSONObject d) {
        JSONObject tv = null;
        for (JSONObject t : lessons.values()) if (t.getString("dnChannel").equals(d.getString("dnChannel"))) tv = t;
        if (tv == null || tv.getIntValue("dnUserId") != d.getIntValue("dnDoctorUserId")) return HttpApi.Reply.fail("直播不存在");
        int type = d.getIntValue("dnServiceType");
        if (type < 2 || type >= GIFT_COINS.length) return HttpApi.Reply.fail("没有这种礼物");
        int cents = GIFT_COINS[type] * CENTS_PER_COIN;
        if (u.profile.getLongValue("dnAmount") < cents) return new HttpApi.Reply(Orders.SHORT_BALANCE, "余额不足", null);
        Session.changeBalance(server, u.id, -cents);
        Session.changeBalance(server, tv.getIntValue("dnUserId"), cents);
        tv.put("dnGiftNum", tv.getIntValue("dnGiftNum") + GIFT_COINS[type]);
        JSONObject g = new JSONObject(true);
        g.put("dnCtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        g.put("dnDoctorUserId", tv.getIntValue("dnUserId"));
        JSONObject giver = Session.publicBean(u);
        for (String k : new String[]{"dnUserId", "dnNickName", "dnHeadImg", "dnHeadSwitch", "dnPhotoUrl", "dnEmotion", "dnSkill"}) g.put(k, giver.get(k));
        g.put("dnGiftName", GIFT_NAMES[type]);
        g.put("dnGiftNum", 1);
        gifts.computeIfAbsent(tv.getIntValue("id"), k -> new ArrayList<>()).add(0, g);
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnTv", out(tv)));
    }

    /** The gifts given in the lesson, newest first: for its host only. */
    private HttpApi.Reply usergiftlist(Store.User u, JSONObject d) {
        JSONObject tv = find(d);
        if (tv == null || tv.getIntValue("dnUserId") != u.id) return HttpApi.Reply.fail("直播不存在");
        return HttpApi.Reply.ok(new JSONObject().fluentPut("dnOrderList", new JSONArray(new ArrayList<>(gifts.getOrDefault(tv.getIntValue("id"), new ArrayList<>())))));
    }
}
