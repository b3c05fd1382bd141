/*
 * Adds a person to an organization as manager or member. initView reads the intent's type to set
 * the title, hints and role (1 for manager, 0 for member), and initData reads the organization id
 * and object. The save button posts the typed phone and name to the addorganpersion endpoint and
 * is enabled only while both fields hold text. Tapping the manage entry opens ManageActivity with
 * request code 9, and a RESULT_OK from it is passed back up and closes this page.
 */
package com.quanomex.Quanomex.worktile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import okhttp3.Response;

/**
 * 添加管理员或成员
 */
public class AddManagerAndMemberActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnSaveOrganziationGuider;
    private EditText mEtGuiderPhone;
    private EditText mEtGuiderName;
    private TextView mTvTitle;
    public static final String MANAGE_TYPE = "type";
    private String type;//管理员：manager 成员： member
    private int id; //机构id
    private TextView mTVManage;
    private RespJudgeOrganization organization;
    private int role;//0:普通成员 1:管理员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manager_and_member);

        // initView must run before initData and initListener, because it binds the views both use
        // and sets role from the type extra.
        initView();

        initData();

        initListener();


    }

    private void initData() {
        // Falls back to -1 when the caller passes no id; the value is sent unchanged as dnOrgId.
        id = getIntent().getIntExtra("id", -1);
        organization = (RespJudgeOrganization) getIntent().getSerializableExtra("organization");
    }

    private void initListener() {
        mEtGuiderPhone.addTextChangedListener(new MyTextWatcher());
        mEtGuiderName.addTextChangedListener(new MyTextWatcher());
        mBtnSaveOrganziationGuider.setOnClickListener(this);
        mTVManage.setOnClickListener(this);

    }

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_add);
        mEtGuiderName = (EditText) findViewById(R.id.et_guider_name);
        mEtGuiderPhone = (EditText) findViewById(R.id.et_guider_phone);
        mBtnSaveOrganziationGuider = (Button) findViewById(R.id.btn_save_organziation_guider);
        mTVManage = (TextView) findViewById(R.id.tv_manage);

        type = getIntent().getStringExtra("type");

        // A type other than manager or member leaves the layout's title and hints as they are and
        // leaves role at 0.
        if ("manager".equals(type)) {
            mTvTitle.setText("添加管理员");
            mEtGuiderName.setHint("请输入管理员姓名");
            mEtGuiderPhone.setHint("请输入管理员手机号");
            role  = 1;
        } else if ("member".equals(type)){
            mTvTitle.setText("添加成员");
            mEtGuiderName.setHint("请输入成员员姓名");
            mEtGuiderPhone.setHint("请输入成员手机号");
            role  = 0;
        }
    }


    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manage: //管理机构
                Intent intent = new Intent(this, ManageActivity.class);
                intent.putExtra("organization", organization);
                // Passes the int role, not the type string, under the key type.
                intent.putExtra("type", role);
                startActivityForResult(intent, 9);
                break;
            case R.id.btn_save_organziation_guider:
                checkGuider();
                break;
        }
    }

    private void checkGuider() {
        ReqAddGuider reqAddGuider = new ReqAddGuider();
        reqAddGuider.dnToken = AppConfig.userBean.dnToken;
        reqAddGuider.dnUserId = AppConfig.userBean.dnUserId;
        // String.valueOf on the Editable gives its current text; the button is only enabled when
        // both fields are non-empty, and no other format check happens here.
        reqAddGuider.dnBingPhone = String.valueOf(mEtGuiderPhone.getText());
        reqAddGuider.dnRealName = String.valueOf(mEtGuiderName.getText());
        reqAddGuider.dnOrgId = id;
        reqAddGuider.dnRole = role;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "addorganpersion", new TransToJson(reqAddGuider), new StringCallback() {
            @Override
            public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
                // After an ok response the page closes for every status, known or not; only status
                // 1 also sets RESULT_OK.
                if (trans.isOk()) {
                    RespJudgeOrganization resp = trans.toJavaObj(RespJudgeOrganization.class);
                    if (resp.status == 1){
                        makeShortToast("添加成功");
                        setResult(Activity.RESULT_OK);
                        finish();//关闭当前页面
                    } else if (resp.status == 2){
                        makeShortToast("查无此人");
                    } else if (resp.status == 3) {
                        makeShortToast("已经在机构中了");
                    } else if (resp.status == 4) {
                            makeShortToast("发送成功，等待对方同意");
                    } else if (resp.status == 5) {
                        makeShortToast("已在其他机构，无法添加");
                    }

                    finish();
                } else {
                    makeShortToast(trans.errMsg);
                }
            }

            @Override
            public void onErrorL(int errorCode, Response response) {
                super.onErrorL(errorCode, response);
            }
        });

    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Both fields are checked again on each edit, whichever one changed, since a watcher
            // of this class is attached to each field.
            if (mEtGuiderName.getText().length() > 0 && mEtGuiderPhone.getText().length() > 0){
                mBtnSaveOrganziationGuider.setEnabled(true);
            } else {
                mBtnSaveOrganziationGuider.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9, the ManageActivity launch, is handled here; its RESULT_OK is passed
        // on to this page's caller.
        if(requestCode == 9 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
