package com.quanomex.Quanomex.freehelp;

import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardeno.core.record.AudioFileFunc;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.io.SQLiteUtil;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.allaysorrow.MessageBoardActivity;
import com.quanomex.Quanomex.allaysorrow.MessageBoardBean;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.MessagePopupView;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Store;

/** Free help (a worry left, a guider's answer) and the message board (a message or paid letter, the counsellor's reply). */
@RunWith(AppRunner.class)
public class FreeHelpTest {

    private static final String WORRY = "最近总是睡不着觉，白天上班也没有精神，不知道该怎么办才好";
    private static final String ANSWER = "先试着每天固定时间上床，睡前一小时放下手机，慢慢会好起来的";

    @Test
    public void userLeavesAWorryFromTheQuestionPage() throws Exception {
        Store.User u = user(0);
        Activity help = fromQuestionPage(logIn(u), "talkAboutYourWorry");
        assertEquals(HelpLeaveMessageActivity.class, help.getClass());
        pickTrouble(help, 0);
        ((EditText) help.findViewById(R.id.et_leave_message)).setText(WORRY);
        help.findViewById(R.id.tv_send).performClick();
        Screens.await(help::isFinishing);
        assertTrue(ShadowToast.showedToast("发送成功"));

        Store.User g = guider();
        JSONObject q = api("msg/help/list", g, "dnPage", 1, "dnPageSize", 10).getJSONObject("dnData").getJSONArray("dnList").getJSONObject(0);
        assertEquals(WORRY, q.getString("dnMsg"));
        assertEquals(u.id, q.getIntValue("dnUserId"));
        assertEquals(false, q.getBoolean("dnReply"));
    }

