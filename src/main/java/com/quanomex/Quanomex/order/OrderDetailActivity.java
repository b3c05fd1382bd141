/*
 * Shows one order, passed in as a serialized OrderBean, either as an evaluation view or as a
 * refund view, chosen by the "type" extra. onCreate reads the extras and closes at once if there
 * is no bean; initView binds the views of the chosen section, then fires a JSON POST whose
 * callback fills those views. Any type other than SHOW_LAYOUT_EVALUATE or SHOW_LAYOUT_REFUND,
 * including SHOW_LAYOUT_SUMMARY, gets a toast and closes. The evaluation view has two layouts:
 * when the logged-in user's id equals the order's dnDoctorId, averaged scores are shown; otherwise
 * the single order's stars are shown.
 */
package com.quanomex.Quanomex.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.RespEvaluateOrder;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import okhttp3.Response;

public class OrderDetailActivity extends BaseActivity{

    /*评价*/
    public static final int SHOW_LAYOUT_EVALUATE = 1;
    /*摘要*/
    public static final int SHOW_LAYOUT_SUMMARY = 2;
    /*退款*/
    public static final int SHOW_LAYOUT_REFUND = 3;

    private TextView mTitle;

    private LinearLayout mLayoutRefund;
    private LinearLayout ll_money;
    private LinearLayout ll_status;
    private TextView mRefundTime;
    private TextView mRefundContent;
    private TextView mRefundMoney;
    private TextView mRefundStatus;

    private LinearLayout mLayoutSummary;
    private TextView mSummeryDate;
    private TextView mSummaryContent;
    private LinearLayout mLayoutImage;
    private ImageView mSummeryImage1;
    private ImageView mSummeryImage2;
    private ImageView mSummeryImage3;
    /**
     * Taken from the intent_soulid extra and used only in the refund request.
     */
    private int soulId;

    private TextView mEvaluateOverall;
    private TextView mEvaluateContent;
    private RatingBar mEvaluateSpeed;
    private RatingBar mEvaluateAttitude;
    private RatingBar mEvaluateEffect;

