/*
 * Shows how a recharge ended, based on MyApplication.respRecharge. A non-null response shows the
 * success image, the success text and the order amount, while null shows the failure image and
 * text. initView runs before initData because initData writes into the views that initView looks
 * up, and both back controls just finish the screen.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;

import java.math.BigDecimal;

public class RechargeResultActivity extends BaseActivity {
	private ImageView mRechargeImage;
	private TextView mRechargeDetail;
	private TextView mRechargeAmount;
	private TextView mRechargeBtnBack;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge_result);
		initView();
		initData();
	}

	private void initData() {
		if (MyApplication.respRecharge != null) {
			mRechargeImage.setImageResource(R.mipmap.recharge_suc);
			mRechargeDetail.setText("充值成功");
			// Formats hundredths to two decimals. 1999 becomes "19.99"+"0" = "19.990", and since
			// 2+3 < 6 the last character is trimmed to give "19.99".
			String money = BigDecimal.valueOf(MyApplication.respRecharge.order.dnAmount, 2).toPlainString()
					+ "0";
			if (money.indexOf(".") + 3 < money.length())
				money = money.substring(0, money.length() - 1);
			// The amount is shown after a yuan sign; in the failure branch the amount view keeps
			// its layout text.
			mRechargeAmount.setText("￥" + money);
		} else {
			mRechargeImage.setImageResource(R.mipmap.recharge_err);
			mRechargeDetail.setText("充值失败");
		}
	}

	protected void initView() {
		findViewById(R.id.recharge_result_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mRechargeImage = (ImageView) findViewById(R.id.recharge_result_img);
		mRechargeDetail = (TextView) findViewById(R.id.recharge_result_detail);
		mRechargeAmount = (TextView) findViewById(R.id.recharge_result_amount);
		findViewById(R.id.recharge_result_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
