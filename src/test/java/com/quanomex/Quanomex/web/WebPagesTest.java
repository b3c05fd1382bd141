package com.quanomex.Quanomex.web;

import static com.quanomex.Quanomex.Screens.device;
import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.allaysorrow.MessageBoardActivity;
import com.quanomex.Quanomex.chat.ChatActivity;
import com.quanomex.Quanomex.chat.ChatHiActivity;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.exactreservation.AddOrderInfoActivity;
import com.quanomex.Quanomex.exactreservation.MatchingParameter;
import com.quanomex.Quanomex.exactreservation.PayBondActivity;
import com.quanomex.Quanomex.exactreservation.RobActivity;
import com.quanomex.Quanomex.freehelp.HelpLeaveMessageActivity;
import com.quanomex.Quanomex.freehelp.HelpQuestListActivity;
import com.quanomex.Quanomex.line.LineActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.main.fragment.FreeHelpActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.online.MatchingActivity;
import com.quanomex.Quanomex.reserve.ReserveActivity;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;
import com.gardeno.core.record.RecordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;

/** The app's web pages, served by the replacement server, and the bridge calls their controls make. */
@RunWith(AppRunner.class)
public class WebPagesTest {

    @Test
    public void mbtiTestAfterLoginGoesToTheProfileThenTheMainScreen() throws Exception {
        Store.User u = server().store().addUser("1380000" + (System.nanoTime() % 10000 + 10000), "123456", Store.ROLE_USER, "测一测");
        profile(u).put("dnBaseinfoStatus", 1);
        profile(u).put("dnHeart", "今天不错");
        profile(u).put("dnSex", 1);
        Activity web = Screens.next(Screens.logIn(false, u.tele, "123456"));
        assertEquals(WebX5Activity.class, web.getClass());
        String url = loadedUrl(web, R.id.scr_web_x5_view);
        assertEquals(Services.SERVER_URL_H5 + "MBTItest/MBTIlead.html?dnUserId=" + u.id + "&dnToken=" + u.token + "&sex=1", url);
        assertTrue(get(url).contains("JsInterface.personalHome(result)"));

        // The page's submit: the server keeps the scores, then the page hands them to the app.
        String result = "E-2,I-0,S-1,N-1,T-0,F-2,J-1,P-1";
        assertEquals(1, page("mbti/sub", "dnUserId", u.id, "dnToken", u.token, "dnMbtiStr", result).getIntValue("errCode"));
        x5(web).personalHome(result);
        Activity profile = Screens.next(web);
        assertEquals(UserInfoActivity.class, profile.getClass());
        assertEquals(result, AppConfig.userBean.dnMbtiStr);
        assertEquals(result, profile(u).get("dnMbtiStr"));

        profile.onBackPressed();
        Activity main = Screens.next(profile);
        assertEquals(MainFragmentActivity.class, main.getClass());
        assertTrue(main.getIntent().getBooleanExtra("isUserInfo", false));
    }

    @Test
    public void mbtiResultIsCheckedAndMayWait() throws Exception {
        Store.User u = server().store().addUser("1380001" + (System.nanoTime() % 10000 + 10000), "123456", Store.ROLE_USER, "下次");
        profile(u).put("dnBaseinfoStatus", 1);
        profile(u).put("dnHeart", "今天不错");
        Activity web = Screens.next(Screens.logIn(false, u.tele, "123456"));
        assertEquals("登录已失效，请重新登录", page("mbti/sub", "dnUserId", u.id, "dnToken", "x", "dnMbtiStr",
                "E-2,I-0,S-1,N-1,T-0,F-2,J-1,P-1").getString("errMsg"));
        assertEquals("测试结果格式错误", page("mbti/sub", "dnUserId", u.id, "dnToken", u.token, "dnMbtiStr",
                "E-2,E-0,S-1,N-1,T-0,F-2,J-1,P-1").getString("errMsg"));
        assertEquals("测试结果格式错误", page("mbti/sub", "dnUserId", u.id, "dnToken", u.token, "dnMbtiStr", "INFP").getString("errMsg"));
        assertEquals(null, profile(u).get("dnMbtiStr"));

        x5(web).nextTime();
        Activity profile = Screens.next(web);
        assertEquals(UserInfoActivity.class, profile.getClass());
        assertTrue(web.isFinishing());

        // Later, from the profile: the test's result comes back to the profile.
        profile.findViewById(R.id.test_default).performClick();
        Intent again = shadowOf(profile).peekNextStartedActivityForResult().intent;
        Activity test = Screens.next(profile);
        assertEquals(Services.SERVER_URL_H5 + "MBTItest/MBTIlead.html?dnUserId=" + u.id + "&dnToken=" + u.token + "&sex=0",
                loadedUrl(test, R.id.scr_web_x5_view));
        String result = "E-0,I-2,S-2,N-0,T-1,F-1,J-2,P-0";
        x5(test).personalHome(result);
        assertTrue(test.isFinishing());
        shadowOf(profile).receiveResult(again, Activity.RESULT_OK, shadowOf(test).getResultIntent());
        assertEquals(result, AppConfig.userBean.dnMbtiStr);

        profile.findViewById(R.id.card).performClick();
        String url = loadedUrl(Screens.next(profile), R.id.scr_web_x5_view);
        assertEquals(Services.SERVER_URL_H5 + "MBTItest/MBTIresult.html?dnUserId=" + u.id + "&dnToken=" + u.token
                + "&sex=0&flag2=1&str2=ISFJ&str4=" + result, url);
        assertTrue(get(url).contains("MBTIlead.html?dnUserId="));
    }

