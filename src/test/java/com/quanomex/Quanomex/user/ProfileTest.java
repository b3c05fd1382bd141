package com.quanomex.Quanomex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(AppRunner.class)
public class ProfileTest {

    /** Another device: logs in by phone as a user or guider and returns its dnData (dnUserId, dnToken). */
    static JSONObject device(String phone, int role) throws Exception {
        JSONObject login = new JSONObject();
        login.put("tele", phone);
        login.put("pasw", "123456");
        login.put("role", role);
        return post("logindn", login).getJSONObject("dnData");
    }

    /** Posts dnData, signed in as who (when not null), the way the app does; returns the reply. */
    static JSONObject post(String path, JSONObject who, Object... keysAndValues) throws Exception {
        JSONObject data = new JSONObject();
        if (who != null) {
            data.put("dnUserId", who.getIntValue("dnUserId"));
            data.put("dnToken", who.getString("dnToken"));
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return post(path, data);
    }

    private static JSONObject post(String path, JSONObject data) throws Exception {
        JSONObject body = new JSONObject();
        body.put("dnData", data);
        HttpURLConnection c = (HttpURLConnection) new URL(Services.SERVER_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return JSON.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
    }

    /** From the login as 13800000001 to the main screen. */
    static Activity logIn() {
        return Screens.next(Screens.logIn(false, "13800000001", "123456"));
    }

    /** From the main screen to the own profile page, opened from the drawer's "mine_index". */
    static Activity ownProfile(Activity main) {
        main.findViewById(R.id.mine_index).performClick();
        Activity profile = Screens.next(main);
        assertEquals(UserInfoActivity.class, profile.getClass());
        return profile;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileAndAVisitorsProfile() throws Exception {
        JSONObject visitor = device("13800000002", 0);
        post("user/subitem", visitor, "dnItem", "dnExtrKv", "dnItemStr", "{\"爱好\":\"读书\"}");
        Activity main = logIn();
        int me = AppConfig.userBean.dnUserId;
        assertEquals(1, post("user/customize", visitor, "dnDirUserId", me).getIntValue("errCode"));
        Activity profile = ownProfile(main);

        Screens.await(() -> !text(profile, R.id.history_count).equals("0"));
        assertEquals("晴天", text(profile, R.id.title));
        assertEquals(String.valueOf(me), text(profile, R.id.tv_quanomexId));
        assertTrue(text(profile, R.id.tv_classx).endsWith("(INFP)"));
        assertEquals(View.GONE, profile.findViewById(R.id.more).getVisibility());

        profile.findViewById(R.id.shadow).performClick();
        Activity visitors = Screens.next(profile);
        assertEquals(CareActivity.class, visitors.getClass());
        android.widget.ListView list = visitors.findViewById(R.id.listView);
        Screens.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Activity other = Screens.next(visitors);
        Screens.await(() -> "新来的".equals(text(other, R.id.title)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.more).getVisibility());
        assertEquals("关注", text(other, R.id.cancel_follow));
        assertEquals("未选择", text(other, R.id.tv_job));
    }
}
