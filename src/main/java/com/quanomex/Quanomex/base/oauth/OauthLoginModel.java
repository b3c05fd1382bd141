/*
 * Handles third-party sign-in for the login screen through the WeChat, QQ and Weibo SDKs, then
 * trades the credentials it gets for an app account on the server. onClick picks the platform:
 * WeChat either reuses a token pair saved in the "user" preferences or launches the WeChat auth
 * request, QQ either reuses a valid Tencent session or opens the QQ login whose listener feeds
 * loginByQQ, and the Weibo button only shows a toast. Each loginBy method wraps its request in
 * TransToJson with a platform number (1 WeChat, 2 QQ, 3 Weibo) and posts it. The matching callback
 * re-enables the activity's oauth buttons, puts the returned UserBean in AppConfig, registers push
 * and opens the main screen, the profile form or, for QQ, an MBTI web page. After a WeChat launch,
 * a Timer and a Handler re-enable the buttons.
 */
package com.quanomex.Quanomex.base.oauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.QQ.ReqQQLogin;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqSinaWeiBo;
import com.quanomex.Quanomex.bean.ReqWxLogin;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.sinaweiboapi.AccessTokenKeeper;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.base.BaseModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 作用：
 * 1. 点击三方登录后：判断是否已经安装登录后各自应用
 * 2. 各起各的登录界面
 * 3. 将获得到的信息发送给后台
 *
 */
public abstract class OauthLoginModel extends BaseModel {
    /**
     * WeChat API handle; reqWx rebuilds it with the extra flag and registers it before every auth
     * request.
     */
    private IWXAPI mWeixin;

    /**
     * onClick checks this instance's session state to decide whether to open the QQ login UI or
     * send the existing token straight to the server.
     */
    private Tencent mTencent;
    public UserInfo qqUserInfo;
    /**
     * Passed to mTencent.login; its onComplete copies the returned token into mTencent and then
     * calls loginByQQ.
     */
    public QQUiListener qqListener;
    /**
     * Holds the last token sent by loginByQQ, so that LoginQQStringCallback can copy its access
     * token into the saved user bean.
     */
    private QQToken mQQToken;

    public SsoHandler mSsoHandler;
    /**
     * Loaded from AccessTokenKeeper in the constructor and replaced in AuthListener.onComplete;
     * loginBySina reads the uid and token from it.
     */
    private Oauth2AccessToken mAccessToken;
    private AuthInfo mAuthInfo;

    /**
     * Private "user" preferences that keep the last logged-in UserBean as JSON under "userBean";
     * saveUserInfo writes the key and onClick reads it.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * Same object as mContext but typed as OauthLoginActivity; used to start WebX5Activity, finish
     * the screen and register push.
     */
    private OauthLoginActivity mActivity;

    public OauthLoginModel(OauthLoginActivity mContext) {
        super(mContext);
        this.sharedPreferences = mContext.getSharedPreferences(
                "user", Context.MODE_PRIVATE);

        mWeixin = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_KEY", mContext);
        // This assignment replaces the instance from the line above, so every later call on
        // mTencent goes to the one created here.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        qqListener = new QQUiListener();

        //sina weibo
        mAuthInfo = new AuthInfo(mContext,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "all");
        // Weibo single sign-on handler built from mAuthInfo, which carries the app key, redirect
        // URL and the "all" scope.
        mSsoHandler = new SsoHandler(mContext, mAuthInfo);
        // 读取上次已保存好的 AccessToken 等信息
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        // A token restored from the previous session is only formatted here; no server login runs
        // until loginBySina is called.
        if (mAccessToken.isSessionValid()) {
            updateTokenView(true);
        }

        // Constructing the model always clears the application-wide isGuider flag.
        MyApplication.isGuider = false;
        mActivity = mContext;
    }

