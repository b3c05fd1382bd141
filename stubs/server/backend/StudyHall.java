// Part of the replacement backend that stands in for the app's server: the study hall. Posts (publishblog,
// forwards by blog/forward, removal by feed/rem), the feed and the post lists (friendsblog, myfriendsblog,
// blogsearch), a post with its comments and replies (blogdetail, rateblog, replyblograte, replyblogratereply),
// likes (agreeblog, agreeblograte), favourites (favo/do, favo/list, dofavorite), share counts
// (/feed/sharecountadd), reports (reqreporttypes, subreport), new comments on one's own posts (mynewratenum),
// the tag tabs of the feed (customtabs, fitareas, addcustomtabs) and the tags a post may carry (searchareaelements,
// addareaitems). Report reasons and a few posts are seeded from data/studyhall.json; the tabs are the areas of
// data/allareas.json.
// The app reads the post flags the other way round: dnAgreeStatus, dnFavoStatus, dnFollowStatus and
// dnShareStatus are true while the viewer has NOT liked, collected, followed or shared.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyHall {

    private static final int MAX_IMAGES = 9;
    private static final long HOT_WINDOW = 72L * 3600 * 1000;

    static class Post {
        long id;
        int userId;
        long time;
        String content;
        List<String> images = new ArrayList<>();
        String video;
        int area;
        List<String> tags = new ArrayList<>();
        String link;
        String linkName;
        /** A forward: the post forwarded (its source, never itself a forward), the feeling and the chain. */
        Post src;
        String feeling;
        String forwardKey;
        int reads;
        int forwards;
        boolean removed;
        final Set<Integer> agrees = new LinkedHashSet<>();
        final List<Integer> sharers = new ArrayList<>();
        final List<Rate> rates = new ArrayList<>();
    }

    static class Rate {
        int id;
        Post post;
        int userId;
        String content;
        long time;
        /** Seen by the post's owner (opened the post since). */
        boolean seen;
        final Set<Integer> agrees = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        int id;
        Rate rate;
        int userId;
        int dirUserId;
        String content;
        long time;
    }

    private final ReplacementServer server;
    private final Store store;
    private final JSONArray areas;
    private final JSONArray reportTypes = new JSONArray();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Rate> rates = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    /** Favourites: user id to post ids, latest last. */
    private final Map<Integer, LinkedHashSet<Long>> favourites = new LinkedHashMap<>();
    /** Tags users added to an area (SkillDetailBean), besides the area's own from areaelements. */
    private final List<JSONObject> addedElements = new ArrayList<>();
    /** Chosen feed tabs: user id to area ids; absent means every area. */
    private final Map<Integer, List<Integer>> tabs = new LinkedHashMap<>();
    /** Reports as made: {dnUserId, dnBlogId, dnReportType, dnTime}. */
    final List<JSONObject> reports = new ArrayList<>();
    private long nextPostId = 1;
    private int nextRateId = 1;
    private int nextReplyId = 1;
    private int nextElementId = 100000;

    private StudyHall(ReplacementServer server, JSONArray areas) {
        this.server = server;
        this.store = server.store();
        this.areas = areas;
    }

    public static void install(ReplacementServer server) throws IOException {
        File dir = new File(System.getProperty("backend.data", "stubs/server/data"));
        JSONArray areas = read(new File(dir, "allareas.json")).getJSONArray("areas");
        StudyHall h = new StudyHall(server, areas);
        h.seed(read(new File(dir, "studyhall.json")));
        HttpApi http = server.http();
        http.register("friendsblog", h::friendsBlog);
        http.register("myfriendsblog", h::myFriendsBlog);
        http.register("mynewratenum", h::myNewRateNum);
        http.register("blogdetail", h::blogDetail);
        http.register("publishblog", h::publish);
        http.register("blog/forward", h::forward);
        http.register("feed/rem", h::remove);
        http.register("agreeblog", h::agree);
        http.register("rateblog", h::rate);
        http.register("replyblograte", h::replyRate);
        http.register("replyblogratereply", h::replyReply);
        http.register("agreeblograte", h::agreeRate);
        http.register("favo/do", h::favourite);
        http.register("dofavorite", h::doFavorite);
        http.register("favo/list", h::favouriteList);
        http.register("feed/sharecountadd", h::shareCountAdd);
        http.register("reqreporttypes", h::reportTypes);
        http.register("subreport", h::report);
        http.register("blogsearch", h::search);
        http.register("customtabs", h::customTabs);
        http.register("fitareas", h::fitAreas);
        http.register("addcustomtabs", h::addCustomTabs);
        http.register("searchareaelements", h::searchAreaElements);
        http.register("addareaitems", h::addAreaItems);
    }

    private static JSONObject read(File f) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private void seed(JSONObject data) {
        for (Object name : data.getJSONArray("reportTypes")) {
            JSONObject t = new JSONObject(true);
            t.put("id", reportTypes.size() + 1);
            t.put("name", name);
            reportTypes.add(t);
        }
        JSONArray list = data.getJSONArray("posts");
        for (int i = 0; i < list.size(); i++) {
            JSONObject p = list.getJSONObject(i);
            Post post = add(store.userByTele(p.getString("tele")).id, p.getString("content"), p.getIntValue("area"));
            post.tags.addAll(p.getJSONArray("tags").toJavaList(String.class));
            post.time = System.currentTimeMillis() - p.getLongValue("hoursAgo") * 3600 * 1000;
        }
    }

    private synchronized Post add(int userId, String content, int area) {
        Post p = new Post();
        p.id = nextPostId++;
        p.userId = userId;
        p.time = System.currentTimeMillis();
        p.content = content;
        p.area = area;
        posts.put(p.id, p);
        return p;
    }

    // ---------------------------------------------------------------- helpers

    private Store.User me(JSONObject d) {
        return store.authenticate(d.getIntValue("dnUserId"), d.getString("dnToken"));
    }

    private static HttpApi.Reply expired() {
        return HttpApi.Reply.fail("登录已失效，请重新登录");
    }

    private synchronized Post post(long id) {
        Post p = posts.get(id);
        return p == null || p.removed ? null : p;
    }

    private static HttpApi.Reply gone() {
        return HttpApi.Reply.fail("该文章不存在或已删除");
    }

    private JSONObject area(int id) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.getJSONObject(i).getIntValue("id") == id) return areas.getJSONObject(i);
        }
        return null;
    }

    /** What another endpoint answers for this caller: the user cards and follows live in other modules. */
    private JSONObject ask(String path, JSONObject me, String key, Object value) {
        JSONObject d = new JSONObject();
        d.put("dnUserId", me.getIntValue("dnUserId"));
        d.put("dnToken", me.getString("dnToken"));
        if (key != null) d.put(key, value);
        return ask(path, d);
    }

    private JSONObject ask(String path, JSONObject d) {
        JSONObject body = new JSONObject();
        body.put("dnData", d);
        try {
            HttpApi.Reply r = server.http().dispatch(path, body.toJSONString());
            return r.errCode > 0 ? (JSONObject) JSON.toJSON(r.dnData) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A user's card as the caller sees it (with the follower count where the profile module gives one). */
    private JSONObject card(JSONObject me, int userId) {
        JSONObject c = ask("dngetotherinfo", me, "otherUserId", userId);
        if (c == null) {
            c = store.user(userId).toBean();
            c.remove("dnToken");
        }
        return c;
    }

    private Set<Integer> followed(JSONObject me) {
        JSONObject r = ask("relation/followlist", me, null, null);
        Set<Integer> ids = new LinkedHashSet<>();
        if (r != null && r.getJSONArray("dnMyFollowList") != null) ids.addAll(r.getJSONArray("dnMyFollowList").toJavaList(Integer.class));
        return ids;
    }

    /** The StudyBlogBean of a post for the caller; a forward carries its source's text and media. */
    private JSONObject bean(Post p, JSONObject me, Set<Integer> followed) {
        JSONObject author = card(me, p.userId);
        JSONObject srcAuthor = p.src == null ? null : card(me, p.src.userId);
        synchronized (this) {
            return bean(p, me, followed, author, srcAuthor);
        }
    }

    private JSONObject bean(Post p, JSONObject me, Set<Integer> followed, JSONObject author, JSONObject srcAuthor) {
        int viewer = me.getIntValue("dnUserId");
        Post body = p.src == null ? p : p.src;
        JSONObject b = new JSONObject(true);
        b.put("dnBlogId", p.id);
        b.put("dnUserInfo", author);
        b.put("dnPublishTime", p.time);
        b.put("dnContent", body.content);
        b.put("dnImageUrls", body.images);
        b.put("dnVedioUrl", body.video);
        b.put("dnLink", body.link);
        b.put("dnLinkName", body.linkName);
        List<String> tabs = new ArrayList<>();
        JSONObject a = area(body.area);
        if (a != null) tabs.add(a.getString("dnAlias"));
        tabs.addAll(body.tags);
        b.put("dnTabs", tabs);
        if (p.src != null) {
            b.put("dnBlogType", 1);
            b.put("dnSrcBlogId", p.src.id);
            b.put("dnSrcUserInfo", srcAuthor);
            b.put("dnForwardedUserInfo", author);
            b.put("dnForwardFeeling", p.feeling);
            b.put("dnForwardKey", p.forwardKey);
        }
        int unseen = 0;
        for (Rate r : p.rates) {
            if (!r.seen && r.userId != p.userId) unseen++;
        }
        b.put("dnAgreeCount", p.agrees.size());
        b.put("dnRateCount", p.rates.size());
        b.put("dnNewRateCount", viewer == p.userId ? unseen : 0);
        b.put("dnShareCount", p.sharers.size());
        b.put("dnForwardCount", p.forwards);
        b.put("dnReadCount", p.reads);
        int favs = 0;
        for (Set<Long> f : favourites.values()) {
            if (f.contains(p.id)) favs++;
        }
        b.put("dnFavoriteCount", favs);
        b.put("dnFollowCount", author.getIntValue("dnFollowCount"));
        b.put("dnAgreeStatus", !p.agrees.contains(viewer));
        b.put("dnFavoStatus", !favourites.containsKey(viewer) || !favourites.get(viewer).contains(p.id));
        b.put("dnFollowStatus", !followed.contains(p.userId));
        b.put("dnShareStatus", !p.sharers.contains(viewer));
        return b;
    }

    /** One page (dnPage from 1, dnPageSize) of the posts as beans. */
    private JSONArray page(List<Post> list, JSONObject d) {
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
        int from = (Math.max(d.getIntValue("dnPage"), 1) - 1) * size;
        Set<Integer> followed = followed(d);
        JSONArray out = new JSONArray();
        for (int i = from; i < list.size() && i < from + size; i++) out.add(bean(list.get(i), d, followed));
        return out;
    }

    private synchronized List<Post> latest() {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.removed) list.add(p);
        }
        list.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
        return list;
    }

    private synchronized List<Post> byUser(int userId) {
        List<Post> list = new ArrayList<>();
        for (Post p : latest()) {
            if (p.userId == userId) list.add(p);
        }
        return list;
    }

    private static JSONObject blogList(JSONArray beans, int total) {
        JSONObject r = new JSONObject(true);
        r.put("dnBlogList", beans);
        r.put("dnTotal", total);
        return r;
    }

    // ---------------------------------------------------------------- lists

    /** friendsblog {tabId: 0 all, -2 followed authors, -1 dnDirUserId's posts, >0 an area; orderBy 0 latest, 1 hot in 72 h; paged}. */
    private HttpApi.Reply friendsBlog(JSONObject d) {
        if (me(d) == null) return expired();
        int tab = d.getIntValue("tabId");
        List<Post> list;
        if (tab == -1) {
            list = byUser(d.getIntValue("dnDirUserId"));
        } else {
            Set<Integer> followed = tab == -2 ? followed(d) : null;
            list = new ArrayList<>();
            for (Post p : latest()) {
                if (tab == 0 || (tab == -2 && followed.contains(p.userId)) || (tab > 0 && (p.src == null ? p : p.src).area == tab)) list.add(p);
            }
        }
        if (d.getIntValue("orderBy") == 1) {
            long since = System.currentTimeMillis() - HOT_WINDOW;
            list.removeIf(p -> p.time < since);
            synchronized (this) {
                list.sort(Comparator.comparingInt((Post p) -> p.agrees.size() + p.rates.size() + p.sharers.size() + p.forwards + p.reads).reversed());
            }
        }
        return HttpApi.Reply.ok(blogList(page(list, d), list.size()));
    }

    /** myfriendsblog {dnDirUserId, paged}: that user's posts. */
    private HttpApi.Reply myFriendsBlog(JSONObject d) {
        if (me(d) == null) return expired();
        List<Post> list = byUser(d.getIntValue("dnDirUserId"));
        return HttpApi.Reply.ok(blogList(page(list, d), list.size()));
    }

    /** mynewratenum: how many comments by others on the caller's posts the caller has not opened yet (dnTotal). */
    private HttpApi.Reply myNewRateNum(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        int n = 0;
        synchronized (this) {
            for (Post p : byUser(u.id)) {
                for (Rate r : p.rates) {
                    if (!r.seen && r.userId != u.id) n++;
                }
            }
        }
        return HttpApi.Reply.ok(blogList(new JSONArray(), n));
    }

    /** blogsearch {dnSearchTag, dnSearchFor: 0 in the text, 1 in the author's name (real name for a guider); paged}. */
    private HttpApi.Reply search(JSONObject d) {
        if (me(d) == null) return expired();
        String key = d.getString("dnSearchTag") == null ? "" : d.getString("dnSearchTag").trim();
        boolean byAuthor = d.getIntValue("dnSearchFor") == 1;
        List<Post> list = new ArrayList<>();
        for (Post p : latest()) {
            String text;
            if (byAuthor) {
                JSONObject u = store.user(p.userId).toBean();
                text = u.getString(u.getIntValue("dnRole") == Store.ROLE_GUIDER ? "dnRealName" : "dnNickName");
            } else {
                text = (p.src == null ? p : p.src).content;
            }
            if (text != null && text.contains(key)) list.add(p);
        }
        JSONObject r = new JSONObject(true);
        r.put("dnBlogs", page(list, d));
        r.put("dnDoctors", new JSONArray());
        r.put("dnUsers", new JSONArray());
        return HttpApi.Reply.ok(r);
    }

    // ---------------------------------------------------------------- one post

    /** blogdetail {dnBlogId}: the post and its comments, latest first; one more read; the owner has now seen its comments. */
    private HttpApi.Reply blogDetail(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post p = post(d.getLongValue("dnBlogId"));
        if (p == null) return gone();
        JSONArray rateList = new JSONArray();
        synchronized (this) {
            p.reads++;
            for (int i = p.rates.size() - 1; i >= 0; i--) {
                Rate r = p.rates.get(i);
                if (u.id == p.userId) r.seen = true;
                JSONObject m = new JSONObject(true);
                m.put("id", r.id);
                m.put("dnUserInfo", r.userId);
                m.put("dnRateContent", r.content);
                m.put("dnRateTime", r.time);
                m.put("dnAgreeCount", r.agrees.size());
                m.put("dnAgreeStatus", !r.agrees.contains(u.id));
                JSONArray rs = new JSONArray();
                for (Reply x : r.replies) {
                    JSONObject y = new JSONObject(true);
                    y.put("id", x.id);
                    y.put("dnBlogRateId", r.id);
                    y.put("dnReplyContent", x.content);
                    y.put("dnReplyTime", x.time);
                    y.put("dnReplyUserInfo", x.userId);
                    y.put("dnReplyDirInfo", x.dirUserId);
                    rs.add(y);
                }
                m.put("dnRateFeedReply", rs);
                rateList.add(m);
            }
        }
        // The cards come from the profile module, asked outside this module's lock.
        for (Object o : rateList) {
            JSONObject m = (JSONObject) o;
            m.put("dnUserInfo", card(d, m.getIntValue("dnUserInfo")));
            for (Object y : m.getJSONArray("dnRateFeedReply")) {
                ((JSONObject) y).put("dnReplyUserInfo", card(d, ((JSONObject) y).getIntValue("dnReplyUserInfo")));
                ((JSONObject) y).put("dnReplyDirInfo", card(d, ((JSONObject) y).getIntValue("dnReplyDirInfo")));
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("dnBlog", bean(p, d, followed(d)));
        r.put("rateList", rateList);
        r.put("extraList", new JSONArray());
        return HttpApi.Reply.ok(r);
    }

    /** publishblog {dnContent, dnArea, dnTags, dnImageUrls (at most 9) or dnVedioUrl, dnLink, dnLinkName}. */
    private HttpApi.Reply publish(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        String content = d.getString("dnContent");
        List<String> images = d.getJSONArray("dnImageUrls") == null ? new ArrayList<>() : d.getJSONArray("dnImageUrls").toJavaList(String.class);
        String video = d.getString("dnVedioUrl");
        if (content == null || content.trim().isEmpty()) return HttpApi.Reply.fail("请输入内容");
        if (area(d.getIntValue("dnArea")) == null) return HttpApi.Reply.fail("请添加标签");
        if (images.size() > MAX_IMAGES) return HttpApi.Reply.fail("最多上传9张图片");
        if (!images.isEmpty() && video != null && !video.isEmpty()) return HttpApi.Reply.fail("视频图片不能同时上传");
        Post p = add(u.id, content, d.getIntValue("dnArea"));
        synchronized (this) {
            p.images.addAll(images);
            p.video = video;
            if (d.getJSONArray("dnTags") != null) p.tags.addAll(d.getJSONArray("dnTags").toJavaList(String.class));
            p.link = d.getString("dnLink");
            p.linkName = d.getString("dnLinkName");
        }
        JSONObject r = new JSONObject();
        r.put("dnBlogId", p.id);
        return new HttpApi.Reply(1, "发文成功", r);
    }

    /** blog/forward {dnBlogId, dnForwardFeeling, dnForwardKey}: a new post of the caller pointing at the source. */
    private HttpApi.Reply forward(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post from = post(d.getLongValue("dnBlogId"));
        if (from == null) return gone();
        Post src = from.src == null ? from : from.src;
        if (post(src.id) == null) return gone();
        Post p = add(u.id, null, 0);
        synchronized (this) {
            p.src = src;
            p.feeling = d.getString("dnForwardFeeling");
            p.forwardKey = d.getString("dnForwardKey");
            from.forwards++;
        }
        JSONObject r = new JSONObject();
        r.put("dnBlogId", p.id);
        return new HttpApi.Reply(1, "转发成功", r);
    }

    /** feed/rem {dnFeedId}: the owner removes a post. */
    private HttpApi.Reply remove(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post p = post(d.getLongValue("dnFeedId"));
        if (p == null) return gone();
        if (p.userId != u.id) return HttpApi.Reply.fail("只能删除自己的文章");
        synchronized (this) {
            p.removed = true;
        }
        return new HttpApi.Reply(1, "删除成功", null);
    }

    /** agreeblog {dnBlogId}: likes or unlikes. */
    private HttpApi.Reply agree(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post p = post(d.getLongValue("dnBlogId"));
        if (p == null) return gone();
        JSONObject r = new JSONObject();
        synchronized (this) {
            if (!p.agrees.remove(u.id)) p.agrees.add(u.id);
            r.put("dnAgreeCount", p.agrees.size());
        }
        return HttpApi.Reply.ok(r);
    }

    /** rateblog {dnBlogId, dnRateContent}: a comment. */
    private HttpApi.Reply rate(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post p = post(d.getLongValue("dnBlogId"));
        if (p == null) return gone();
        String text = d.getString("dnRateContent");
        if (text == null || text.trim().isEmpty()) return HttpApi.Reply.fail("评论内容不能为空");
        synchronized (this) {
            Rate r = new Rate();
            r.id = nextRateId++;
            r.post = p;
            r.userId = u.id;
            r.content = text;
            r.time = System.currentTimeMillis();
            p.rates.add(r);
            rates.put(r.id, r);
        }
        return new HttpApi.Reply(1, "评论成功", null);
    }

    private synchronized HttpApi.Reply addReply(Store.User u, Rate rate, int dirUserId, String text) {
        if (rate == null || rate.post.removed) return HttpApi.Reply.fail("该评论不存在");
        if (text == null || text.trim().isEmpty()) return HttpApi.Reply.fail("评论内容不能为空");
        Reply x = new Reply();
        x.id = nextReplyId++;
        x.rate = rate;
        x.userId = u.id;
        x.dirUserId = dirUserId;
        x.content = text;
        x.time = System.currentTimeMillis();
        rate.replies.add(x);
        replies.put(x.id, x);
        return new HttpApi.Reply(1, "评论成功", null);
    }

    /** replyblograte {dnRateId, dnReplyContent}: a reply to a comment. */
    private HttpApi.Reply replyRate(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Rate r;
        synchronized (this) {
            r = rates.get(d.getIntValue("dnRateId"));
        }
        return addReply(u, r, r == null ? 0 : r.userId, d.getString("dnReplyContent"));
    }

    /** replyblogratereply {dnReplyId, dnReplyContent}: a reply to a reply, under the same comment. */
    private HttpApi.Reply replyReply(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Reply x;
        synchronized (this) {
            x = replies.get(d.getIntValue("dnReplyId"));
        }
        return addReply(u, x == null ? null : x.rate, x == null ? 0 : x.userId, d.getString("dnReplyContent"));
    }

    /** agreeblograte {dnBlogRateId}: likes or unlikes a comment; dnAgreeCount always answered. */
    private HttpApi.Reply agreeRate(JSONObject d) {
        Store.User u = me(d);
        JSONObject r = new JSONObject();
        r.put("dnAgreeCount", 0);
        if (u == null) return new HttpApi.Reply(0, "登录已失效，请重新登录", r);
        synchronized (this) {
            Rate rate = rates.get(d.getIntValue("dnBlogRateId"));
            if (rate == null || rate.post.removed) return new HttpApi.Reply(0, "该评论不存在", r);
            if (!rate.agrees.remove(u.id)) rate.agrees.add(u.id);
            r.put("dnAgreeCount", rate.agrees.size());
        }
        return HttpApi.Reply.ok(r);
    }

    // ---------------------------------------------------------------- favourites, shares, reports

    private synchronized void setFavourite(int userId, long postId, boolean on) {
        LinkedHashSet<Long> f = favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        f.remove(postId);
        if (on) f.add(postId);
    }

    /** favo/do {dnFeedId, dnAction: 1 collect, 0 uncollect}. */
    private HttpApi.Reply favourite(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        if (post(d.getLongValue("dnFeedId")) == null) return gone();
        boolean on = d.getIntValue("dnAction") == 1;
        setFavourite(u.id, d.getLongValue("dnFeedId"), on);
        return new HttpApi.Reply(1, on ? "收藏成功" : "取消收藏成功", null);
    }

    /** dofavorite {dnBlogId}: collect from the feed. */
    private HttpApi.Reply doFavorite(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        if (post(d.getLongValue("dnBlogId")) == null) return gone();
        setFavourite(u.id, d.getLongValue("dnBlogId"), true);
        return new HttpApi.Reply(1, "收藏成功", null);
    }

    /** favo/list {paged}: the caller's favourites still there, latest collected first. */
    private HttpApi.Reply favouriteList(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        List<Post> list = new ArrayList<>();
        synchronized (this) {
            if (favourites.containsKey(u.id)) {
                for (Long id : favourites.get(u.id)) {
                    if (post(id) != null) list.add(post(id));
                }
            }
        }
        Collections.reverse(list);
        JSONObject r = new JSONObject(true);
        r.put("dnBlogList", page(list, d));
        r.put("dnPage", Math.max(d.getIntValue("dnPage"), 1));
        return HttpApi.Reply.ok(r);
    }

    /** /feed/sharecountadd {dnBlogId}: one more share, after WeChat reported it done. */
    private HttpApi.Reply shareCountAdd(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        Post p = post(d.getLongValue("dnBlogId"));
        if (p == null) return gone();
        JSONObject r = new JSONObject(true);
        synchronized (this) {
            p.sharers.add(u.id);
            r.put("dnBlogId", p.id);
            r.put("dnShareCount", p.sharers.size());
        }
        return HttpApi.Reply.ok(r);
    }

    private HttpApi.Reply reportTypes(JSONObject d) {
        if (me(d) == null) return expired();
        JSONObject r = new JSONObject();
        r.put("dnReportTypes", reportTypes);
        return HttpApi.Reply.ok(r);
    }

    /** subreport {dnBlogId, dnReportType: the reason's name, none from the post's menu}. */
    private HttpApi.Reply report(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        if (post(d.getLongValue("dnBlogId")) == null) return gone();
        JSONObject r = new JSONObject(true);
        r.put("dnUserId", u.id);
        r.put("dnBlogId", d.getLongValue("dnBlogId"));
        r.put("dnReportType", d.getString("dnReportType"));
        r.put("dnTime", System.currentTimeMillis());
        synchronized (this) {
            reports.add(r);
        }
        return new HttpApi.Reply(1, "举报成功", null);
    }

    // ---------------------------------------------------------------- tabs

    private JSONObject tab(int userId, int areaId) {
        JSONObject t = new JSONObject(true);
        t.put("id", areaId);
        t.put("dnAreaId", areaId);
        t.put("dnTabName", area(areaId).getString("dnAlias"));
        t.put("dnUserId", String.valueOf(userId));
        return t;
    }

    private synchronized List<Integer> chosen(int userId) {
        if (tabs.containsKey(userId)) return tabs.get(userId);
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) all.add(areas.getJSONObject(i).getIntValue("id"));
        return all;
    }

    /** customtabs: the caller's tabs. */
    private HttpApi.Reply customTabs(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        JSONArray list = new JSONArray();
        for (int id : chosen(u.id)) list.add(tab(u.id, id));
        JSONObject r = new JSONObject();
        r.put("tabs", list);
        return HttpApi.Reply.ok(r);
    }

    /** fitareas: the caller's tabs and the areas left to add. */
    private HttpApi.Reply fitAreas(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        List<Integer> chosen = chosen(u.id);
        JSONArray enabled = new JSONArray();
        JSONArray left = new JSONArray();
        for (int id : chosen) enabled.add(tab(u.id, id));
        for (int i = 0; i < areas.size(); i++) {
            int id = areas.getJSONObject(i).getIntValue("id");
            if (!chosen.contains(id)) left.add(tab(u.id, id));
        }
        JSONObject r = new JSONObject(true);
        r.put("dnEnabledTabs", enabled);
        r.put("dnLeftTabs", left);
        return HttpApi.Reply.ok(r);
    }

    /** addcustomtabs {dnTabIds}: the whole new set of tabs, in order. */
    private HttpApi.Reply addCustomTabs(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        List<Integer> ids = d.getJSONArray("dnTabIds") == null ? new ArrayList<>() : d.getJSONArray("dnTabIds").toJavaList(Integer.class);
        for (int id : ids) {
            if (area(id) == null) return HttpApi.Reply.fail("标签不存在");
        }
        synchronized (this) {
            tabs.put(u.id, new ArrayList<>(new LinkedHashSet<>(ids)));
        }
        return HttpApi.Reply.ok(null);
    }

    // ---------------------------------------------------------------- tags of an area

    /** searchareaelements {areas: ids joined by commas, or dnAreaId; dnKeyWord; paged}: the area's tags and the added ones holding the word. */
    private HttpApi.Reply searchAreaElements(JSONObject d) {
        if (me(d) == null) return expired();
        String areas = d.getString("areas") != null ? d.getString("areas") : d.getString("dnAreaId");
        String key = d.getString("dnKeyWord") == null ? "" : d.getString("dnKeyWord").trim();
        JSONObject q = new JSONObject();
        q.putAll(d);
        q.put("areas", areas);
        q.remove("dnPageSize");
        JSONObject own = ask("areaelements", q);
        List<JSONObject> all = new ArrayList<>();
        if (own != null && own.getJSONArray("list") != null) all.addAll(own.getJSONArray("list").toJavaList(JSONObject.class));
        List<String> ids = new ArrayList<>();
        for (String a : areas == null ? new String[0] : areas.split(",")) ids.add(a.trim());
        synchronized (this) {
            for (JSONObject e : addedElements) {
                if (ids.contains(e.getString("dnAreaId"))) all.add(e);
            }
        }
        all.removeIf(e -> !e.getString("dnAreaElename").contains(key));
        int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : all.size();
        int from = (Math.max(d.getIntValue("dnPage"), 1) - 1) * size;
        JSONObject r = new JSONObject();
        r.put("list", new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))));
        return HttpApi.Reply.ok(r);
    }

    /** addareaitems {dnAreaId, dnAreaItems: names}: the caller's own tags for the area. */
    private HttpApi.Reply addAreaItems(JSONObject d) {
        Store.User u = me(d);
        if (u == null) return expired();
        int areaId = d.getIntValue("dnAreaId");
        if (area(areaId) == null) return HttpApi.Reply.fail("领域不存在");
        List<String> names = d.getJSONArray("dnAreaItems") == null ? new ArrayList<>() : d.getJSONArray("dnAreaItems").toJavaList(String.class);
        JSONArray items = new JSONArray();
        synchronized (this) {
            for (String name : names) {
                if (name == null || name.trim().isEmpty()) return HttpApi.Reply.fail("标签不能为空");
            }
            for (String name : names) {
                JSONObject e = new JSONObject(true);
                e.put("id", nextElementId++);
                e.put("dnAreaId", areaId);
                e.put("dnAreaElename", name.trim());
                e.put("dnActive", 1);
                e.put("dnFromUserId", u.id);
                addedElements.add(e);
                items.add(e);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("dnAreaId", areaId);
        r.put("dnAreaItems", items);
        return HttpApi.Reply.ok(r);
    }
}
