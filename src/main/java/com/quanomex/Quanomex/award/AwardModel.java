/*
 * Drives the reward flow behind AwardActivity. It keeps the typed amount to at most two decimals
 * and mirrors it into a ￥ preview. On pay it checks that the amount lies between 1 and 200, then
 * posts a ReqPayment to the dnreward service. A balance ("yue") payment ends on the server reply.
 * Other channels receive a charge JSON that is handed to Pingpp, and that payment's outcome
 * returns through AwardActivity.onActivityResult into this class.
 */
package com.quanomex.Quanomex.award;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqPayment;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.gardeno.base.BaseModel;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.pinwheeldialog.PinWheelDialog;
import com.gardeno.tool.TextUtils;
import com.pingplusplus.android.Pingpp;

import okhttp3.Response;

public class AwardModel extends BaseModel implements TextWatcher {

    private AwardActivity activity;
    private UserBean user;
    private PinWheelDialog pinwheelDialog;

    public AwardModel(AwardActivity context) {
        super(context);
        this.activity = context;
        // The recipient is whichever user MyApplication.chatToUser holds when the screen opens; it
        // supplies the target id and the header data.
        user = MyApplication.chatToUser;
        pinwheelDialog = new PinWheelDialog(activity);
    }


    @Override
    public void onClick(View v) {
        // A blank message field falls back to the field's hint text, so the hint is sent as the
        // message.
        String msg = TextUtils.StringValueOf(activity.awardMessage.getText().toString());
        if(TextUtils.isEmpty(msg)) {
            msg = TextUtils.StringValueOf(activity.awardMessage.getHint());
        }
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.pay:
                // checkPay returns true when the amount is rejected, so the request goes out only
                // on false; the payer is AppConfig.userBean and the channel is fixed to "yue".
                if (!checkPay())
                    pay(new ReqPayment(activity.awardMoney.getText().toString(), AppConfig.userBean.dnUserId, user.dnUserId, "yue", msg));
                break;
        }
    }

    @Override
    public void uiCreated() {
        user.displayAvatar(activity.awardAvatar, activity);
        user.displayAvatarBg(activity.awardAvatarBg);
        user.displayMoodRing(activity.awardMood);
        user.displayLevel(activity.awardUserLevel);
        activity.awardNickname.setText((user.dnNickName));
    }

    @Override
    protected void onDestroy() {
        if (pinwheelDialog != null) {
            pinwheelDialog.dismiss();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edt) {
        // Example: typing "." gives posDot 0, so "0" is prepended to make "0.". For "1.234",
        // posDot is 1 and three digits follow, so the character at index 4 is deleted, leaving
        // "1.23". Editing the Editable here re-enters this callback with the new text.
        String temp = edt.toString();
        int posDot = temp.indexOf(".");
        if (posDot == 0) {//第一个为小数点
            edt.insert(0, "0");
        } else {//大于0时的判断
            if (posDot > 0 && (temp.length() - posDot - 1) > 2) {//小数点后的位数
                edt.delete(posDot + 3, posDot + 4);
            }
        }
        activity.awardMoneyCheck.setText("￥" + edt.toString());
    }

    /**
     * 检查是否可以打赏
     */
    private boolean checkPay() {
        // Returns true to block payment, after a toast. The bounds are inclusive: "1" and "200"
        // pass, while "0.99" and "200.01" are rejected.
        if (TextUtils.isEmpty(activity.awardMoney.getText().toString())) {
            this.makeShortToast("请输入打赏金额");
            return true;
        }
        float money = Float.parseFloat(TextUtils.StringValueOf(activity.awardMoney.getText()));
        if(money < 1) {
            this.makeShortToast("打赏最低金额为1元");
            return true;
        }else if(money > 200){
            this.makeShortToast("打赏最大金额为200元");
            return true;
        }
        return false;
    }

    private void pay(ReqPayment req) {
        req.dnOrderId = activity.orderId;
        // The request is serialised through TransToJson and posted to Services.SERVER_URL plus
        // "dnreward"; a reply arrives in PaymentStringCallback.onSuccessL.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dnreward", new TransToJson(req), new PaymentStringCallback());
    }

    private class PaymentStringCallback extends StringCallback{
        @Override
        public void onSuccessL(String arg, RespTrans trans, int id, Response response) {
            RespPaymentOrder respPaymentOrder = trans.toJavaObj(RespPaymentOrder.class);
            // Pingpp.createPayment opens the payment UI, whose result comes back later through
            // onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
            if(trans.isOk()){
                //当使用余额支付的时候 chargeJson 为null
                if(!"yue".equals(respPaymentOrder.order.dnChannel) && respPaymentOrder.chargeJson != null) {
                    //将 Charge 的 JSON 字符串传入以拉起支付控件
                    Pingpp.createPayment(activity, respPaymentOrder.chargeJson, "qwallet123456789");
                }else {
                    //余额支付 直接返回成功
                    makeShortToast("打赏成功");
                    pinwheelDialog.hide();
                    activity.finish();
                }
            }else{
                // 余额不足时跳转充值
                if(trans.errCode == -47) {
                    // Error code -47 opens RechargeActivity instead of showing errMsg; the dialog
                    // is hidden in both cases.
                    openActivity(RechargeActivity.class);
                }else{
                    makeShortToast(trans.errMsg);
                }
                pinwheelDialog.hide();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the Pingpp request is handled. pay_result picks the toast, and
        // only "success" closes the screen, so after "fail" or "cancel" the form stays open for
        // another try.
        if (resultCode == Activity.RESULT_OK && requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            pinwheelDialog.hide();
            switch(result){
                case "success":
                    makeShortToast("打赏成功");
                    activity.finish(); //结束打赏的界面
                    break;
                case "fail":
                    makeShortToast("打赏失败");
                    break;
                case "cancel":
                    makeShortToast("您取消了打赏");
                    break;
                default:
                    break;
            }
        }
    }
}
