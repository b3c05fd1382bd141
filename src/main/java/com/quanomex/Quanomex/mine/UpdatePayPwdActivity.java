/*
 * Runs the screen for changing the payment password in two stages: an identity check, then a
 * second panel for the new password and the SMS code. initData loads the user's authentication
 * info into bean. A non-null ID card shows the "verified" layout, which asks for its last eight
 * characters. Otherwise the "verify" layout submits a name and ID card. Either success animates
 * mLayoutSecond into view and swaps the tip image. The second panel requests an SMS code for
 * AppConfig.userBean's phone and posts the new six-character password with that code. The field
 * bean must be loaded before the verified-layout check can run.
 */
package com.quanomex.Quanomex.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqCommitVerify;
import com.quanomex.Quanomex.bean.ReqUpdatePayPwd;
import com.quanomex.Quanomex.bean.ReqValidateCode;
import com.quanomex.Quanomex.bean.VerifyUserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.verify.IDCard;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.text.ParseException;

import okhttp3.Response;

/**
 * 修改支付密码.
 */
public class UpdatePayPwdActivity extends BaseActivity {

    private ImageView mImgTip;
    private LinearLayout mLayoutVerify;
    private LinearLayout mLayoutVerified;
    private LinearLayout mLayoutSecond;
    private TextView mBtnVerifyNext;
    private TextView mBtnVerifiedNext;
    private TextView mBtnPayGetCode;
    private TextView mBtnCommit;
    private TextView mTxtPhoneStatus;
    private EditText mTxtName;
    private EditText mTxtIdCard;
    private EditText mTxtVerifyIdCard;
    private EditText mTxtPayPwd;
    private EditText mTxtPayPwdRe;
    private EditText mTxtPayCode;

