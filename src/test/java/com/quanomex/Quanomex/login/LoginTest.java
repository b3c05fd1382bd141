package com.quanomex.Quanomex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(AppRunner.class)
public class LoginTest {

    @Test
    public void userLogsInToTheMainScreen() {
        Activity main = Screens.next(Screens.logIn(false, "13800000001", "123456"));
        assertEquals(MainFragmentActivity.class, main.getClass());
        assertEquals("13800000001", AppConfig.userBean.dnTele);
        assertEquals(Store.ROLE_USER, AppConfig.userBean.dnLoginRole);
    }

    @Test
    public void guiderLogsInByVerificationStatus() {
        Activity main = Screens.next(Screens.logIn(true, "13900000001", "123456"));
        assertEquals(MainFragmentActivity.class, main.getClass());
        assertEquals(Store.ROLE_GUIDER, AppConfig.userBean.dnLoginRole);

        MyApplication.getInstance().clearUserData();
        Activity verify = Screens.next(Screens.logIn(true, "13900000002", "123456"));
        assertEquals(VerifyGuiderActivity.class, verify.getClass());
    }

    @Test
    public void savedUserIsLoggedInAgainAtStart() {
        Screens.next(Screens.logIn(false, "13800000001", "123456"));
        String firstToken = AppConfig.userBean.dnToken;

        Activity launcher = Screens.launch();
        Activity main = Screens.next(launcher);
        assertEquals(MainFragmentActivity.class, main.getClass());
        assertTrue(launcher.isFinishing());
        assertTrue(!firstToken.equals(AppConfig.userBean.dnToken));
    }

    @Test
    public void leavingTheLoginScreenBeforeTheReply() {
        int replies = ShadowLog.getLogsForTag("Http.dnMbtiStr").size();
        Activity login = Screens.logIn(false, "13800000001", "123456");
        login.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        Screens.await(() -> ShadowLog.getLogsForTag("Http.dnMbtiStr").size() > replies);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity login = Screens.logIn(false, "13800000001", "654321");
        Screens.await(() -> ShadowToast.showedToast("密码错误"));
        assertTrue(login.findViewById(R.id.login_submit).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
