/*
 * Shows a centered, non-cancelable popup where the user enters a reason to request a refund for an
 * order. show(bean) keeps the order and opens the popup only for a non-null bean, showing the tip
 * for overdue orders. The enter button checks the reason, builds a ReqRefund from the order and
 * the text, and posts it as JSON to the "retrieve" service. The popup closes on success; on
 * failure it shows the server's error message.
 */
package com.quanomex.Quanomex.mine;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqRefund;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;

import okhttp3.Response;

public class PopupRefundView extends PopupView {

    private OrderBean mOrderBean;
    private EditText mContent;

    public PopupRefundView(Context context) {
        super(context);
        inflate(R.layout.layout_popup_user_refund);
        params.gravity = Gravity.CENTER;
        initView();
    }

    public void show(OrderBean bean) {
        mOrderBean = bean;
        // A null order shows a toast and the popup never opens, so the submit handler always has
        // mOrderBean set.
        if (bean != null) {
            super.show();
            // The tip is visible for overdue orders and gone otherwise.
            findViewById(R.id.refund_tip).setVisibility(mOrderBean.isOverdue() ? View.VISIBLE : View.GONE);
        } else {
            makeShortToast("获取订单信息失败");
        }
    }

    private void initView() {
        mContent = (EditText) findViewById(R.id.refund_content);
        findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = TextUtils.StringValueOf(mContent.getText());
                // An empty reason blocks submission with a toast; nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    makeShortToast("请填写退款原因");
                } else {
                    // The request combines the order id and service type from the stored order
                    // with the reason the user typed.
                    ReqRefund req = new ReqRefund();
                    req.dnOrderId = mOrderBean.dnOrderId;
                    req.dnRetrieveReason = content;
                    req.dnRetrieveType = mOrderBean.dnServiceType;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "retrieve", new TransToJson(req),
                            new StringCallback() {
                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                                    // Only a successful response closes the popup; a failure shows
                                    // errMsg and keeps the popup open with the reason still filled
                                    // in for a retry.
                                    if (trans.isOk()) {
                                        makeShortToast("退款申请已提交");
                                        dismiss();
                                    } else {
                                        makeShortToast("提交失败:" + trans.errMsg);
                                    }
                                }
                            });
                }
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Marks the popup non-cancelable, leaving the cancel button and a successful submit as the
        // ways this class closes it.
        setCancelable(false);
    }
}
