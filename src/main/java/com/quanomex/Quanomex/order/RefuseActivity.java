/*
 * Lets the provider refuse an order passed as the intent extra "bean", posting the order id and a
 * required reason to the respappoint service. The submit button is disabled on each tap to block
 * repeat posts. It is enabled again when the reason is empty or the server reports failure, and
 * success closes the screen.
 */
package com.quanomex.Quanomex.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqOrderConfirm;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import okhttp3.Response;

/**
 * 拒单
 */
public class RefuseActivity extends BaseActivity {

    private OrderBean mOrderBean;
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse);
        mOrderBean = (OrderBean) getIntent().getSerializableExtra("bean");
        // A missing order closes the screen before any views are wired.
        if (mOrderBean == null) {
            makeShortToast("获取订单信息失败");
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before commit() so a second tap cannot send a duplicate request while
                // one is pending.
                view.setEnabled(false);
                commit();
            }
        });
        mContent = (EditText) findViewById(R.id.refuse_content);
    }

    private void commit() {
        // Only the order id and the reason are filled in before sending.
        ReqOrderConfirm req = new ReqOrderConfirm(0);
        req.dnOrderId = mOrderBean.dnOrderId;
        req.dnReason =TextUtils.StringValueOf(mContent.getText());
        // With an empty reason no request is sent, and the button is enabled again so the user can
        // retry.
        if(TextUtils.isEmpty(req.dnReason)){
            makeShortToast("请填写拒绝原因");
            findViewById(R.id.commit).setEnabled(true);
        }else{
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint", new TransToJson(req), new StringCallback() {
                @Override
                public void onSuccessL(String url, RespTrans trans, int code, Response okHttpResponse) {
                    if (trans.isOk()) {
                        makeShortToast("操作成功");
                        finish();
                    }else{
                        makeShortToast("操作失败");
                        findViewById(R.id.commit).setEnabled(true);
                    }
                }
            });
        }
    }
}
