/*
 * Drives the login screen: its clicks clear fields, toggle password visibility, switch between the
 * user and guider roles, and submit the credentials as JSON to the "logindn" endpoint. Submitting
 * disables the button, and LoginStringCallback re-enables it only on its failure paths. On success
 * the callback stores the user in AppConfig, saves the credentials and user JSON to the "user"
 * preferences, and picks the next screen by role and profile status. uiCreated restores the saved
 * credentials and role styling, and onDestroy drops the activity reference so that the callback's
 * null checks can skip UI work afterwards.
 */
package com.quanomex.Quanomex.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.oauth.OauthLoginModel;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.register.RegisterActivity;
import com.quanomex.Quanomex.resetpwd.ResetPwdActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;
import com.quanomex.Quanomex.verify.VerifyGuiderSubmitActivity;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import okhttp3.Response;

public class LoginModel extends OauthLoginModel {

    /**
     * Set to null in onDestroy, so every use after an asynchronous callback must check it first.
     */
    private LoginActivity activity;
    private SharedPreferences sharedPreferences;

    public LoginModel(LoginActivity context){
        super(context);
        this.activity = context;
        // Private "user" preferences hold the keys "tele", "pasw" and "userBean", written by
        // saveUserInfo and read back in uiCreated.
        sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the ids below are handled only here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.login_account_del:
                activity.txtLogin.setText("");
                break;

            case R.id.login_password_eye:
                // Flips between the two input types 0x81 and 0x90 and swaps the eye icon to match,
                // so repeated taps alternate.
                if (activity.txtPasswd.getInputType()== 0x81) {
                    activity.txtPasswd.setInputType(0x90);
                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_show);
                }else{
                    activity.txtPasswd.setInputType(0x81);
                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_hide);
                }
                break;

            case R.id.login_password_del:
                activity.txtPasswd.setText("");
                break;

            case R.id.login_submit:
                // Login is refused until UserInfo is initialized; this click starts initialization
                // and the user must tap again.
                if (!UserInfo.getInstance().initialized()){
                    makeShortToast("未初始化完成，请稍后再试");
                    UserInfo.getInstance().init(mContext);
                    break;
                }
                String tele = activity.txtLogin.getText().toString();
                String pasw = activity.txtPasswd.getText().toString();
                // The role flag sent to the server is 1 for guider and 0 for user, taken from the
                // global MyApplication.isGuider that the role buttons set.
                ReqLoginBean bean = new ReqLoginBean(tele, null, pasw, MyApplication.isGuider? 1 : 0);

                // The last known location and city from the application object go out with the
                // login request.
                bean.dnLatitude = MyApplication.getInstance().latitude;
                bean.dnLongitude = MyApplication.getInstance().longitude;
                bean.dnCity = MyApplication.getInstance().locationCity;
                // Blocks duplicate submissions; only the callback's failure branches turn it back
                // on, and the success path leaves it disabled.
                v.setEnabled(false);

                //先隐藏软件盘，在执行登录操作
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

                // The request is asynchronous, so the result arrives later in LoginStringCallback,
                // possibly after the activity is gone.
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL+"logindn",
                        new TransToJson(bean), new LoginStringCallback());
                break;

            case R.id.login_forget:
                openActivityForResult(ResetPwdActivity.class, 0);
                break;

            case R.id.login_to_register:
                jumpActivity(RegisterActivity.class);
                break;

            // The user role shows the OAuth layout and stores 2 under "btnRoleUser", while the
            // guider role below hides it and stores 3.
            case R.id.login_role_user:
                MyApplication.isGuider = false;
                activity.btnRoleUser.setTextColor(Color.parseColor("#FFFFFF"));
                activity.btnRoleGuider.setTextColor(Color.parseColor("#BDBDBD"));
                activity.layoutOauth.setVisibility(View.VISIBLE);
                S.set(MyApplication.getInstance(),"btnRoleUser",2);
                activity.btnRoleUser.setSelected(true);
                activity.btnRoleGuider.setSelected(false);
                activity.submit.setBackground(ContextCompat.getDrawable(activity,R.drawable.login_btn));
                break;

            case R.id.login_role_guider:
                MyApplication.isGuider = true;
                activity.btnRoleUser.setTextColor(Color.parseColor("#BDBDBD"));
                activity.btnRoleGuider.setTextColor(Color.parseColor("#FFFFFF"));
                activity.layoutOauth.setVisibility(View.GONE);
                S.set(MyApplication.getInstance(),"btnRoleUser",3);
                activity.btnRoleUser.setSelected(false);
                activity.btnRoleGuider.setSelected(true);
                activity.submit.setBackground(ContextCompat.getDrawable(activity,R.drawable.login_btn_green));
                break;
        }
    }

    @Override
    public void uiCreated() {
        // Restores the credentials saved by saveUserInfo; with nothing saved, both fields start
        // empty.
        activity.txtLogin.setText(sharedPreferences.getString("tele", ""));
        activity.txtPasswd.setText(sharedPreferences.getString("pasw", ""));
        // Repeats the role-button styling from onClick so the screen matches the role already held
        // in MyApplication.isGuider.
        if (MyApplication.isGuider){
            activity.btnRoleUser.setTextColor(Color.parseColor("#BDBDBD"));
            activity.btnRoleGuider.setTextColor(Color.parseColor("#FFFFFF"));
            activity.layoutOauth.setVisibility(View.GONE);
            activity.btnRoleUser.setSelected(false);
            activity.btnRoleGuider.setSelected(true);
            activity.submit.setBackground(ContextCompat.getDrawable(activity,R.drawable.login_btn_green));
        }else {
            activity.btnRoleUser.setTextColor(Color.parseColor("#FFFFFF"));
            activity.btnRoleGuider.setTextColor(Color.parseColor("#BDBDBD"));
            activity.layoutOauth.setVisibility(View.VISIBLE);
            activity.btnRoleUser.setSelected(true);
            activity.btnRoleGuider.setSelected(false);
            activity.submit.setBackground(ContextCompat.getDrawable(activity,R.drawable.login_btn));
        }
    }

    /**
     * Reads the current text fields rather than the bean, so it needs a live activity, and it
     * serializes AppConfig.userBean, so that field must be assigned first.
     */
    private void saveUserInfo(){
        String tele = activity.txtLogin.getText().toString();
        String pasw = activity.txtPasswd.getText().toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tele", tele);
        editor.putString("pasw", pasw);
        editor.putString("userBean", JSON.toJSONString(AppConfig.userBean));
        editor.apply();
        editor.commit();
    }

    private class LoginStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String cmd, RespTrans response, int id, Response originResponse) {
            // A response that is not ok goes to the else branch, which re-enables the button and
            // shows the server's error message.
            if (response.isOk()){
                MyApplication.oauthLogin = false;
                UserBean userBean = response.toJavaObj(UserBean.class);

                Log.i("Http.dnMbtiStr", "dnMbtiStr = " + (userBean != null ? userBean.dnMbtiStr : null));

                // A missing bean or an account id of zero or below counts as a bad payload, for
                // example dnAccountId 0 shows the error toast with -1 appended.
                if (userBean == null || userBean.dnAccountId <= 0){
                    makeShortToast("接收数据出错！dId:"+-1);
                    if (activity != null && activity.submit != null)
                        activity.submit.setEnabled(true);
                    return;
                }

                // Bail out if the screen was destroyed while the request was in flight, since
                // everything below reads the text fields or starts screens.
                if (activity == null)
                    return;

                // The socket address is taken from the new user before the phone number from the
                // login field overwrites the bean's dnTele.
                AppConfig.userBean = userBean;
                AppConfig.setSocketIpPort(userBean);

                AppConfig.userBean.dnTele = activity.txtLogin.getText().toString();
                MyApplication.reset();
                AppConfig.userBean.registerPush(mContext);

                MyApplication.isNeedLoadMessageBoxByNetWork = true;
                // userBean is the same object as AppConfig.userBean, so the role set here is
                // included in the JSON that saveUserInfo writes next.
                userBean.dnLoginRole = MyApplication.isGuider? UserBean.role_guider:UserBean.role_user;
                saveUserInfo();

                // Guiders are routed by review status: not submitted or rejected goes back to the
                // verification form, checking goes to the submitted page, and approved goes on to
                // the profile check.
                if (MyApplication.isGuider){
                    MyApplication.verifyGuider = activity.txtLogin.getText().toString();
                    AppConfig.userBean.dnTele = activity.txtLogin.getText().toString();
                    switch (userBean.dnSoulinfoStatus){
                        case UserBean.SoulinfoStatusTypeNotSubmit:
                            MyApplication.fromUserZone = false;
                            jumpActivity(VerifyGuiderActivity.class);
                            break;

                        case UserBean.SoulinfoStatusTypeChecking:
                            MyApplication.fromUserZone = false;
                            jumpActivity(VerifyGuiderSubmitActivity.class);
                            break;

                        case UserBean.SoulinfoStatusTypeThrough:
                            // An approved guider with an incomplete base profile must fill it in
                            // first; the bundle flags keep that screen from being closed.
                            if (userBean.baseInfoCompleted()){ //资料完整
                                jumpActivity(MainFragmentActivity.class);
                            }
                            else {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("notAllowClose", true);
                                bundle.putBoolean("isFirstLogin", true);
                                jumpActivity(UpdateInfoActivity.class, bundle);
                            }
                            break;

                        case UserBean.SoulinfoStatusTypeNotThrough:
                            makeShortToast("资料未审核通过，请修改后重新提交");
                            MyApplication.fromUserZone = false;
                            jumpActivity(VerifyGuiderActivity.class);
                            break;
                    }
                } else {
                    // Only users whose base info status is OK go to the MBTI check; any other
                    // status is treated as a first login and forced to the profile editor.
                    if (userBean.dnBaseinfoStatus == UserBean.DNBASEINFOSTATUS_OK) { //非第一次登录
                        saveUserInfo();
                        //判断是否进行过 mbti 测试
                        if (TextUtils.isEmpty(userBean.dnMbtiStr)) {
                            // Example: dnUserId 12, token "abc" and sex 1 give SERVER_URL_H5 +
                            // "MBTItest/MBTIlead.html?dnUserId=12&dnToken=abc&sex=1".
                            String url = Services.SERVER_URL_H5+"MBTItest/MBTIlead.html?dnUserId="+userBean.dnUserId+ "&dnToken="+userBean.dnToken+ "&sex="+userBean.dnSex;
                            Intent intent = new Intent(activity, WebX5Activity.class);
                            intent.putExtra("intent_url", url);
                            // The web screen receives 3 as its from-type extra.
                            intent.putExtra("intent_from_type", 3);
                            activity.startActivity(intent);
                            // Finishing the activity removes the login screen, so going back from
                            // the web test does not return to it.
                            activity.finish();
                        }
                        else
                            jumpActivity(MainFragmentActivity.class);
                    }
                    else {//第一次登录
                        // The same two flags as the guider path, so the profile editor opens in
                        // its forced first-login mode.
                        Bundle bundle = new Bundle();
                        //注册完即登录，登录后强制完善个人资料
                        bundle.putBoolean("notAllowClose", true);
                        bundle.putBoolean("isFirstLogin", true);
                        jumpActivity(UpdateInfoActivity.class, bundle);
                    }
                }
            }
            else {
                // The activity and its button may already be gone when the response arrives, so
                // both are checked before the button is re-enabled.
                if (activity != null && activity.submit != null)
                    activity.submit.setEnabled(true);

                makeShortToast(response.errMsg);
            }
        }

        @Override
        public void onErrorL(int id, Response originResponse) {
            super.onErrorL(id, originResponse);
            if (activity != null && activity.submit != null)
                activity.submit.setEnabled(true);
            makeShortToast("连接服务器失败");
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing these fields makes the callback's null checks stop it from touching the
        // destroyed screen if a response arrives late.
        activity = null;
        sharedPreferences = null;
        super.onDestroy();
    }
}
