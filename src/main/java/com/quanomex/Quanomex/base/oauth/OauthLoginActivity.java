/*
 * Base for third-party login screens. initView binds the three oauth buttons to the subclass's
 * model, which must be an OauthLoginModel, and publishes it in the static oauthModel.
 * Authorisation results go to the Tencent SDK with the model's qqListener and, when present, to
 * the model's mSsoHandler before the normal handling. The model's timer is cancelled in onStop and
 * onDestroy.
 */
package com.quanomex.Quanomex.base.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.tencent.tauth.Tencent;

/**
 * 第三方登录
 */

public abstract class OauthLoginActivity extends BaseActivity{

    protected ImageView btnOauthWb;
    protected ImageView btnOauthQq;
    protected ImageView btnOauthWx;
    public static OauthLoginModel oauthModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        btnOauthWb = (ImageView) findViewById(R.id.oauth_wb);
        btnOauthQq = (ImageView) findViewById(R.id.oauth_qq);
        btnOauthWx = (ImageView) findViewById(R.id.oauth_wx);
        btnOauthWx.setOnClickListener(model);
        btnOauthWb.setOnClickListener(model);
        btnOauthQq.setOnClickListener(model);
        // The cast and the listeners need subclasses to create an OauthLoginModel before calling
        // initView; the static field makes it reachable without this activity.
        oauthModel = (OauthLoginModel) this.model;
    }

    public void setOuthEnabled(boolean bool) {
        this.btnOauthWx.setEnabled(bool);
        this.btnOauthWb.setEnabled(bool);
        this.btnOauthQq.setEnabled(bool);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // oauthModel is read here, so it must still be set when an authorisation result returns.
        Tencent.onActivityResultData(requestCode,resultCode,data,oauthModel.qqListener);

        /**
         * 微博授权回调，自行处理回调结果：
         */
        if (oauthModel.mSsoHandler != null) {
            oauthModel.mSsoHandler.authorizeCallBack(requestCode, resultCode,
                    data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //当切换到后台就取消定时器
    @Override
    protected void onStop() {
        if(model != null) {
            ((OauthLoginModel)model).cancelTimer();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ((OauthLoginModel)model).cancelTimer();
        // Another login screen may already have replaced oauthModel in its initView, so only this
        // screen's own model is cleared.
        if (oauthModel == model) {
            oauthModel = null;
        }
        super.onDestroy();
    }
}
