package com.quanomex.Quanomex.main;

import static com.quanomex.Quanomex.Screens.device;
import static com.quanomex.Quanomex.Screens.profile;
import static com.quanomex.Quanomex.Screens.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.RespFriendBean;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.fragment.MainChatContactFragment;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.UploadVoiceFileThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import backend.ReplacementServer;
import backend.Session;
import backend.Store;

/** The main screen after the login: the socket session, the drawer, the contacts tab, stealth and the sign-in. */
@RunWith(AppRunner.class)
public class MainScreenTest {

    /**
     * The server the app talks to: the runner's. The sandbox loads its own copy of AppRunner, whose SERVER would
     * be a second server, so the runner's copy is read through the class loader outside the sandbox.
     */
    static final ReplacementServer SERVER = server();
    private static final AtomicInteger phones = new AtomicInteger();

    @Test
    public void logOutFromTheDrawerAfterTheNetworkCameBack() {
        Store.User me = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        Object first = SERVER.sockets().connection(me.id);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.await(() -> SERVER.sockets().connection(me.id) != first && SERVER.sockets().isOnline(me.id));

        main.findViewById(R.id.mine_exit).performClick();
        confirm();
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        assertTrue(main.isFinishing());
        assertEquals("", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userBean", null));
        Screens.await(() -> !SERVER.sockets().isOnline(me.id));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerShowsTheGuiderAndTabsOpen() throws Exception {
        Store.User friend = newUser(Store.ROLE_USER);
        Store.User me = newUser(Store.ROLE_GUIDER);
        profile(me).put("dnAmount", 1234L);
        ((Map<Integer, Object>) (Map<?, ?>) me.relations).put(friend.id, serverJson("{\"userId\":" + friend.id + ",\"followStatus\":1}"));
        Session.addBadge(me.id, "va", 2);
        MainFragmentActivity main = (MainFragmentActivity) mainScreen(me);

        Screens.await(() -> "12.34".equals(text(main, R.id.mine_money)));
        assertEquals(String.valueOf(me.id), text(main, R.id.mine_userid));
        assertEquals("南京", text(main, R.id.mine_location));
        assertEquals("专业版", text(main, R.id.mine_beta_tag));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_order).getVisibility());
        Screens.await(() -> RespFriendBean.getFriendBean(friend.id).followStatus == 1);

        // Opened without the slide, as a finished swipe leaves it: Robolectric draws no frames, so the slide never ends.
        main.mDrawerLayout.openDrawer(GravityCompat.START, false);
        Screens.await(() -> "2".equals(text(main, R.id.tv_worktile_count)));

        Session.changeBalance(SERVER, me.id, 100);
        // The balance push reaches the drawer.
        Screens.await(() -> "13.34".equals(text(main, R.id.mine_money)));

        int[] tabs = {R.id.main_study, R.id.main_live, R.id.main_open, R.id.main_black_room};
        int[] pages = {4, 3, 1, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], main.mViewPager.getCurrentItem());
        }
    }

    @Test
    public void contactsShowWhoIsOnlineAndOpenAProfile() throws Exception {
        Store.User other = newUser(Store.ROLE_USER);
        Socket otherDevice = device(other);
        MainFragmentActivity main = (MainFragmentActivity) mainScreen(newUser(Store.ROLE_USER));
        MainChatContactFragment contacts = main.mainChatContactFragment;
        Screens.await(() -> contacts.mDatas.stream().anyMatch(u -> u.dnUserId == other.id));

        Store.User guider = newUser(Store.ROLE_GUIDER);
        Socket guiderDevice = device(guider);
        Screens.await(() -> !contacts.mDatas.isEmpty() && contacts.mDatas.get(0).dnUserId == guider.id);

        GridView grid = (GridView) contacts.getView().findViewById(R.id.scr_contact_grid);
        int position = indexOf(contacts, other.id);
        grid.performItemClick(null, position, position);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.id, profile.getIntExtra("userId", 0));
        assertEquals(2, profile.getIntExtra("from_type", 0));
        otherDevice.close();
        guiderDevice.close();
    }

    @Test
    public void stealthHidesMeFromOthers() throws Exception {
        Store.User me = newUser(Store.ROLE_USER);
        MainFragmentActivity main = (MainFragmentActivity) mainScreen(me);
        MainChatContactFragment contacts = main.mainChatContactFragment;
        Screens.await(() -> indexOf(contacts, me.id) >= 0);
        GridView grid = (GridView) contacts.getView().findViewById(R.id.scr_contact_grid);
        grid.performItemClick(null, indexOf(contacts, me.id), 0);
        Screens.await(() -> AppConfig.userBean.dnImSwitch == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_stealth).getVisibility());

        Store.User other = newUser(Store.ROLE_USER);
        String token = SERVER.store().newToken(other);
        assertFalse(onlineList(other, token).contains("\"dnUserId\":" + me.id + ","));

        main.findViewById(R.id.rl_avatar).performClick();
        Screens.await(() -> AppConfig.userBean.dnImSwitch == 0);
        assertEquals(View.GONE, main.findViewById(R.id.rl_user_stealth).getVisibility());
        assertTrue(onlineList(other, token).contains("\"dnUserId\":" + me.id + ","));
    }

    @Test
    public void dailySignInAfterTheSocketLogin() {
        Store.User me = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        Screens.await(() -> main.findViewById(R.id.face_rv) != null);
        assertTrue(text(main, R.id.tv_days_money).startsWith("已连续登录 1 天，红包累计 0.1 元"));
        RecyclerView faces = (RecyclerView) main.findViewById(R.id.face_rv);
        faces.measure(0, 0);
        faces.layout(0, 0, 2000, 200);
        faces.getChildAt(1).performClick();
        Screens.await(() -> AppConfig.userBean.dnFeeling != null && AppConfig.userBean.dnFeeling.endsWith("_101"));
        assertEquals(AppConfig.userBean.dnFeeling, profile(me).get("dnFeeling"));
    }

    @Test
    public void secondLoginElsewhereAndRefusedSocketLoginGoBackToLogin() throws Exception {
        Store.User me = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        Socket elsewhere = device(me);
        confirm();
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        assertTrue(MyApplication.mLoginOnOtherDevice);
        assertTrue(SERVER.sockets().isOnline(me.id));
        elsewhere.close();

        MyApplication.getInstance().clearUserData();
        main = Screens.next(Screens.logIn(false, me.tele, me.pasw));
        SERVER.store().newToken(me);
        startService();
        confirm();
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        assertFalse(SERVER.sockets().isOnline(me.id));
    }

    /**
     * A user logs in while the chat server takes the connection but never answers: starting the service the main
     * screen asked for returns at once, it does not hold the main thread for the 15 s connect timeout. Once the
     * server is gone the refused socket login goes back to the login screen.
     */
    @Test
    public void chatServerThatDoesNotAnswerDoesNotHoldTheMainThread() throws Exception {
        Store.User me = newUser(Store.ROLE_USER);
        Activity main = Screens.next(Screens.logIn(false, me.tele, me.pasw));
        // A listener that never accepts, its queue filled first: a further connect to it hangs.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket first = new Socket(silent.getInetAddress(), silent.getLocalPort());
        Socket second = new Socket(silent.getInetAddress(), silent.getLocalPort());
        try {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            UserBean user = JSON.parseObject(JSON.toJSONString(service.getSerializableExtra(VoiceChatService.INTENT_CURRENT_LOGIN_USER)), UserBean.class);
            user.dnIp = "127.0.0.1";
            user.dnPort = silent.getLocalPort();
            service.putExtra(VoiceChatService.INTENT_CURRENT_LOGIN_USER, user);
            UploadVoiceFileThread.getInstance().destory();
            long start = System.nanoTime();
            Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
            long millis = (System.nanoTime() - start) / 1_000_000;
            assertTrue("startCommand held the main thread for " + millis + " ms", millis < 5000);
        } finally {
            first.close();
            second.close();
            silent.close();
        }
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
    }

    /** A user with a finished profile, new to the server, logged in from the login screen onto the main screen. */
    static Store.User newUser(int role) {
        Store.User u = SERVER.store().addUser("1770000" + String.format("%04d", phones.incrementAndGet()), "123456", role, "测试" + phones.get());
        profile(u).put("dnBaseinfoStatus", 1);
        profile(u).put("dnSoulinfoStatus", 2);
        profile(u).put("dnMbtiStr", "INTJ");
        profile(u).put("dnCity", "南京");
        return u;
    }

    /** Logs the user in and starts the service the main screen asked for, until the socket login is answered. */
    static Activity mainScreen(Store.User u) {
        Activity main = Screens.next(Screens.logIn(u.role == Store.ROLE_GUIDER, u.tele, u.pasw));
        assertEquals(MainFragmentActivity.class, main.getClass());
        startService();
        Screens.await(() -> SERVER.sockets().isOnline(u.id));
        return main;
    }

    /**
     * Starts the service the main screen asked for, as the system would. The upload thread it starts once a
     * process is let go first: the sandbox keeps the one an earlier test started.
     */
    static void startService() {
        UploadVoiceFileThread.getInstance().destory();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
    }

    /** The onlinelist reply that the user gets, as text. */
    static String onlineList(Store.User u, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.getBaseUrl() + "onlinelist").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"dnData\":{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token
                + "\",\"dnPage\":1,\"dnPageSize\":100}}").getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A JSON object of the server's own JSON classes. */
    static Object serverJson(String json) throws ReflectiveOperationException {
        return ClassLoader.getSystemClassLoader().loadClass("com.alibaba.fastjson.JSON").getMethod("parseObject", String.class).invoke(null, json);
    }

    public static int indexOf(MainChatContactFragment contacts, int userId) {
        for (int i = 0; i < contacts.mDatas.size(); i++) {
            if (contacts.mDatas.get(i).dnUserId == userId) return i;
        }
        return -1;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
