/*
 * Shows an order passed in through the launching Intent and pays it through a balance, Alipay or
 * WeChat channel. onCreate builds the two date formats, then initView wires the views and click
 * handlers, then initData fills in the order fields. The handlers share the payChannel and bean
 * fields with commit. commit posts the order id and channel as JSON to the server's payorder
 * endpoint, then either finishes or hands the returned charge to Pingpp, whose outcome comes back
 * through onActivityResult. The commit button is disabled while a request or payment is pending
 * and enabled again when the server reports failure, the request errors, or Pingpp returns
 * anything other than success.
 */
package com.quanomex.Quanomex.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqPayOrder;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.pingplusplus.android.Pingpp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import okhttp3.Response;

/**
 * 支付页面
 * 展示订单信息,选择支付方式(余额,支付宝,微信)后提交支付
 */
public class OrderPayActivity extends BaseActivity {

    private TextView mBtnBack;
    private TextView mBtnCommit;
    /**
     * Formats the order's start as date plus time; initData appends the end formatted by
     * endDateFormat, so the label reads date, start time, a dash, then end time.
     */
    private SimpleDateFormat startDateFormat;//开始时间的格式
    private SimpleDateFormat endDateFormat;//结束时间的格式
    /**
     * Set only by initData from the "bean" Intent extra; commit reads its dnOrderId, so it relies
     * on initData having found a non-null order.
     */
    private OrderBean bean;
    private TextView mOrderDate;//时间
    private TextView mOrderMoney;//价格
    private TextView mOrderType;//服务类型
    private TextView mOrderDesc;//描述

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        startDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        // The leading dash is part of the pattern, so an end at 10:30 formats as "-10:30" and
        // joins straight onto the start text.
        endDateFormat = new SimpleDateFormat("-HH:mm");
        // initView must run before initData, because initData writes into the TextViews that
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        //返回键箭头
        View mImageView = findViewById(R.id.activity_back);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //界面数据
        mOrderDate = (TextView) findViewById(R.id.order_pay_date);
        mOrderMoney = (TextView) findViewById(R.id.order_pay_money);
        mOrderType = (TextView) findViewById(R.id.order_pay_type);
        mOrderDesc = (TextView) findViewById(R.id.order_pay_desc);
        //返回和确定按钮
        mBtnBack = (TextView) findViewById(R.id.order_pay_back);
        mBtnCommit = (TextView) findViewById(R.id.order_pay_commit);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {//确定,提交支付
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        /**
         * 支付方式选择初始化
         */
        mLayoutAliPay = (LinearLayout) findViewById(R.id.pay_layout_alipay);
        mLayoutWxPay = (LinearLayout) findViewById(R.id.pay_layout_wx);

        /*余额、支付宝、微信的选中图标*/
        yueLayout = (RelativeLayout) findViewById(R.id.yue_layout);
        zhifubao_checked_img= (ImageView) findViewById(R.id.zhifubao_checked_img);
        weixin_checked_img = (ImageView) findViewById(R.id.weixin_checked_img);
        yue_checked_img= (ImageView) findViewById(R.id.yue_checked_img);

        tvZk = (TextView)findViewById(R.id.tv_zk);

            // The discount label shows only for a value strictly between 0 and 1; it is multiplied
            // by 10 and formatted with one decimal, so 0.8 shows as "(8.0折)". A value of 0, 1 or
            // more hides the label.
            if(AppConfig.userBean.dnDiscount<1&&AppConfig.userBean.dnDiscount>0){
                DecimalFormat df = new DecimalFormat("0.0");
                tvZk.setText("("+df.format(AppConfig.userBean.dnDiscount*10)+"折)");
            }else{
                tvZk.setVisibility(View.GONE);
            }

        // Each of the three handlers stores its channel string in payChannel and sets the three
        // icons so only the chosen row shows the checked image. The stored string is sent
        // unchanged as dnPayChannel by commit.
        yueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payChannel = "yue";
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
            }
        });

        mLayoutAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payChannel = "alipay";
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
            }
        });

        mLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payChannel = "wx";
                yue_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                zhifubao_checked_img.setImageResource(R.mipmap.icon_yy_radio);
                weixin_checked_img.setImageResource(R.mipmap.icon_yy_radio_check);
            }
        });
    }

    /**
     * Starts as the balance channel, so commit sends "yue" if the user never taps a payment row.
     */
    private String payChannel= "yue";
    private LinearLayout mLayoutAliPay;//支付宝方式
    private LinearLayout mLayoutWxPay;//微信方式
    private ImageView zhifubao_checked_img,yue_checked_img,weixin_checked_img;
    /*提交*/
    private void commit() {
        /**
         * 1.置灰,设置不可点击
         * 2.创建支付请求对象,填入订单id和支付方式
         * 3.请求对象转成json提交
         * 4.结果转成RespPaymentOrder对象
         * 5.RespPaymentOrder对象里面是charge数据
         * 6.非余额支付时,用charge数据调起支付
         */
        mBtnCommit.setEnabled(false);
        mBtnCommit.setClickable(false);
        ReqPayOrder payOrder = new ReqPayOrder();
        payOrder.dnOrderId = bean.dnOrderId;//上传订单id和支付方式来支付
        payOrder.dnPayChannel = payChannel;
        OkHttpUtils
                .getInstance()
                .postJson(Services.SERVER_URL + "payorder", new TransToJson(payOrder), new StringCallback() {
                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                        RespTrans resp = JSON.parseObject(s,RespTrans.class);
                        if(trans.isOk()){
                            RespPaymentOrder respRecharge = resp.toJavaObj(RespPaymentOrder.class);
                            // A balance payment, or a response without chargeJson, counts as
                            // already paid, so the page shows success and closes without starting
                            // Pingpp.
                            if ("yue".equals(payChannel)||respRecharge.chargeJson==null){
                                makeShortToast("支付成功");
                                finish();
                            }else {
                                // Pingpp starts the channel's payment with the returned charge and
                                // reports back through onActivityResult under
                                // Pingpp.REQUEST_CODE_PAYMENT. The button stays disabled until
                                // that result arrives.
                                Pingpp.createPayment(OrderPayActivity.this, respRecharge.chargeJson, "qwallet123456789");
                            }
                        }else{
                            makeShortToast("订单创建失败，请稍后尝试");
                            mBtnCommit.setEnabled(true);
                            mBtnCommit.setClickable(true);
                        }
                    }

                    @Override
                    public void onErrorL(int requestCode, Response response) {
                        // The superclass error handling runs first, then the button is enabled
                        // again so the user can retry the same order.
                        super.onErrorL(requestCode, response);
                        mBtnCommit.setEnabled(true);
                        mBtnCommit.setClickable(true);
                    }
                });
    }

    /*展示界面数据*/
    private void initData() {//从Intent取得订单对象，支付时用到其中的订单id
        bean = (OrderBean) getIntent().getSerializableExtra("bean");
        // Without an order there is nothing to show or pay, so the page closes straight away.
        if (bean == null) {
            makeShortToast("获取订单信息出错，请稍后重试");
            finish();
        } else {
            /*显示订单信息*/
            mOrderDate.setText(startDateFormat.format(Long.valueOf(bean.dnStartTime)) + endDateFormat.format(Long.valueOf(bean.dnEndTime)));//显示时间
            mOrderMoney.setText(bean.getOrderAmount2());
            mOrderType.setText(UserInfo.getServiceString(bean.dnServiceType));//显示服务类型
            mOrderDesc.setText(bean.getDesc());
        }
    }

    RelativeLayout yueLayout;
    private TextView tvZk;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with the payment request code is handled. A pay_result other than the
        // three listed shows a failure message and enables the button again.
        if (resultCode == RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // pay_result is the Pingpp outcome string that the switch below branches on.
            String result = data.getExtras().getString("pay_result");
                 /* 处理返回值
                  * "success" - payment succeed
                  * "fail"    - payment failed
                  * "cancel"  - user canceled
                  */
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
            // "success" closes the page the same way a balance payment does. "fail" and "cancel"
            // show different messages, but both enable the button again for another attempt on the
            // same order.
            switch (result) {
                case "success":
                    makeShortToast("支付成功");
                    finish();
                    break;
                case "fail":
                    makeShortToast("支付失败");
                    mBtnCommit.setEnabled(true);
                    mBtnCommit.setClickable(true);
                    break;
                case "cancel":
                    makeShortToast("您取消了支付");
                    mBtnCommit.setEnabled(true);
                    mBtnCommit.setClickable(true);
                    break;
                default:
                    makeShortToast("支付失败");
                    mBtnCommit.setEnabled(true);
                    mBtnCommit.setClickable(true);
                    break;
            }
        }
    }

}
