/*
 * A centered popup where the user picks a consultation tier, a pay channel and an optional
 * description, then posts an order to the server. Up to three tier views (tv_qs, tv_zx,
 * tv_5minutes) are priced from the per-minute values in mRespRightNowPrice. A tier click updates
 * the shown price, dnPrice and serviceType together, and the radio group sets payChannel.
 * createOrderAndPay reads those fields, the description, the global AppConfig.userBean and the
 * MyApplication identity fields. On success it either finishes at once or hands the charge payload
 * to Pingpp, and error -47 opens RechargeActivity.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqRightNowCreateOrder;
import com.quanomex.Quanomex.bean.RespPaymentOrder;
import com.quanomex.Quanomex.bean.RespRightNowPrice;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.ui.PopupView;
import com.pingplusplus.android.Pingpp;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * 立即咨询 确定报价
 */
public class PopuRightNowPrice extends PopupView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private TextView title, cancel, pay, price, tip;
	private int type;
	private TextView describe_edit;
	private TextView fontsize_txt;
	private TextView tv_qs;
	private TextView tv_zx;
	private TextView tv_5minutes;
	/**
	 * Equals RIGHT_NOW_TYPE_5_MINUTES_CONTINUE (3), so a type of 3 switches initView to the
	 * renewal labels, and this value is also sent as orderType on every order.
	 */
	private static final int orderType_right_now = 3;
	private String payChannel = "yue";// 支付方式
	private RadioGroup pay_radio_group;
	private int serviceType = 1; // 1:表示清水 2:表示中消 4:表示5分钟
	/**
	 * Raw per-minute value of the selected tier, not the displayed price; zero or less makes
	 * createOrderAndPay refuse to order.
	 */
	private int dnPrice;
	private TextView tv_zk;

	public static final int RIGHT_NOW_TYPE_NORMAL = 1; // 普通立即咨询页面
	public static final int RIGHT_NOW_TYPE_5_MINUTES = 2;// 推荐5分钟
	public static final int RIGHT_NOW_TYPE_5_MINUTES_CONTINUE = 3; // 续约
	private RespRightNowPrice mRespRightNowPrice;

	public PopuRightNowPrice(Context context, RespRightNowPrice respRightNowPrice, int type) {
		super(context);
		// The cast requires an Activity; any other Context throws ClassCastException here.
		mActivity = (Activity) context;
		this.type = type;
		inflate(R.layout.right_now_price_popu);
		this.params.gravity = Gravity.CENTER;
		// Must be assigned before initView, which reads its price fields.
		this.mRespRightNowPrice = respRightNowPrice;
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);
		tv_zk = (TextView) findViewById(R.id.tv_zk);
		// 推荐5分钟
		tv_5minutes = (TextView) findViewById(R.id.tv_5minutes);
		tv_5minutes.setOnClickListener(this);
		// 清水
		tv_qs = (TextView) findViewById(R.id.tv_qs);
		// A tier with a per-minute value of zero or less is hidden, so it cannot be clicked.
		tv_qs.setVisibility(mRespRightNowPrice.dnPriceMinQt > 0 ? View.VISIBLE : View.GONE);
		tv_qs.setOnClickListener(this);
		// 中消
		tv_zx = (TextView) findViewById(R.id.tv_zx);
		tv_zx.setVisibility(mRespRightNowPrice.dnPriceMinZx > 0 ? View.VISIBLE : View.GONE);
		tv_zx.setOnClickListener(this);

		price = (TextView) findViewById(R.id.price);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		pay = (TextView) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		// Price is the per-minute value over 60, rounded, then times 30 over 100 in integer
		// arithmetic, e.g. 1250 gives 20.83, rounded to 21, 630/100 = 6, so decimals are dropped.
		int timeInMinutes_qs = (int) Math.round(mRespRightNowPrice.dnPriceMinQt / 60.0);
		price.setText(TextUtils.format2Digits(timeInMinutes_qs * 30 / 100));
		// Preselects the tv_qs tier (serviceType stays 1). If its value is 0, pay only toasts
		// until another tier is chosen.
		dnPrice = mRespRightNowPrice.dnPriceMinQt;
		pay_radio_group = (RadioGroup) findViewById(R.id.pay_radio_group);
		pay_radio_group.setOnCheckedChangeListener(this);
		desc = (RelativeLayout) findViewById(R.id.desc);
		// The discount label appears only for values strictly between 0 and 1, e.g. 0.85 shows as
		// 8.5.
		if (AppConfig.userBean.dnDiscount < 1 && AppConfig.userBean.dnDiscount > 0) {
			DecimalFormat df = new DecimalFormat("0.0");
			tv_zk.setText("立即语音通话，支付享受" + df.format(AppConfig.userBean.dnDiscount * 10) + "折优惠");
		} else {
			tv_zk.setText("立即语音通话");
		}
		if (type == orderType_right_now) {
			title.setText("续约");
			cancel.setText("取消续约");
			tip.setVisibility(View.VISIBLE);
			desc.setVisibility(View.GONE);
		}

		// Runs after the default tier above, so the 5-minute preselection overrides its price,
		// dnPrice and serviceType.
		if (type == RIGHT_NOW_TYPE_5_MINUTES && mRespRightNowPrice.dnPriceMinQt > 0) {
			tv_5minutes.setVisibility(View.VISIBLE);
			changestatusTo5Minutes();
		} else {
			tv_5minutes.setVisibility(View.GONE);
		}
		describe_edit = (TextView) findViewById(R.id.describe_edit);
		fontsize_txt = (TextView) findViewById(R.id.fontsize_txt);
		// beforeTextChanged snapshots the accepted text into temp, and onTextChanged restores it
		// when an insertion fails the pattern. resetText makes the callbacks from that restoring
		// setText skip one check.
		describe_edit.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private String temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!resetText) {
					// 输入后会改变光标位置
					if (count >= 3) { // 表情符号的字符长度最小为2
						CharSequence input = s.subSequence(start, start + count);
						Matcher matcher = pattern.matcher(input.toString());
						if (!matcher.matches()) { // 当不是与正则表达式相匹配时
							resetText = true;
							describe_edit.setText(temp); // 将内容置为合法内容
							describe_edit.invalidate();
							Toast.makeText(mContext, "不支持表情输入", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!resetText) {
					// Skipped while resetting, so temp keeps the last accepted text rather than
					// the rejected one.
					cursorPos = describe_edit.getSelectionEnd();
					// 这里用s.toString()而不直接用s是因为如果用s，
					// 那么，temp和s就会同时改变
					temp = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				fontsize_txt.setText(s.length() + "/" + num + "字");
				selectionStart = describe_edit.getSelectionStart();
				selectionEnd = describe_edit.getSelectionEnd();
				// Compares the edited text with the num limit (100); it then drops the excess
				// characters just before the cursor.
				if (s.length() > num) {
					// E.g. with num 100 and 103 characters, cursor at 103, this deletes positions
					// 100 to 103. The following setText re-enters the watcher, now at length 100.
					s.delete(selectionStart - (s.length() - num), selectionEnd);
					int tempSelection = selectionEnd;
					describe_edit.setText(s);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int timeInMinutes;
		// Each tier case must set price text, dnPrice, serviceType and all three highlights
		// together, or the ordered tier and the shown one diverge.
		switch (v.getId()) {
		case R.id.pay:
			createOrderAndPay();
			break;
		case R.id.cancel:
			dismiss();
			break;
		case R.id.tv_5minutes:
			changestatusTo5Minutes();
			break;
		case R.id.tv_qs:
			timeInMinutes = (int) Math.round(mRespRightNowPrice.dnPriceMinQt / 60.0);
			price.setText(TextUtils.format2Digits(timeInMinutes * 30 / 100));
			dnPrice = mRespRightNowPrice.dnPriceMinQt;
			tv_qs.setBackgroundResource(R.drawable.biankuang_blue);
			tv_qs.setTextColor(Color.parseColor("#4EABEB"));

			tv_zx.setTextColor(Color.parseColor("#bdbdbd"));
			tv_zx.setBackgroundResource(R.drawable.biankuang_gray);

			tv_5minutes.setTextColor(Color.parseColor("#bdbdbd"));
			tv_5minutes.setBackgroundResource(R.drawable.biankuang_gray);
			serviceType = 1;
			break;
		case R.id.tv_zx:
			// Same integer formula as tv_qs but on dnPriceMinZx.
			timeInMinutes = (int) Math.round(mRespRightNowPrice.dnPriceMinZx / 60.0);
			price.setText(TextUtils.format2Digits(timeInMinutes * 30 / 100));
			dnPrice = mRespRightNowPrice.dnPriceMinZx;

			tv_qs.setBackgroundResource(R.drawable.biankuang_gray);
			tv_qs.setTextColor(Color.parseColor("#bdbdbd"));
			tv_zx.setTextColor(Color.parseColor("#4EABEB"));
			tv_zx.setBackgroundResource(R.drawable.biankuang_blue);

			tv_5minutes.setTextColor(Color.parseColor("#bdbdbd"));
			tv_5minutes.setBackgroundResource(R.drawable.biankuang_gray);
			serviceType = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the tv_qs per-minute value times 5 with float division, so decimals survive, e.g. 21 ×
	 * 5 / 100f = 1.05. serviceType becomes 4.
	 */
	private void changestatusTo5Minutes() {
		// 5分钟使用清水价格
		int timeInMinutes = (int) Math.round(mRespRightNowPrice.dnPriceMinQt / 60.0);
		price.setText(TextUtils.format2Digits(timeInMinutes * 5 / 100f));
		dnPrice = mRespRightNowPrice.dnPriceMinQt;
		tv_5minutes.setTextColor(Color.parseColor("#4EABEB"));
		tv_5minutes.setBackgroundResource(R.drawable.biankuang_blue);

		tv_qs.setBackgroundResource(R.drawable.biankuang_gray);
		tv_qs.setTextColor(Color.parseColor("#bdbdbd"));

		tv_zx.setTextColor(Color.parseColor("#bdbdbd"));
		tv_zx.setBackgroundResource(R.drawable.biankuang_gray);

		serviceType = 4;
	}

	private void createOrderAndPay() {
		if (dnPrice <= 0) {
			MyApplication.makeShortToast("请选择预约类型");
		} else {
			// Disabled to block repeat submissions; only the error branch re-enables it.
			pay.setEnabled(false);
			ReqRightNowCreateOrder req = new ReqRightNowCreateOrder();
			req.dnDoctorUserId = mRespRightNowPrice.dnDoctorUserId;
			req.dnToken = AppConfig.userBean.dnToken;
			req.dnUserId = AppConfig.userBean.dnUserId;
			// For the 5-minute types the global identity fields are overwritten before being
			// copied; for other types whatever MyApplication already holds is sent.
			if (type == RIGHT_NOW_TYPE_5_MINUTES || type == RIGHT_NOW_TYPE_5_MINUTES_CONTINUE) {
				if (AppConfig.userBean.isGuider()) {
					MyApplication.getInstance().myIdentity = 1;
				} else {
					MyApplication.getInstance().myIdentity = 0; // 普通用户咨询专家
				}
				MyApplication.getInstance().otherIdentity = 1; // 对方是专家
			}
			req.dnAgainstIdentity = MyApplication.getInstance().otherIdentity;
			req.dnMyIdentity = MyApplication.getInstance().myIdentity;
			req.payChannel = payChannel;
			req.dnServiceType = serviceType;
			req.orderType = orderType_right_now;
			req.dnDesc = TextUtils.isEmpty(String.valueOf(describe_edit.getText())) ? "" : String.valueOf(describe_edit
					.getText());
			OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "orderightnow", new TransToJson(req), new StringCallback() {
				@Override
				public void onSuccessL(String result, RespTrans trans, int requestCode, Response response) {
					if (trans.isOk()) {
						RespPaymentOrder respPaymentOrder = trans.toJavaObj(RespPaymentOrder.class);
						// The balance channel, or a response without chargeJson, counts as paid:
						// the chat's right-now status is cleared and the popup closes.
						if ("yue".equals(payChannel) || respPaymentOrder.chargeJson == null) {
							MyApplication.makeShortToast("支付成功");
							if (MyApplication.chatModel != null) {
								MyApplication.chatModel.setRightNowStatus(false);
							}
							dismiss();
							return;
						}
						// The popup stays open with pay still disabled while Pingpp handles the
						// charge.
						Pingpp.createPayment(mActivity, respPaymentOrder.chargeJson, "qwallet123456789");
					} else {
						// For -47 the popup stays open so the user can retry after recharging;
						// other errors close it and show errMsg.
						if (trans.errCode == -47) {
							// 余额不足，跳转充值
							Intent i = new Intent(mActivity, RechargeActivity.class);
							mActivity.startActivity(i);
						} else {
							PopuRightNowPrice.this.dismiss();
							makeShortToast(trans.errMsg);
						}
						pay.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (checkedId) {
		case R.id.pay_radio_yue:
			payChannel = "yue";
			break;
		case R.id.pay_radio_alipay:
			payChannel = "alipay";
			break;
		case R.id.pay_radio_wechat:
			payChannel = "wx";
			break;
		default:
			break;
		}
	}

	private RelativeLayout desc;
	private Activity mActivity;
	/**
	 * Length cap shared by the counter text and the trimming in afterTextChanged.
	 */
	private int num = 100;

	/**
	 * matches() needs the whole inserted chunk to fit one alternative; the first accepts three or
	 * more letters, digits, characters in the given CJK range, whitespace, punctuation or symbols.
	 */
	private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|[\\s\\p{P}\\p{Sm}\\p{Sc}\\p{Sk}]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}" +
			"|[ftp://]{6}$";
	private Pattern pattern = Pattern.compile(reg);

	/**
	 * Set just before a programmatic setText; the next onTextChanged clears it instead of
	 * checking.
	 */
	private boolean resetText = false;
	private int cursorPos;
}
