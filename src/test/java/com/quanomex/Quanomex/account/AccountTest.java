package com.quanomex.Quanomex.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardeno.core.record.AudioFileFunc;
import com.gardeno.core.record.RecordUtil;
import com.quanomex.Quanomex.AppRunner;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.Screens;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.mine.BindPhoneActivity;
import com.quanomex.Quanomex.mine.IDActivity;
import com.quanomex.Quanomex.mine.UpdateLoginPwdActivity;
import com.quanomex.Quanomex.mine.UpdatePayPwdActivity;
import com.quanomex.Quanomex.mine.VerifyUserActivity;
import com.quanomex.Quanomex.register.RegisterActivity;
import com.quanomex.Quanomex.resetpwd.ResetPwdActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;
import com.quanomex.Quanomex.web.WebX5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import backend.Accounts;
import backend.Store;

@RunWith(AppRunner.class)
public class AccountTest {

    private static int serial = (int) (System.nanoTime() % 80000000);

    @Test
    public void registerWithSmsCodeAsUserAndAsGuider() {
        String phone = phone();
        Activity register = toRegister(false);
        register(register, phone, "abcdef");
        Activity info = Screens.next(register);
        assertEquals(UpdateInfoActivity.class, info.getClass());
        assertTrue(info.getIntent().getBooleanExtra("isFirstLogin", false));
        Store.User u = AppRunner.SERVER.store().userByTele(phone);
        assertEquals("abcdef", u.pasw);
        assertEquals(Store.ROLE_USER, u.role);
        assertEquals(u.id, AppConfig.userBean.dnUserId);

        String guider = phone();
        register = toRegister(true);
        register(register, guider, "abcdef");
        assertEquals(VerifyGuiderActivity.class, Screens.next(register).getClass());
        assertEquals(Store.ROLE_GUIDER, AppRunner.SERVER.store().userByTele(guider).role);
    }

    @Test
    public void registerChecksCodePasswordAndPhone() {
        String phone = phone();
        Activity register = toRegister(false);
        set(register, R.id.register_account, phone);
        set(register, R.id.register_password, "abc");
        set(register, R.id.register_check_code, "000000");
        click(register, R.id.register_submit);
        toast(register.getString(R.string.register_hint_phone_size));

        set(register, R.id.register_password, "abcdef");
        String code = code(phone, null, register, R.id.register_check_code_get);
        set(register, R.id.register_check_code, code.equals("000000") ? "000001" : "000000");
        click(register, R.id.register_submit);
        toast("验证码错误");

        Accounts.codeTtlMs = -1;
        try {
            code = code(phone, code, register, R.id.register_check_code_get);
        } finally {
            Accounts.codeTtlMs = 5 * 60 * 1000;
        }
        set(register, R.id.register_check_code, code);
        click(register, R.id.register_submit);
        toast("验证码已过期，请重新获取");
        assertNull(AppRunner.SERVER.store().userByTele(phone));

        set(register, R.id.register_account, "13800000001");
        click(register, R.id.register_check_code_get);
        toast("该手机号已注册");
        assertNull(shadowOf(register).peekNextStartedActivity());
    }

    @Test
    public void resetForgottenPassword() {
        Store.User u = newUser(true);
        Activity login = Screens.next(Screens.launch());
        click(login, R.id.login_forget);
        Activity reset = Screens.next(login);
        assertEquals(ResetPwdActivity.class, reset.getClass());
        set(reset, R.id.reset_account, u.tele);
        String code = code(u.tele, null, reset, R.id.reset_check_code_get);
        set(reset, R.id.reset_check_code, code);
        set(reset, R.id.reset_password, "654321");
        click(reset, R.id.reset_submit);
        toast("密码重置成功,请重新登录");
        assertEquals(LoginActivity.class, Screens.next(reset).getClass());

        Screens.logIn(false, u.tele, "123456");
        toast("密码错误");
        assertEquals(MainFragmentActivity.class, Screens.next(Screens.logIn(false, u.tele, "654321")).getClass());
    }

    @Test
    public void completeProfileOnFirstLogin() {
        Store.User u = newUser(false);
        Activity info = Screens.next(Screens.logIn(false, u.tele, "123456"));
        assertEquals(UpdateInfoActivity.class, info.getClass());
        click(info, R.id.user_update_submit);
        toast("昵称不能为空");
        click(info, R.id.user_update_close);

        Activity login = Screens.next(info);
        assertEquals(LoginActivity.class, login.getClass());
        click(login, R.id.login_submit);
        info = Screens.next(login);
        EditText nick = info.findViewById(R.id.user_update_nickname);
        click(info, R.id.user_update_random_nickname);
        Screens.await(() -> nick.length() > 0);
        set(info, R.id.user_heart, "今天很开心");
        click(info, R.id.user_update_submit);
        assertEquals(WebX5Activity.class, Screens.next(info).getClass());
        assertEquals(1, profile(u).getIntValue("dnBaseinfoStatus"));
        assertEquals(nick.getText().toString(), profile(u).getString("dnNickName"));
        assertEquals("今天很开心", profile(u).getString("dnHeart"));
    }

