package com.quanomex.Quanomex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.main.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class LoginTest {

    private static Activity logIn(boolean guider, String phone, String password) {
        Activity splash = Screens.launch();
        Activity login = Screens.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        Screens.await(() -> UserInfo.getInstance().initialized());
        if (guider) {
            login.findViewById(R.id.login_role_guider).performClick();
        }
        ((EditText) login.findViewById(R.id.login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    @Test
    public void userLogsInToTheMainScreen() {
        Activity main = Screens.next(logIn(false, "13800000001", "123456"));
        assertEquals(MainFragmentActivity.class, main.getClass());
        assertEquals("13800000001", AppConfig.userBean.dnTele);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity login = logIn(false, "13800000001", "654321");
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_submit).isEnabled());
    }
}
