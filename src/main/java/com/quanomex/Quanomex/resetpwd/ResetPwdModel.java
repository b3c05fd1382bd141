/*
 * Carries the logic behind the password reset form. One onClick switch on the view id clears
 * fields, toggles password visibility, requests an SMS code and submits the new password, each
 * reading the activity's fields directly. Both requests are posted as JSON wrapped in TransToJson
 * to Services.SERVER_URL. Their replies come back to inner StringCallback classes, which show
 * toasts or, on a good reset, replace the logged-in user. The SharedPreferences file "user" links
 * the steps: its "tele" value prefills the phone field, and the new password is written back as
 * "pasw" after success.
 */
package com.quanomex.Quanomex.resetpwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.ReqValidateCode;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.login.LoginActivity;
import com.gardeno.base.BaseModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ValidateUtil;

import okhttp3.Response;

public class ResetPwdModel extends BaseModel {

    private SharedPreferences sharedPreferences;
    private ResetPwdActivity activity;
    /**
     * Kept in a field because the submit click sets it and the reset callback later saves it to
     * preferences.
     */
    private String pasw;

    public ResetPwdModel(ResetPwdActivity context) {
        super(context);
        activity = context;
        sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_back:
            case R.id.back:
                finish();
                break;

            case R.id.reset_account_del:
                activity.txtLogin.setText("");
                break;

            case R.id.reset_check_code_del:
                activity.txtCCode.setText("");
                break;

            case R.id.reset_check_code_get:// 获取校验码
                if (!ValidateUtil.checkPhoneNumber(activity.txtLogin.getText().toString())) {
                    makeShortToast(R.string.register_validate_phone);
                    return;
                }
                String phoneNumber = activity.txtLogin.getText().toString();
                ReqValidateCode req = new ReqValidateCode(phoneNumber, ReqValidateCode.reset_password);
                // The toast below appears as soon as the request is sent, before any reply; the
                // callback adds a second toast with the server's verdict.
                OkHttpUtils.getInstance().postJson(
                        Services.SERVER_URL + "validatetele",
                        JSON.toJSONString(new TransToJson(req)),
                        new ResetPwdValidateStringCallback());
                makeShortToast("请注意查收验证短信");
                break;

            case R.id.reset_password_del:
                activity.txtPasswd.setText("");
                break;

            case R.id.reset_password_eye:// 小眼睛;
                // Only the exact class-text plus password type counts as hidden. Any other type,
                // including one with extra flags, falls to the else branch and is set back to
                // hidden.
                if (activity.txtPasswd.getInputType() ==
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    activity.txtPasswd.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_show);
                } else {
                    activity.txtPasswd.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    activity.btnPasswdEye.setImageResource(R.mipmap.login_pwd_hide);
                }
                break;

            case R.id.reset_submit:
                String tel = activity.txtLogin.getText().toString();
                String ccid = activity.txtCCode.getText().toString();
                pasw = activity.txtPasswd.getText().toString();

                // The checks run in order: phone, code, empty password, then length under 6. Both
                // return and break end the handler here, because nothing follows the switch.
                if (!ValidateUtil.checkPhoneNumber(activity.txtLogin.getText().toString())) {
                    makeShortToast(R.string.register_validate_phone);
                    return;
                }

                if (TextUtils.isEmpty(ccid)) {
                    makeShortToast("请输入验证码");
                    break;
                }

                if (TextUtils.isEmpty(pasw)) {
                    makeShortToast("请输入新密码");
                    break;
                }

                if (activity.txtPasswd.getText().length() < 6) {
                    makeShortToast(R.string.register_hint_phone_size);
                    return;
                }

                // The trailing 0 and dnPlatType 0 are sent as fixed values along with the phone,
                // code and new password to modifypasw.
                ReqLoginBean loginBean = new ReqLoginBean(tel, ccid, pasw, 0);
                TransToJson trans = new TransToJson(loginBean);
                trans.dnPlatType = 0;
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "modifypasw",
                        JSON.toJSONString(trans),
                        new ResetPwdStringCallback());
                break;
        }
    }

    @Override
    public void uiCreated() {
        // Empty when no phone number has been stored yet.
        activity.txtLogin.setText(sharedPreferences.getString("tele", ""));
    }

    private class ResetPwdValidateStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans r, int requestCode, Response response) {
            if (r.isOk()) {
                makeShortToast(R.string.register_get_checkcode_suc);
            } else {
                makeShortToast(r.errMsg);
            }
        }
    }

    private class ResetPwdStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans r, int requestCode, Response response) {
            if (r.isOk()) {
                UserBean userBean = r.toJavaObj(UserBean.class);
                // A reply that parses to no user, or to an account id of 0 or less, counts as bad
                // data and leaves the current session untouched.
                if (userBean == null || userBean.dnAccountId <= 0) {
                    makeShortToast("接收数据出错！dId:-1");
                } else {
                    AppConfig.userBean = userBean;
                    AppConfig.setSocketIpPort(userBean);
                    // commit writes synchronously, so the new password is stored before any
                    // navigation begins.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pasw", pasw);
                    editor.commit();
                    // LoginActivity is opened first. Then mLoginOnOtherDevice is raised,
                    // MyApplication.exit is called and activityCach is cleared, and this activity
                    // finishes last.
                    openActivity(LoginActivity.class);
                    MyApplication.mLoginOnOtherDevice = true;
                    MyApplication.exit();
                    MyApplication.activityCach.clear();
                    makeShortToast("密码重置成功,请重新登录");
                    activity.finish();
                }
            } else {
                makeShortToast(r.errMsg);
            }
        }
    }
}