    @Test
    public void guiderAnswersAWorryFromTheList() throws Exception {
        Store.User asker = user(0);
        assertEquals(1, api("msg/help", asker, "dnMsg", WORRY, "dnTp", 0, "dnTrouble", 1).getIntValue("errCode"));
        Store.User g = guider();
        Activity list = fromQuestionPage(logIn(g), "skipToFreeHelpList");
        assertEquals(HelpQuestListActivity.class, list.getClass());
        ListView rows = list.findViewById(R.id.listView);
        Screens.await(() -> rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(WORRY, ((TextView) row.findViewById(R.id.content)).getText().toString());
        row.findViewById(R.id.reply).performClick();
        Intent replyIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity reply = Robolectric.buildActivity(HelpLeaveMessageActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.et_leave_message)).setText(ANSWER);
        reply.findViewById(R.id.tv_send).performClick();
        Screens.await(reply::isFinishing);
        assertTrue(ShadowToast.showedToast("回复成功"));
        shadowOf(list).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("已回答", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(true, api("msg/help/list", g, "dnPage", 1, "dnPageSize", 10).getJSONObject("dnData").getJSONArray("dnList")
                .getJSONObject(0).getBoolean("dnReply"));

        // The asker, away, finds the answer among the messages kept for the next login.
        JSONObject got = api("dnpullchat", asker).getJSONObject("dnData").getJSONArray("msgs").getJSONObject(0).getJSONObject("dnMsgBody");
        assertEquals(ANSWER, got.getString("content"));
        assertEquals(g.id, got.getIntValue("from"));
    }

    @Test
    public void paidLetterToACounsellorAndItsVoiceReply() throws Exception {
        Store.User u = user(5000);
        Store.User g = guider();
        MainFragmentActivity main = logIn(u);
        Activity board = fromQuestionPage(main, "toMessage", g.id);
        assertEquals(MessageBoardActivity.class, board.getClass());
        board.findViewById(R.id.rb_allay_sorrow).performClick();
        ((EditText) board.findViewById(R.id.et_leave_message)).setText("想和您聊聊");
        board.findViewById(R.id.tv_mrssage_board_send).performClick();
        Screens.await(board::isFinishing);
        assertTrue(ShadowToast.showedToast("发送成功"));
        assertEquals(4000L, profile(u).get("dnAmount"));

        // The counsellor finds the letter in the chat on the next login and answers it by voice. Messages pulled at
        // the login ring the notification sound, which needs a player that can open it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        logOut(main);
        main = logIn(g);
        JSONObject letter = await(61, u.id, 1);
        MessageBoardBean bean = JSON.parseObject(letter.getString("content"), MessageBoardBean.class);
        assertEquals(1, bean.msgTp);
        assertEquals("想和您聊聊", bean.msg);
        // The chat with the user, opened as the message box opens it; its message-board bubble opens the popup.
        MyApplication.chatTo = u.id;
        MyApplication.chatToUser = UserCache.getInstance().getUser(u.id);
        MyApplication.getInstance().myIdentity = letter.getIntValue("dnMyIdentity");
        MyApplication.getInstance().otherIdentity = letter.getIntValue("dnAgainstIdentity");
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra("orderId", 0L)
                .putExtra("chatRelationship", 1)).setup().get();
        MessagePopupView popup = new MessagePopupView(chat);
        popup.show(bean, letter.getIntValue("from"), letter.getIntValue("dnAgainstIdentity"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        popup.findViewById(R.id.btn_reply).performClick();
        popup.findViewById(R.id.iv_record).performClick();
        Screens.await(RecordUtil::isRecord);
        Files.write(Paths.get(AudioFileFunc.getAMRFilePath()), "我听到了".getBytes(StandardCharsets.UTF_8));
        popup.findViewById(R.id.iv_stop).performClick();
        popup.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> !popup.isShowing());

        // The user's chat gets the reply on the next login.
        logOut(main);
        logIn(u);
        JSONObject voice = await(1, g.id, 0);
        assertEquals("我听到了", get(voice.getString("content")));
    }

    /** The checks: a short text, a short voice, no trouble chosen, a letter short of money, a reply by a user. */
    @Test
    public void shortWorriesAndShortBalanceAreRefused() throws Exception {
        Store.User u = user(500);
        MainFragmentActivity main = logIn(u);
        Activity help = fromQuestionPage(main, "talkAboutYourWorry");
        ((EditText) help.findViewById(R.id.et_leave_message)).setText("睡不着");
        help.findViewById(R.id.tv_send).performClick();
        assertTrue(ShadowToast.showedToast("请选择你的烦恼类型"));
        pickTrouble(help, 0);
        help.findViewById(R.id.tv_send).performClick();
        assertTrue(ShadowToast.showedToast("请输入至少20字的内容"));
        help.findViewById(R.id.iv_record_toggle).performClick();
        help.findViewById(R.id.record_audio).performClick();
        Screens.await(RecordUtil::isRecord);
        help.findViewById(R.id.record_stop).performClick();
        help.findViewById(R.id.tv_send).performClick();
        assertTrue(ShadowToast.showedToast("录音至少10秒"));
        assertEquals("请输入至少20字的内容", api("msg/help", u, "dnMsg", "睡不着", "dnTp", 0, "dnTrouble", 1).getString("errMsg"));
        assertEquals("录音至少10秒", api("msg/help", u, "dnMsg", "http://x/a.amr", "dnTp", 1, "dnAudioLength", 3, "dnTrouble", 1).getString("errMsg"));
        assertEquals("只有心灵师可以回答", api("msg/help/reply", u, "dnHelpId", 1, "dnMsg", ANSWER).getString("errMsg"));

        Activity board = fromQuestionPage(main, "toMessage", guider().id);
        board.findViewById(R.id.tv_mrssage_board_send).performClick();
        assertTrue(ShadowToast.showedToast("请输入内容"));
        board.findViewById(R.id.rb_allay_sorrow).performClick();
        ((EditText) board.findViewById(R.id.et_leave_message)).setText("想和您聊聊");
        board.findViewById(R.id.tv_mrssage_board_send).performClick();
        Screens.await(() -> shadowOf(board).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertEquals(500L, profile(u).get("dnAmount"));
    }

    /** A voice letter short of money opens the recharge and keeps the board, recording and all, for a retry. */
    @Test
    public void voiceLetterShortOfMoneyKeepsTheBoard() throws Exception {
        MainFragmentActivity main = logIn(user(500));
        Activity board = fromQuestionPage(main, "toMessage", guider().id);
        board.findViewById(R.id.rb_allay_sorrow).performClick();
        board.findViewById(R.id.iv_record_toggle).performClick();
        board.findViewById(R.id.chat_hi_audio).performClick();
        Screens.await(RecordUtil::isRecord);
        Files.write(Paths.get(AudioFileFunc.getAMRFilePath()), "想和您聊聊".getBytes(StandardCharsets.UTF_8));
        board.findViewById(R.id.chat_hi_audio_stop).performClick();
        board.findViewById(R.id.tv_mrssage_board_send).performClick();
        Screens.await(() -> shadowOf(board).peekNextStartedActivity() != null);
        assertEquals(RechargeActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, board.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static Store.User user(long amount) throws Exception {
        Store.User u = server().store().addUser("1380002" + (System.nanoTime() % 10000 + 10000), "123456", Store.ROLE_USER, "烦恼");
        profile(u).put("dnBaseinfoStatus", 1);
        profile(u).put("dnMbtiStr", "INFP");
        profile(u).put("dnAmount", amount);
        return u;
    }

    private static Store.User guider() throws Exception {
        Store.User g = server().store().addUser("1390002" + (System.nanoTime() % 10000 + 10000), "123456", Store.ROLE_GUIDER, "解忧");
        profile(g).put("dnBaseinfoStatus", 1);
        profile(g).put("dnSoulinfoStatus", 2);
        profile(g).put("dnRealName", "解忧");
        profile(g).put("dnMbtiStr", "ENFJ");
        return g;
    }

    private static MainFragmentActivity logIn(Store.User u) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (MainFragmentActivity) Screens.next(Screens.logIn(u.role == Store.ROLE_GUIDER, u.tele, "123456"));
    }

    /** Logs out from the drawer, as the user would before another logs in. */
    private static void logOut(Activity main) {
        main.findViewById(R.id.mine_exit).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
    }

    /** Presses a control of the question page, as its script calls the bridge; the screen it opens. */
    private static Activity fromQuestionPage(MainFragmentActivity main, String method, Object... args) throws Exception {
        WebView view = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        JSONArray types = new JSONArray();
        for (Object a : args) types.add("N");
        JSONObject call = new JSONObject(true);
        call.put("bridge", "JsInterface");
        call.put("method", method);
        call.put("types", types);
        call.put("args", JSONArray.parseArray(JSON.toJSONString(args)));
        assertTrue(view.getWebChromeClient().onJsPrompt(view, view.getUrl(), call.toJSONString(), "", new JsPromptResult(r -> { })));
        Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void pickTrouble(Activity help, int index) {
        RecyclerView tags = help.findViewById(R.id.tag_list);
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 100);
        tags.getChildAt(index).findViewById(R.id.tag_text).performClick();
    }

    /** The chat message of this type from this user, as the receiver (of this identity) keeps it, once it is there. */
    private static JSONObject await(int mtp, int from, int myIdentity) {
        JSONObject[] found = new JSONObject[1];
        Screens.await(() -> {
            try (Cursor c = SQLiteUtil.getInstance().getResultSet("select msgBody from chat_msg where mtp=" + mtp)) {
                while (c.moveToNext()) {
                    JSONObject m = JSON.parseObject(c.getString(0));
                    if (m.getIntValue("from") == from && m.getIntValue("dnMyIdentity") == myIdentity) found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** An API request as the app makes it, with the user's current token. */
    private static JSONObject api(String path, Store.User u, Object... keyValues) throws Exception {
        JSONObject d = new JSONObject();
        d.put("dnUserId", u.id);
        d.put("dnToken", u.token != null ? u.token : server().store().newToken(u));
        for (int i = 0; i < keyValues.length; i += 2) d.put((String) keyValues[i], keyValues[i + 1]);
        return Screens.post(path, d);
    }

    private static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
