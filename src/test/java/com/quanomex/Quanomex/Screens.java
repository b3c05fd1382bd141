package com.quanomex.Quanomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.ReplacementServer;
import backend.Store;

/** The steps that follow the app from screen to screen, as the system would. */
public final class Screens {

    private Screens() {
    }

    /**
     * Starts the app from the launcher that the manifest declares. Animations end at once, as a device set to
     * run none would do: the screens chain animations without end, which would keep the main looper busy for ever.
     */
    public static Activity launch() {
        ValueAnimator.setDurationScale(0f);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /**
     * From the launcher, with no saved user, to the login screen: logs in there by phone and password, as a
     * guider or a user, once the catalogue that login waits for has loaded. Returns the login screen.
     */
    public static Activity logIn(boolean guider, String phone, String password) {
        Activity login = next(launch());
        assertEquals(LoginActivity.class, login.getClass());
        await(() -> UserInfo.getInstance().initialized());
        login.findViewById(guider ? R.id.login_role_guider : R.id.login_role_user).performClick();
        ((EditText) login.findViewById(R.id.login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds: replies from the server arrive on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and starts it, as the system would. */
    public static Activity next(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the server as the app sends it ({"dnData": ...}), and its reply. */
    public static JSONObject post(String path, JSONObject dnData) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Services.SERVER_URL + path).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().fluentPut("dnData", dnData).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JSON.parseObject(s.useDelimiter("\\A").next());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The runner's server, read outside the sandbox (the sandbox's AppRunner would start another). */
    public static ReplacementServer server() {
        try {
            return (ReplacementServer) ClassLoader.getSystemClassLoader().loadClass(AppRunner.class.getName()).getField("SERVER").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's profile of the user as a plain map: the server's JSON classes are not the sandbox's. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> profile(Store.User u) {
        try {
            return (Map<String, Object>) Store.User.class.getField("profile").get(u);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another device of the user: a fresh token, as a login there hands out, and the socket login with it. */
    public static Socket device(Store.User u) throws IOException {
        String token = server().store().newToken(u);
        Socket s = new Socket("127.0.0.1", server().getSocketPort());
        byte[] body = ("{\"pid\":10001,\"seq\":1,\"data\":{\"dnUserId\":" + u.id + ",\"dnToken\":\"" + token
                + "\",\"dnAccountId\":" + u.accountId + "}}").getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        DataInputStream in = new DataInputStream(s.getInputStream());
        in.readFully(new byte[in.readInt()]);
        return s;
    }
}
