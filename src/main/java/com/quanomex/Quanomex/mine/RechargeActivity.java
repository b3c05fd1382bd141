/*
 * Shows a grid of recharge packages fetched from the server and lets the user pick one package and
 * one of two payment channels. It then asks the server to create a charge and passes the returned
 * charge data to Pingpp's payment screen. The selected package is held both in mPreSelected and in
 * each bean's selected flag, and the item click handler clears the old flag when a new package is
 * picked. The pay button stays disabled while an order is being created or paid, and comes back on
 * a server error, a failed order, or any payment result except success. On success the charge
 * response goes into MyApplication.respRecharge, where RechargeResultActivity reads it.
 */
package com.quanomex.Quanomex.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.adapter.CommonAdapter;
import com.quanomex.Quanomex.adapter.ViewHolder;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.RechargeGoodsBean;
import com.quanomex.Quanomex.bean.ReqRecharge;
import com.quanomex.Quanomex.bean.ReqRechargeList;
import com.quanomex.Quanomex.bean.RespRecharge;
import com.quanomex.Quanomex.bean.RespRechargeList;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.pingplusplus.android.Pingpp;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Response;

public class RechargeActivity extends BaseActivity {
    private CommonAdapter mAdapter;
    private TextView mBtnPay;
    /**
     * The package currently chosen, or null when none is chosen; the pay handler reads its
     * dnChargeId and dnPrice.
     */
    private RechargeGoodsBean mPreSelected;
    private RadioButton mRechargeRadioAlipay;
    private RadioButton mRechargeRadioWx;
    private LinearLayout mRechargeAliPay;
    private LinearLayout mRechargeWx;
    private GridView mGoodsView;
    /**
     * Stays null until the package list arrives; item clicks look up their bean here by grid
     * position.
     */
    private List<RechargeGoodsBean> mDatas;