    @Test
    public void editProfileFromTheDrawerWithAVoiceMood() throws Exception {
        Store.User u = newUser(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity main = Screens.next(Screens.logIn(false, u.tele, "123456"));
        click(main, R.id.iv_edit);
        Activity info = Screens.next(main);
        EditText nick = info.findViewById(R.id.user_update_nickname);
        assertEquals("旧名字", nick.getText().toString());
        nick.setText("新名字");
        click(info, R.id.iv_record_toggle);
        click(info, R.id.chat_hi_audio);
        Screens.await(RecordUtil::isRecord);
        byte[] voice = "what the microphone heard".getBytes(StandardCharsets.UTF_8);
        Files.write(Paths.get(AudioFileFunc.getAMRFilePath()), voice);
        click(info, R.id.chat_hi_audio_stop);
        click(info, R.id.user_update_submit);
        Screens.await(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("新名字", profile(u).getString("dnNickName"));
        assertEquals(1, profile(u).getIntValue("dnHeartSwitch"));
        String audio = profile(u).getString("dnHeartAudio");
        assertEquals(audio, AppConfig.userBean.dnHeartAudio);
        try (InputStream in = new URL(audio).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            assertArrayEquals(voice, got.toByteArray());
        }
    }

    @Test
    public void weChatSignInNeedsWeChat() {
        Activity login = Screens.next(Screens.launch());
        click(login, R.id.oauth_wx);
        toast("用户未安装微信");
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void qqSignInEndsWhenQqRefusesAndWeiboIsToCome() {
        Activity login = Screens.next(Screens.launch());
        click(login, R.id.oauth_qq);
        toast("正在启动QQ……");
        click(login, R.id.oauth_wb);
        toast("敬请期待");
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void setPayPasswordAfterRealNameCheck() {
        Store.User u = newUser(true);
        Activity pay = fromSettings(u, R.id.mine_pay_pwd);
        assertEquals(UpdatePayPwdActivity.class, pay.getClass());
        set(pay, R.id.update_pay_name, "张三");
        set(pay, R.id.update_pay_idcard, "110105194912310021");
        click(pay, R.id.update_pay_verify_next);
        toast("身份证无效，不是合法的身份证号码");
        set(pay, R.id.update_pay_idcard, "11010519491231002X");
        click(pay, R.id.update_pay_verify_next);
        Screens.await(() -> u.idCard != null);

        String code = code(u.tele, null, pay, R.id.update_pay_get_code);
        set(pay, R.id.update_pay_pwd, "135790");
        set(pay, R.id.update_pay_pwd_re, "135791");
        set(pay, R.id.update_pay_code, code);
        click(pay, R.id.update_pay_commit);
        toast("两次输入的密码不一致！");
        set(pay, R.id.update_pay_pwd_re, "135790");
        click(pay, R.id.update_pay_commit);
        toast("修改成功");
        assertEquals("135790", u.payPasw);
        assertEquals("张三", u.realName);
    }

    @Test
    public void changeLoginPassword() {
        Store.User u = newUser(true);
        Activity change = fromSettings(u, R.id.mine_login_pwd);
        assertEquals(UpdateLoginPwdActivity.class, change.getClass());
        set(change, R.id.update_login_pwd_new, "abc");
        click(change, R.id.update_login_pwd_commit);
        toast(change.getString(R.string.register_hint_phone_size));
        String code = code(u.tele, null, change, R.id.update_login_get_code);
        set(change, R.id.update_login_pwd_new, "abcdef");
        set(change, R.id.update_login_code, code);
        click(change, R.id.update_login_pwd_commit);
        toast("密码修改成功");
        assertEquals(LoginActivity.class, Screens.next(change).getClass());
        assertEquals("abcdef", u.pasw);
    }

    /** After a WeChat or QQ sign-in the app holds no phone: it offers to bind one, and keeps the login password closed. */
    @Test
    public void thirdPartyUserBindsAPhoneAndCannotChangeLoginPassword() {
        Store.User u = newUser(true);
        Activity main = Screens.next(Screens.logIn(false, u.tele, "123456"));
        MyApplication.oauthLogin = true;
        UserBean.dnTele = null;
        click(main, R.id.mine_setting);
        click(main, R.id.mine_login_pwd);
        toast("第三方登录不支持修改登录密码!");
        click(main, R.id.mine_pay_pwd);
        Activity pay = Screens.next(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity bind = Screens.next(pay);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        String phone = phone();
        set(bind, R.id.bind_phone, phone);
        set(bind, R.id.bind_phone_code, code(phone, null, bind, R.id.bind_phone_get_code));
        click(bind, R.id.bind_phone_commit);
        toast("绑定成功");
        assertEquals(phone, u.tele);
        assertEquals(phone, UserBean.dnTele);
        MyApplication.oauthLogin = false;
    }

    @Test
    public void verifyRealNameOnce() {
        Store.User u = newUser(true);
        Activity verify = fromSettings(u, R.id.mine_verify);
        assertEquals(VerifyUserActivity.class, verify.getClass());
        Screens.await(() -> field(verify, "bean") != null);
        set(verify, R.id.verify_user_name, "李四");
        set(verify, R.id.verify_user_idcard, "11010519491231002X");
        click(verify, R.id.verify_user_commit);
        Activity id = Screens.next(verify);
        assertEquals(IDActivity.class, id.getClass());
        assertEquals("1101051949*******", ((TextView) id.findViewById(R.id.verify_user_idcard)).getText().toString());
        click(id, R.id.verify_user_commit);

        Activity again = settings(Screens.next(id), R.id.mine_verify);
        Screens.await(() -> field(again, "bean") != null);
        assertEquals("李**", ((TextView) again.findViewById(R.id.verify_user_name)).getText().toString());
        assertFalse(again.findViewById(R.id.verify_user_commit).isEnabled());
    }

    // ---------------------------------------------------------------- steps

    private static String phone() {
        return "137" + (10000000 + serial++);
    }

    /** An account made on the server, with or without its basic profile (and MBTI result) done. */
    private static Store.User newUser(boolean profileDone) {
        Store.User u = AppRunner.SERVER.store().addUser(phone(), "123456", Store.ROLE_USER, null);
        if (profileDone) {
            Object profile = field(u, "profile");
            try {
                java.lang.reflect.Method put = profile.getClass().getMethod("put", String.class, Object.class);
                put.invoke(profile, "dnNickName", "旧名字");
                put.invoke(profile, "dnBaseinfoStatus", 1);
                put.invoke(profile, "dnMbtiStr", "INFP");
                put.invoke(profile, "dnHeart", "旧心情");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return u;
    }

    /** The user's profile as the server keeps it (its JSON classes are not the sandbox's, so it comes as text). */
    private static JSONObject profile(Store.User u) {
        return JSON.parseObject(String.valueOf(field(u, "profile")));
    }


    /** From the launcher through the login screen, with the role chosen there, to the register screen. */
    private static Activity toRegister(boolean guider) {
        Activity login = Screens.next(Screens.launch());
        Screens.await(() -> UserInfo.getInstance().initialized());
        click(login, guider ? R.id.login_role_user : R.id.login_role_guider);
        click(login, R.id.login_to_register);
        Activity register = Screens.next(login);
        assertEquals(RegisterActivity.class, register.getClass());
        click(register, guider ? R.id.register_role_guider : R.id.register_role_user);
        return register;
    }

    private static void register(Activity register, String phone, String password) {
        set(register, R.id.register_account, phone);
        set(register, R.id.register_check_code, code(phone, null, register, R.id.register_check_code_get));
        set(register, R.id.register_password, password);
        click(register, R.id.register_submit);
    }

    /** Logs the user in and opens the drawer's settings entry. */
    private static Activity fromSettings(Store.User u, int entry) {
        return settings(Screens.next(Screens.logIn(false, u.tele, "123456")), entry);
    }

    private static Activity settings(Activity main, int entry) {
        assertEquals(MainFragmentActivity.class, main.getClass());
        click(main, R.id.mine_setting);
        click(main, entry);
        return Screens.next(main);
    }

    /** Presses the screen's "get code" button and reads the SMS the server sent to the phone. */
    private static String code(String phone, String previous, Activity screen, int button) {
        click(screen, button);
        Screens.await(() -> !Objects.equals(Accounts.lastCode(AppRunner.SERVER, phone), previous));
        return Accounts.lastCode(AppRunner.SERVER, phone);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String text) {
        Screens.await(() -> ShadowToast.showedToast(text));
    }

    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
