/*
 * Builds the registration screen: it inflates the layout, creates a RegisterModel as the shared
 * model, and hands that model to every clickable view, so all taps are handled in the model's
 * onClick. Text watchers on the phone, code and password fields show each field's clear button
 * only while that field holds text. The model must exist before initView, which registers it as
 * the listener. uiCreated runs after initView because it reads the role buttons and the submit
 * button that initView assigns.
 */
package com.quanomex.Quanomex.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.oauth.OauthLoginActivity;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.utils.S;

public class RegisterActivity extends OauthLoginActivity {

    private ImageView      btnBack;
    private ImageView      btnDelPhoneNumber;
    private ImageView      btnDelCheckCode;
    private ImageView      btnDelPasswd;
    private TextView       btnGetCheckCode;
    private TextView       btnToLogin;
    private RelativeLayout back;

    /**
     * Protected so RegisterModel, in the same package, can restyle and read these views directly;
     * the private views above are only wired up here.
     */
    protected ImageView btnPasswdEye;
    protected TextView  btnRoleUser;
    protected TextView  btnRoleGuider;

    /**
     * 输入框(电话号，验证码，密码)
     */
    protected EditText txtCCode;   // 验证码
    protected EditText txtPasswd;  // 密码
    protected EditText txtLogin;   // 电话号

    /**
     * 注册按钮
     */
    protected TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);

        // Created before initView because initView passes model to setOnClickListener; with a null
        // model the buttons would get no handler.
        model = new RegisterModel(this);
        initView();

        // Runs after initView so the role buttons and submit button it restyles are already found.
        model.uiCreated();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the login screen through jumpActivity instead of calling the default
        // back behavior.
        jumpActivity(LoginActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();
        /**
         * 手机号/验证码/密码
         * 显示隐藏X键
         */
        txtLogin = (EditText) findViewById(R.id.register_account);
        // Each watcher uses a clear-button field assigned further down in initView, so that field
        // must be set before any text change reaches the watcher. Example: typing one digit gives
        // length 1 and shows the phone clear button; deleting it gives length 0 and hides it, with
        // INVISIBLE keeping its layout space.
        txtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnDelPhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    btnDelPhoneNumber.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtCCode = (EditText) findViewById(R.id.register_check_code);
        txtCCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnDelCheckCode.setVisibility(View.VISIBLE);
                } else {
                    btnDelCheckCode.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtPasswd = (EditText) findViewById(R.id.register_password);
        txtPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnDelPasswd.setVisibility(View.VISIBLE);
                } else {
                    btnDelPasswd.setVisibility(View.INVISIBLE);
                }
            }
        });

        /**
         * 后退键,用户角色按钮,登陆按钮,登陆界面按钮
         */
        btnBack = (ImageView) findViewById(R.id.register_back);
        btnBack.setOnClickListener(model);

        submit = (TextView) findViewById(R.id.register_submit);

        Log.i(TAG, "initView: " + S.getInt(MyApplication.getInstance(), "btnRoleUser"));
        // Values above 2 mean the guider role, since the model stores 3 for guider and 2 for user.
        // A stored 3 gives the green background, while 2 or any smaller value gives the blue one.
        // uiCreated later sets the background again from the same value.
        if (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2) {
            submit.setBackgroundResource(R.drawable.green);
        } else {
            submit.setBackgroundResource(R.drawable.blue);
        }

        submit.setOnClickListener(model);

        btnToLogin = (TextView) findViewById(R.id.register_to_login);
        btnToLogin.setOnClickListener(model);

        /**
         * 显示隐藏X键
         */
        btnDelPhoneNumber = (ImageView) findViewById(R.id.register_account_del);
        btnDelPhoneNumber.setOnClickListener(model);

        btnDelCheckCode = (ImageView) findViewById(R.id.register_check_code_del);
        btnDelCheckCode.setOnClickListener(model);

        btnGetCheckCode = (TextView) findViewById(R.id.register_check_code_get);
        btnGetCheckCode.setOnClickListener(model);

        btnDelPasswd = (ImageView) findViewById(R.id.register_password_del);
        btnDelPasswd.setOnClickListener(model);

        btnPasswdEye = (ImageView) findViewById(R.id.register_password_eye);
        btnPasswdEye.setOnClickListener(model);

        btnRoleUser = (TextView) findViewById(R.id.register_role_user);
        btnRoleUser.setOnClickListener(model);
        // User is selected by default here; uiCreated then applies the selection that matches the
        // stored role.
        btnRoleUser.setSelected(true);

        btnRoleGuider = (TextView) findViewById(R.id.register_role_guider);
        btnRoleGuider.setOnClickListener(model);

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(model);
        // This view has no field; its click reaches the model and is matched by id there.
        findViewById(R.id.to_web_view).setOnClickListener(model);
    }
}
