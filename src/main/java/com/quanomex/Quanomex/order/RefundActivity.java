/*
 * Handles cancelling an order, or refusing it from the guider side, together with a reason text.
 * The INTENT_FROM value picks the title, labels and hints, and whether the amount row and tips
 * show. initView computes the amount shown from the order status and the time left before the
 * start. On submit, onClick sends either a refusal to respappoint or a refund request to retrieve,
 * closing the screen on success.
 */
package com.quanomex.Quanomex.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.ReqOrderConfirm;
import com.quanomex.Quanomex.bean.ReqRefund;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import okhttp3.Response;

/**
 * 订单取消和拒绝
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener {

	private TextView mBtnCommit;
	private EditText refund_desc;
	private ImageView activity_back;
	public static final String INTENT_ORDER = "intent_order";
	public static final String INTENT_FROM = "intent_from";
	public static final int FROM_GUIDER = 1;//从向导更新详情界面进入
	public static final int FROM_GUIDER_REFUSE = 3;//从向导更新详情拒绝界面进入
	public static final int FROM_USER = 2;//从用户端更新详情界面进入
	/**
	 * Entry point taken from INTENT_FROM; 0 when absent, which matches none of the FROM_
	 * constants.
	 */
	private int from = 0;
	private OrderBean bean;
	private TextView refund_max;
	private TextView tv_refund_tips;

	private LinearLayout ll_money;
	private TextView tv_label2;
	private TextView tv_title;
	private TextView tv_money_lable;
	/**
	 * Optional id from the intent; when it is 0 or less, refusals use the logged-in user's id
	 * instead.
	 */
	private int soulId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_refund);
		bean = (OrderBean) getIntent().getSerializableExtra(INTENT_ORDER);
		from = getIntent().getIntExtra(INTENT_FROM, 0);
		soulId = getIntent().getIntExtra("intent_soulid", 0);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mBtnCommit = (TextView) findViewById(R.id.refund_commit);
		mBtnCommit.setOnClickListener(this);
		tv_money_lable = (TextView) findViewById(R.id.tv_money_lable);
		activity_back = (ImageView) findViewById(R.id.activity_back);
		activity_back.setOnClickListener(this);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		refund_max = ((TextView) findViewById(R.id.refund_max));
		String money=null;

		// Within 24 hours of the start (86,400,000 ms before dnStartTime, measured on the server
		// clock), a waiting order is charged 20% of dnSrcAmount. With order and source amounts
		// both 10000, the user sees 10000 - 2000 = 8000 and the guider sees 2000. Further out, the
		// user sees the full order amount and the guider the full source amount. For any other
		// from value, money stays null here.
		if (bean.dnOrderStatus == OrderBean.ORDER_STATUS_WAIT_FOR_ASK) {
			// 距开始不足24小时按20%的原价计算
			if(from == FROM_USER){
				if(bean.dnStartTime - MyApplication.serverTime < 24*60*60*1000) {
					money = bean.getOrderAmount2((bean.dnOrderAmount - bean.dnSrcAmount * 0.2));
				}else
					money = bean.getOrderAmount2(bean.dnOrderAmount);

			}else if(from == FROM_GUIDER){
				if(bean.dnStartTime - MyApplication.serverTime < 24*60*60*1000) {
					money = bean.getOrderAmount2(bean.dnSrcAmount * 0.2);
				}else
					money = bean.getOrderAmount2(bean.dnSrcAmount);
			}
		} else {
			money = bean.getOrderAmount2(bean.dnOrderAmount);
		}
		refund_max.setText(money);

		refund_desc = (EditText) findViewById(R.id.refund_desc);
		tv_refund_tips = (TextView) findViewById(R.id.tv_refund_tips);
		if (bean.dnOrderStatus == OrderBean.ORDER_STATUS_WAIT_FOR_ASK) {
			tv_refund_tips.setTextColor(Color.parseColor("#ff0000"));
		}

		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_label2 = (TextView) findViewById(R.id.tv_label2);

		// Later blocks override the visibility set here, so the guider entry ends with the amount
		// row hidden and the user entry ends with it shown.
		if(from == FROM_GUIDER_REFUSE){
			ll_money.setVisibility(View.GONE);
			tv_title.setText("拒绝订单");
			tv_label2.setText("拒绝原因");
			refund_desc.setHint("填写拒绝原因");
		}else{
			ll_money.setVisibility(View.VISIBLE);
			tv_title.setText("取消订单");
			tv_label2.setText("取消原因");
			refund_desc.setHint("填写取消原因");
		}

		if(from == FROM_GUIDER){
			ll_money.setVisibility(View.GONE);
			tv_money_lable.setText("扣款金额");
			tv_refund_tips.setText(R.string.refund_tips_for_guider);
		}
		if(from == FROM_USER){
			ll_money.setVisibility(View.VISIBLE);
			tv_money_lable.setText("退款金额");
			tv_refund_tips.setText(R.string.refund_tips_for_user);
		}

		// Tips are hidden for orders awaiting confirmation or for refusals, and shown for waiting
		// orders; in other statuses they keep their layout default.
		if (bean.dnOrderStatus == OrderBean.ORDER_STATUS_WAIT_CONFIRM || (from == FROM_GUIDER_REFUSE)) {
			tv_refund_tips.setVisibility(View.GONE);
		} else if (bean.dnOrderStatus == OrderBean.ORDER_STATUS_WAIT_FOR_ASK) {
			tv_refund_tips.setVisibility(View.VISIBLE);
		}
	}


	private void initData() {
		if (from != FROM_GUIDER_REFUSE) {
			getCancleOrderMoney();
		}
	}

	private void getCancleOrderMoney() {
	}

	/**
	 * 确认拒绝
	 */
	private void commitRefuse() {
		ReqOrderConfirm req = new ReqOrderConfirm(0);
		req.dnOrderId = bean.dnOrderId;
		req.dnReason = TextUtils.StringValueOf(refund_desc.getText());
		// Falls back to the logged-in user's id when no positive soulId was passed.
		req.dnSoulId = soulId <= 0 ? AppConfig.userBean.dnUserId: soulId;
		// An empty reason stops the request and only shows a toast.
		if (TextUtils.isEmpty(req.dnReason)) {
			makeShortToast("请填写拒绝原因");
		} else {
			OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "respappoint", new TransToJson(req), new StringCallback() {
				@Override
				public void onSuccessL(String url, RespTrans trans, int code, Response okHttpResponse) {
					if (trans.isOk()) {
						makeShortToast("操作成功");
						finish();
					} else {
						makeShortToast("操作失败");
						findViewById(R.id.commit).setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * 确认取消
	 */
	private void commitCancle() {
		String money = bean.dnOrderAmount+"";
		// The reason is trimmed, so whitespace alone counts as empty.
		String reason = refund_desc.getText().toString().trim();
		if(TextUtils.isEmpty(reason)){
			makeShortToast("请填写取消原因");
		}else{
			ReqRefund req = new ReqRefund();
			req.dnOrderId = bean.dnOrderId;
			// The requested amount is dnOrderAmount passed through its string form, not the figure
			// shown in refund_max.
			req.dnRetrieveAmount = Long.parseLong(money);
			req.dnRetrieveReason = reason;
			req.dnRetrieveType = bean.dnServiceType;
			OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "retrieve", new TransToJson(req), new StringCallback() {
				@Override
				public void onSuccessL(String url, RespTrans trans, int code, Response okHttpResponse) {
					if (trans.isOk()) {
						makeShortToast("退款申请已提交");
						finish();
					} else {
						makeShortToast("提交失败:"+trans.errMsg);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_back://返回
				finish();
				break;
			case R.id.refund_commit:
				if (from == FROM_GUIDER_REFUSE) {
					commitRefuse();
				} else {
					// When the order's doctor is the current user or the given soulId, submitting
					// is handled as a refusal; otherwise it is the customer's cancellation with
					// refund.
					if (bean.dnDoctorId == AppConfig.userBean.dnUserId || bean.dnDoctorId == soulId ) {
						commitRefuse();
					} else {
						commitCancle();
					}
				}
				break;
		}
	}
}