    /**
     * Set when the charge request comes back ok, and read in onActivityResult, which hands it to
     * MyApplication only after a successful payment.
     */
    private RespRecharge respRecharge;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_recharge);

        // Prices come in hundredths and are shown with their cents: a dnPrice of 1999
        // shows "19.99". The detail line only shows when dnDiscount is below 100.
        mAdapter = new CommonAdapter(this, R.layout.recharge_item) {
            @Override
            protected void convert(ViewHolder holder, int position, Object item) {
                RechargeGoodsBean bean = (RechargeGoodsBean) item;
                holder.setText(R.id.recharge_item_price, BigDecimal.valueOf(bean.dnPrice, 2).stripTrailingZeros().toPlainString())
                        .setText(R.id.recharge_item_detail, bean.getDetail())
                        .setVisible(R.id.recharge_item_s, bean.selected)
                        .setVisible(R.id.recharge_item_detail, bean.dnDiscount < 100);
            }
        };

        // The adapter is built before initView because initView attaches it to the grid, and
        // initView runs before initData so mGoodsView is assigned before the list response resizes
        // it.
        initView();
        initData();
    }

    private void initData() {
        // Posts a ReqRechargeList to the chargelist endpoint; the callback fills the grid, or
        // shows a "failed to get packages" toast when the response parses to null or holds no
        // packages.
        OkHttpUtils.getInstance()
                .postJson(Services.SERVER_URL +"chargelist", new TransToJson(new ReqRechargeList()), new StringCallback() {
                    @Override
                    public void onSuccessL(String body, RespTrans trans, int requestCode, Response response) {
                        RespRechargeList rechargeList = trans.toJavaObj(RespRechargeList.class);
                        // The grid is reset to full width and wrapped height whether or not the
                        // list turns out to be usable.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mGoodsView.setLayoutParams(params);
                        if (rechargeList != null && rechargeList.chargelist.size() > 0) {
                            mDatas = rechargeList.chargelist;
                            mAdapter.setItems(mDatas);
                            mAdapter.notifyDataSetChanged();
                        } else
                            makeShortToast("获取充值商品失败，请稍后重试");
                    }
                });
    }

    protected void initView() {
        mGoodsView = ((GridView) findViewById(R.id.recharge_goods));
        mRechargeAliPay = ((LinearLayout) findViewById(R.id.recharge_alipay));
        mRechargeWx = ((LinearLayout) findViewById(R.id.recharge_wx));
        mRechargeRadioAlipay = ((RadioButton) findViewById(R.id.recharge_radio_alipay));
        mRechargeRadioWx = ((RadioButton) findViewById(R.id.recharge_radio_wx));
        mBtnPay = ((TextView) findViewById(R.id.recharge_pay));

        mGoodsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggles the clicked bean, then updates mPreSelected: clicking the chosen bean
                // again deselects it and clears mPreSelected, and clicking another bean clears the
                // old bean's flag and makes the new one current. Example: with A chosen, clicking
                // B sets B.selected true, A.selected false and mPreSelected to B.
                final RechargeGoodsBean bean = mDatas.get(position);
                bean.selected = !bean.selected;
                mAdapter.notifyDataSetChanged();
                if (mPreSelected != null)
                    if (mPreSelected == bean) // 点击了已选中的
                        mPreSelected = null;
                    else {
                        mPreSelected.selected = false;// 设置先前选中的为未选择
                        mPreSelected = bean;
                    }
                else
                    mPreSelected = bean;
            }
        });
        mGoodsView.setAdapter(mAdapter);

        // Tapping either channel row checks its radio and unchecks the other.
        mRechargeAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRechargeRadioAlipay.setChecked(true);
                mRechargeRadioWx.setChecked(false);
            }
        });
        mRechargeWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRechargeRadioAlipay.setChecked(false);
                mRechargeRadioWx.setChecked(true);
            }
        });
        // Each radio's listener sets the other radio to the opposite state, so checking one
        // unchecks the other. The chain stops because a setChecked call that leaves the state
        // unchanged fires no further change event.
        mRechargeRadioAlipay
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        mRechargeRadioWx.setChecked(!mRechargeRadioAlipay.isChecked());
                    }
                });
        mRechargeRadioWx
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        mRechargeRadioAlipay.setChecked(!mRechargeRadioWx.isChecked());
                    }
                });
        findViewById(R.id.recharge_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen package, only a "please choose an amount" toast is shown and no
                // request is sent.
                if (mPreSelected == null)
                    makeShortToast("请选择充值金额");
                else {
                    // The button is turned off before the request so a second tap cannot start a
                    // second order; every failure path below turns it back on.
                    mBtnPay.setEnabled(false);
                    mBtnPay.setClickable(false);
                    ReqRecharge req = new ReqRecharge();
                    // Any state where the Alipay radio is unchecked sends the wx channel.
                    req.dnPayChannel = mRechargeRadioAlipay.isChecked() ? "alipay" : "wx";
                    req.dnChargeId = mPreSelected.dnChargeId;
                    req.dnPrice = mPreSelected.dnPrice;
                    OkHttpUtils.getInstance()
                            .postJson(Services.SERVER_URL +"charge", new TransToJson(req), new StringCallback() {
                                @Override
                                public void onSuccessL(String body, RespTrans trans, int requestCode, Response response) {
                                    // On an ok response the charge payload goes to Pingpp, whose
                                    // result comes back through onActivityResult with
                                    // Pingpp.REQUEST_CODE_PAYMENT; the button stays off until
                                    // then.
                                    if (trans.isOk()) {
                                        respRecharge = trans.toJavaObj(RespRecharge.class);
                                        Pingpp.createPayment(RechargeActivity.this,
                                                respRecharge.chargeJson, "qwallet123456789");
                                    } else {
                                        // The server refused the order, so the user is told to try
                                        // again and the button is turned back on.
                                        makeShortToast("订单创建失败，请稍后尝试");
                                        mBtnPay.setEnabled(true);
                                        mBtnPay.setClickable(true);
                                    }
                                }

                                @Override
                                public void onErrorL(int requestCode, Response response) {
                                    // Lets the base callback handle the error first, then turns
                                    // the button back on.
                                    super.onErrorL(requestCode, response);
                                    mBtnPay.setEnabled(true);
                                    mBtnPay.setClickable(true);
                                }
                            });
                }
            }
        });
    }

    /**
     * Only handles a RESULT_OK return for Pingpp's request code. pay_result "success", "fail" and
     * "cancel" map to 0, 1 and 2. Any other value leaves -1 and only enables the pay button again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int resultIndex = -1;
        // 支付页面返回处理
        if (resultCode == Activity.RESULT_OK
                && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            data.getExtras().getString("error_msg");
            data.getExtras().getString("extra_msg");
            switch (result) {
                case "success":
                    resultIndex = 0;
                    break;
                case "fail":
                    resultIndex = 1;
                    break;
                case "cancel":
                    resultIndex = 2;
                    break;
            }
            // Only success stores the response in MyApplication and moves on with jumpActivity and
            // the button left off. Failure clears the stored response so the result screen shows
            // its failure state, and it opens that screen with openActivity.
            switch (resultIndex) {
                case 0:
                    makeShortToast("支付成功");
                    MyApplication.respRecharge = respRecharge;
                    jumpActivity(RechargeResultActivity.class);
                    break;
                case 1:
                    makeShortToast("支付失败");
                    MyApplication.respRecharge = null;
                    openActivity(RechargeResultActivity.class);
                    mBtnPay.setEnabled(true);
                    mBtnPay.setClickable(true);
                    break;
                case 2:
                    makeShortToast("您取消了支付");
                    mBtnPay.setEnabled(true);
                    mBtnPay.setClickable(true);
                    break;
                default:
                    mBtnPay.setEnabled(true);
                    mBtnPay.setClickable(true);
                    break;
            }
        }
    }
}
