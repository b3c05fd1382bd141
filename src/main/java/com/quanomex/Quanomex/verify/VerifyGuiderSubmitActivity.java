/*
 * Confirmation screen shown after a guide's verification details are submitted. It picks its
 * message from the boolean "update" extra, which requires the launching intent to carry extras.
 * The submit_update button reopens VerifyGuiderActivity for editing. Both the back arrow and the
 * system back key go through exit(), which depends on MyApplication.fromUserZone.
 */
package com.quanomex.Quanomex.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.login.LoginActivity;

public class VerifyGuiderSubmitActivity extends BaseActivity {
    private boolean update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_guider_submit);
        // A missing "update" key defaults to false, which shows the first-submission message
        // rather than the "changes submitted" one.
        update=getIntent().getExtras().getBoolean("update",false);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        findViewById(R.id.submit_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(VerifyGuiderActivity.class);
            }
        });
        TextView tip=(TextView) findViewById(R.id.tip_title);
        tip.setText(update?"您的修改提交成功！":"您的资料提交成功！");
    }

    @Override
    public void onBackPressed() {
        exit();
    }


    /**
     * When the user did not come from the user zone, leaving this screen means going back to
     * login, and the stored user data is cleared after that activity is started.
     */
    private void exit(){
        if(MyApplication.fromUserZone){
            finish();
        }else{
            jumpActivity(LoginActivity.class);
            MyApplication.getInstance().clearUserData();

        }
    }
}
