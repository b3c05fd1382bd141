// Part of the replacement backend that stands in for the app's server: chat between two users. It relays
// chat messages (10002) to the receiver's connection or keeps them for dnpullchat, acknowledges them to the
// sender (10029), keeps each user's conversations for the message box (session/pull, session/delete), the
// hellos and their answers (relation/cansayhi, 10008), burn-after-read per user and conversation (10025,
// 10026), the guider's free chat (10023, 10024, 10027), and finds counsellors whose card goes into a chat
// (doctor/search).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Messaging {

    public static final int USER_CHAT = 10002;
    public static final int REPLY_HELLO = 10008;
    public static final int FREE_CHAT = 10023;
    public static final int FREE_CHAT_STATUS = 10024;
    public static final int CHAT_PRIVACY = 10025;
    public static final int CHAT_PRIVACY_STATUS = 10026;
    public static final int FREE_CHAT_AVAILABLE = 10027;
    public static final int CHAT_MSG_STATUS = 10029;
    /** The text the app's offline path knows as a refused hello (mtp 11). */
    static final String REFUSED = "TA拒绝了你";
    static final String ACCEPTED = "对方同意了你的招呼，现在可以开始聊天了";

    /** Each user's conversations, by "peer:myIdentity:otherIdentity", as SessionListBean from that user's side. */
    private static final Map<Integer, Map<String, JSONObject>> sessions = new ConcurrentHashMap<>();
    /** Hellos not answered yet, "from:to". */
    static final Set<String> hellos = ConcurrentHashMap.newKeySet();
    /** Burn-after-read per conversation: user id to 1 (on) or 0. */
    private static final Map<String, Map<Integer, Integer>> privacy = new ConcurrentHashMap<>();
    /** Free chat per conversation, as the guider set it. */
    private static final Map<String, Integer> freeChat = new ConcurrentHashMap<>();
    /** Who wrote first in each conversation. */
    private static final Map<String, Integer> firstSenders = new ConcurrentHashMap<>();
    /** When each conversation's first message came: a user's free chat time with a guider runs from then. */
    private static final Map<String, Long> firstTimes = new ConcurrentHashMap<>();
    private static int nextSessionId = 1;

    static void install(ReplacementServer server) {
        Store store = server.store();
        SocketHub hub = server.sockets();
        HttpApi http = server.http();

        hub.register(USER_CHAT, (c, d) -> {
            Store.User from = store.user(c.userId), to = store.user(d.getIntValue("to"));
            if (to == null || to.id == from.id) return;
            int mtp = d.getIntValue("mtp");
            if ((mtp == 5 || mtp == 6) && !hellos.add(from.id + ":" + to.id)) return;
            d.put("from", from.id);
            firstSenders.putIfAbsent(conv(from.id, d.getIntValue("dnMyIdentity"), to.id, d.getIntValue("dnAgainstIdentity")), from.id);
            firstTimes.putIfAbsent(conv(from.id, d.getIntValue("dnMyIdentity"), to.id, d.getIntValue("dnAgainstIdentity")), Orders.now());
            deliver(server, from, to, d);
            JSONObject ack = new JSONObject();
            ack.put("dnMark", d.getString("dnMark"));
            c.send(CHAT_MSG_STATUS, ack);
        });

        // The answer to a hello: the applicant hears of it as mtp 10 (accepted, chat opens) or mtp 11 (refused).
        hub.register(REPLY_HELLO, (c, d) -> {
            Store.User me = store.user(c.userId), applicant = store.user(d.getIntValue("applyUserId"));
            if (applicant == null || !hellos.remove(applicant.id + ":" + me.id)) return;
            boolean agree = d.getIntValue("agree") == 1;
            if (agree) {
                Social.relation(me, applicant.id).put("chatApplyStatus", 1);
                Social.relation(applicant, me.id).put("chatApplyStatus", 1);
            }
            JSONObject m = new JSONObject();
            m.put("from", me.id);
            m.put("to", applicant.id);
            m.put("mtp", agree ? 10 : 11);
            m.put("content", agree ? ACCEPTED : REFUSED);
            m.put("sendTime", System.currentTimeMillis());
            m.put("replyAgree", agree ? 1 : 0);
            m.put("dnMyIdentity", d.getIntValue("dnMyIdentity"));
            m.put("dnAgainstIdentity", d.getIntValue("dnAgainstIdentity"));
            m.put("dnMark", java.util.UUID.randomUUID().toString());
            deliver(server, me, applicant, m);
        });

        hub.register(CHAT_PRIVACY, (c, d) -> {
            int peer = d.getIntValue("dnDoctorId"), my = d.getIntValue("dnMyIdentity"), other = d.getIntValue("dnAgainstIdentity");
            if (store.user(peer) == null) return;
            privacy.computeIfAbsent(conv(c.userId, my, peer, other), k -> new ConcurrentHashMap<>()).put(c.userId, d.getIntValue("dnAction") == 1 ? 1 : 0);
            c.send(CHAT_PRIVACY, privacyStatus(peer, my, other, c.userId));
            server.push(peer, CHAT_PRIVACY, privacyStatus(c.userId, other, my, peer));
        });
        hub.register(CHAT_PRIVACY_STATUS, (c, d) -> c.send(CHAT_PRIVACY,
                privacyStatus(d.getIntValue("dnDirId"), d.getIntValue("dnMyIdentity"), d.getIntValue("dnAgainstIdentity"), c.userId)));

        hub.register(FREE_CHAT, (c, d) -> {
            int peer = d.getIntValue("dnUserId"), my = d.getIntValue("dnMyIdentity"), other = d.getIntValue("dnAgainstIdentity");
            if (store.user(peer) == null) return;
            freeChat.put(conv(c.userId, my, peer, other), d.getIntValue("dnAction") == 1 ? 1 : 0);
            c.send(FREE_CHAT_STATUS, freeChatStatus(peer, my, other, c.userId));
            server.push(peer, FREE_CHAT_STATUS, freeChatStatus(c.userId, other, my, peer));
        });
        hub.register(FREE_CHAT_STATUS, (c, d) -> c.send(FREE_CHAT_STATUS,
                freeChatStatus(d.getIntValue("dnUserId"), d.getIntValue("dnMyIdentity"), d.getIntValue("dnAgainstIdentity"), c.userId)));

        // Asked between two guiders who both speak as themselves (identity 1): the one who wrote first may not open free chat.
        hub.register(FREE_CHAT_AVAILABLE, (c, d) -> {
            int peer = d.getIntValue("dnDirUserId");
            JSONObject r = new JSONObject();
            r.put("dnDirUserId", peer);
            r.put("dnFirstUserId", firstSenders.getOrDefault(conv(c.userId, 1, peer, 1), 0));
            r.put("dnMyIdentity", 1);
            r.put("dnAgainstIdentity", 1);
            c.send(FREE_CHAT_AVAILABLE, r);
        });

        http.register("session/pull", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            List<JSONObject> mine = new ArrayList<>(sessions.getOrDefault(me.id, new ConcurrentHashMap<>()).values());
            mine.sort((a, b) -> Long.compare(b.getLongValue("sendTime"), a.getLongValue("sendTime")));
            int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 20;
            int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
            JSONArray msgs = new JSONArray();
            for (JSONObject s : mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))) {
                JSONObject body = (JSONObject) s.clone();
                Store.User peer = store.user(body.getIntValue("from") == me.id ? body.getIntValue("to") : body.getIntValue("from"));
                body.put("userinfo", Session.publicBean(peer));
                JSONObject m = new JSONObject();
                m.put("id", s.getIntValue("sessionId"));
                m.put("dnToId", me.id);
                m.put("dnSendTime", s.getLongValue("sendTime"));
                m.put("dnLoadStatus", true);
                m.put("dnMsgBody", body);
                msgs.add(m);
            }
            JSONObject r = new JSONObject();
            r.put("msgs", msgs);
            return HttpApi.Reply.ok(r);
        });

        http.register("session/delete", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            Map<String, JSONObject> mine = sessions.get(me.id);
            String key = d.getIntValue("dnDirUserId") + ":" + d.getIntValue("dnMyIdentity") + ":" + d.getIntValue("dnAgainstIdentity");
            if (mine == null || mine.remove(key) == null) return HttpApi.Reply.fail("会话不存在");
            return HttpApi.Reply.ok(new JSONObject());
        });

        http.register("relation/cansayhi", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            int dir = d.getIntValue("dnDirUserId");
            JSONObject r = new JSONObject();
            r.put("dnDirUserId", dir);
            r.put("dnState", hellos.contains(me.id + ":" + dir) ? 0 : 1);
            return HttpApi.Reply.ok(r);
        });

        // Verified counsellors whose real name or nickname holds the text, a page at a time.
        http.register("doctor/search", d -> {
            Store.User me = Session.auth(store, d);
            if (me == null) return Session.expired();
            String text = d.getString("dnContent") == null ? "" : d.getString("dnContent");
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.users()) {
                if (u.role == Store.ROLE_GUIDER && u.profile.getIntValue("dnSoulinfoStatus") == 2
                        && (u.profile.getString("dnRealName") + "\n" + u.profile.getString("dnNickName")).contains(text)) found.add(u);
            }
            int size = d.getIntValue("dnPageSize") > 0 ? d.getIntValue("dnPageSize") : 10;
            int from = Math.max(0, d.getIntValue("dnPage") - 1) * size;
            JSONArray list = new JSONArray();
            for (Store.User u : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) list.add(Session.publicBean(u));
            JSONObject r = new JSONObject();
            r.put("dnOnlineList", list);
            return HttpApi.Reply.ok(r);
        });
    }

    /**
     * Keeps the message in both users' conversations and hands it to the receiver: over the socket as
     * RespReceiveChat, or kept for dnpullchat. m is a ChatListBean with the sender's identities; the app swaps
     * them on arrival except for mtp 10, and on dnpullchat only for mtp 0, 1, 3, 52 and 61.
     */
    static void deliver(ReplacementServer server, Store.User from, Store.User to, JSONObject m) {
        int mtp = m.getIntValue("mtp"), my = m.getIntValue("dnMyIdentity"), other = m.getIntValue("dnAgainstIdentity");
        keepSession(from.id, to.id, my, other, m);
        keepSession(to.id, from.id, other, my, m);

        JSONObject relay = new JSONObject();
        for (String k : new String[]{"from", "to", "mtp", "content", "audioLength", "sendTime", "ephemerality", "orderId", "dnMark"}) {
            relay.put(k, m.get(k));
        }
        relay.put("status", 1);
        relay.put("messageIndex", m.getString("messageId"));
        relay.put("dnMyIdentity", mtp == 10 ? other : my);
        relay.put("dnAgainstIdentity", mtp == 10 ? my : other);
        if (server.push(to.id, USER_CHAT, relay)) return;

        JSONObject kept = (JSONObject) m.clone();
        boolean swapped = mtp == 0 || mtp == 1 || mtp == 3 || mtp == 52 || mtp == 61;
        kept.put("dnMyIdentity", swapped ? my : other);
        kept.put("dnAgainstIdentity", swapped ? other : my);
        kept.put("userinfo", Session.publicBean(from));
        Session.keepForLater(to.id, kept);
    }

    /** The conversation of owner with peer, as owner sees it: the last message (SessionListBean). */
    private static synchronized void keepSession(int owner, int peer, int my, int other, JSONObject m) {
        String key = peer + ":" + my + ":" + other;
        Map<String, JSONObject> mine = sessions.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
        JSONObject old = mine.get(key);
        JSONObject s = new JSONObject();
        for (String k : new String[]{"from", "to", "mtp", "content", "audioLength", "sendTime", "ephemerality", "orderId", "messageId"}) {
            s.put(k, m.get(k));
        }
        s.put("replyAgree", m.containsKey("replyAgree") ? m.getIntValue("replyAgree") : 2);
        s.put("myIdentity", my);
        s.put("againstIdentity", other);
        s.put("status", 1);
        s.put("sessionId", old == null ? nextSessionId++ : old.getIntValue("sessionId"));
        mine.put(key, s);
    }

    /** RespChatPrivacyStatus for the side whose peer is dirId: every user's burn-after-read switch in the conversation. */
    private static JSONObject privacyStatus(int dirId, int my, int other, int me) {
        JSONObject r = new JSONObject();
        r.put("dnDirId", dirId);
        r.put("dnMyIdentity", my);
        r.put("dnAgainstIdentity", other);
        JSONObject state = new JSONObject();
        for (Map.Entry<Integer, Integer> e : privacy.getOrDefault(conv(me, my, dirId, other), new ConcurrentHashMap<>()).entrySet()) {
            state.put(String.valueOf(e.getKey()), e.getValue());
        }
        r.put("dnState", state);
        return r;
    }

    /** RespFreeChatStatus for the side whose peer is peer. */
    private static JSONObject freeChatStatus(int peer, int my, int other, int me) {
        JSONObject r = new JSONObject();
        r.put("dnUserId", peer);
        r.put("dnState", freeChat.getOrDefault(conv(me, my, peer, other), 0));
        r.put("dnMyIdentity", my);
        r.put("dnAgainstIdentity", other);
        return r;
    }

    /** When the conversation's first message came, 0 before any. */
    static long chatSince(int a, int aIdentity, int b, int bIdentity) {
        return firstTimes.getOrDefault(conv(a, aIdentity, b, bIdentity), 0L);
    }

    /** Whether the guider keeps free chat open in the conversation. */
    static boolean freeChatOn(int a, int aIdentity, int b, int bIdentity) {
        return freeChat.getOrDefault(conv(a, aIdentity, b, bIdentity), 0) == 1;
    }

    /** One key for a conversation, whichever side names it. */
    private static String conv(int a, int aIdentity, int b, int bIdentity) {
        return a < b ? a + ":" + aIdentity + ":" + b + ":" + bIdentity : b + ":" + bIdentity + ":" + a + ":" + aIdentity;
    }
}
