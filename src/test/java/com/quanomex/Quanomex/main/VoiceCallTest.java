package com.quanomex.Quanomex.main;

import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.main.MainScreenTest.SERVER;
import static com.quanomex.Quanomex.main.MainScreenTest.indexOf;
import static com.quanomex.Quanomex.main.MainScreenTest.mainScreen;
import static com.quanomex.Quanomex.main.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatVoiceActivity;
import com.quanomex.Quanomex.chat.ChatVoiceFileActivity;
import com.gardeno.io.SQLiteUtil;
import com.quanomex.Quanomex.main.fragment.JsInterface;
import com.quanomex.Quanomex.web.X5JavaScript;
import com.quanomex.Quanomex.views.floatwindow.MyWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Calls;
import backend.Session;
import backend.SocketHub;
import backend.Store;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Voice calls between the app and another user's device, through the server's signalling and Agora's stand-in. */
@RunWith(AppRunner.class)
public class VoiceCallTest {

    /** Call a contact from the chat; answered, timed, muted, on the speaker, hung up; the call lands in the chat. */
    @Test
    public void callAContactFromTheChat() throws Exception {
        Store.User other = user();
        try (Peer peer = new Peer(other)) {
            Store.User me = user();
            Activity main = mainScreen(me);
            ActivityController<ChatActivity> chat = openChat(main, other);
            chat.get().findViewById(R.id.chat_btn_more).performClick();
            chat.get().findViewById(R.id.ll_voice).performClick();
            assertEquals(me.id, peer.await(Calls.ASK).getIntValue("dnHostUserId"));
            Activity voice = Screens.next(main);
            Screens.await(() -> "正在等待对方接受邀请...".equals(text(voice, R.id.tv_waite)));

            peer.send(Calls.ANSWER, "{\"dnReqUserId\":" + me.id + ",\"dnAction\":1}");
            Agora agora = new Agora(peer.await(Calls.ANSWER).getLongValue("dnAudioChatId"));
            Screens.await(() -> agora.heard.contains("joined") && "挂断".equals(text(voice, R.id.tv_guaduan)));
            Screens.await(() -> !"00:00".equals(text(voice, R.id.tv_talk_time)));
            voice.findViewById(R.id.iv_jingying).performClick();
            Screens.await(() -> agora.heard.contains("muted"));
            voice.findViewById(R.id.iv_mianti).performClick();
            Screens.await(() -> MyApplication.getInstance().getWorkerThread().getRtcEngine().isSpeakerphoneEnabled());

            voice.findViewById(R.id.iv_guaduan).performClick();
            peer.await(Calls.END);
            Screens.await(() -> agora.heard.contains("left") && lastMessage(chat).startsWith("语音通话时长"));
            assertTrue(voice.isFinishing());
            agora.engine.leaveChannel();
        }
    }

    /** An incoming call answered; a second caller refused meanwhile; shrunk to the floating window until the caller hangs up. */
    @Test
    public void answerAnIncomingCallAndRefuseASecondOne() throws Exception {
        Store.User first = user(), second = user();
        try (Peer one = new Peer(first); Peer two = new Peer(second)) {
            Store.User me = user();
            Activity main = mainScreen(me);
            grantMicrophone();
            one.send(Calls.ASK, "{\"dnHostUserId\":" + first.id + ",\"dnDirUserId\":" + me.id + "}");
            Activity voice = Screens.next(main);
            Screens.await(() -> "邀请你进行语音聊天...".equals(text(voice, R.id.tv_waite)) && ((ChatVoiceActivity) voice).chatToUser != null);
            voice.findViewById(R.id.iv_jieting).performClick();
            long channel = one.await(Calls.ANSWER).getLongValue("dnAudioChatId");
            Screens.await(() -> "挂断".equals(text(voice, R.id.tv_guaduan)));

            two.send(Calls.ASK, "{\"dnHostUserId\":" + second.id + ",\"dnDirUserId\":" + me.id + "}");
            Screens.await(() -> MyApplication.popupInviteVoice != null && MyApplication.popupInviteVoice.isPopup());
            MyApplication.popupInviteVoice.findViewById(R.id.tv_Refuse).performClick();
            assertEquals(0, two.await(Calls.ANSWER).getLongValue("dnAudioChatId"));

            voice.findViewById(R.id.iv_shousuo).performClick();
            Screens.await(MyWindowManager::isWindowShowing);
            assertTrue(voice.isFinishing());
            one.send(Calls.END, "{\"dnAudioChatId\":" + channel + "}");
            Screens.await(() -> !MyWindowManager.isWindowShowing() && MyApplication.sMediaObject.firstLine == null);
        }
    }

