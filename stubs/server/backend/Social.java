// Part of the replacement backend that stands in for the app's server: profiles and the social ties between
// users. Another user's card (dngetotherinfo), the profile page's extras (user/customize) and the visits it
// records (whosawme), profile fields (user/subitem), follows (relation/follow, relation/followlist), reports
// (user/report), blocks (socket 10101), the can-say-hi check (socket 10208) and the search of users
// (user/search). Follows and blocks are kept in the users' relations (followStatus, black), which the friend
// list (10009) carries.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Social {

    /** Profile fields user/subitem may set, and the most entries a JSON field may hold (0: no limit). */
    private static final Map<String, Integer> ITEMS = new LinkedHashMap<>();

    static {
        for (String item : new String[]{"dnSeat", "dnJob", "dnSentiment", "dnPhotoIdStr", "dnLifePhoto", "dnPhotoUrl", "dnHeadSwitch"}) {
            ITEMS.put(item, 0);
        }
        ITEMS.put("dnExtrKv", 5);
        ITEMS.put("dnTopic", 5);
        ITEMS.put("dnPurpose", 3);
    }

    private final Store store;
    /** Visits of a profile: visited user id to visitor id and the time of the last visit, latest last. */
    private final Map<Integer, LinkedHashMap<Integer, Long>> visits = new LinkedHashMap<>();
    /** Reports as made: {dnUserId, dnDirUserId, dnTime}. */
    final List<JSONObject> reports = new ArrayList<>();

    private final HttpApi http;

    private Social(Store store, HttpApi http) {
        this.store = store;
        this.http = http;
    }

    public static void install(ReplacementServer server) {
        HttpApi http = server.http();
        Social s = new Social(server.store(), http);
        http.register("dngetotherinfo", s::otherInfo);
        http.register("user/customize", s::customize);
        http.register("whosawme", s::whoSawMe);
        http.register("user/subitem", s::subItem);
        http.register("relation/follow", s::follow);
        http.register("relation/followlist", s::followList);
        http.register("user/report", s::report);
        http.register("user/search", s::search);
        server.sockets().register(10101, s::black);
        server.sockets().register(10208, s::canSayHi);
    }

    private Store.User me(JSONObject d) {
        return Session.auth(store, d);
    }

    private static HttpApi.Reply expired() {
        return Session.expired();
    }

    /** The user's relation to the other user, made when first needed: {userId, followStatus, chatApplyStatus, black}. */
    static JSONObject relation(Store.User u, int otherId) {
        return u.relations.computeIfAbsent(otherId, k -> {
            JSONObject r = new JSONObject();
            r.put("userId", otherId);
            r.put("followStatus", 0);
            r.put("chatApplyStatus", 0);
            r.put("black", false);
            return r;
        });
    }

    private static boolean follows(Store.User u, int otherId) {
        JSONObject r = u.relations.get(otherId);
        return r != null && r.getIntValue("followStatus") == 1;
    }

    static boolean blocks(Store.User u, int otherId) {
        JSONObject r = u.relations.get(otherId);
        return r != null && r.getBooleanValue("black");
    }

    /**
     * The card of a user as others see it: the UserBean without token and balances, with the follower count, and
     * again under dnInfo, where the app reads some fields (prices, statuses, counts).
     */
    private JSONObject card(Store.User u) {
        JSONObject b = u.toBean();
        b.remove("dnToken");
        b.remove("dnAmount");
        b.remove("dnCountAmount");
        int followers = 0;
        for (Store.User f : store.users()) {
            if (follows(f, u.id)) followers++;
        }
        b.put("dnFollowCount", followers);
        b.put("dnInfo", JSON.parseObject(b.toJSONString()));
        return b;
    }

    /** dngetotherinfo {otherUserId}: that user's card. */
    private HttpApi.Reply otherInfo(JSONObject d) {
        if (me(d) == null) return expired();
        Store.User u = store.user(d.getIntValue("otherUserId"));
        return u == null ? HttpApi.Reply.fail("用户不存在") : HttpApi.Reply.ok(card(u));
    }

    /** user/customize {dnDirUserId, dnPage, dnPageSize}: the visitors, post counts and post images; a visit when not one's own. */
    private HttpApi.Reply customize(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        Store.User u = store.user(d.getIntValue("dnDirUserId"));
        if (u == null) return HttpApi.Reply.fail("用户不存在");
        JSONObject r = new JSONObject();
        synchronized (this) {
            if (u.id != me.id) {
                LinkedHashMap<Integer, Long> v = visits.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
                v.remove(me.id);
                v.put(me.id, System.currentTimeMillis());
            }
            r.put("dnCareList", visitors(u.id, 1, pageSize(d)));
            r.put("dnCareTotal", visits.containsKey(u.id) ? visits.get(u.id).size() : 0);
        }
        // The post count and the pictures of the latest posts, from the study hall's list of this user's posts.
        JSONArray images = new JSONArray();
        int total = 0;
        try {
            JSONObject q = new JSONObject();
            q.put("dnData", new JSONObject(d).fluentPut("dnPage", 1).fluentPut("dnPageSize", 4));
            HttpApi.Reply posts = http.dispatch("myfriendsblog", q.toJSONString());
            if (posts.errCode > 0) {
                JSONObject list = (JSONObject) JSON.toJSON(posts.dnData);
                total = list.getIntValue("dnTotal");
                for (Object bean : list.getJSONArray("dnBlogList")) {
                    images.add(((JSONObject) bean).getJSONArray("dnImageUrls").toJSONString());
                }
            }
        } catch (Exception e) {
            ReplacementServer.log("user/customize: no posts: " + e);
        }
        r.put("dnBlogTotal", total);
        r.put("dnFeedImgJsonList", images);
        return HttpApi.Reply.ok(r);
    }

    /** whosawme {dnDirUserId, dnPage, dnPageSize}: one page of the visitors, latest first, each with dnTime. */
    private synchronized HttpApi.Reply whoSawMe(JSONObject d) {
        if (me(d) == null) return expired();
        JSONObject r = new JSONObject();
        r.put("dnCareList", visitors(d.getIntValue("dnDirUserId"), Math.max(1, d.getIntValue("dnPage")), pageSize(d)));
        return HttpApi.Reply.ok(r);
    }

    private static int pageSize(JSONObject d) {
        return d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
    }

    private JSONArray visitors(int userId, int page, int size) {
        JSONArray list = new JSONArray();
        List<Map.Entry<Integer, Long>> all = new ArrayList<>(visits.getOrDefault(userId, new LinkedHashMap<>()).entrySet());
        Collections.reverse(all);
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JSONObject b = card(store.user(all.get(i).getKey()));
            b.put("dnTime", all.get(i).getValue());
            list.add(b);
        }
        return list;
    }

    /** user/subitem {dnItem, dnItemStr}: stores one field of the caller's profile; JSON fields within their limits. */
    private HttpApi.Reply subItem(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        String item = d.getString("dnItem");
        String value = d.getString("dnItemStr");
        if (item == null || !ITEMS.containsKey(item)) return HttpApi.Reply.fail("不支持修改该项");
        if (value == null) value = "";
        if (item.equals("dnHeadSwitch")) {
            if (!value.equals("0") && !value.equals("1")) return HttpApi.Reply.fail("参数错误");
            me.profile.put(item, Integer.parseInt(value));
            return HttpApi.Reply.ok(null);
        }
        int max = ITEMS.get(item);
        if (max > 0) {
            Object parsed = value.isEmpty() ? null : JSON.parse(value);
            int size = parsed instanceof Map ? ((Map<?, ?>) parsed).size() : parsed instanceof List ? ((List<?>) parsed).size() : -1;
            if (size < 0 && parsed != null) return HttpApi.Reply.fail("参数错误");
            if (size > max) return HttpApi.Reply.fail("最多只能添加" + max + "个");
        }
        me.profile.put(item, value);
        // a new avatar photo is shown instead of the virtual avatar, as the app takes it
        if (item.equals("dnPhotoUrl")) me.profile.put("dnHeadSwitch", 1);
        return HttpApi.Reply.ok(null);
    }

    /** relation/follow {followUserId}: follows the user, or stops following when already following. */
    private synchronized HttpApi.Reply follow(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        int other = d.getIntValue("followUserId");
        if (store.user(other) == null) return HttpApi.Reply.fail("用户不存在");
        if (other == me.id) return HttpApi.Reply.fail("不能关注自己");
        relation(me, other).put("followStatus", follows(me, other) ? 0 : 1);
        return HttpApi.Reply.ok(null);
    }

    /** relation/followlist: the ids the caller follows. */
    private synchronized HttpApi.Reply followList(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        JSONObject r = new JSONObject();
        List<Integer> ids = new ArrayList<>();
        for (Integer id : me.relations.keySet()) {
            if (follows(me, id)) ids.add(id);
        }
        r.put("dnMyFollowList", ids);
        return HttpApi.Reply.ok(r);
    }

    /** user/report {dnDirUserId}: keeps the report. */
    private synchronized HttpApi.Reply report(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        int other = d.getIntValue("dnDirUserId");
        if (store.user(other) == null) return HttpApi.Reply.fail("用户不存在");
        if (other == me.id) return HttpApi.Reply.fail("不能举报自己");
        JSONObject r = new JSONObject();
        r.put("dnUserId", me.id);
        r.put("dnDirUserId", other);
        r.put("dnTime", System.currentTimeMillis());
        reports.add(r);
        return HttpApi.Reply.ok(null);
    }

    /**
     * user/search {dnContent, dnSearchFor 0 contacts / 1 strangers, dnPage, dnPageSize}: the users whose id is
     * the text, or whose names or area tags hold it; contacts are the users the caller follows, strangers the rest.
     */
    private HttpApi.Reply search(JSONObject d) {
        Store.User me = me(d);
        if (me == null) return expired();
        String key = d.getString("dnContent");
        if (key == null || key.trim().isEmpty()) return HttpApi.Reply.fail("请输入搜索内容");
        key = key.trim();
        int page = Math.max(1, d.getIntValue("dnPage"));
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 20;
        List<JSONObject> found = new ArrayList<>();
        for (Store.User u : store.users()) {
            if (u.id == me.id || follows(me, u.id) != (d.getIntValue("dnSearchFor") == 0)) continue;
            JSONObject b = card(u);
            if (key.equals(String.valueOf(u.id)) || b.getString("dnNickName").contains(key)
                    || b.getString("dnRealName").contains(key) || String.valueOf(b.getString("dnSkillDetail")).contains(key)) {
                b.put("dnWbType", 0);
                found.add(b);
            }
        }
        JSONObject r = new JSONObject();
        r.put("dnOnlineList", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
        return HttpApi.Reply.ok(r);
    }

    /** 10101 ReqBlack {dnAction 0 unblock / 1 block / 2 ask, dnDirId, identities}: answers 10101 RespBlack with dnBlStatus. */
    private void black(SocketHub.Conn c, JSONObject d) {
        int other = d.getIntValue("dnDirId");
        Store.User me = store.user(c.userId);
        int action = d.getIntValue("dnAction");
        if (action < 2 && store.user(other) != null && other != me.id) relation(me, other).put("black", action == 1);
        int status = blocks(me, other) ? 1 : 0;
        JSONObject r = new JSONObject();
        r.put("dnDirId", other);
        r.put("dnMyIdentity", d.getIntValue("dnMyIdentity"));
        r.put("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity"));
        r.put("dnBlStatus", status);
        c.send(10101, r);
    }

    /**
     * 10208 ReqCheckChatHi {dnDirUserId, identities}: dnState 3 (the app's STATUS_CROSS) once a hello between the two
     * was accepted, 1 when a hello may be sent, 0 when one waits for an answer, the user is unknown or either blocked
     * the other.
     */
    private void canSayHi(SocketHub.Conn c, JSONObject d) {
        int other = d.getIntValue("dnDirUserId");
        Store.User them = store.user(other), me = store.user(c.userId);
        JSONObject r = new JSONObject();
        r.put("dnDirUserId", other);
        r.put("dnState", them == null || blocks(them, c.userId) || blocks(me, other) || Messaging.hellos.contains(me.id + ":" + other) ? 0
                : relation(me, other).getIntValue("chatApplyStatus") == 1 ? 3 : 1);
        c.send(10208, r);
    }
}
