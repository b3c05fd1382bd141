/*
 * Runs a login request against the server and, from the reply, sets up the signed-in session and
 * moves the hosting screen on. Three entry points post JSON: login with a prepared request bean,
 * and loginByWx and loginByQQ built from tokens in a UserBean plus the app's stored coordinates.
 * Each posts with its own private callback. On a valid reply the callback stores the user in
 * AppConfig.userBean, sets the socket address and registers push, then starts the next activity
 * and finishes the current one. The context given to the constructor must be an Activity, because
 * every branch that navigates casts it in order to finish the screen.
 */
package com.quanomex.Quanomex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.QQ.ReqQQLogin;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.ReqWxLogin;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;
import com.quanomex.Quanomex.verify.VerifyGuiderSubmitActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import okhttp3.Response;

public class AutoLoginMananger {
    private Context mContext;
    /**
     * Extras forwarded to MainFragmentActivity when login lands on the main screen; when null,
     * nothing is forwarded.
     */
    private Bundle mBundle;
    /**
     * The private "user" preferences file; only the account-login callback reads it, for the
     * stored "tele" value in guider mode.
     */
    private SharedPreferences sharedPreferences;

    public AutoLoginMananger(Context context, Bundle bundle) {
        this.mContext = context;
        this.sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        this.mBundle = bundle;
        // Guider mode is decided here, before any callback can run: a value of 3 or more for key
        // btnRoleUser sets isGuider true, while 2 or less sets it false. LoginStringCallback reads
        // this flag to choose the role and the routing branch.
        MyApplication.isGuider = (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2);
    }

    public void login(ReqLoginBean reqLoginBean) {
        // Posts to the logindn endpoint; the reply goes to LoginStringCallback, which routes by
        // role and profile status.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "logindn", new TransToJson(reqLoginBean), new LoginStringCallback());
    }