    /**
     * Renders times as year.month.day hour:minute on a 24-hour clock, in the device's default
     * locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    private OrderBean mOrderBean;

    /**
     * Stays 0 when the "type" extra is missing, which sends initView to its error branch.
     */
    private int detailType= 0;
    /**
     * One decimal place, e.g. 3.46 becomes "3.5" and 5 becomes "5.0"; used for the guider's
     * average score labels.
     */
    private DecimalFormat mFormat = new DecimalFormat("0.0");
    /**
     * When true, the refund view hides the money and status rows.
     */
    private boolean isGuider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        mOrderBean = (OrderBean) getIntent().getSerializableExtra("bean");
        detailType = getIntent().getIntExtra("type", 0);
        isGuider = getIntent().getBooleanExtra("isGuider",false);
        soulId = getIntent().getIntExtra("intent_soulid",0);
        // finish() does not stop onCreate, so initView is skipped explicitly to avoid using a null
        // bean.
        if (mOrderBean == null){
            finish();
        }else {
            initView();
        }
    }

    @Override
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.activity_title);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (detailType == SHOW_LAYOUT_EVALUATE){
            mTitle.setText("我的评价");
            // This same id test is repeated in the showEvaluate callback; both must agree, or the
            // callback writes guider data into the user layout's views or the other way round.
            if (AppConfig.userBean.dnUserId == mOrderBean.dnDoctorId) {
                findViewById(R.id.layout_evaluation_guider).setVisibility(View.VISIBLE);
                mEvaluateOverall = (TextView) findViewById(R.id.evaluate_avg_guider);
                mEvaluateContent = (TextView) findViewById(R.id.evaluate_content_guider);
                mEvaluateSpeed = (RatingBar) findViewById(R.id.evaluate_speed_guider);
                mEvaluateAttitude = (RatingBar) findViewById(R.id.evaluate_attitude_guider);
                mEvaluateEffect = (RatingBar) findViewById(R.id.evaluate_effect_guider);
            } else {
                findViewById(R.id.layout_evaluation_user).setVisibility(View.VISIBLE);
                mEvaluateOverall = (TextView) findViewById(R.id.evaluate_overall);
                mEvaluateContent = (TextView) findViewById(R.id.evaluate_content);
                mEvaluateSpeed = (RatingBar) findViewById(R.id.evaluate_speed);
                mEvaluateAttitude = (RatingBar) findViewById(R.id.evaluate_attitude);
                mEvaluateEffect = (RatingBar) findViewById(R.id.evaluate_effect);
            }
            // The request is sent only after the rating and text fields are bound, because the
            // callback writes into them.
            showEvaluate();
        }
        else if (detailType == SHOW_LAYOUT_REFUND){
            mTitle.setText("退款详情");
            mLayoutRefund = (LinearLayout) findViewById(R.id.layout_refund);
            mLayoutRefund.setVisibility(View.VISIBLE);
            ll_money = (LinearLayout) findViewById(R.id.ll_money);
            mRefundTime = (TextView) findViewById(R.id.refund_time);
            mRefundContent = (TextView) findViewById(R.id.refund_content);
            mRefundMoney = (TextView) findViewById(R.id.refund_money);
            mRefundStatus = (TextView) findViewById(R.id.refund_status);
            ll_status= (LinearLayout) findViewById(R.id.ll_status);
            showRefund();
        }
        else {
            makeShortToast("非正常请求");
            finish();
        }
    }

    /**
     * Posts the order id to orderateget and fills the evaluation section from the
     * RespEvaluateOrder in the response.
     */
    private void showEvaluate(){
        ReqOrder req = new ReqOrder(mOrderBean.dnOrderId);
        OkHttpUtils
                .getInstance()
                .postJson(
                        Services.SERVER_URL
                                + "orderateget",
                        new TransToJson(req),
                        new StringCallback(){
                            @Override
                            public void onSuccessL(String msg, RespTrans trans, int id, Response response) {
                                // A non-OK response leaves the section empty, with no message.
                                if(trans.isOk()){
                                    RespEvaluateOrder resp = trans.toJavaObj(RespEvaluateOrder.class);
                                    if (AppConfig.userBean.dnUserId == mOrderBean.dnDoctorId) {
                                        // The guider layout also gets its average star bar and
                                        // three score labels, which are looked up by id here
                                        // rather than kept in fields.
                                        mEvaluateOverall.setText(resp.getAvgScore());
                                        ((RatingBar)findViewById(R.id.evaluate_avg_star_guider)).setRating(resp.avgStar);
                                        ((TextView)findViewById(R.id.evaluate_speed_text_guider)).setText(mFormat.format(resp.avgSpeedStar)+"分");
                                        ((TextView)findViewById(R.id.evaluate_attitude_text_guider)).setText(mFormat.format(resp.avgAttitudeStar)+"分");
                                        ((TextView)findViewById(R.id.evaluate_effect_text_guider)).setText(mFormat.format(resp.avgEffectStar)+"分");
                                        mEvaluateSpeed.setRating(resp.avgSpeedStar);
                                        mEvaluateAttitude.setRating(resp.avgAttitudeStar);
                                        mEvaluateEffect.setRating(resp.avgEffectStar);
                                    } else {
                                        mEvaluateOverall.setText(resp.getOverall());
                                        mEvaluateSpeed.setRating(resp.dnRespSpeedStar);
                                        mEvaluateAttitude.setRating(resp.dnRespServiceStar);
                                        mEvaluateEffect.setRating(resp.dnDoesWorkStar);
                                    }
                                    // An empty or missing comment is replaced by a fixed
                                    // placeholder text.
                                    mEvaluateContent.setText(TextUtils.isEmpty(resp.dnOrderContent) ?
                                            "这家伙很懒，没有留下任何内容～" : resp.dnOrderContent);
                                }
                            }
                        });
    }

    /**
     * Posts the order id and a soul id to orderfailedreason and fills the refund section from the
     * RespOrderRefund in the response.
     */
    private void showRefund(){
        ReqOrder req = new ReqOrder(mOrderBean.dnOrderId);
        // A soulId of 0 or less (for example when the extra is absent) sends the logged-in user's
        // id instead; a positive soulId is sent as it is.
        req.dnSoulId = soulId <=0 ?  AppConfig.userBean.dnUserId : soulId;
        OkHttpUtils
                .getInstance()
                .postJson(
                        Services.SERVER_URL
                                + "orderfailedreason",
                        new TransToJson(req),
                        new StringCallback(){
                            @Override
                            public void onSuccessL(String msg, RespTrans trans, int id, Response response) {
                                if(trans.isOk()){
                                    RespOrderRefund resp = trans.toJavaObj(RespOrderRefund.class);
                                    if (isGuider){
                                        ll_money.setVisibility(View.GONE);
                                        ll_status.setVisibility(View.GONE);
                                    }else {
                                        ll_money.setVisibility(View.VISIBLE);
                                        ll_status.setVisibility(View.VISIBLE);
                                    }
                                    // Picks the cancellation time, reason and labels when the user
                                    // cancelled, and the refusal ones otherwise; both fill the
                                    // same two text views.
                                    if (resp.isUserCancel()){
                                        mRefundTime.setText(mDateFormat.format(resp.dnCancelTime));
                                        mRefundContent.setText(resp.dnCancelReason);
                                        ((TextView)findViewById(R.id.refund_time_label)).setText("取消时间: ");
                                        ((TextView)findViewById(R.id.refund_content_label)).setText("取消原因: ");
                                    }else {
                                        mRefundTime.setText(mDateFormat.format(resp.dnRefuseTime));
                                        mRefundContent.setText(resp.dnRefuseReason);
                                        ((TextView)findViewById(R.id.refund_time_label)).setText("拒绝时间: ");
                                        ((TextView)findViewById(R.id.refund_content_label)).setText("拒绝原因: ");
                                    }
                                    mRefundMoney.setText(resp.getRefundAmount());
                                    // The refund status comes from the OrderBean passed in, not
                                    // from the server response.
                                    mRefundStatus.setText(mOrderBean.getOrderRefundStatus());
                                }
                            }
                        });
    }
}