    //***************************************【server工作】sina Login *************************************
    public void loginBySina() {
        ReqSinaWeiBo req = new ReqSinaWeiBo();
        // Depends on mAccessToken being set; the constructor fills it from storage, and
        // AuthListener replaces it with a freshly parsed token before calling this method.
        req.uid = mAccessToken.getUid();
        req.access_token = mAccessToken.getToken();
        TransToJson mTransToJson = new TransToJson(req);
        // Platform type 3 marks Weibo; the WeChat requests use 1 and QQ uses 2, and the server is
        // reached through a separate "login/sina" path.
        mTransToJson.dnPlatType = 3;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "login/sina",
                        mTransToJson,
                        new LoginSinaStringCallback());
    }

    private void updateTokenView(boolean hasExisted) {
        // The expiry time is in epoch milliseconds; Date turns it into text such as 2020/01/31
        // 08:00:00 for the format string.
        String date = new java.text.SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss").format(new java.util.Date(
                mAccessToken.getExpiresTime()));
        String format = mContext.getString(R.string.weibosdk_demo_token_to_string_format_1);
        String message = String.format(format, mAccessToken.getToken(), date);
        // hasExisted is true only for a token restored in the constructor, and adds the "already
        // exists" text on a line of its own before the message.
        if (hasExisted) {
            message = mContext.getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
    }

    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(final Bundle values) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsing, saving and the toasts all run through runOnUiThread on the
                    // activity.
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                        updateTokenView(false);

                        // Saves the new token so that the next construction of this model can
                        // restore it through readAccessToken.
                        AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                        Log.i(TAG, "loginBySina: " + mAccessToken.getUid());
                        loginBySina();
                        Toast.makeText(mContext,
                                R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                    } else {
                        // 以下几种情况，您会收到 Code：
                        // 1. 当您未在平台上注册的应用程序的包名与签名时；
                        // 2. 当您注册的应用程序包名与签名不正确时；
                        // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                        String code = values.getString("code");
                        String message = mContext.getString(R.string.weibosdk_demo_toast_auth_failed);
                        // The error code is appended only when the SDK bundle holds a non-empty
                        // "code".
                        if (!android.text.TextUtils.isEmpty(code)) {
                            message = message + "\nObtained the code: " + code;
                        }
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mContext,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext,
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }
    }


    //***************************************【server工作】微信登录 *************************************
    public void loginByWX(String code) { //code = token
        // The single argument fills both dnAccessToken and code, and no open id is sent; the
        // user's current latitude and longitude go along.
        ReqWxLogin reqWxLogin = new ReqWxLogin();
        reqWxLogin.dnAccessToken = code;
        reqWxLogin.code = code;
        reqWxLogin.dnLatitude = MyApplication.getInstance().latitude;
        reqWxLogin.dnLongitude = MyApplication.getInstance().longitude;
        TransToJson mTransToJson = new TransToJson(reqWxLogin);
        mTransToJson.dnPlatType = 1;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "login",
                        mTransToJson,
                        new LoginWxStringCallback());
    }

    /**
     * onClick calls this overload when a WeChat-login UserBean is stored, so it resends the saved
     * token and open id instead of a fresh auth code.
     */
    public void loginByWX(String code, String openId) {
        ReqWxLogin reqWxLogin = new ReqWxLogin();
        reqWxLogin.dnAccessToken = code;
        reqWxLogin.code = code;
        reqWxLogin.dnOpenId = openId;
        reqWxLogin.dnLatitude = MyApplication.getInstance().latitude;
        reqWxLogin.dnLongitude = MyApplication.getInstance().longitude;
        TransToJson mTransToJson = new TransToJson(reqWxLogin);
        mTransToJson.dnPlatType = 1;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "login",
                        mTransToJson,
                        new LoginWxStringCallback());
    }

    private void saveUserInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Serializes the shared AppConfig.userBean with fastjson under the same "userBean" key
        // that onClick parses.
        editor.putString("userBean", JSON.toJSONString(AppConfig.userBean));
        editor.apply();
        editor.commit();
    }

    //***************************************【server工作】QQ *************************************
    public void loginByQQ(QQToken code) {
        ReqQQLogin req = new ReqQQLogin();
        // Only the access token string goes to the server; the whole token object is kept in
        // mQQToken for the success callback.
        req.setDnAccessToken(code.getAccessToken());
        req.setDnLatitude(MyApplication.getInstance().latitude);
        req.setDnLongitude(MyApplication.getInstance().longitude);
        mQQToken = code;
        TransToJson mTransToJson = new TransToJson(req);
        mTransToJson.dnPlatType = 2;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "login/qq",
                        mTransToJson,
                        new LoginQQStringCallback());
    }

    private void initOpenidAndToken(Object jsonObject) {
        try {
            // The SDK response is parsed as JSON text. A missing key makes getString throw, and
            // the empty catch then leaves mTencent holding whatever token it had before.
            JSONObject jo = new JSONObject(jsonObject.toString());
            String token = jo.getString("access_token");
            String expires = jo.getString("expires_in");
            String openId = jo.getString("openid");
            // All three values must be non-empty before they are copied into mTencent.
            if (TextUtils.isNotEmpty(token) && TextUtils.isNotEmpty(expires)
                    && TextUtils.isNotEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取QQ用户自己的信息
     */
    private void updateUserInfo() {
        // Requests the QQ profile with the current token; on success QQUserInfoListener only shows
        // a toast.
        qqUserInfo = new UserInfo(mContext, mTencent.getQQToken()); //【qq】 基本资料
        qqUserInfo.getUserInfo(new QQUserInfoListener());
    }

    /**
     * QQ的登录回调
     */
    private class QQUiListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
            // Must run before getQQToken so that the token passed to loginByQQ carries the newly
            // received access token and open id.
            initOpenidAndToken(response);
            QQToken qqToken = mTencent.getQQToken();
            loginByQQ(qqToken);
        }
    }

    /**
     * 获得用户个人信息的操作
     */
    private class QQUserInfoListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onComplete(Object response) {
            makeShortToast("授权成功");

        }
    }

    //***************************************【点击事件】 *************************************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oauth_wx:
                // The empty default means no bean is stored. A full WeChat auth runs unless the
                // stored bean exists and was saved by a WeChat login.
                String json = sharedPreferences.getString("userBean", "");
                UserBean mBean = JSON.parseObject(json, UserBean.class);
                if (mBean == null || mBean.loginType != UserBean.LOGIN_WX) {
                    reqWx();
                } else {
                    loginByWX(mBean.dnAccessToken, mBean.dnOpenId);
                }
                break;
            case R.id.oauth_qq:
                // A valid QQ session skips the QQ login screen and goes straight to the server
                // login.
                if (!mTencent.isSessionValid()) {
                    makeShortToast("正在启动QQ……");
                    mTencent.login(mContext, "all", qqListener);
                } else {
                    loginByQQ(mTencent.getQQToken());
                }
                break;
            case R.id.oauth_wb:
                // The Weibo button only shows a "coming soon" toast; it starts no Weibo auth.
                makeShortToast("敬请期待");
                break;
        }
    }

    //***************************************【回调】 *************************************登录回调
    private class LoginWxStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String json, RespTrans resp, int code, Response mResponse) {
            // The buttons are re-enabled before the response is examined, so they come back
            // whether the login succeeds or fails.
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
            if (resp == null) {
                makeShortToast("未知错误");
            } else if (resp.isOk()) {
                MyApplication.oauthLogin = true;
                MyApplication.isNeedLoadMessageBoxByNetWork = true;
                UserBean mBean = resp.toJavaObj(UserBean.class);
                // Success needs a bean with a positive dnAccountId; a missing bean or a zero or
                // negative id gives the "dId:-1" toast.
                if (mBean != null && mBean.dnAccountId > 0) {
                    AppConfig.userBean = mBean;
                    // Tagging the bean as a WeChat login and saving it lets the next oauth_wx
                    // click reuse the stored token and open id.
                    AppConfig.userBean.loginType = UserBean.LOGIN_WX;
                    saveUserInfo();
                    AppConfig.setSocketIpPort(mBean);
                    AppConfig.userBean.registerPush(mActivity);//注册推送
                    // Clears the static model reference on OauthLoginActivity once the login
                    // succeeds.
                    OauthLoginActivity.oauthModel = null;
                    // A completed profile goes to the main screen. Otherwise UpdateInfoActivity
                    // opens with notAllowClose and isFirstLogin set to true.
                    if (mBean.baseInfoCompleted()) {    //非第一次登陆
                        jumpActivity(MainFragmentActivity.class);
                    } else { //第一次登陆
                        makeShortToast("您还未填写个人信息，完善一下吧！");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("notAllowClose", true);
                        bundle.putBoolean("isFirstLogin", true);
                        jumpActivity(UpdateInfoActivity.class, bundle);
                    }
                } else {
                    makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                makeShortToast(resp.errMsg);
            }
        }

        @Override
        public void onErrorL(int code, Response mResponse) {
            super.onErrorL(code, mResponse);
            makeShortToast("连接服务器失败");
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
        }
    }

    private class LoginSinaStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String json, RespTrans resp, int code, Response mResponse) {
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
            if (resp == null) {
                makeShortToast("未知错误");
            } else if (resp.isOk()) {
                MyApplication.oauthLogin = true;
                MyApplication.isNeedLoadMessageBoxByNetWork = true;
                UserBean mBean = resp.toJavaObj(UserBean.class);
                if (mBean != null && mBean.dnAccountId > 0) {
                    // Unlike the WeChat and QQ paths, the Weibo bean is neither tagged with a
                    // login type nor written to preferences, so it lives only in AppConfig.
                    AppConfig.userBean = mBean;
                    AppConfig.setSocketIpPort(mBean);
                    AppConfig.userBean.registerPush(mContext);//注册推送
                    OauthLoginActivity.oauthModel = null;
                    if (mBean.baseInfoCompleted()) {    //非第一次登陆
                        jumpActivity(MainFragmentActivity.class);
                    } else { //第一次登陆
                        makeShortToast("您还未填写个人信息，完善一下吧！");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("notAllowClose", true);
                        bundle.putBoolean("isFirstLogin", true);
                        jumpActivity(UpdateInfoActivity.class, bundle);
                    }
                } else {
                    makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                makeShortToast(resp.errMsg);
            }
        }

        @Override
        public void onErrorL(int code, Response mResponse) {
            super.onErrorL(code, mResponse);
            makeShortToast("连接服务器失败");
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
        }
    }

    private class LoginQQStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String json, RespTrans resp, int code, Response mResponse) {
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
            if (resp == null) {
                makeShortToast("未知错误");
            } else if (resp.isOk()) {
                MyApplication.oauthLogin = true;
                MyApplication.isNeedLoadMessageBoxByNetWork = true;
                UserBean mBean = resp.toJavaObj(UserBean.class);
                if (mBean != null && mBean.dnAccountId > 0) {
                    AppConfig.userBean = mBean;
                    AppConfig.userBean.loginType = UserBean.LOGIN_QQ;
                    // Copies the QQ access token into the bean before saveUserInfo writes it, so
                    // the stored JSON includes it.
                    if (mQQToken != null) {
                        AppConfig.userBean.dnQQAccessToken = mQQToken.getAccessToken();
                    }
                    saveUserInfo();
                    AppConfig.setSocketIpPort(mBean);
                    AppConfig.userBean.registerPush(mContext);//注册推送
                    OauthLoginActivity.oauthModel = null;
                    if (mBean.baseInfoCompleted()) {    //非第一次登陆
                        Log.i(TAG, "onSuccessL:2313 " + mBean.dnUserId);
                        String discoverUrl = "";
                        // An empty MBTI string sends the user to the H5 MBTI test with the user
                        // id, token and sex in the query. The login activity is then finished so
                        // that Back does not return to it.
                        if (TextUtils.isEmpty(mBean.dnMbtiStr)) {
                            discoverUrl = Services.SERVER_URL_H5 + "MBTItest/MBTIlead.html?dnUserId=" + mBean.dnUserId + "&dnToken=" + mBean.dnToken + "&sex=" + mBean.dnSex;
                            //跳转到mbti
                            Intent it = new Intent(mActivity, WebX5Activity.class);
                            it.putExtra("intent_url", discoverUrl);
                            // intent_from_type 3 tells WebX5Activity where it was opened from.
                            it.putExtra("intent_from_type", 3);
                            mActivity.startActivity(it);
                            mActivity.finish();
                        } else {
                            jumpActivity(MainFragmentActivity.class);
                        }

                    } else { //第一次登陆
                        makeShortToast("您还未填写个人信息，完善一下吧！");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("notAllowClose", true);
                        bundle.putBoolean("isFirstLogin", true);
                        jumpActivity(UpdateInfoActivity.class, bundle);
                    }
                } else {
                    makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                makeShortToast(resp.errMsg);
            }
        }

        @Override
        public void onErrorL(int code, Response mResponse) {
            // The QQ error path only re-enables the buttons; unlike the WeChat and Weibo
            // callbacks, it shows no "connection failed" toast.
            super.onErrorL(code, mResponse);
            OauthLoginActivity oauthLoginActivity = (OauthLoginActivity) mContext;
            if (oauthLoginActivity != null) {
                oauthLoginActivity.setOuthEnabled(true);
            }
        }
    }

    private void reqWx() {
        // Stops with a toast when WeChat is not installed, so no request and no timer are started.
        if (mWeixin == null || !mWeixin.isWXAppInstalled()) {
            makeShortToast("用户未安装微信");
            return;
        }
        // Rebuilds the API with the signature-check flag and registers the app id before sending
        // the request.
        mWeixin = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        mWeixin.registerApp("YOUR_WX_APP_ID");

        makeShortToast("正在启动微信……");
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile; the state string comes back
        // unchanged in the auth response.
        req.scope = "snsapi_userinfo";
        req.state = "wx.state.login.from.register";
        mWeixin.sendReq(req);
        // Cancels any earlier timer so that only one re-enable is pending after repeated taps.
        cancelTimer();
        timer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                // R.id.oauth_wx serves as the message code, which is the one case oauthHandler
                // handles.
                msg.what = R.id.oauth_wx;
                oauthHandler.sendMessage(msg);
            }
        };
        // 超时后重新启用登录按钮
        timer.schedule(mTimerTask, 3800);
    }

    private Timer timer;

    public void cancelTimer() {
        // Setting timer to null makes repeated calls do nothing and lets reqWx create a new Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler oauthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.id.oauth_wx:
                    ((OauthLoginActivity)mContext).setOuthEnabled(true);
                    break;
            }
        }
    };
}
