package com.quanomex.Quanomex.chat;

import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardeno.io.SQLiteUtil;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.bean.chat.MessageBoxBean;
import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.main.MainScreenTest;
import com.quanomex.Quanomex.main.fragment.MainChatContactFragment;
import com.quanomex.Quanomex.photo.ui.BigImageActivity;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;
import com.gardeno.RecordInterface;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import backend.Messaging;
import backend.ReplacementServer;
import backend.Session;
import backend.SocketHub;
import backend.Store;

/** Chat between a user of the app and another user on a device of their own, both logged in on the server. */
@RunWith(AppRunner.class)
public class ChatTest {

    /** The runner's server, read through the class loader outside the sandbox (see MainScreenTest). */
    static final ReplacementServer SERVER = server();
    private static final AtomicInteger phones = new AtomicInteger();

    /** Every sound plays, as on a device: the new-message tone among them. */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A text comes in, the message box lists it unread, the chat answers with text and emoji. */
    @Test
    public void textAndEmojiBothWays() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            assertEquals(0, count("select count(1) from chat_msg where status=1 and fromId=" + friend.id));

            chat.findViewById(R.id.chat_btn_smile).performClick();
            assertEquals(View.VISIBLE, chat.chatEmojiFragment.getVisibility());
            chat.chatTextEmojiSend.setText("好的");
            chat.chatTextEmojiSend.setSelection(2);
            chat.onEmojiconClicked(Emojicon.fromCodePoint(0x1F600));
            chat.findViewById(R.id.chat_btn_more).performClick();
            JSONObject got = other.await(Messaging.USER_CHAT, d -> d.getIntValue("from") == me.id);
            assertEquals("好的\uD83D\uDE00", got.getString("content"));
            assertEquals(0, got.getIntValue("mtp"));
            // Once the server's 10029 for it is in, the message box still counts no message of one's own as unread.
            other.chat(me, 0, "嗯");
            Screens.await(() -> count("select count(1) from chat_msg where fromId=" + friend.id) == 2);
            assertEquals(0, count("select count(1) from chat_msg where status=1"));
        }
    }

    /** Messages kept while away come with dnpullchat; the box deletes the conversation. */
    @Test
    public void messagesWhileAwayThenDeleteTheConversation() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        try (Device other = new Device(friend)) {
            for (int i = 0; i < 3; i++) other.chat(me, 0, "在吗 " + i);
            Activity main = mainScreen(me);
            Screens.await(() -> count("select count(1) from chat_msg where status=1 and fromId=" + friend.id) == 3);

            main.findViewById(R.id.mine_message).performClick();
            ChatMessageBoxActivity box = (ChatMessageBoxActivity) next(main);
            MessageBoxBean row = row(box, friend.id);
            assertEquals("在吗 2", row.lastMsg);
            assertEquals(3, row.unreadCount);

            clickText(layout(box.chatMsgBoxList), "删除");
            Screens.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, count("select count(1) from chat_msg where fromId=" + friend.id));
            assertEquals(0, JSON.parseObject(post("session/pull", "{\"dnUserId\":" + me.id + ",\"dnToken\":\"" + me.token + "\",\"dnPage\":1}"))
                    .getJSONObject("dnData").getJSONArray("msgs").size());
        }
    }

    /** Switching accounts on one device: the next user sees none of the messages kept for the last one. */
    @Test
    public void eachAccountHasItsOwnMessages() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        mainScreen(me);
        try (Device other = new Device(friend)) {
            other.chat(me, 0, "在吗");
            Screens.await(() -> count("select count(1) from chat_msg where fromId=" + friend.id) == 1);
        }
        mainScreen(newUser(Store.ROLE_USER));
        assertEquals(0, count("select count(1) from chat_msg where fromId=" + friend.id));
    }

    /** A message that comes while the app is in the background shows a notification that opens the box. */
    @Test
    public void messageInTheBackgroundNotifies() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        new Instrumentation().callActivityOnPause(main);
        try (Device other = new Device(friend)) {
            other.chat(me, 0, "睡了吗");
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            Screens.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(ChatMessageBoxActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(1, count("select count(1) from chat_msg where status=1 and fromId=" + friend.id));
        }
    }

    /** A photo from the gallery goes up, then to the other user, and opens large. */
    @Test
    public void pictureFromTheGallery() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            ResolveInfo gallery = new ResolveInfo();
            gallery.activityInfo = new ActivityInfo();
            gallery.activityInfo.packageName = "gallery";
            gallery.activityInfo.name = "gallery.Pick";
            shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);

            chat.findViewById(R.id.chat_btn_send_img).performClick();
            Intent[] pick = new Intent[1];
            Screens.await(() -> {
                for (Intent i; pick[0] == null && (i = startedForResult(chat)) != null; ) {
                    if (Intent.ACTION_PICK.equals(i.getAction())) pick[0] = i;
                }
                return pick[0] != null;
            });
            java.io.File photo = new java.io.File(chat.getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
            Files.write(photo.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
            shadowOf(chat).receiveResult(pick[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

            JSONObject got = other.await(Messaging.USER_CHAT, d -> d.getIntValue("mtp") == 3);
            HttpURLConnection get = (HttpURLConnection) new URL(got.getString("content")).openConnection();
            assertEquals(200, get.getResponseCode());

            clickId(layout(chat.chatList), R.id.chat_img_item_image_right);
            Activity big = next(chat);
            assertEquals(BigImageActivity.class, big.getClass());
            assertEquals(got.getString("content"), big.getIntent().getStringArrayListExtra("imageUrl").get(0));
        }
    }

    /** Take photo in the more-actions panel, with the camera not yet allowed, asks for the camera. */
    @Test
    public void takePhotoAsksForTheCamera() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
            chat.findViewById(R.id.chat_btn_more).performClick();
            assertEquals(View.VISIBLE, chat.chatViewMoreAction.getVisibility());
            chat.findViewById(R.id.chat_btn_send_photo).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
            assertTrue("no permission requested", asked != null);
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        }
    }

    /** Hold to record, the voice goes up and to the other user; during a call the button refuses. */
    @Test
    public void voiceMessageAndNoneDuringACall() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            chat.findViewById(R.id.chat_btn_show_audio_input).performClick();
            assertEquals(View.VISIBLE, chat.chatBtnSendAudio.getVisibility());

            MyApplication.sMediaObject.firstLine = new RespAudioChat();
            touch(chat.chatBtnSendAudio, MotionEvent.ACTION_DOWN);
            MyApplication.sMediaObject.firstLine = null;
            assertEquals("正在语音通话中，不能发送语音！", ShadowToast.getTextOfLatestToast());

            touch(chat.chatBtnSendAudio, MotionEvent.ACTION_DOWN);
            // What the microphone would have written.
            java.lang.reflect.Field f = chat.chatBtnSendAudio.getClass().getDeclaredField("mAudioRecorder");
            f.setAccessible(true);
            Files.write(Paths.get(((RecordInterface) f.get(chat.chatBtnSendAudio)).getFilePath()), new byte[]{35, 33, 65, 77, 82, 10});
            long held = System.currentTimeMillis() + 1600;
            Screens.await(() -> System.currentTimeMillis() > held);
            touch(chat.chatBtnSendAudio, MotionEvent.ACTION_UP);

            JSONObject got = other.await(Messaging.USER_CHAT, d -> d.getIntValue("mtp") == 1);
            assertTrue(got.getString("content").endsWith(".amr"));
            assertTrue(got.getIntValue("audioLength") >= 1);
        }
    }

    /** Burn-after-read is kept per conversation and told to both; the sent message stays for the server's lifetime, then goes. */
    @Test
    public void burnAfterReadMessageExpires() throws Exception {
        Session.remMsgAfterTime = 8;
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            chat.findViewById(R.id.chat_btn_privacy).performClick();
            JSONObject told = other.await(Messaging.CHAT_PRIVACY, d -> d.getIntValue("dnDirId") == me.id);
            assertEquals(1, told.getJSONObject("dnState").getIntValue(String.valueOf(me.id)));
            other.send(Messaging.CHAT_PRIVACY_STATUS, "{\"dnDirId\":" + me.id + "}");
            other.await(Messaging.CHAT_PRIVACY, d -> d != told && d.getJSONObject("dnState").getIntValue(String.valueOf(me.id)) == 1);
            Screens.await(() -> MyApplication.chatModel.chatPrivacy);

            chat.chatTextEmojiSend.setText("看完就忘");
            long sent = System.currentTimeMillis();
            chat.findViewById(R.id.chat_btn_more).performClick();
            JSONObject got = other.await(Messaging.USER_CHAT, d -> d.getIntValue("from") == me.id);
            assertEquals(ChatModel.chatPrivacyTimeLen, got.getIntValue("ephemerality"));
            String mark = got.getString("dnMark");
            Screens.await(() -> System.currentTimeMillis() > sent + 6000);
            assertEquals(1, count("select count(1) from chat_msg where mark='" + mark + "'"));
            Screens.await(() -> count("select count(1) from chat_msg where mark='" + mark + "'") == 0);
            Screens.await(() -> MyApplication.chatModel.adapter.getCount() == countRows(chat, "看完就忘", false));
        }
    }

    /** Text sent with the keyboard's send key is starred for sensitive words, as with the send button. */
    @Test
    public void keyboardSendKeyMasksSensitiveWords() throws Exception {
        java.io.File words = new java.io.File(MyApplication.KEY_WORDS_PATH);
        words.getParentFile().mkdirs();
        Files.write(words.toPath(), "笨蛋\n".getBytes(StandardCharsets.UTF_8));
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            chat.chatTextEmojiSend.setText("别做笨蛋");
            chat.chatTextEmojiSend.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertEquals("别做**", other.await(Messaging.USER_CHAT, d -> d.getIntValue("from") == me.id).getString("content"));
        }
    }

    /** The friend shares a counsellor's card; follow on the card follows the counsellor, not the friend. */
    @Test
    public void followFromASharedCard() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER);
        profile(guider).put("dnRealName", "分享心灵师" + guider.id);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            // The card as the friend's app sends it: the counsellor as found by name.
            JSONObject card = JSON.parseObject(post("doctor/search", "{\"dnUserId\":" + friend.id + ",\"dnToken\":\"" + friend.token
                    + "\",\"dnContent\":\"分享心灵师" + guider.id + "\"}")).getJSONObject("dnData").getJSONArray("dnOnlineList").getJSONObject(0);
            other.chat(me, 62, card.toJSONString());
            Screens.await(() -> chat.chatList.getAdapter().getCount() == 2);

            clickId(layout(chat.chatList), R.id.follow_layout);
            Screens.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
            JSONObject follows = JSON.parseObject(post("relation/followlist", "{\"dnUserId\":" + me.id + ",\"dnToken\":\"" + me.token + "\"}"));
            assertEquals("[" + guider.id + "]", follows.getJSONObject("dnData").getJSONArray("dnMyFollowList").toJSONString());
        }
    }

    /** The guider's side: free chat goes on, the guider's screen turns green and the user is told. */
    @Test
    public void guiderOpensFreeChat() throws Exception {
        Store.User me = newUser(Store.ROLE_GUIDER), user = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        try (Device other = new Device(user)) {
            ChatActivity chat = openChat(main, other, me);
            chat.findViewById(R.id.chat_btn_privacy).performClick();
            other.await(Messaging.FREE_CHAT_STATUS, d -> d.getIntValue("dnUserId") == me.id && d.getIntValue("dnState") == 1);
            Screens.await(() -> MyApplication.chatModel.freeChat);
        }
    }

    /** A counsellor found by name goes into the chat as a card. */
    @Test
    public void counsellorCard() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), friend = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER);
        profile(guider).put("dnRealName", "名片心灵师" + guider.id);
        Activity main = mainScreen(me);
        try (Device other = new Device(friend)) {
            ChatActivity chat = openChat(main, other, me);
            chat.findViewById(R.id.chat_btn_more).performClick();
            chat.findViewById(R.id.ll_id_card).performClick();
            IDCardSearchActivity search = (IDCardSearchActivity) next(chat);
            ((TextView) search.findViewById(R.id.et_search)).setText("名片心灵师" + guider.id);
            ListView list = (ListView) search.findViewById(R.id.listView);
            Screens.await(() -> list.getAdapter().getCount() == 1);
            clickId(layout(list), R.id.send);
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

            JSONObject got = other.await(Messaging.USER_CHAT, d -> d.getIntValue("mtp") == 62);
            assertEquals(guider.id, JSON.parseObject(got.getString("content")).getIntValue("dnUserId"));
        }
    }

    /**
     * A guider tapped on the online grid gets a hello (once: a second one is refused until
     * answered); once he accepts, the tap opens the chat. A hello to me is answered in the chat.
     */
    @Test
    public void helloSaidAndAnswered() throws Exception {
        Store.User me = newUser(Store.ROLE_USER), guider = newUser(Store.ROLE_GUIDER), another = newUser(Store.ROLE_USER);
        MainFragmentActivity main = (MainFragmentActivity) mainScreen(me);
        try (Device other = new Device(guider); Device third = new Device(another)) {
            MainChatContactFragment contacts = main.mainChatContactFragment;
            Screens.await(() -> MainScreenTest.indexOf(contacts, guider.id) >= 0);
            GridView grid = contacts.getView().findViewById(R.id.scr_contact_grid);
            grid.performItemClick(null, MainScreenTest.indexOf(contacts, guider.id), 0);
            ChatHiActivity hi = (ChatHiActivity) next(main);
            hi.findViewById(R.id.chat_hi_show_text).performClick();
            ((TextView) hi.findViewById(R.id.chat_hi_txt)).setText("你好，聊聊？");
            hi.findViewById(R.id.chat_hi_btn).performClick();
            JSONObject hello = other.await(Messaging.USER_CHAT, d -> d.getIntValue("mtp") == 5);
            assertEquals("你好，聊聊？", hello.getString("content"));
            assertEquals(ChatMessageBoxActivity.class, next(hi).getClass());

            grid.performItemClick(null, MainScreenTest.indexOf(contacts, guider.id), 0);
            assertEquals(0, next(main).getIntent().getIntExtra(ChatHiActivity.INTENT_CHAT_HI_STATUS, -1));
            Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

            other.send(Messaging.REPLY_HELLO, "{\"applyUserId\":" + me.id + ",\"agree\":1}");
            Screens.await(() -> count("select count(1) from chat_msg where mtp=10 and fromId=" + guider.id) == 1);
            grid.performItemClick(null, MainScreenTest.indexOf(contacts, guider.id), 0);
            assertEquals(ChatActivity.class, next(main).getClass());

            // A hello to me, answered from the chat.
            third.chat(me, 5, "认识一下");
            main.findViewById(R.id.mine_message).performClick();
            ChatMessageBoxActivity box = (ChatMessageBoxActivity) next(main);
            int position = indexOf(box, another.id);
            box.chatMsgBoxList.performItemClick(null, position, position);
            ChatActivity chat = (ChatActivity) next(box);
            assertEquals(View.VISIBLE, chat.bottomBarMark.getVisibility());
            clickId(layout(chat.chatList), R.id.chat_item_hello_btn_agree);
            Screens.await(() -> chat.bottomBarMark.getVisibility() == View.GONE);
            JSONObject accepted = third.await(Messaging.USER_CHAT, d -> d.getIntValue("mtp") == 10);
            assertEquals(me.id, accepted.getIntValue("from"));
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** The other user sends a text; the app's user opens it from the message box. */
    static ChatActivity openChat(Activity main, Device other, Store.User me) throws IOException {
        other.chat(me, 0, "你好");
        Screens.await(() -> count("select count(1) from chat_msg where fromId=" + other.user.id) == 1);
        main.findViewById(R.id.mine_message).performClick();
        ChatMessageBoxActivity box = (ChatMessageBoxActivity) next(main);
        assertEquals(1, row(box, other.user.id).unreadCount);
        int position = indexOf(box, other.user.id);
        box.chatMsgBoxList.performItemClick(null, position, position);
        ChatActivity chat = (ChatActivity) next(box);
        assertEquals(1, countRows(chat, "你好", true));
        return chat;
    }

    /** The next screen started, past the system's own requests (permissions, the gallery) that have no component. */
    static Activity next(Activity from) {
        Screens.await(() -> {
            while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
            }
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return Screens.next(from);
    }

    /** The message box's row for the user. */
    static MessageBoxBean row(ChatMessageBoxActivity box, int userId) {
        int position = indexOf(box, userId);
        return (MessageBoxBean) box.chatMsgBoxList.getAdapter().getItem(position);
    }

    static int indexOf(ChatMessageBoxActivity box, int userId) {
        int[] at = {-1};
        Screens.await(() -> {
            for (int i = 0; box.chatMsgBoxList.getAdapter() != null && i < box.chatMsgBoxList.getAdapter().getCount(); i++) {
                if (((MessageBoxBean) box.chatMsgBoxList.getAdapter().getItem(i)).withWho == userId) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** Rows of the chat list whose text is (or, with present false, is not) the given one. */
    static int countRows(ChatActivity chat, String content, boolean present) {
        int n = 0;
        for (int i = 0; i < chat.chatList.getAdapter().getCount(); i++) {
            Object item = chat.chatList.getAdapter().getItem(i);
            boolean is = content.equals(((com.quanomex.Quanomex.bean.chat.ChatListBean) item).content);
            if (is == present) n++;
        }
        return n;
    }

    /** A request to the server as the app sends it, the reply as text. */
    static String post(String path, String dnData) {
        return Screens.post(path, JSON.parseObject(dnData)).toJSONString();
    }

    static int count(String sql) {
        Cursor c = SQLiteUtil.getInstance().getResultSet(sql);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Lays the list out, as a frame would, so that its rows exist. */
    static ViewGroup layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static void clickId(ViewGroup root, int id) {
        View v = root.findViewById(id);
        assertTrue(v != null);
        v.performClick();
    }

    static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue(v != null);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static Intent startedForResult(Activity activity) {
        Object r = shadowOf(activity).getNextStartedActivityForResult();
        return r == null ? null : ((org.robolectric.shadows.ShadowActivity.IntentForResult) r).intent;
    }

    /** A user with a finished profile, new to the server. */
    static Store.User newUser(int role) {
        Store.User u = SERVER.store().addUser("1760000" + String.format("%04d", phones.incrementAndGet()), "123456", role, "聊天" + phones.get());
        profile(u).put("dnBaseinfoStatus", 1);
        profile(u).put("dnSoulinfoStatus", 2);
        profile(u).put("dnMbtiStr", "INTJ");
        return u;
    }

    /** Logs in and starts the service the main screen asked for, until the socket login is answered. */
    static Activity mainScreen(Store.User u) {
        MyApplication.getInstance().clearUserData();
        Activity main = next(Screens.logIn(u.role == Store.ROLE_GUIDER, u.tele, u.pasw));
        assertEquals(MainFragmentActivity.class, main.getClass());
        UploadVoiceFileThread.getInstance().destory();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
        Screens.await(() -> SERVER.sockets().isOnline(u.id) && MyApplication.getInstance().chatChannel != null);
        return main;
    }

    /** The other user's device: logged in on the socket with a fresh token; it keeps every packet it is sent. */
    static class Device implements AutoCloseable {
        final Store.User user;
        private final Socket socket;
        private final DataOutputStream out;
        private final List<JSONObject> packets = new CopyOnWriteArrayList<>();
        private int seq;

        Device(Store.User u) throws IOException {
            user = u;
            String token = SERVER.store().newToken(u);
            socket = new Socket("127.0.0.1", SERVER.getSocketPort());
            out = new DataOutputStream(socket.getOutputStream());
            send(SocketHub.USER_CONNECT, "{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token + "\",\"dnAccountId\":" + u.accountId + "}");
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        byte[] b = new byte[in.readInt()];
                        in.readFully(b);
                        packets.add(JSON.parseObject(new String(b, StandardCharsets.UTF_8)));
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            Screens.await(() -> SERVER.sockets().isOnline(u.id));
        }

        synchronized void send(int pid, String data) throws IOException {
            byte[] body = ("{\"pid\":" + pid + ",\"seq\":1,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** Sends a chat message of this type to the user, as the app would (0/0 identities). */
        void chat(Store.User to, int mtp, String content) throws IOException {
            send(Messaging.USER_CHAT, "{\"from\":" + user.id + ",\"to\":" + to.id + ",\"mtp\":" + mtp + ",\"content\":" + JSON.toJSONString(content)
                    + ",\"sendTime\":" + System.currentTimeMillis() + ",\"replyAgree\":2,\"messageId\":\"" + (++seq)
                    + "\",\"dnMark\":\"" + user.id + "-" + seq + "\",\"dnMyIdentity\":0,\"dnAgainstIdentity\":0}");
            await(Messaging.CHAT_MSG_STATUS, d -> (user.id + "-" + seq).equals(d.getString("dnMark")));
        }

        /** The data of the first packet of this pid that matches, waiting for it. */
        JSONObject await(int pid, Predicate<JSONObject> match) {
            JSONObject[] found = new JSONObject[1];
            Screens.await(() -> {
                for (JSONObject p : packets) {
                    if (p.getIntValue("pid") == pid && match.test(p.getJSONObject("data"))) {
                        found[0] = p.getJSONObject("data");
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
