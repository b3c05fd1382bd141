/*
 * Shows the deposit for a match request and, when the user taps pay, sends an accurate-appointment
 * order to the server. onCreate reads the MatchingParameter extra before initView runs, because
 * initView formats the amount from it and createOrder copies its fields into the request. When the
 * server accepts the order, the screen opens WaitActivity and closes itself. Error code -47 opens
 * the recharge screen, and any other error shows the server's message.
 */
package com.quanomex.Quanomex.exactreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqAccurateOrder;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;

import okhttp3.Response;

public class PayBondActivity extends BaseActivity {

    /**
     * Key for the Serializable MatchingParameter that the launching screen must supply; onCreate
     * casts the extra to that type.
     */
    public static final String INTENT_PARAMETER = "intent_parameter";
    private TextView money;
    private RadioGroup payRadioGroup;
    private TextView pay;
    private MatchingParameter mParameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bond);
        // Must be read before initView, since both initView and createOrder dereference
        // mParameter.
        mParameter = (MatchingParameter) getIntent().getSerializableExtra(INTENT_PARAMETER);
        initView();
    }

    @Override
    protected void initView() {
        money = (TextView) findViewById(R.id.bond_money);
        // The integer value of dnMoney is divided by 100 using integer division, so 1550 shows as
        // "15元" and any remainder is dropped.
        money.setText(Integer.valueOf(mParameter.getDnMoney())/100 +"元");

        payRadioGroup = (RadioGroup) findViewById(R.id.pay_radio_group);

        pay = (TextView) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder();
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void createOrder() {
        ReqAccurateOrder reqAccurateOrder = new ReqAccurateOrder();
        // Identity and token come from the global AppConfig.userBean, so a logged-in user must
        // already be stored there.
        reqAccurateOrder.dnUserId = AppConfig.userBean.dnUserId;
        reqAccurateOrder.dnToken = AppConfig.userBean.dnToken;
        // The counterpart identity is fixed at 1, while the caller's own identity is 1 for a
        // guider and 0 otherwise.
        reqAccurateOrder.dnAgainstIdentity = 1;
        reqAccurateOrder.dnMyIdentity = AppConfig.userBean.isGuider() ? 1 : 0;
        reqAccurateOrder.dnAskedHelp = mParameter.getDnAskedHelp();
        reqAccurateOrder.dnBoring = mParameter.getDnBoring();
        reqAccurateOrder.dnDeposit = mParameter.getDnDeposit();
        reqAccurateOrder.dnEmoState = mParameter.getDnEmoState();
        reqAccurateOrder.dnDesc = mParameter.getDnDesc();
        reqAccurateOrder.dnEmoStTime = mParameter.getDnEmoStTime();
        reqAccurateOrder.dnServiceType = mParameter.getDnServiceType();
        reqAccurateOrder.dnSex = mParameter.getDnSex();

        // The request object is serialized to JSON and posted to SERVER_URL plus
        // "appoint/accurate"; only the success path is overridden here.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "appoint/accurate"
                ,new TransToJson(reqAccurateOrder).toString(), new StringCallback() {
            @Override
            public void onSuccessL(String response, RespTrans trans, int id, Response response1) {
                if (trans.isOk()) {
                    // No start-time extra is added, so WaitActivity reads 0 and starts its
                    // countdown from zero.
                    Intent intent = new Intent(PayBondActivity.this, WaitActivity.class);
                    startActivity(intent);

                    makeShortToast("支付成功");

                    // Finishing after opening WaitActivity means Back from the wait screen does
                    // not return to this payment screen.
                    finish();
                } else {
                    // This screen stays open beneath RechargeActivity, so the user can come back
                    // after topping up and tap pay again.
                    if (trans.errCode == -47){// 余额不足
                        Intent intent = new Intent(PayBondActivity.this, RechargeActivity.class);
                        startActivity(intent);
                    } else {
                        MyApplication.makeShortToast(trans.errMsg);
                    }
                }
            }
        });
    }
}