    /** A guider records a call once the caller agrees; the recording is uploaded, listed, sent in the chat and deleted. */
    @Test
    public void recordACallAndManageTheRecording() throws Exception {
        Store.User other = user();
        try (Peer peer = new Peer(other)) {
            Store.User me = user();
            me.role = Store.ROLE_GUIDER;
            Activity main = mainScreen(me);
            ActivityController<ChatActivity> chat = openChat(main, other);
            Activity voice = call(chat, main, peer);
            peer.send(Calls.ANSWER, "{\"dnReqUserId\":" + me.id + ",\"dnAction\":1}");
            Screens.await(() -> "挂断".equals(text(voice, R.id.tv_guaduan)));
            voice.findViewById(R.id.tv_record).performClick();
            assertEquals(me.id, peer.await(Calls.RECORD).getIntValue("dnReqUserId"));
            peer.send(Calls.RECORD_ANSWER, "{\"dnReqUserId\":" + me.id + ",\"dnAction\":1}");
            Screens.await(() -> idle1s() && !"录音".equals(text(voice, R.id.tv_record)));
            voice.findViewById(R.id.tv_record).performClick();
            MainScreenTest.confirm();
            Screens.await(() -> recorded(other) == 1);
            Screens.await(() -> idle1s() && recorded(other) == 0);
            voice.findViewById(R.id.iv_guaduan).performClick();
            peer.await(Calls.END);

            chat.pause().resume();
            chat.get().findViewById(R.id.ll_voice_file).performClick();
            ChatVoiceFileActivity files = (ChatVoiceFileActivity) Screens.next(chat.get());
            ListView list = (ListView) files.findViewById(R.id.file_list);
            Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            list.performItemClick(null, 0, 0);
            files.findViewById(R.id.send).performClick();
            assertTrue(files.isFinishing());
            Screens.await(() -> lastMessage(chat).contains(".wav") || lastMessage(chat).contains("dnUrl"));

            chat.get().findViewById(R.id.ll_voice_file).performClick();
            ChatVoiceFileActivity again = (ChatVoiceFileActivity) Screens.next(chat.get());
            ListView list2 = (ListView) again.findViewById(R.id.file_list);
            Screens.await(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 1);
            again.onMenuItemClick(0, null, 0);
            Screens.await(() -> ShadowToast.showedToast("删除成功") && list2.getAdapter().getCount() == 0);
        }
    }

    /** Recordings of calls with the user that wait in the app for their upload. */
    private static int recorded(Store.User with) {
        android.database.Cursor c = SQLiteUtil.getInstance().getResultSet("select count(id) from recorder where withWho=" + with.id);
        c.moveToNext();
        return c.getInt(0);
    }

