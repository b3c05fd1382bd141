/*
 * Handles every click on the registration screen, reading and changing the activity's protected
 * views directly. Two server calls start here: a request for an SMS code and the registration
 * itself, each answered by its own callback that shows the server's errMsg on failure. The role
 * choice lives in two places that are kept in step: the int under key "btnRoleUser" (3 for guider,
 * 2 for user) and MyApplication.isGuider. After a successful registration the returned user is
 * installed in AppConfig, the phone and password are saved, and the next screen is chosen from the
 * role and the account's review status.
 */
package com.quanomex.Quanomex.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.oauth.OauthLoginModel;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.ReqValidateCode;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.user.UpdateInfoActivity;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.verify.VerifyGuiderActivity;
import com.quanomex.Quanomex.verify.VerifyGuiderSubmitActivity;
import com.quanomex.Quanomex.web.WebActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ValidateUtil;

import okhttp3.Response;

public class RegisterModel extends OauthLoginModel {

    private RegisterActivity    activity;
    private SharedPreferences   sharedPreferences;

    /**
     * Keeps the concrete RegisterActivity so its protected fields can be reached, and opens the
     * private "user" preferences file that saveUserInfo writes to.
     */
    public RegisterModel(RegisterActivity activity) {
        super(activity);
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, then the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            // Both the outer back area and the back arrow lead to the login screen.
            case R.id.back:
            case R.id.register_back:
                jumpActivity(LoginActivity.class);
                break;
            case R.id.register_account_del:
                activity.txtLogin.setText("");
                break;
            case R.id.register_check_code_del:
                activity.txtCCode.setText("");
                break;
            case R.id.register_check_code_get:
                // The phone is checked before anything is sent; an invalid number stops with a
                // toast and no request.
                if (!ValidateUtil.checkPhoneNumber(activity.txtLogin.getText().toString())) {
                    makeShortToast(R.string.register_validate_phone);
                    break;
                }
                String tele = activity.txtLogin.getText().toString();
                ReqValidateCode req = new ReqValidateCode(tele, ReqValidateCode.register);
                // The body is the ReqValidateCode, marked with the register type, wrapped in
                // TransToJson and serialized to a string with fastjson.
                OkHttpUtils.getInstance().postJson(
                        Services.SERVER_URL + "validatetele",
                        JSON.toJSONString(new TransToJson(req)),
                        new RegisterValidateStringCallback());
                // This toast appears right after the request is queued, before the server answers;
                // RegisterValidateStringCallback shows a second toast with the outcome.
                makeShortToast("请注意查收验证短信");
                break;
            case R.id.register_password_del:
                activity.txtPasswd.setText("");
                break;
            case R.id.register_password_eye:
                // Only the exact TEXT|PASSWORD combination counts as hidden. Example: a field
                // showing TEXT|VISIBLE_PASSWORD fails the test, so the else branch hides it again
                // and sets the hide icon.
                if (activity.txtPasswd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    activity.txtPasswd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_show);
                } else {
                    activity.txtPasswd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_hide);
                }
                break;
            case R.id.register_submit:
                // The checks run in order and stop at the first failure, each with its own toast.
                // Example: a valid phone, a filled code and the password "12345" pass the first
                // four checks; length 5 < 6 then shows register_hint_phone_size and sends nothing.
                if (activity.txtLogin.getText().toString().isEmpty()) {
                    makeShortToast(R.string.register_hint_phone);
                    break;
                }
                if (!ValidateUtil.checkPhoneNumber(activity.txtLogin.getText().toString())) {
                    makeShortToast(R.string.register_validate_phone);
                    break;
                }
                if (activity.txtCCode.getText().toString().isEmpty()) {
                    makeShortToast(R.string.register_hint_ccode_null);
                    break;
                }
                if (activity.txtPasswd.getText().toString().isEmpty()) {
                    makeShortToast(R.string.register_hint_passwd);
                    break;
                }
                if (activity.txtPasswd.getText().length() < 6) {
                    makeShortToast(R.string.register_hint_phone_size);
                    break;
                }
                tele = activity.txtLogin.getText().toString();
                String smscode = activity.txtCCode.getText().toString();
                String pasw = activity.txtPasswd.getText().toString();
                // The role is read from the stored value, not from the button state, and sent as 1
                // for guider or 0 for user. isGuider is set here so the callback can record the
                // same role.
                if (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2) {
                    MyApplication.isGuider = true;
                } else {
                    MyApplication.isGuider = false;
                }
                ReqLoginBean bean = new ReqLoginBean(tele, smscode, pasw, MyApplication.isGuider ? 1 : 0);
                TransToJson transToJson = new TransToJson(bean);
                // Unlike the code request, this call passes the wrapper object itself, with
                // dnPlatType fixed at 0.
                transToJson.dnPlatType = 0;
                OkHttpUtils.getInstance().postJson(
                        Services.SERVER_URL + "quickregistdx",
                        transToJson,
                        new RegisterStringCallback());
                break;
            case R.id.register_to_login:
                jumpActivity(LoginActivity.class);
                break;
            // The role buttons write 2 or 3 under "btnRoleUser"; every role test in this class
            // compares that value with > 2. The selected role gets white text and the selected
            // state, and the submit button gets that role's background.
            case R.id.register_role_user:
                MyApplication.isGuider = false;
                S.set(MyApplication.getInstance(), "btnRoleUser", 2);
                activity.btnRoleUser.setTextColor(Color.parseColor("#FFFFFF"));
                activity.btnRoleGuider.setTextColor(Color.parseColor("#9B9B9B"));
                activity.btnRoleUser.setSelected(true);
                activity.btnRoleGuider.setSelected(false);
                activity.submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.login_btn));
                break;
            case R.id.register_role_guider:
                MyApplication.isGuider = true;
                S.set(MyApplication.getInstance(), "btnRoleUser", 3);
                activity.btnRoleUser.setTextColor(Color.parseColor("#9B9B9B"));
                activity.btnRoleGuider.setTextColor(Color.parseColor("#FFFFFF"));
                activity.btnRoleUser.setSelected(false);
                activity.btnRoleGuider.setSelected(true);
                activity.submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.login_btn_green));
                break;
            // Opens WebActivity with the agreement page address under the key "url".
            case R.id.to_web_view:
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.example-app.example/agreement.html");
                openActivity(WebActivity.class, bundle);
                break;
        }
    }

    /**
     * Restores the role from the stored value when the screen opens. A stored 3 selects guider; 2,
     * or any value not above 2, selects user. It sets isGuider, the text colors, the selected
     * states and the submit background to match.
     */
    @Override
    public void uiCreated() {
        if (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2) {
            MyApplication.isGuider = true;
            activity.btnRoleUser.setTextColor(Color.parseColor("#BDBDBD"));
            activity.btnRoleGuider.setTextColor(Color.parseColor("#FFFFFF"));
            activity.btnRoleUser.setSelected(false);
            activity.btnRoleGuider.setSelected(true);
            activity.submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.login_btn_green));
        } else {
            MyApplication.isGuider = false;
            activity.btnRoleUser.setTextColor(Color.parseColor("#FFFFFF"));
            activity.btnRoleGuider.setTextColor(Color.parseColor("#BDBDBD"));
            activity.btnRoleUser.setSelected(true);
            activity.btnRoleGuider.setSelected(false);
            activity.submit.setBackground(ContextCompat.getDrawable(activity, R.drawable.login_btn));
        }
    }

    /**
     * trans.isOk decides between the success string and the server's errMsg.
     */
    private class RegisterValidateStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String resp, RespTrans trans, int requestCode, Response response) {
            if (trans.isOk()) {
                makeShortToast(R.string.register_get_checkcode_suc);
            } else {
                makeShortToast(trans.errMsg);
            }
        }
    }

    private class RegisterStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String resp, RespTrans trans, int requestCode, Response response) {
            if (trans.isOk()) {
                // Oauth login is cleared and app state is reset before the new user is applied.
                MyApplication.oauthLogin = false;
                MyApplication.reset();
                UserBean userBean = trans.toJavaObj(UserBean.class);
                UserBean.dnTele = TextUtils.StringValueOf(activity.txtLogin.getText());

                // The response is accepted only if it parses to a UserBean with a positive
                // dnAccountId. Example: an id of 0 or a null bean ends in the "dId:-1" toast with
                // no navigation.
                if (userBean != null && userBean.dnAccountId > 0) {
                    AppConfig.userBean = userBean;
                    AppConfig.setSocketIpPort(userBean);
                    AppConfig.userBean.registerPush(mContext);
                    AppConfig.userBean.registerPush(mContext);
                    MyApplication.isNeedLoadMessageBoxByNetWork = true;
                    // Records the role chosen at submit time, taken from isGuider.
                    userBean.dnLoginRole = MyApplication.isGuider ? UserBean.role_guider : UserBean.role_user;

                    // Saved before any navigation, while the text fields still hold the submitted
                    // phone and password.
                    saveUserInfo();
                    // Guiders are routed by dnSoulinfoStatus. Not submitted goes to verification
                    // with isFromAutoLogin set. Checking goes to the submit-status page. Passed
                    // goes to the main screen if baseInfoCompleted, otherwise to
                    // UpdateInfoActivity, which cannot be closed. Rejected shows a toast and
                    // returns to verification. Any other status navigates nowhere, and the return
                    // skips the user path below.
                    if (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2) {
                        MyApplication.isGuider = true;
                        MyApplication.verifyGuider = activity.txtLogin.getText().toString();
                        switch (userBean.dnSoulinfoStatus) {
                            case UserBean.SoulinfoStatusTypeNotSubmit:
                                MyApplication.isFromAutoLogin = true;
                                jumpActivity(VerifyGuiderActivity.class);
                                break;
                            case UserBean.SoulinfoStatusTypeChecking:
                                MyApplication.fromUserZone = false;
                                jumpActivity(VerifyGuiderSubmitActivity.class);
                                break;
                            case UserBean.SoulinfoStatusTypeThrough:
                                if (userBean.baseInfoCompleted()) {
                                    jumpActivity(MainFragmentActivity.class);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("notAllowClose", true);
                                    bundle.putBoolean("isFirstLogin", true);
                                    jumpActivity(UpdateInfoActivity.class, bundle);
                                }
                                break;
                            case UserBean.SoulinfoStatusTypeNotThrough:    //  资料未通过审核
                                makeShortToast("资料未通过审核");
                                MyApplication.fromUserZone = false;
                                jumpActivity(VerifyGuiderActivity.class);
                                break;
                        }
                        return;
                    }

                    // For users, a base-info status of DNBASEINFOSTATUS_OK opens the main screen.
                    // Otherwise isUser sends the account to UpdateInfoActivity with notAllowClose
                    // and isFirstLogin set, and any other account goes to guider verification.
                    if (userBean.dnBaseinfoStatus == UserBean.DNBASEINFOSTATUS_OK ) {
                        makeShortToast("登录成功");
                        jumpActivity(MainFragmentActivity.class);
                    } else {
                        if(userBean.isUser()) {
                            MyApplication.needUpdate = true;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("notAllowClose", true);
                            bundle.putBoolean("isFirstLogin", true);
                            jumpActivity(UpdateInfoActivity.class, bundle);
                        } else {
                            MyApplication.fromUserZone = false;
                            jumpActivity(VerifyGuiderActivity.class);
                        }
                    }
                } else {
                    makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                makeShortToast(trans.errMsg);
            }
        }
    }

    /**
     * Reads the fields' current text, so the saved values are whatever the fields hold when the
     * response arrives. It also sets verifyGuider and stores the phone and password under "tele"
     * and "pasw".
     */
    private void saveUserInfo() {
        String tele = activity.txtLogin.getText().toString();
        String pasw = activity.txtPasswd.getText().toString();
        MyApplication.verifyGuider = tele;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tele", tele);
        editor.putString("pasw", pasw);
        editor.apply();
        editor.commit();
    }
}
