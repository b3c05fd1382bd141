package com.quanomex.Quanomex.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.bean.ReqLoginBean;
import com.quanomex.Quanomex.bean.UserBean;

/**
 * The launcher. A user saved in the "user" preferences is logged in again by AutoLoginMananger, which opens the
 * next screen and finishes this one; without one, LoginActivity opens.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        String saved = user.getString("userBean", "");
        UserBean userBean = TextUtils.isEmpty(saved) ? null : JSON.parseObject(saved, UserBean.class);
        if (userBean == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        AutoLoginMananger manager = new AutoLoginMananger(this, getIntent().getExtras());
        if (userBean.loginType == UserBean.LOGIN_WX) {
            manager.loginByWx(userBean);
        } else if (userBean.loginType == UserBean.LOGIN_QQ) {
            manager.loginByQQ(userBean);
        } else {
            manager.login(new ReqLoginBean(user.getString("tele", ""), null, user.getString("pasw", ""),
                    MyApplication.isGuider ? 1 : 0));
        }
    }
}