    /** The "line" entry of the contacts; paired with a user who waits; they talk, become friends, hang up. */
    @Test
    public void randomMatchingWithAWaitingUser() throws Exception {
        Store.User other = user();
        try (Peer peer = new Peer(other)) {
            peer.send(Calls.MATCH, "{}");
            Store.User me = user();
            Activity main = mainScreen(me);
            grantMicrophone();
            main.findViewById(R.id.iv_entrance_line).performClick();
            Activity line = Screens.next(main);
            ((X5JavaScript) shadowOf((WebView) line.findViewById(R.id.webview_line)).getJavascriptInterface("JsInterface")).beginLinebtn();
            Activity matching = Screens.next(line);
            JSONObject matched = peer.await(Calls.MATCHED);
            assertEquals(me.id, matched.getIntValue("dnAgUserId"));
            Agora agora = new Agora(matched.getLongValue("dnAudioChatId"));
            Screens.await(() -> agora.heard.contains("joined") && "对方是普通用户".equals(text(matching, R.id.matching_tip)));

            // What the service broadcasts five minutes into the call.
            main.sendBroadcast(new Intent("show_add_friend_dialog"));
            Screens.await(() -> MyApplication.currentActivity.findViewById(R.id.agree) != null);
            MyApplication.currentActivity.findViewById(R.id.agree).performClick();
            assertEquals(me.id, peer.await(Session.FRIEND_LIST).getJSONArray("relationList").getJSONObject(0).getIntValue("userId"));
            assertEquals(1, ((Map<?, ?>) ((Map<?, ?>) me.relations).get(other.id)).get("followStatus"));

            matching.findViewById(R.id.matching_hangup).performClick();
            assertEquals(me.id, peer.await(Calls.MATCH_HANG_UP).getIntValue("dnAgUserId"));
            // The app ends the matching (matching_over) once its own timer runs out after the hang-up.
            Screens.await(() -> agora.heard.contains("left") && MyApplication.sMediaObject.firstLine == null
                    && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "matching_over".equals(i.getAction())));
            assertTrue(matching.isFinishing());
            agora.engine.leaveChannel();

            // The call's timer stopped, the socket's heartbeat goes on.
            // (The server's handler types live outside the sandbox, hence a proxy.)
            List<Integer> beats = new CopyOnWriteArrayList<>();
            SERVER.sockets().register(SocketHub.HEART_BEAT, (SocketHub.Handler) Proxy.newProxyInstance(SocketHub.class.getClassLoader(),
                    new Class<?>[] {SocketHub.Handler.class}, (proxy, method, args) -> beats.add(((SocketHub.Conn) args[0]).userId)));
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                Screens.await(() -> beats.contains(me.id));
            } finally {
                SERVER.sockets().register(SocketHub.HEART_BEAT, (SocketHub.Handler) Proxy.newProxyInstance(SocketHub.class.getClassLoader(),
                        new Class<?>[] {SocketHub.Handler.class}, (proxy, method, args) -> null));
            }
        }
    }

    /** The paid right-now call to a guider, refused while he is away; paid from the wallet, called, renewed. */
    @Test
    public void rightNowCallPaidFromTheWalletAndRenewed() throws Exception {
        Store.User guider = MainScreenTest.newUser(Store.ROLE_GUIDER);
        profile(guider).put("dnPrice", new java.util.HashMap<>(Map.of("dnQt", 12000, "dnQtState", 1)));
        Store.User me = user();
        profile(me).put("dnAmount", 10000L);
        Activity main = mainScreen(me);
        grantMicrophone();
        JsInterface.callRightNow(new WebView(main), guider.id);
        Screens.await(() -> ShadowToast.showedToast("心灵师当前不在线，请稍后再试"));

        try (Peer peer = new Peer(guider)) {
            JsInterface.callRightNow(new WebView(main), guider.id);
            Screens.await(() -> main.findViewById(R.id.pay) != null);
            // The description takes a paste over the words typed before, and a paste too long is cut to 100 characters.
            EditText desc = main.findViewById(R.id.describe_edit);
            desc.setText("睡不好");
            desc.selectAll();
            paste(desc, "最近总是睡不好");
            assertEquals("最近总是睡不好", desc.getText().toString());
            paste(desc, "想聊聊".repeat(40));
            assertEquals(100, desc.getText().length());
            main.findViewById(R.id.pay).performClick();
            Screens.await(() -> ShadowToast.showedToast("支付成功"));
            assertEquals(4, peer.await(Calls.ASK).getIntValue("dnServiceType"));
            Activity voice = Screens.next(main);
            assertEquals(ChatVoiceActivity.class, voice.getClass());
            assertEquals(10000 - 1000, balance(me));

            Calls.renewNoticeMs = 10 * 60 * 1000L;
            peer.send(Calls.ANSWER, "{\"dnReqUserId\":" + me.id + ",\"dnAction\":1}");
            Screens.await(() -> idle1s() && MyApplication.currentActivity.findViewById(R.id.title) != null
                    && "续约".equals(text(MyApplication.currentActivity, R.id.title)));
            MyApplication.currentActivity.findViewById(R.id.pay).performClick();
            Screens.await(() -> balance(me) == 10000 - 1000 - 6000);
            Calls.renewNoticeMs = 60 * 1000L;
            voice.findViewById(R.id.iv_guaduan).performClick();
            peer.await(Calls.END);
            Screens.await(() -> MyApplication.sMediaObject.firstLine == null);
        }
    }

    /** Calling a user who refuses, cancelling before an answer, and calling a user already on two lines. */
    @Test
    public void refusedCancelledAndBusyCalls() throws Exception {
        Store.User other = user();
        try (Peer peer = new Peer(other)) {
            Store.User me = user();
            Activity main = mainScreen(me);
            ActivityController<ChatActivity> chat = openChat(main, other);

            Activity voice = call(chat, main, peer);
            peer.send(Calls.ANSWER, "{\"dnReqUserId\":" + me.id + ",\"dnAction\":0}");
            Screens.await(() -> voice.isFinishing() && "对方已拒绝".equals(lastMessage(chat)));

            Activity cancelled = call(chat, main, peer);
            cancelled.findViewById(R.id.iv_guaduan).performClick();
            assertEquals(me.id, peer.await(Calls.CANCEL).getIntValue("dnHostUserId"));
            Screens.await(() -> "已取消语音通话".equals(lastMessage(chat)));

            Activity busy = call(chat, main, peer);
            peer.send(Calls.BUSY, "{\"dnReqUserId\":" + me.id + "}");
            Screens.await(() -> idle4s() && ShadowToast.showedToast("对方正忙，请稍后再试！"));
            assertTrue(busy.isFinishing());
            // The server keeps no call that was refused, cancelled or busy: the user is free to be called again.
            peer.send(Calls.ASK, "{\"dnHostUserId\":" + other.id + ",\"dnDirUserId\":" + me.id + "}");
            Activity incoming = Screens.next(main);
            Screens.await(() -> "邀请你进行语音聊天...".equals(text(incoming, R.id.tv_waite)));
            incoming.findViewById(R.id.iv_guaduan).performClick();
            assertEquals(0, peer.await(Calls.ANSWER).getLongValue("dnAudioChatId"));
            Screens.await(() -> MyApplication.sMediaObject.firstLine == null);
        }
    }

    /** The chat screen's voice button, once the chat is back in front: the calling screen it opens. */
    private static Activity call(ActivityController<ChatActivity> chat, Activity main, Peer peer) throws Exception {
        chat.pause().resume();
        chat.get().findViewById(R.id.ll_voice).performClick();
        peer.await(Calls.ASK);
        Activity voice = Screens.next(main);
        Screens.await(() -> "正在等待对方接受邀请...".equals(text(voice, R.id.tv_waite)));
        return voice;
    }

    /** A new user whose profile page can show: test scores as letter-number pairs, a signature. */
    static Store.User user() {
        Store.User u = MainScreenTest.newUser(Store.ROLE_USER);
        profile(u).put("dnMbtiStr", "E-12,I-9,S-7,N-14,T-11,F-11,J-5,P-16");
        profile(u).put("dnHeart", "你好");
        return u;
    }

    private static void paste(EditText e, String text) {
        e.getContext().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text));
        e.onTextContextMenuItem(android.R.id.paste);
    }

    private static long balance(Store.User u) {
        return ((Number) profile(u).get("dnAmount")).longValue();
    }

    private static boolean idle1s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    private static boolean idle4s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return true;
    }

    /** From the contacts tab to the user's profile, then its chat button; the chat is kept to pause and resume it. */
    static ActivityController<ChatActivity> openChat(Activity main, Store.User other) {
        grantMicrophone();
        MainFragmentActivity m = (MainFragmentActivity) main;
        Screens.await(() -> indexOf(m.mainChatContactFragment, other.id) >= 0);
        GridView grid = (GridView) m.mainChatContactFragment.getView().findViewById(R.id.scr_contact_grid);
        int position = indexOf(m.mainChatContactFragment, other.id);
        grid.performItemClick(null, position, position);
        Activity profile = Screens.next(main);
        Screens.await(() -> profile.findViewById(R.id.chat).hasOnClickListeners());
        profile.findViewById(R.id.chat).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** The user allows the microphone and the storage the call screens ask for. */
    static void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The text of the last message in the chat's list. */
    static String lastMessage(ActivityController<ChatActivity> chat) {
        ListAdapter a = ((ListView) chat.get().findViewById(R.id.chat_list)).getAdapter();
        return a == null || a.getCount() == 0 ? "" : String.valueOf(((ChatListBean) a.getItem(a.getCount() - 1)).content);
    }

    /** The other user's side of a channel, in Agora's stand-in: what it hears of the app. */
    static class Agora {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final RtcEngine engine;

        Agora(long channel) {
            engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "peer", new IRtcEngineEventHandler() {
                @Override
                public void onUserJoined(int uid, int elapsed) {
                    heard.add("joined");
                }

                @Override
                public void onUserMuteAudio(int uid, boolean muted) {
                    if (muted) heard.add("muted");
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    heard.add("left");
                }
            });
            engine.joinChannel(null, String.valueOf(channel), null, 0);
        }
    }

    /** Another user's device on the server's socket: sends packets and waits for the ones pushed to it. */
    static class Peer implements AutoCloseable {
        private final Socket socket;
        private final DataOutputStream out;
        private final BlockingQueue<JSONObject> packets = new LinkedBlockingQueue<>();

        Peer(Store.User u) throws Exception {
            String token = SERVER.store().newToken(u);
            socket = new Socket("127.0.0.1", SERVER.getSocketPort());
            out = new DataOutputStream(socket.getOutputStream());
            Thread reader = new Thread(() -> {
                try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        packets.add(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(SocketHub.USER_CONNECT, "{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token + "\",\"dnAccountId\":" + u.accountId + "}");
            await(SocketHub.USER_CONNECT);
        }

        synchronized void send(int pid, String data) throws IOException {
            byte[] body = ("{\"pid\":" + pid + ",\"seq\":1,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** The data of the next packet of this pid pushed to the device (others are passed over), idling the app meanwhile. */
        JSONObject await(int pid) throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject p = packets.poll(20, TimeUnit.MILLISECONDS);
                if (p != null && p.getIntValue("pid") == pid) return p.getJSONObject("data");
            }
            throw new AssertionError("no packet " + pid);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
