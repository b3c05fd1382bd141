/*
 * Lets a signed-in user reset the login password with a code texted to the phone number bound to
 * the account. On open, the screen checks that static phone number and, if it is empty, offers to
 * go bind one. The get-code button posts that number to the validatetele endpoint; the commit
 * button checks the new password and code locally, then posts phone, code and password to
 * modifypasw. When the server accepts, the stored password is blanked, the phone is kept as the
 * login account, and the app is sent back to the login screen with its other screens cleared.
 */
package com.quanomex.Quanomex.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.ReqValidateCode;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.login.LoginActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import io.netty.channel.Channel;

import okhttp3.Response;

/**
 * Screen for changing the login password; every request uses UserBean.dnTele as the phone, so it
 * does not depend on anything typed here except the code and the new password.
 */
public class UpdateLoginPwdActivity extends BaseActivity {

    private TextView mTxtPhoneStatus;
    //new password
    private EditText mTxtPwdNew;
    //auth code from phone
    private EditText mTxtCode;
    //get code
    private TextView mBtnGetCode;
    //save
    private TextView mBtnCommit;
    private ImageView btnPasswdEye;
    private ImageButton btndele;

    protected Channel mChannel;
    /**
     * Opened in onCreate on the private "user" file; after a successful change, the "pasw" key is
     * blanked and the "tele" key is rewritten.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_login_pwd);
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Must come after setContentView, since initView looks up views in that layout.
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTxtPhoneStatus = (TextView) findViewById(R.id.update_login_phone_status);
        mTxtCode = (EditText) findViewById(R.id.update_login_code);
        mBtnGetCode = (TextView) findViewById(R.id.update_login_get_code);
        mTxtPwdNew = (EditText) findViewById(R.id.update_login_pwd_new);
        mBtnCommit = (TextView) findViewById(R.id.update_login_pwd_commit);
        btnPasswdEye = (ImageView) findViewById(R.id.login_password_eye);
        btndele = (ImageButton) findViewById(R.id.login_password_del);

        //get verification code on  button click
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays disabled while the code request is in flight to block repeat sends, and is
                // turned back on in both the success and the error callback.
                mBtnGetCode.setEnabled(false);

                String cellPhone = TextUtils.StringValueOf(UserBean.dnTele);
                // The reset_password purpose tells the server which kind of code to send for this
                // number.
                ReqValidateCode reqValidateCode = new ReqValidateCode(cellPhone, ReqValidateCode.reset_password);

                OkHttpUtils.getInstance()
                        .postJson(Services.SERVER_URL + "validatetele",
                                new TransToJson(reqValidateCode), new StringCallback() {
                            @Override
                            public void onSuccessL(String respString, RespTrans respTrans, int id, Response
                                    response) {
                                mBtnGetCode.setEnabled(true);
                                RespTrans respTrans1 = JSON.parseObject(respString, RespTrans.class);
                                // Branches on the RespTrans handed to the callback: a success
                                // toast says the code was sent, otherwise the server's errMsg is
                                // shown as a long toast.
                                if (respTrans.isOk()) {
                                    makeShortToast("验证码已发送至您的手机，请注意查收");
                                } else {
                                    makeLongToast(respTrans.errMsg);
                                }
                            }

                            @Override
                            public void onErrorL(int id, Response response) {
                                super.onErrorL(id, response);
                                mBtnGetCode.setEnabled(true);
                            }
                        });

            }
        });

        mTxtPwdNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only while the new-password field holds text, so it is
                // hidden again right after it empties the field.
                if (s.length() > 0) {
                    btndele.setVisibility(View.VISIBLE);
                } else {
                    btndele.setVisibility(View.INVISIBLE);
                }
            }
        });

        btndele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtPwdNew.setText("");
            }
        });

        btnPasswdEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two input type values 129 and 144 and swaps the eye icon to
                // match; any other input type falls to the else branch and is set to 129.
                if (mTxtPwdNew.getInputType() == 129) {
                    mTxtPwdNew.setInputType(144);
                    btnPasswdEye.setImageResource(R.mipmap.login_pwd_show);
                } else {
                    mTxtPwdNew.setInputType(129);
                    btnPasswdEye.setImageResource(R.mipmap.login_pwd_hide);
                }
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // Runs last because it writes to mTxtPhoneStatus, which must already be bound.
        showSecond();
    }

    // dialog for binding phone number
    private void showSecond() {
        // Android's own TextUtils counts both null and "" as empty, so either case shows the
        // not-bound status and a dialog whose confirm button opens BindPhoneActivity.
        if (android.text.TextUtils.isEmpty(UserBean.dnTele)) {
            mTxtPhoneStatus.setText("尚未绑定手机号");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未绑定手机号，是否前往绑定？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openActivity(BindPhoneActivity.class);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // The bound number shown here comes from AppConfig.userBean, not from UserBean.dnTele,
            // which is the value the requests send.
            mTxtPhoneStatus.setText("已绑定手机号:" + AppConfig.userBean.getDisplayPhone());
        }
    }

    private void commit() {
        String code = TextUtils.StringValueOf(mTxtCode.getText());
        final String newPwd = TextUtils.StringValueOf(mTxtPwdNew.getText());

        // Checks run in order and stop at the first failure: empty password, then length, then
        // empty code; for example "abc12" is 5 characters and gets the size hint, even if the code
        // is also empty.
        if (TextUtils.isEmpty(newPwd)) {
            makeShortToast("请输入新密码");
        } else if (mTxtPwdNew.getText().length() < 6) {
            makeShortToast(R.string.register_hint_phone_size);
        } else if (TextUtils.isEmpty(code)) {
            makeShortToast("请输入验证码");
        } else {

            final String phone = UserBean.dnTele;

            // The phone is read from the static UserBean.dnTele, never from a field on this
            // screen.
            final ReqLoginBean reqLoginBean = new ReqLoginBean(phone, code, newPwd, 0);

            OkHttpUtils.getInstance()
                    .postJson(Services.SERVER_URL + "modifypasw",
                            new TransToJson(reqLoginBean), new StringCallback() {
                        @Override
                        public void onSuccessL(String respString, RespTrans respTrans, int id, Response
                                response) {
                            // On success, both preference writes use commit(), so they are saved
                            // synchronously before the screen switch below.
                            if (respTrans.isOk()) {
                                makeShortToast("密码修改成功");
                                // 清空保存的密码
                                sharedPreferences.edit().putString("pasw", "").commit();
                                // 保存登录账号
                                sharedPreferences.edit().putString("tele", UserBean.dnTele).commit();
                             /*还需要跳到登陆界面，要进行推出登录操作：
                                 1.退出账号，2.跳转到登陆界面 3.用户信息已经被改成不保存了(密码已修改)*/
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // The login screen is started before MyApplication.exit(),
                                // clearing activityCach and reset() tear down the rest of the
                                // app's state, so the user is left on a fresh login screen.
                                mContext.startActivity(intent);
                                MyApplication.exit();
                                MyApplication.activityCach.clear();//把以前缓存的activity清空
                                MyApplication.reset();
                            } else {
                                makeShortToast(respTrans.errMsg);
                                // Re-enabled here and in onErrorL so the user can retry after a
                                // rejected or failed request.
                                mBtnCommit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onErrorL(int id, Response response) {
                            super.onErrorL(id, response);
                            mBtnCommit.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Adds nothing of its own; back-press handling is whatever BaseActivity and the platform
     * provide.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does no work of its own here; the bound-phone check runs only once, from initView, and is
     * not repeated when the screen returns from BindPhoneActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

}
