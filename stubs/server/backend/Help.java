// Part of the replacement backend that stands in for the app's server: free help and the message board.
// Users leave worries (msg/help) that guiders list (msg/help/list) and answer (msg/help/reply, delivered to
// the asker's chat); users leave a free message or a paid letter for a counsellor (msg/leave, chat mtp 61,
// the letter paid from the wallet) and the counsellor answers it by voice (msg/replay, chat mtp 1).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Help {

    /** What a paid letter (dnMsgTp 1) costs, in cents. */
    static final int LETTER_PRICE = 1000;
    static final int MIN_TEXT = 20;
    static final int MIN_VOICE = 10;
    static final int MAX_QUESTION_VOICE = 2 * 60;
    static final int MAX_REPLY_VOICE = 5 * 60;

    /** The worries, newest first: QuestionBean fields plus the guiders who answered ("repliers"). */
    private static final List<JSONObject> questions = new ArrayList<>();
    /** Message-board items by order id: MessageBoardBean fields plus the user and the guider. */
    private static final Map<Long, JSONObject> board = new ConcurrentHashMap<>();
    private static long nextId = 1;

    static void install(ReplacementServer server) {
        Store store = server.store();
        HttpApi http = server.http();

        http.register("msg/help", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            if (me.role == Store.ROLE_GUIDER) return HttpApi.Reply.fail("该功能只对普通用户开放");
            if (d.getIntValue("dnTrouble") < 0) return HttpApi.Reply.fail("请选择你的烦恼类型");
            String bad = check(d, MAX_QUESTION_VOICE);
            if (bad != null) return HttpApi.Reply.fail(bad);
            JSONObject q = new JSONObject();
            q.put("dnUserId", me.id);
            q.put("dnMsg", d.getString("dnMsg"));
            q.put("dnTp", d.getIntValue("dnTp"));
            q.put("dnAlen", d.getIntValue("dnAudioLength"));
            q.put("dnTrouble", d.getIntValue("dnTrouble"));
            q.put("dnPubTime", System.currentTimeMillis());
            q.put("repliers", ConcurrentHashMap.newKeySet());
            synchronized (questions) {
                q.put("id", nextId++);
                questions.add(0, q);
            }
            for (Store.User g : store.users()) {
                if (g.role == Store.ROLE_GUIDER) Session.addBadge(g.id, "help", 1);
            }
            return HttpApi.Reply.ok(null);
        });

        http.register("msg/help/list", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            int size = Math.max(1, d.getIntValue("dnPageSize"));
            int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
            JSONArray list = new JSONArray();
            synchronized (questions) {
                for (JSONObject q : questions.subList(Math.min(from, questions.size()), Math.min(from + size, questions.size()))) {
                    JSONObject b = (JSONObject) q.clone();
                    b.remove("repliers");
                    b.put("dnReply", ((Set<?>) q.get("repliers")).contains(me.id));
                    list.add(b);
                }
            }
            if (from == 0) {
                // The first page seen: no new worries left on the work tile (0 first, so the count exists to go down).
                Session.addBadge(me.id, "help", 0);
                Session.addBadge(me.id, "help", -Integer.MAX_VALUE);
            }
            return HttpApi.Reply.ok(new JSONObject().fluentPut("dnList", list));
        });

        http.register("msg/help/reply", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            if (me.role != Store.ROLE_GUIDER) return HttpApi.Reply.fail("只有心灵师可以回答");
            JSONObject q = null;
            synchronized (questions) {
                for (JSONObject each : questions) {
                    if (each.getLongValue("id") == d.getLongValue("dnHelpId")) q = each;
                }
            }
            if (q == null) return HttpApi.Reply.fail("问题不存在");
            String bad = check(d, MAX_REPLY_VOICE);
            if (bad != null) return HttpApi.Reply.fail(bad);
            @SuppressWarnings("unchecked")
            Set<Integer> repliers = (Set<Integer>) q.get("repliers");
            repliers.add(me.id);
            deliver(server, me, q.getIntValue("dnUserId"), d.getIntValue("dnTp") == 1 ? 1 : 0, d.getString("dnMsg"),
                    d.getIntValue("dnAudioLength"), 0, 0, 0);
            return HttpApi.Reply.ok(null);
        });

        http.register("msg/leave", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            Store.User g = store.user(d.getIntValue("dnDirId"));
            if (g == null || g.role != Store.ROLE_GUIDER || g.id == me.id) return HttpApi.Reply.fail("该心灵师不存在");
            String msg = d.getString("dnMsg");
            if (msg == null || msg.trim().isEmpty()) return HttpApi.Reply.fail(d.getIntValue("dnTp") == 1 ? "请录音" : "请输入内容");
            int paid = d.getIntValue("dnMsgTp") == 1 ? 1 : 0;
            if (paid == 1) {
                synchronized (me) {
                    if (me.profile.getLongValue("dnAmount") < LETTER_PRICE)
                        return new HttpApi.Reply(Orders.SHORT_BALANCE, "余额不足", null);
                    Session.changeBalance(server, me.id, -LETTER_PRICE);
                }
                Session.changeBalance(server, g.id, LETTER_PRICE);
            }
            JSONObject item = new JSONObject();
            synchronized (questions) {
                item.put("orderId", nextId++);
            }
            item.put("msgTp", paid);
            item.put("tp", d.getIntValue("dnTp") == 1 ? 1 : 0);
            item.put("msg", msg);
            board.put(item.getLongValue("orderId"), ((JSONObject) item.clone()).fluentPut("userId", me.id).fluentPut("guiderId", g.id));
            deliver(server, me, g.id, 61, item.toJSONString(), d.getIntValue("dnAudioLength"), item.getLongValue("orderId"),
                    Store.ROLE_USER, Store.ROLE_GUIDER);
            return HttpApi.Reply.ok(null);
        });

        http.register("msg/replay", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            JSONObject item = board.get(d.getLongValue("dnOrderId"));
            if (item == null || item.getIntValue("guiderId") != me.id || item.getIntValue("userId") != d.getIntValue("dnSrcId"))
                return HttpApi.Reply.fail("留言不存在");
            String url = d.getString("dnMsgUrl");
            if (url == null || url.isEmpty()) return HttpApi.Reply.fail("请录音");
            if (d.getIntValue("dnAudioLength") > MAX_REPLY_VOICE) return HttpApi.Reply.fail("录音最长5分钟");
            deliver(server, me, item.getIntValue("userId"), 1, url, d.getIntValue("dnAudioLength"), item.getLongValue("orderId"),
                    Store.ROLE_GUIDER, Store.ROLE_USER);
            return HttpApi.Reply.ok(null);
        });
    }

    /** What is wrong with a text (dnTp 0) or voice (dnTp 1) answer or question, or null. */
    private static String check(JSONObject d, int maxVoice) {
        String msg = d.getString("dnMsg");
        if (d.getIntValue("dnTp") == 1) {
            if (msg == null || msg.isEmpty()) return "请录音";
            if (d.getIntValue("dnAudioLength") < MIN_VOICE) return "录音至少10秒";
            if (d.getIntValue("dnAudioLength") > maxVoice) return "录音过长";
            return null;
        }
        return msg == null || msg.length() < MIN_TEXT ? "请输入至少20字的内容" : null;
    }

    /** A chat message from one user to another: pushed (10002) when the receiver is online, else kept for dnpullchat. */
    private static void deliver(ReplacementServer server, Store.User from, int to, int mtp, String content, int audioLength,
                                long orderId, int fromIdentity, int toIdentity) {
        JSONObject m = new JSONObject();
        m.put("from", from.id);
        m.put("to", to);
        m.put("mtp", mtp);
        m.put("content", content);
        m.put("audioLength", audioLength);
        m.put("orderId", orderId);
        m.put("sendTime", System.currentTimeMillis());
        m.put("dnMyIdentity", fromIdentity);
        m.put("dnAgainstIdentity", toIdentity);
        m.put("dnMark", java.util.UUID.randomUUID().toString());
        m.put("status", 1);
        if (server.push(to, Messaging.USER_CHAT, m)) return;
        m.put("userinfo", Session.publicBean(from));
        Session.keepForLater(to, m);
    }
}
