/*
 * Hosts the password reset form. It inflates the layout, keeps each input and button in a field
 * that ResetPwdModel reads directly, and hands every click to that one model as the shared
 * OnClickListener. onCreate must build the model before initView, because initView registers the
 * model as the listener. uiCreated must run after initView, because the model then writes into the
 * phone field that initView has found.
 */
package com.quanomex.Quanomex.resetpwd;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.base.BaseModel;

public class ResetPwdActivity extends BaseActivity {

    /**
     * Protected so that ResetPwdModel, in the same package, can read and change these views
     * without getters.
     */
    protected EditText txtLogin;
    protected EditText txtPasswd;
    protected EditText txtCCode;
    protected ImageView btnPasswdEye;
    protected ImageView btnBack;
    private TextView submit;
    private ImageView btnDelPhoneNumber;
    private ImageView btnDelCheckCode;
    private ImageView btnDelPasswd;
    private TextView btnGetCheckCode;
    /**
     * Typed as BaseModel; the concrete ResetPwdModel tells clicks apart by view id.
     */
    private BaseModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        model = new ResetPwdModel(this);
        initView();
        model.uiCreated();
    }

    @Override
    protected void initView() {
        btnBack = (ImageView) findViewById(R.id.reset_back);
        btnBack.setOnClickListener(model);
        txtLogin = (EditText) findViewById(R.id.reset_account);
        txtPasswd = (EditText) findViewById(R.id.reset_password);
        btnPasswdEye = (ImageView) findViewById(R.id.reset_password_eye);

        txtCCode = (EditText) findViewById(R.id.reset_check_code);
        btnPasswdEye.setOnClickListener(model);
        txtCCode.setOnClickListener(model);
        submit = (TextView) findViewById(R.id.reset_submit);
        submit.setOnClickListener(model);
        btnDelPhoneNumber = (ImageView) findViewById(R.id.reset_account_del);
        btnDelPhoneNumber.setOnClickListener(model);
        btnDelCheckCode = (ImageView) findViewById(R.id.reset_check_code_del);
        btnDelCheckCode.setOnClickListener(model);
        btnGetCheckCode = (TextView) findViewById(R.id.reset_check_code_get);
        btnGetCheckCode.setOnClickListener(model);
        btnDelPasswd = (ImageView) findViewById(R.id.reset_password_del);
        btnDelPasswd.setOnClickListener(model);
    }
}