    @Test
    public void questionTabOpensTheAppsScreens() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, "13800000001", "123456"));
        WebView view = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(Services.SERVER_URL_H5 + "question.html?dnUserId=" + AppConfig.userBean.dnUserId + "&dnToken="
                + AppConfig.userBean.dnToken + "&selfRote=0&dnDiscount=" + AppConfig.userBean.dnDiscount, url);
        assertTrue(get(url).contains("JsInterface.callReserve(g.dnUserId)"));
        assertEquals(AppConfig.userBean.dnToken, bridge(view, "getToken").getString("result"));

        // The page lists the verified counsellors it gets from the server, with their buttons.
        JSONArray guiders = page("h5/guiders", "dnUserId", AppConfig.userBean.dnUserId, "dnToken", AppConfig.userBean.dnToken)
                .getJSONObject("dnData").getJSONArray("dnList");
        int guider = server().store().userByTele("13900000001").id;
        assertTrue(guiders.stream().anyMatch(g -> ((JSONObject) g).getIntValue("dnUserId") == guider));
        int unverified = server().store().userByTele("13900000002").id;
        assertFalse(guiders.stream().anyMatch(g -> ((JSONObject) g).getIntValue("dnUserId") == unverified));

        bridge(view, "callReserve", guider);
        assertEquals(ReserveActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(guider, com.quanomex.Quanomex.MyApplication.chatTo);
        bridge(view, "jumpToRecharge");
        assertEquals(RechargeActivity.class.getName(), started().getComponent().getClassName());
        bridge(view, "talkAboutYourWorry");
        assertEquals(HelpLeaveMessageActivity.class.getName(), started().getComponent().getClassName());
        bridge(view, "hiddenTabBar", "hide");
        assertEquals(android.view.View.GONE, main.findViewById(R.id.scr_main_tab_bar).getVisibility());
        bridge(view, "hiddenTabBar", "show");
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.scr_main_tab_bar).getVisibility());
    }

    @Test
    public void voiceQuestionIsRecordedFromThePage() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, "13800000001", "123456"));
        WebView view = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        bridge(view, "startRecord");
        assertTrue(RecordUtil.isRecord());
        bridge(view, "startRecord");
        assertTrue(ShadowToast.showedToast("已经在录制了"));
        bridge(view, "cancelRecord");
        assertFalse(RecordUtil.isRecord());

        // Recorded again and stopped: the file goes up through the server's upload token, its address to the page.
        bridge(view, "startRecord");
        java.nio.file.Files.write(java.nio.file.Paths.get(com.czt.mp3recorder.MP3Recorder.getInstance().getMP3FilePath()), new byte[] {1, 2, 3});
        assertEquals(200, prompt(view, "{\"bridge\":\"JsInterface\",\"method\":\"stopRecord\",\"types\":[\"F\",\"F\"],\"args\":[0,1]}")
                .getIntValue("code"));
        Screens.await(() -> shadowOf(view).getLastLoadedUrl().contains("JsInterface.callback(0,false,[\"http"));
        String url = shadowOf(view).getLastLoadedUrl().replaceAll(".*\\[\"(.*)\"\\].*", "$1");
        assertTrue(url, get(url).length() > 0);
    }

    @Test
    public void userCallsAndWritesToACounsellorFromThePages() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, "13800000001", "123456"));
        WebView view = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        Store.User guider = server().store().userByTele("13900000001");
        UploadVoiceFileThread.getInstance().destory();
        Robolectric.buildService(VoiceChatService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        Screens.await(() -> MyApplication.getInstance().chatChannel != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // A counsellor the app hasn't loaded yet: the hello screen opens ready to send.
        Store.User fresh = server().store().addUser("1390009" + (System.nanoTime() % 1000 + 1000), "123456", Store.ROLE_GUIDER, "新来的");
        bridge(view, "callChat", fresh.id);
        assertEquals(fresh.id, MyApplication.chatTo);
        Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "can_chathi_filter".equals(i.getAction()) && i.getIntExtra("chathi_status", 0) == 1));
        Intent hello = started();
        assertEquals(ChatHiActivity.class.getName(), hello.getComponent().getClassName());
        assertEquals(1, hello.getIntExtra(ChatHiActivity.INTENT_CHAT_HI_STATUS, -1));

        try (Socket online = device(guider)) {
            bridge(view, "callRightNow", guider.id);
            Screens.await(() -> main.getWindow().getDecorView().findViewById(R.id.pay_radio_group) != null);
        }

        bridge(view, "toMessage", guider.id);
        Intent board = started();
        assertEquals(MessageBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("" + guider.id, board.getStringExtra("guiderId"));
        bridge(view, "inChat", "" + guider.id);
        assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(MyApplication.tempRelationship);

        // The counsellor's page: consulting at once needs him to have grabbed the user's precise reservation.
        Activity page = Robolectric.buildActivity(GuiderActivity.class, new Intent(main, GuiderActivity.class)
                .putExtra("doctorId", guider.id)).setup().get();
        bridge((WebView) page.findViewById(R.id.guider_web), "consultAtOnce", guider.id);
        Screens.await(() -> ShadowToast.showedToast("该心灵师没有抢您的预约"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void preciseReservationPageHandsItsFormToTheDepositScreen() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, "13800000001", "123456"));
        bridge((WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web), "skipToOrderInfo");
        Activity order = start(started());
        assertEquals(AddOrderInfoActivity.class, order.getClass());
        WebView view = order.findViewById(R.id.order_web);
        assertEquals(Services.SERVER_URL_H5 + "exactReservation/index.html?dnUserId=" + AppConfig.userBean.dnUserId + "&dnToken="
                + AppConfig.userBean.dnToken + "&selfRote=0&dnDiscount=" + AppConfig.userBean.dnDiscount, shadowOf(view).getLastLoadedUrl());
        assertTrue(get(shadowOf(view).getLastLoadedUrl()).contains("JsInterface.matchingBtn(JSON.stringify("));

        bridge(view, "matchingBtn", "{\"dnServiceType\":1,\"dnMyIdentity\":0,\"dnAgainstIdentity\":1,\"dnDesc\":\"睡不着\","
                + "\"dnSex\":0,\"dnBoring\":3,\"dnEmoState\":4,\"dnEmoStTime\":1,\"dnAskedHelp\":0,\"dnDeposit\":1000,"
                + "\"dnAccTime\":5,\"dnMoney\":\"1000\"}");
        Intent pay = started();
        assertEquals(PayBondActivity.class.getName(), pay.getComponent().getClassName());
        MatchingParameter p = (MatchingParameter) pay.getSerializableExtra("intent_parameter");
        assertEquals("睡不着", p.getDnDesc());
        assertEquals("1000", p.getDnMoney());
    }

    @Test
    public void guiderReachesGrabbingAndFreeHelpFromThePages() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(true, "13900000001", "123456"));
        WebView question = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        bridge(question, "ljqdBtn");
        assertEquals(RobActivity.class.getName(), started().getComponent().getClassName());
        bridge(question, "skipToFreeHelp");
        Activity help = start(started());
        assertEquals(FreeHelpActivity.class, help.getClass());
        WebView view = help.findViewById(R.id.free_help_web);
        assertEquals(Services.SERVER_URL_H5 + "freeHelp/freeHelp.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(get(shadowOf(view).getLastLoadedUrl()).contains("JsInterface.skipToFreeHelpList()"));

        bridge(view, "talkAboutYourWorry");
        assertTrue(ShadowToast.showedToast("该功能只对普通用户开放,心灵师请到工作台的帮帮帮页面回答用户的烦恼问题！"));
        bridge(view, "skipToFreeHelpList");
        assertEquals(HelpQuestListActivity.class.getName(), started().getComponent().getClassName());
        bridge(view, "finsh");
        assertTrue(help.isFinishing());
    }

    @Test
    public void guiderPageAndLinePageLoadTheirAddresses() throws Exception {
        Screens.next(Screens.logIn(false, "13800000001", "123456"));
        int guider = server().store().userByTele("13900000001").id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuiderActivity.class).putExtra("doctorId", guider);
        Activity page = Robolectric.buildActivity(GuiderActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.guider_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Services.SERVER_URL_H5 + "doctorInfo.html?doctorId=" + guider + "&dnUserId="
                + AppConfig.userBean.dnUserId + "&dnToken=" + AppConfig.userBean.dnToken));
        assertTrue(get(url).contains("JsInterface.consultAtOnce(doctorId)"));
        JSONObject one = page("h5/guiders", "dnUserId", AppConfig.userBean.dnUserId, "dnToken", AppConfig.userBean.dnToken, "doctorId", guider);
        assertEquals("林老师", one.getJSONObject("dnData").getJSONArray("dnList").getJSONObject(0).getString("dnNickName"));
        assertEquals("该心灵师不存在", page("h5/guiders", "dnUserId", AppConfig.userBean.dnUserId, "dnToken",
                AppConfig.userBean.dnToken, "doctorId", AppConfig.userBean.dnUserId).getString("errMsg"));

        Activity line = Robolectric.buildActivity(LineActivity.class).setup().get();
        WebView lineView = line.findViewById(R.id.webview_line);
        url = shadowOf(lineView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Services.SERVER_URL_H5 + "line/lineIndex.html?dnUserId=" + AppConfig.userBean.dnUserId));
        assertTrue(get(url).contains("JsInterface.beginLinebtn()"));
        ((X5JavaScript) shadowOf(lineView).getJavascriptInterface("JsInterface")).beginLinebtn();
        assertEquals(MatchingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void bridgeRefusesCallsTheCodeChecks() throws Exception {
        MainFragmentActivity main = (MainFragmentActivity) Screens.next(Screens.logIn(false, "13800000001", "123456"));
        WebView view = (WebView) main.mainOpenFragment.getView().findViewById(R.id.open_web);
        int self = AppConfig.userBean.dnUserId;
        bridge(view, "callChat", self);
        assertTrue(ShadowToast.showedToast("不能和自己沟通"));
        bridge(view, "callReserve", self);
        assertTrue(ShadowToast.showedToast("不能预约自己"));
        bridge(view, "toMessage", self);
        assertTrue(ShadowToast.showedToast("不能给自己留言"));
        assertEquals(500, bridge(view, "noSuchMethod").getIntValue("code"));
        assertEquals("登录已失效，请重新登录", page("h5/guiders", "dnUserId", self, "dnToken", "x").getString("errMsg"));

        // A voice question: no permission asks the page to request it; stopping with no recording fails in the page.
        bridge(view, "startRecord");
        assertEquals("javascript:noRecordAuth()", shadowOf(view).getLastLoadedUrl());
        assertEquals(200, prompt(view, "{\"bridge\":\"JsInterface\",\"method\":\"stopRecord\",\"types\":[\"F\",\"F\"],\"args\":[0,1]}")
                .getIntValue("code"));
        Screens.await(() -> shadowOf(view).getLastLoadedUrl().contains("JsInterface.callback(1,false,[\"获取录音文件失败\"])"));
    }

    // ---------------------------------------------------------------- helpers

    /** The X5 page's bridge object, as the page's script sees it. */
    private static X5JavaScript x5(Activity web) {
        return (X5JavaScript) shadowOf((WebView) web.findViewById(R.id.scr_web_x5_view)).getJavascriptInterface("JsInterface");
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** Calls the bridge as the page's injected script does: prompt() with {bridge, method, types, args}. */
    private static JSONObject bridge(WebView view, String method, Object... args) {
        JSONArray types = new JSONArray();
        for (Object a : args) types.add(a instanceof Number ? "N" : "S");
        JSONObject call = new JSONObject(true);
        call.put("bridge", "JsInterface");
        call.put("method", method);
        call.put("types", types);
        call.put("args", JSONArray.parseArray(JSON.toJSONString(args)));
        return prompt(view, call.toJSONString());
    }

    private static JSONObject prompt(WebView view, String message) {
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(view.getWebChromeClient().onJsPrompt(view, view.getUrl(), message, "", result));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return JSON.parseObject(result.getStringResult());
    }

    /** The next activity the app started, waiting for replies from the server. */
    private static Intent started() {
        Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** A page's own request to the server's API, in the app's envelope. */
    private static JSONObject page(String path, Object... keyValues) throws Exception {
        JSONObject d = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) d.put((String) keyValues[i], keyValues[i + 1]);
        JSONObject body = new JSONObject();
        body.put("dnData", d);
        HttpURLConnection c = (HttpURLConnection) new URL(Services.SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(read(c.getInputStream()));
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