    /**
     * Authentication info from the server, set only in initData's success callback; the last-eight
     * check reads its dnIdCard.
     */
    private VerifyUserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_pwd);
        initView();
        initData();
    }

    /**
     * Chooses which identity layout to show from the server's authentication record; until the
     * reply arrives, neither layout's visibility is changed here.
     */
    private void initData() {
        ReqBase req = new ReqBase();
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "getauthenticationinfo"
                , new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()) {
                    bean = trans.toJavaObj(VerifyUserBean.class);
                    // Only a null dnIdCard leads to the submit-name-and-ID form; any other value
                    // switches straight to the last-eight-characters check.
                    if (bean.dnIdCard != null) {
                        mLayoutVerify.setVisibility(View.GONE);
                        mLayoutVerified.setVisibility(View.VISIBLE);
                        mImgTip.setImageResource(R.mipmap.update_pay_pwd_2);
                    } else {
                        mLayoutVerify.setVisibility(View.VISIBLE);
                        mLayoutVerified.setVisibility(View.GONE);
                        if (TextUtils.isNotEmpty(bean.dnRealName)) {
                            mTxtName.setText(bean.dnRealName);
                        }
                        if (TextUtils.isNotEmpty(bean.dnIdCard)) {
                            mTxtIdCard.setText(bean.dnIdCard);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds every view and attaches all button handlers; it runs before initData, so the handlers
     * exist before bean is loaded.
     */
    @Override
    protected void initView() {
        //返回
        findViewById(R.id.update_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mImgTip = (ImageView) findViewById(R.id.update_pay_tip);
        mLayoutVerify = (LinearLayout) findViewById(R.id.update_pay_verify_layout);
        mTxtName = (EditText) findViewById(R.id.update_pay_name);
        mTxtIdCard = (EditText) findViewById(R.id.update_pay_idcard);
        mBtnVerifyNext = (TextView) findViewById(R.id.update_pay_verify_next);
        mLayoutVerified = (LinearLayout) findViewById(R.id.update_pay_verified_layout);
        mTxtVerifyIdCard = (EditText) findViewById(R.id.update_pay_idcard_verify);
        mBtnVerifiedNext = (TextView) findViewById(R.id.update_pay_verified_next);
        mLayoutSecond = (LinearLayout) findViewById(R.id.update_pay_second_layout);
        mTxtPhoneStatus = (TextView) findViewById(R.id.update_pay_phone_status);
        mTxtPayPwd = (EditText) findViewById(R.id.update_pay_pwd);
        mTxtPayPwdRe = (EditText) findViewById(R.id.update_pay_pwd_re);
        mTxtPayCode = (EditText) findViewById(R.id.update_pay_code);
        mBtnPayGetCode = (TextView) findViewById(R.id.update_pay_get_code);
        mBtnCommit = (TextView) findViewById(R.id.update_pay_commit);

        //判断是否已经绑定手机
        if (MyApplication.oauthLogin) {
            // For users flagged by MyApplication.oauthLogin, this only fills the phone status line
            // or prompts for binding; it does not reveal mLayoutSecond.
            showSecond();
        }

        //认证
        mBtnVerifyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeat submissions; every early exit and both network
                // callbacks turn it back on.
                mBtnVerifyNext.setEnabled(false);
                String name = TextUtils.StringValueOf(mTxtName.getText());
                String idCard = null;
                try {
                    // IDCardValidate returns an empty string for a valid number and an error
                    // message otherwise; that message becomes the toast.
                    if (!IDCard.IDCardValidate(TextUtils.StringValueOf(mTxtIdCard.getText())).isEmpty()) {
                        makeShortToast(IDCard.IDCardValidate(TextUtils.StringValueOf(mTxtIdCard.getText())));
                        mBtnVerifyNext.setEnabled(true);
                        return;
                    }
                    idCard = TextUtils.StringValueOf(mTxtIdCard.getText());
                } catch (ParseException e) {
                    makeShortToast("身份证有误!");
                    finish();
                }
                if (TextUtils.isEmpty(name)) {
                    makeShortToast("请输入您的真实姓名");
                    mBtnVerifyNext.setEnabled(true);
                } else if (TextUtils.isEmpty(idCard)) {
                    makeShortToast("请输入您的身份证号");
                    mBtnVerifyNext.setEnabled(true);
                } else {
                    final ReqCommitVerify req = new ReqCommitVerify();
                    req.dnRealName = name;
                    req.dnIdCard = idCard;

                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subauthenticationinfo"
                            , new TransToJson(req), new StringCallback() {
                        @Override
                        public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                            if (trans.isOk()) {
                                // The same reveal sequence as the verified path: animate, make
                                // visible, switch the tip image and show the masked bound phone.
                                mLayoutSecond.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.update_pay_pwd_second_to_show));
                                mLayoutSecond.setVisibility(View.VISIBLE);
                                mImgTip.setImageResource(R.mipmap.update_pay_pwd_2);
                                mTxtPhoneStatus.setText("已绑定手机号:" + AppConfig.userBean.getDisplayPhone());
                            }
                            // Re-enabled whether or not the server accepted the submission, so a
                            // rejected attempt can be retried.
                            mBtnVerifyNext.setEnabled(true);
                        }

                        @Override
                        public void onErrorL(int requestCode, Response response) {
                            super.onErrorL(requestCode, response);
                            mBtnVerifyNext.setEnabled(true);
                        }
                    });
                }
            }
        });

        mBtnVerifiedNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCard = TextUtils.StringValueOf(mTxtVerifyIdCard.getText());
                if (TextUtils.isEmpty(inputCard)) {
                    makeShortToast("请输入身份证号后8位");
                } else {
                    // Accepts only exactly eight characters that sit at the very end of the stored
                    // ID; for an 18-character ID, lastIndexOf must return 10. This reads bean, so
                    // it depends on initData's reply having arrived.
                    if (inputCard.length() == 8 && bean.dnIdCard.lastIndexOf(inputCard) == bean.dnIdCard.length() - 8) {
                        mLayoutSecond.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.update_pay_pwd_second_to_show));
                        mLayoutSecond.setVisibility(View.VISIBLE);
                        mImgTip.setImageResource(R.mipmap.update_pay_pwd_2);
                        mTxtPhoneStatus.setText("已绑定手机号:" + AppConfig.userBean.getDisplayPhone());
                    } else {
                        makeShortToast("身份证号校验未通过");
                    }
                }
            }
        });

        //获取验证码
        mBtnPayGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request returns; both onSuccessL and onErrorL re-enable it,
                // so the user can ask for another code at once.
                mBtnPayGetCode.setEnabled(false);
                String phone = TextUtils.StringValueOf(AppConfig.userBean.dnTele);
                // Sends the stored phone with the reset_pay_pwd purpose, so the code is issued for
                // this password reset.
                ReqValidateCode req = new ReqValidateCode(phone, ReqValidateCode.reset_pay_pwd);
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "validatetele"
                        , new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                        mBtnPayGetCode.setEnabled(true);
                        RespTrans resp = JSON.parseObject(result, RespTrans.class);
                        if (trans.isOk()) {
                            makeShortToast("验证码已发送至您的手机，请注意查收");
                        } else {
                            // A long toast carries the server's own error text for a refused code
                            // request.
                            makeLongToast(trans.errMsg);
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        mBtnPayGetCode.setEnabled(true);
                    }
                });
            }
        });

        //提交
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payPwd = TextUtils.StringValueOf(mTxtPayPwd.getText());
                String payPwdRe = TextUtils.StringValueOf(mTxtPayPwdRe.getText());
                String payCode = TextUtils.StringValueOf(mTxtPayCode.getText());
                // Checks run in order and only the first failure is reported. For example, "12345"
                // passes the empty check but fails the length-6 check; "123456" with a re-entry of
                // "123457" reaches the mismatch message.
                if (TextUtils.isEmpty(payPwd)) {
                    makeShortToast("请输入支付密码");
                } else if (payPwd.length()!=6) {
                    makeShortToast("密码长度必须为6位");
                } else if (TextUtils.isEmpty(payPwdRe)) {
                    makeShortToast("请输入确认密码");
                } else if (payPwdRe.length()!=6) {
                    makeShortToast("密码长度必须为6位");
                } else if (!payPwd.equals(payPwdRe)) {
                    makeShortToast("两次输入的密码不一致！");
                } else if (TextUtils.isEmpty(payCode)) {
                    makeShortToast("请输入验证码");
                } else {
                    // This local bean hides the bean field inside this block; it is the outgoing
                    // request, not the loaded authentication info.
                    ReqUpdatePayPwd bean = new ReqUpdatePayPwd();
                    bean.dnPayPasw = payPwd;
                    bean.dnSmsCode = payCode;
                    // The phone comes from AppConfig.userBean, the same number the code was sent
                    // to, not from any field on this screen.
                    bean.dnTele = AppConfig.userBean.dnTele;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "modifypaypasw"
                            , new TransToJson(bean), new StringCallback() {
                        @Override
                        public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                            if (trans.isOk()) {
                                makeShortToast("修改成功");
                                // Closes the screen only on server success; on failure the entered
                                // values stay so the user can correct them.
                                finish();
                            } else {
                                makeShortToast(trans.errMsg);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling.
        finish();
        super.onBackPressed();
    }

    /**
     * Reverses the reveal: plays the hide animation, removes the panel from layout and restores
     * the first-stage tip image.
     */
    private void hideSecond() {
        mLayoutSecond.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.update_pay_pwd_second_to_hide));
        mLayoutSecond.setVisibility(View.GONE);
        mImgTip.setImageResource(R.mipmap.update_pay_pwd_1);
    }

    /**
     * Only updates the phone status; it does not make mLayoutSecond visible.
     */
    private void showSecond() {
        // android.text.TextUtils.isEmpty treats both null and "" as no bound phone.
        if (android.text.TextUtils.isEmpty(AppConfig.userBean.dnTele)) {
            mTxtPhoneStatus.setText("尚未绑定手机号");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未绑定手机号，是否前往绑定？");
            builder.setTitle("提示");
            // Not cancelable and offered with only a confirm button, so the dialog closes only by
            // going on to BindPhoneActivity.
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openActivity(BindPhoneActivity.class);
                    dialog.dismiss();
                }
            }).show();
        } else {
            mTxtPhoneStatus.setText("已绑定手机号:" + AppConfig.userBean.getDisplayPhone());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