    public void loginByWx(UserBean user) {
        ReqWxLogin login = new ReqWxLogin();
        login.dnAccessToken = user.dnAccessToken;
        login.code = "";
        login.dnOpenId = user.dnOpenId;
        login.dnLatitude = MyApplication.getInstance().latitude;
        login.dnLongitude = MyApplication.getInstance().longitude;
        TransToJson trans = new TransToJson(login);
        // dnPlatType is 1 here and 2 in loginByQQ; it is set on the JSON wrapper, not on the
        // request bean.
        trans.dnPlatType = 1;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "login", trans, new LoginWxStringCallback());
    }

    public void loginByQQ(UserBean user) {
        ReqQQLogin login = new ReqQQLogin();
        login.setDnAccessToken(user.dnQQAccessToken);
        login.setDnLatitude(MyApplication.getInstance().latitude);
        login.setDnLongitude(MyApplication.getInstance().longitude);
        TransToJson trans = new TransToJson(login);
        trans.dnPlatType = 2;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "login/qq", trans, new LoginQQStringCallback());
    }

    /**
     * Handles the QQ login reply; its flow matches LoginWxStringCallback except for the login type
     * it records.
     */
    private class LoginQQStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String responseInfo, RespTrans trans, int id, Response response) {
            // With no parsed reply, only a toast is shown and the current screen stays open.
            if (trans == null) {
                MyApplication.makeShortToast("未知错误");
            } else {
                if (trans.isOk()) {
                    MyApplication.oauthLogin = true;
                    MyApplication.isNeedLoadMessageBoxByNetWork = true;
                    UserBean user = trans.toJavaObj(UserBean.class);
                    // A missing user or a non-positive account id, for example 0, is treated as
                    // bad data: a toast only, with no session set and no navigation.
                    if (user != null && user.dnAccountId > 0) {
                        // Session state is filled in before navigating, so the next screen finds
                        // AppConfig.userBean, the socket address and the push registration already
                        // in place.
                        AppConfig.userBean = user;
                        AppConfig.userBean.loginType = UserBean.LOGIN_QQ;
                        AppConfig.setSocketIpPort(user);
                        AppConfig.userBean.registerPush(mContext);
                        // A complete profile goes to the main screen with the forwarded extras; an
                        // incomplete one goes to UpdateInfoActivity with notAllowClose set and
                        // without those extras.
                        if (user.baseInfoCompleted()) {
                            Intent intent = new Intent(mContext, MainFragmentActivity.class);
                            if (mBundle != null) {
                                intent.putExtras(mBundle);
                            }
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            MyApplication.makeShortToast("您还未填写个人信息，完善一下吧！");
                            Intent intent = new Intent(mContext, UpdateInfoActivity.class);
                            intent.putExtra("notAllowClose", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    } else {
                        MyApplication.makeShortToast("接收数据出错！dId:-1");
                    }
                } else {
                    // A server-side rejection shows the server's message and restarts
                    // LoginActivity in place of this screen.
                    MyApplication.makeShortToast(trans.errMsg);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            }
        }

        @Override
        public void onErrorL(int id, Response response) {
            // Transport failure: the superclass handler runs first, then the HTTP status message
            // is shown and the user is sent back to LoginActivity.
            super.onErrorL(id, response);
            MyApplication.makeShortToast(response.message());
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }


    /**
     * Same steps as the QQ callback, but it records LOGIN_WX as the login type.
     */
    private class LoginWxStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String responseInfo, RespTrans trans, int id, Response response) {
            if (trans == null) {
                MyApplication.makeShortToast("未知错误");
            } else {
                if (trans.isOk()) {
                    MyApplication.oauthLogin = true;
                    MyApplication.isNeedLoadMessageBoxByNetWork = true;
                    UserBean user = trans.toJavaObj(UserBean.class);
                    if (user != null && user.dnAccountId > 0) {
                        AppConfig.userBean = user;
                        AppConfig.userBean.loginType = UserBean.LOGIN_WX;
                        AppConfig.setSocketIpPort(user);
                        AppConfig.userBean.registerPush(mContext);
                        if (user.baseInfoCompleted()) {
                            Intent intent = new Intent(mContext, MainFragmentActivity.class);
                            if (mBundle != null) {
                                intent.putExtras(mBundle);
                            }
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            MyApplication.makeShortToast("您还未填写个人信息，完善一下吧！");
                            Intent intent = new Intent(mContext, UpdateInfoActivity.class);
                            intent.putExtra("notAllowClose", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    } else {
                        MyApplication.makeShortToast("接收数据出错！dId:-1");
                    }
                } else {
                    MyApplication.makeShortToast(trans.errMsg);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            }
        }

        @Override
        public void onErrorL(int id, Response response) {
            super.onErrorL(id, response);
            MyApplication.makeShortToast(response.message());
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Handles the account and password reply. Unlike the OAuth callbacks, it clears oauthLogin,
     * calls MyApplication.reset() and routes guiders by their review status.
     */
    private class LoginStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String responseInfo, RespTrans trans, int id, Response response) {
            if (trans == null) {
                MyApplication.makeShortToast("未知错误");
            } else if (trans.isOk()) {
                // Marks this as a non-OAuth login; the two OAuth callbacks set the flag to true.
                MyApplication.oauthLogin = false;
                UserBean user = trans.toJavaObj(UserBean.class);
                // Logs dnMbtiStr with a null guard, because the user is only checked for null on
                // the next line.
                Log.i("Http.dnMbtiStr", "dnMbtiStr = " + (user != null ? user.dnMbtiStr : null));
                if (user != null && user.dnAccountId > 0) {
                    AppConfig.userBean = user;
                    AppConfig.setSocketIpPort(user);
                    // reset() runs after AppConfig.userBean and the socket address are set and
                    // before push registration.
                    MyApplication.reset();
                    AppConfig.userBean.registerPush(mContext);
                    MyApplication.isNeedLoadMessageBoxByNetWork = true;
                    // user and AppConfig.userBean are the same object here, so the role written on
                    // this line is also visible through AppConfig.
                    user.dnLoginRole = MyApplication.isGuider ? UserBean.role_guider : UserBean.role_user;
                    if (MyApplication.isGuider) {
                        // In guider mode the phone number is read from the "tele" preference,
                        // falling back to an empty string when absent, and is copied both to
                        // verifyGuider and to the session user.
                        MyApplication.verifyGuider = sharedPreferences.getString("tele", "");
                        AppConfig.userBean.dnTele = sharedPreferences.getString("tele", "");
                        // Routes by review status. A status that matches none of the four cases
                        // starts no activity, so the user stays on the current screen with the
                        // session already set.
                        switch (user.dnSoulinfoStatus) {
                            case UserBean.SoulinfoStatusTypeNotSubmit:
                                MyApplication.fromUserZone = false;
                                Intent intent_0 = new Intent(mContext, VerifyGuiderActivity.class);
                                mContext.startActivity(intent_0);
                                ((Activity) mContext).finish();
                                break;
                            case UserBean.SoulinfoStatusTypeChecking:
                                MyApplication.fromUserZone = false;
                                Intent intent_1 = new Intent(mContext, VerifyGuiderSubmitActivity.class);
                                // An empty Bundle is passed as extras, unlike the main-screen
                                // path, which forwards mBundle.
                                intent_1.putExtras(new Bundle());
                                mContext.startActivity(intent_1);
                                ((Activity) mContext).finish();
                                break;
                            case UserBean.SoulinfoStatusTypeThrough:
                                // Approved guiders get the same profile-completeness check as the
                                // OAuth callbacks.
                                if (user.baseInfoCompleted()) {
                                    Intent intent_2 = new Intent(mContext, MainFragmentActivity.class);
                                    if (mBundle != null) {
                                        intent_2.putExtras(mBundle);
                                    }
                                    mContext.startActivity(intent_2);
                                    ((Activity) mContext).finish();
                                } else {
                                    Intent intent_2 = new Intent(mContext, UpdateInfoActivity.class);
                                    intent_2.putExtra("notAllowClose", true);
                                    mContext.startActivity(intent_2);
                                    ((Activity) mContext).finish();
                                }
                                break;
                            case UserBean.SoulinfoStatusTypeNotThrough://资料审核未通过
                                MyApplication.makeShortToast("资料未审核通过，请修改后重新提交");
                                MyApplication.fromUserZone = false;
                                Intent intent4 = new Intent(mContext, VerifyGuiderActivity.class);
                                mContext.startActivity(intent4);
                                ((Activity) mContext).finish();
                                break;
                        }
                    } else {
                        // Regular users are routed by comparing dnBaseinfoStatus with
                        // DNBASEINFOSTATUS_OK, not by baseInfoCompleted() as in the other
                        // branches.
                        if (user.dnBaseinfoStatus == UserBean.DNBASEINFOSTATUS_OK) {
                            Intent intent = new Intent(mContext, MainFragmentActivity.class);
                            if (mBundle != null) {
                                intent.putExtras(mBundle);
                            }
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            Intent intent = new Intent(mContext, UpdateInfoActivity.class);
                            intent.putExtra("notAllowClose", true);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    }
                } else {
                    MyApplication.makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                MyApplication.makeShortToast(trans.errMsg);
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        }

        @Override
        public void onErrorL(int id, Response response) {
            super.onErrorL(id, response);
            // Unlike the OAuth callbacks, this shows a fixed connection-failure message instead of
            // the response's status message.
            MyApplication.makeShortToast("连接服务器失败");
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }
}
