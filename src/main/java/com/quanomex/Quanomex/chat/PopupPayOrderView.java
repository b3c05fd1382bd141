/*
 * Shows the settlement popup for a finished order. It gives a summary of times, cost, deposit and
 * difference, then either a pay section or an evaluate section, depending on whether money is
 * still owed. show(RespEndOrder) must be called first. It stores the order, copies its id into the
 * reusable pay request, updates the views, and only then displays the popup. Paying posts the
 * chosen channel and the order id to payorderleft. A balance payment shows the success result at
 * once. A non-balance channel with a charge is handed to Pingpp. Error -47 opens the recharge
 * page. The evaluate and order-detail actions clear MyApplication.sPayOrderView.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.response.RespEndOrder;
import com.quanomex.Quanomex.mine.GuiderScheduleActivity;
import com.quanomex.Quanomex.mine.OrderActivity;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.order.OrderEvaluateActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;
import com.pingplusplus.android.Pingpp;

import java.text.SimpleDateFormat;

import okhttp3.Response;

public class PopupPayOrderView extends PopupView {

    /**
     * Set only by show. The evaluate and tip handlers read it and assume show received a non-null
     * order.
     */
    private RespEndOrder mOrderBean;
    /**
     * A single request object is reused for every pay click. The channel starts as "yue" and the
     * order id is filled in by show.
     */
    private ReqPayOrderLeft reqBean;
    private Activity mActivity;

    /**
     * The summary, channel and result sections are toggled by updateView and showResult.
     */
    private ViewGroup mLayoutPay;
    private ViewGroup mLayoutPayChannel;
    private ViewGroup mLayoutPayResult;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioYue;
    private RadioButton mRadioAliPay;
    private RadioButton mRadioWeChat;
    private ViewGroup mLayoutPayChannelYuE;
    private ViewGroup mLayoutPayChannelAliPay;
    private ViewGroup mLayoutPayChannelWeChat;

    private TextView mBtnPay;
    private TextView mBtnEvaluate;
    private LinearLayout ll_pay;
    private LinearLayout ll_evaluate;
    private TextView tv_in_order_detail;
    private TextView tv_pay_in_order_detail;

    /**
     * The channel defaults to "yue" before any view exists. This means a click with no radio
     * button checked still sends that channel.
     */
    public PopupPayOrderView(Activity context) {
        super(context);
        mActivity = context;
        reqBean = new ReqPayOrderLeft();
        reqBean.dnPayChannel = "yue";

        inflate(R.layout.layout_popup_pay_order);

        params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        initView();
    }

    private void initView() {

        mLayoutPay = (ViewGroup)findViewById(R.id.layout_pay);
        mLayoutPayChannel = (ViewGroup)findViewById(R.id.layout_pay_channel);
        mLayoutPayResult = (ViewGroup)findViewById(R.id.layout_pay_result);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
        tv_pay_in_order_detail = (TextView) findViewById(R.id.tv_pay_in_order_detail);
        // Opens the schedule page for guiders and the order list for everyone else. Unlike
        // tv_in_order_detail, it leaves MyApplication.sPayOrderView set.
        tv_pay_in_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (AppConfig.userBean.isGuider()) {
                    intent = new Intent(mContext, GuiderScheduleActivity.class);
                } else {
                    intent = new Intent(mContext, OrderActivity.class);
                }
                mContext.startActivity(intent);
            }
        });
        tv_in_order_detail = (TextView) findViewById(R.id.tv_in_order_detail);
        tv_in_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (AppConfig.userBean.isGuider()) {
                    intent = new Intent(mContext, GuiderScheduleActivity.class);
                } else {
                    intent = new Intent(mContext, OrderActivity.class);
                }
                mContext.startActivity(intent);
                MyApplication.sPayOrderView = null;
            }
        });
        mRadioGroup = (RadioGroup)findViewById(R.id.pay_radio_group);
        mRadioYue = (RadioButton)findViewById(R.id.pay_radio_yue);
        mRadioAliPay = (RadioButton)findViewById(R.id.pay_radio_alipay);
        mRadioWeChat = (RadioButton)findViewById(R.id.pay_radio_wechat);

        mLayoutPayChannelYuE = (ViewGroup)findViewById(R.id.pay_layout_yue);
        mLayoutPayChannelAliPay = (ViewGroup)findViewById(R.id.pay_layout_alipay);
        mLayoutPayChannelWeChat = (ViewGroup)findViewById(R.id.pay_layout_wechat);

        // Each row's click checks its own radio button, so tapping anywhere on the row selects
        // that channel.
        mLayoutPayChannelYuE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioYue.setChecked(true);
            }
        });
        mLayoutPayChannelAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioAliPay.setChecked(true);
            }
        });
        mLayoutPayChannelWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioWeChat.setChecked(true);
            }
        });

        mBtnPay = (TextView)findViewById(R.id.order_pay);
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the checked button to the channel string sent to the server. If no button
                // is checked, the previous value stays, so a first click with nothing checked pays
                // with "yue".
                switch (mRadioGroup.getCheckedRadioButtonId())
                {
                    case R.id.pay_radio_yue: reqBean.dnPayChannel = "yue"; break;
                    case R.id.pay_radio_alipay: reqBean.dnPayChannel = "alipay"; break;
                    case R.id.pay_radio_wechat: reqBean.dnPayChannel = "wx"; break;
                }

                if (TextUtils.isEmpty(reqBean.dnPayChannel))
                {
                    makeShortToast("请选择支付方式");
                    return;
                }

                // Disabled to stop duplicate pay requests. It is re-enabled by a failure below
                // (including the -47 branch) or by payFail().
                mBtnPay.setEnabled(false);
                // The whole reqBean, channel plus order id, is serialized to JSON and posted to
                // SERVER_URL + "payorderleft".
                OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "payorderleft", new TransToJson(reqBean),
                        new StringCallback() {
                            @Override
                            public void onSuccessL(String string, RespTrans respTrans, int requestCode, Response response) {
                                if (respTrans.isOk())
                                {
                                    RespPaymentOrder respBean = respTrans.toJavaObj(RespPaymentOrder.class);

                                    // For a non-balance channel with a chargeJson, payment moves
                                    // to Pingpp and the method returns without a result screen.
                                    // The button stays disabled; within this class, payFail is
                                    // what re-enables it. A balance payment, or a response without
                                    // chargeJson, falls through to the success path.
                                    if (!"yue".equals(reqBean.dnPayChannel) && respBean.chargeJson != null)
                                    {
                                        Pingpp.createPayment(mActivity, respBean.chargeJson, "qwallet123456789");
                                        return;
                                    }
                                    makeShortToast("订单支付成功");
                                    showResult(true);
                                }
                                else if(respTrans.errCode == -47){
                                    // balance not enough: open the recharge page
                                    mBtnPay.setEnabled(true);
                                    Intent i=new Intent(mActivity, RechargeActivity.class);
                                    mActivity.startActivity(i);

                                }else {
                                    // Any error other than -47 shows the failure result, with the
                                    // server message in a toast, and lets the user try again.
                                    makeShortToast("订单创建失败:" + respTrans.errMsg);
                                    showResult(false);
                                    mBtnPay.setEnabled(true);
                                }
                            }
                        });
            }
        });
        mBtnEvaluate = (TextView)findViewById(R.id.order_evaluate);
        mBtnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh OrderBean with only the doctor id, order id and opposite
                // identity, and passes it serialized under "orderBean". Before dismissing, it
                // finishes the stored chat voice activity if there is one and clears both global
                // references.
                Bundle bundle = new Bundle();
                OrderBean orderBean = new OrderBean();
                orderBean.dnDoctorId = mOrderBean.dnDoctorId;
                orderBean.dnOrderId = mOrderBean.dnOrderId;
                orderBean.dnAgainstIdentity = mOrderBean.dnAgainstIdentity;
                bundle.putSerializable("orderBean", orderBean);
                Intent intent = new Intent(mContext, OrderEvaluateActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                if (MyApplication.chatVoiceActivity!=null){
                    MyApplication.chatVoiceActivity.finish();
                    MyApplication.chatVoiceActivity =null;
                }
                MyApplication.sPayOrderView = null;
                dismiss();
            }
        });

        findViewById(R.id.pay_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needPay chooses between the "still to pay" and "refund to your account" wording.
                // Both show the same getOrderDiff value.
                if (mOrderBean.needPay())
                    makeLongToast("仍需要支付尾款: " + mOrderBean.getOrderDiff());
                else
                    makeLongToast("将退至您的账户: " + mOrderBean.getOrderDiff());
            }
        });
    }

    /**
     * A null order shows a toast and dismisses without ever displaying the popup. Otherwise the
     * views are filled before super.show so the popup never appears with stale data.
     */
    public void show(RespEndOrder respBean)
    {
        mOrderBean = respBean;
        if (mOrderBean == null)
        {
            makeShortToast("获取订单信息失败");
            dismiss();
            return;
        }
        reqBean.dnOrderId = mOrderBean.dnOrderId;
        updateView(mOrderBean);

        super.show();
    }

    /**
     * Re-enables the pay button and makes the popup cancelable again. This is the path besides the
     * handlers above that undoes the disable in the pay click.
     */
    public void payFail()
    {
        setCancelable(true);
        mBtnPay.setEnabled(true);
    }

    /**
     * Switches from the summary to the result section and hides the pay row. The evaluate row
     * appears only on success, with the matching icon and text.
     */
    public void showResult(boolean isSuccess) {
        mLayoutPay.setVisibility(View.GONE);
        mLayoutPayResult.setVisibility(View.VISIBLE);
        mLayoutPayChannel.setVisibility(View.GONE);
        ll_pay.setVisibility(View.GONE);
        ll_evaluate.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        tv_in_order_detail.setVisibility(isSuccess ? View.GONE : View.GONE);

        ((ImageView) findViewById(R.id.order_result_icon)).setImageResource(isSuccess ? R.mipmap.recharge_suc : R.mipmap.recharge_err);
        ((TextView)findViewById(R.id.order_result_text)).setText(isSuccess ? "预约已完成" : "支付失败");
    }

    /**
     * Always hides the result and channel sections and shows the summary. needPay then chooses
     * between the pay row and the evaluate row, so a zero or refunded difference goes straight to
     * evaluation.
     */
    private void updateView(RespEndOrder respBean)
    {
        mLayoutPayResult.setVisibility(View.GONE);
        if (respBean.needPay())
        {
            mLayoutPay.setVisibility(View.VISIBLE);
            mLayoutPayChannel.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            ll_evaluate.setVisibility(View.GONE);
        }
        else
        {
            mLayoutPay.setVisibility(View.VISIBLE);
            mLayoutPayChannel.setVisibility(View.GONE);
            ll_pay.setVisibility(View.GONE);
            ll_evaluate.setVisibility(View.VISIBLE);
        }
        // The time range shows the begin time with date, year.month.day hours:minutes, and the end
        // time as hours:minutes only, joined by a hyphen. For example, a session from 14:00 to
        // 15:30 ends in "14:00-15:30".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d HH:mm");
        SimpleDateFormat sdfEnd = new SimpleDateFormat("HH:mm");

        ((TextView)findViewById(R.id.order_guider)).setText(respBean.dnName);
        ((TextView)findViewById(R.id.order_ask_time)).setText(sdf.format(respBean.dnBgTime) + "-"+sdfEnd.format(respBean.dnEdTime));
        ((TextView)findViewById(R.id.order_time)).setText(respBean.getOrderTime());
        ((TextView)findViewById(R.id.order_cost)).setText(respBean.getOrderCost());
        ((TextView)findViewById(R.id.order_deposit)).setText(respBean.getOrderDeposit());
        // The difference text is written by the response bean itself, not formatted here like the
        // other fields.
        respBean.updateDiff((TextView)findViewById(R.id.order_diff));
    }
}
