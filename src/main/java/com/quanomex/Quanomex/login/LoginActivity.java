/*
 * Login screen built on OauthLoginActivity: it inflates the layout, binds the fields and buttons,
 * and hands every click to a LoginModel created in onCreate. Text watchers show a clear button
 * beside each field only while that field has text. The starting look of the role toggle and
 * MyApplication.isGuider both come from the stored btnRoleUser value, using the same
 * greater-than-2 test as AutoLoginMananger. A result with request code 0 clears both input fields.
 */
package com.quanomex.Quanomex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.oauth.OauthLoginActivity;
import com.quanomex.Quanomex.utils.S;

public class LoginActivity extends OauthLoginActivity {

    protected EditText txtLogin;
    protected EditText txtPasswd;
    protected TextView submit;

    private TextView btnForget;
    private TextView btnToRegister;
    private ImageView btnDelPhoneNumber;
    private ImageView btnDelPasswd;
    protected ImageView btnPasswdEye;
    protected TextView btnRoleUser;
    protected TextView btnRoleGuider;
    protected LinearLayout layoutOauth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // model must exist before initView, because initView registers it as the click listener;
        // uiCreated is called only once all views are bound.
        model = new LoginModel(this);
        initView();
        model.uiCreated();
    }

    @Override
    protected void initView() {
        // The base class's initView runs before this screen binds its own views.
        super.initView();
        txtLogin = (EditText) findViewById(R.id.login_account);
        txtLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the field does not shift
                // as text appears or is cleared.
                if (s.length() > 0) {
                    btnDelPhoneNumber.setVisibility(View.VISIBLE);
                } else {
                    btnDelPhoneNumber.setVisibility(View.INVISIBLE);
                }
            }
        });
        txtPasswd = (EditText) findViewById(R.id.login_password);
        txtPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule for the password clear button: shown for any non-empty text
                // and hidden when the field is empty.
                if (s.length() > 0) {
                    btnDelPasswd.setVisibility(View.VISIBLE);
                } else {
                    btnDelPasswd.setVisibility(View.INVISIBLE);
                }
            }
        });
        submit = (TextView) findViewById(R.id.login_submit);
        submit.setOnClickListener(model);

        btnForget = (TextView) findViewById(R.id.login_forget);
        btnForget.setOnClickListener(model);
        btnToRegister = (TextView) findViewById(R.id.login_to_register);
        btnToRegister.setOnClickListener(model);
        btnDelPhoneNumber = (ImageView) findViewById(R.id.login_account_del);
        btnDelPhoneNumber.setOnClickListener(model);
        btnDelPasswd = (ImageView) findViewById(R.id.login_password_del);
        btnDelPasswd.setOnClickListener(model);
        btnPasswdEye = (ImageView) findViewById(R.id.login_password_eye);
        btnPasswdEye.setOnClickListener(model);
        btnRoleUser = (TextView) findViewById(R.id.login_role_user);
        btnRoleUser.setOnClickListener(model);
        btnRoleGuider = (TextView) findViewById(R.id.login_role_guider);
        btnRoleGuider.setOnClickListener(model);
        layoutOauth = (LinearLayout) findViewById(R.id.login_oauth);
        // A stored value of 3 or more selects guider: the guider label is highlighted, the OAuth
        // buttons are hidden and the green submit background is used. A value of 2 or less selects
        // the regular-user styling, with the OAuth buttons shown.
        if (S.getInt(MyApplication.getInstance(), "btnRoleUser") > 2) {
            MyApplication.isGuider = true;
            btnRoleUser.setTextColor(Color.parseColor("#BDBDBD"));
            btnRoleGuider.setTextColor(Color.parseColor("#FFFFFF"));
            btnRoleGuider.setSelected(true);
            layoutOauth.setVisibility(View.GONE);
            submit.setBackground(ContextCompat.getDrawable(this, R.drawable.login_btn_green));
        } else {
            MyApplication.isGuider = false;
            btnRoleUser.setTextColor(Color.parseColor("#FFFFFF"));
            btnRoleGuider.setTextColor(Color.parseColor("#BDBDBD"));
            layoutOauth.setVisibility(View.VISIBLE);
            btnRoleUser.setSelected(true);
            submit.setBackground(ContextCompat.getDrawable(this, R.drawable.login_btn));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 clears both fields; every other request code is passed to the base class.
        switch (requestCode) {
            case 0:
                txtLogin.setText("");
                txtPasswd.setText("");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behaviour.
        super.onBackPressed();
    }
}
