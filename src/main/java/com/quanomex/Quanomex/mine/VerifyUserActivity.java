/*
 * Collects and submits a user's real name and ID card number for identity verification. initData
 * fetches any existing record and, if found, shows a masked name and ID and locks their fields. A
 * found ID card also greys out and disables submission. On tap, commit refuses while a review is
 * pending, validates the ID card and name, then posts them. On success it passes both values to
 * IDActivity.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqCommitVerify;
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
 * 账号验证.
 */
public class VerifyUserActivity extends BaseActivity {

    private TextView mBtnCommit;
    private EditText mTxtName;
    private EditText mTxtIdCard;

    /**
     * Holds the loaded authentication record; it stays null until initData succeeds, and commit
     * treats null as not under review.
     */
    private VerifyUserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_user);
        initView();
        initData();
    }

    private void initData() {
        ReqBase req = new ReqBase();
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "getauthenticationinfo"
                , new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                if (trans.isOk()){
                    bean = trans.toJavaObj(VerifyUserBean.class);
                    if (TextUtils.isNotEmpty(bean.dnRealName)) {
                        // Masks the name as its first character plus two asterisks, whatever the
                        // name's length; for example, a three-character name shows one character
                        // and "**".
                        mTxtName.setText(bean.dnRealName.charAt(0) + "**");
                        mTxtName.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                        mTxtName.setEnabled(false);
                    }
                    if (TextUtils.isNotEmpty(bean.dnIdCard)) {
                        // Shows the first ten characters followed by eight asterisks, so an
                        // 18-character ID keeps its displayed length; substring(0,10) needs at
                        // least ten characters.
                        mTxtIdCard.setText(bean.dnIdCard.substring(0,10) + "********");
                        // Disabling commit here means an already stored ID card cannot be
                        // resubmitted from this screen.
                        mBtnCommit.setEnabled(false);
                        mTxtIdCard.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                        mTxtIdCard.setEnabled(false);
                        mBtnCommit.setBackgroundColor(getResources().getColor(R.color.cmbkb_gray));
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtName = (EditText) findViewById(R.id.verify_user_name);
        mTxtIdCard = (EditText) findViewById(R.id.verify_user_idcard);
        mBtnCommit = (TextView) findViewById(R.id.verify_user_commit);

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // getVerifyingStatus marks a submission already awaiting review; a null bean, before
        // initData returns, falls through to a new submission.
        if (bean != null && bean.getVerifyingStatus()) {
            makeShortToast("您的信息已经提交审核，不用再次提交");
        } else {
            String name = TextUtils.StringValueOf(mTxtName.getText());
            String idCard = null;
            try {
                // Lower-casing applies only to the validation call; the error toast recomputes
                // from the raw text, and the submitted idCard keeps the user's casing.
                if (!IDCard.IDCardValidate(TextUtils.StringValueOf(mTxtIdCard.getText()).toLowerCase()).isEmpty()) {
                    makeShortToast(IDCard.IDCardValidate(TextUtils.StringValueOf(mTxtIdCard.getText())));
                    return;
                }
                idCard = TextUtils.StringValueOf(mTxtIdCard.getText());
            } catch (ParseException e) {
                makeShortToast("身份证有误!");
                finish();
                return;
            }
            if (TextUtils.isEmpty(name)) {
                makeShortToast("请输入真实姓名");
            } else {
                final ReqCommitVerify req = new ReqCommitVerify();
                req.dnRealName = name;
                req.dnIdCard = idCard;
                // Stays disabled after a successful submission while IDActivity opens; only a
                // server refusal or a network error re-enables it.
                mBtnCommit.setEnabled(false);

                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subauthenticationinfo"
                        , new TransToJson(req), new StringCallback() {
                    @Override
                    public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                        if (trans.isOk()){
                            Bundle bundle = new Bundle();
                            // IDActivity receives the exact values sent under the keys "name" and
                            // "idCard".
                            bundle.putString("name", req.dnRealName);
                            bundle.putString("idCard", req.dnIdCard);
                            openActivity(IDActivity.class, bundle);
                        } else {
                            makeShortToast(trans.errMsg);
                            mBtnCommit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        super.onErrorL(requestCode, response);
                        mBtnCommit.setEnabled(true);
                    }
                });
            }
        }
    }
}
