package com.quanomex.Quanomex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.ReplacementServer;
import backend.Store;

/** The main screen after the login: the socket session, the drawer, the contacts tab, stealth and the sign-in. */
@RunWith(AppRunner.class)
public class MainScreenTest {

    /**
     * The server the app talks to: the runner's. The sandbox loads its own copy of AppRunner, whose SERVER would
     * be a second server, so the runner's copy is read through the class loader outside the sandbox.
     */
    static final ReplacementServer SERVER = outerServer();
    private static final AtomicInteger phones = new AtomicInteger();

    @Test
    public void logOutFromTheDrawer() {
        Store.User me = newUser(Store.ROLE_USER);
        Activity main = mainScreen(me);
        main.findViewById(R.id.mine_exit).performClick();
        confirm();
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        assertTrue(main.isFinishing());
        assertEquals("", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userBean", null));
        Screens.await(() -> !SERVER.sockets().isOnline(me.id));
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

    /** The server's profile of the user, read as a plain map: the server's JSON classes are not the sandbox's. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> profile(Store.User u) {
        try {
            return (Map<String, Object>) Store.User.class.getField("profile").get(u);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the user in and starts the service the main screen asked for, until the socket login is answered. */
    static Activity mainScreen(Store.User u) {
        Activity main = Screens.next(Screens.logIn(u.role == Store.ROLE_GUIDER, u.tele, u.pasw));
        assertEquals(MainFragmentActivity.class, main.getClass());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VoiceChatService.class, service).create().startCommand(0, 1);
        Screens.await(() -> SERVER.sockets().isOnline(u.id));
        return main;
    }

    private static ReplacementServer outerServer() {
        try {
            return (ReplacementServer) ClassLoader.getSystemClassLoader().loadClass(AppRunner.class.getName()).getField("SERVER").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
