/*
 * A centered popup that shows a package price and a pay-channel choice, and that the back key does
 * not close. Tapping a channel row checks its radio button and sets payType. Ok hands payType to
 * mSaveListener and cancel hands the view to mCancelListener, both inherited from PopupView. The
 * popup places no order and never dismisses itself. show(bean) fills in the price before
 * displaying.
 */
package com.quanomex.Quanomex.chat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.OrderBean;
import com.quanomex.Quanomex.bean.socket.response.RespShowBuyFuelPkg;
import com.gardeno.ui.PopupView;
import com.gardeno.weight.RadioGroup;

import java.text.DecimalFormat;

public class PopupBuyFuelPkg extends PopupView {
	private TextView mPkgPrice;

	private RadioGroup mRadioGroup;
	private RadioButton mRadioYue;
	private RadioButton mRadioAliPay;
	private RadioButton mRadioWeChat;
	private ViewGroup mLayoutPayChannelYuE;
	private ViewGroup mLayoutPayChannelAliPay;
	private ViewGroup mLayoutPayChannelWeChat;

	private Activity mActivity;
	private TextView btnCancel;
	private TextView btnOk;
	private String payType = "yue";
	private OrderBean bean;
	private TextView tvZk;

	public PopupBuyFuelPkg(Activity context) {
		super(context);
		mActivity = context;
		inflate(R.layout.layout_popup_fuel_pkg);
		this.params.gravity = Gravity.CENTER;
		setCancelable(false);// 设置返回键不取消弹窗
		initView();
	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.pay_radio_group);
		mRadioYue = (RadioButton) findViewById(R.id.pay_radio_yue);
		mRadioAliPay = (RadioButton) findViewById(R.id.pay_radio_alipay);
		mRadioWeChat = (RadioButton) findViewById(R.id.pay_radio_wechat);

		mLayoutPayChannelYuE = (ViewGroup) findViewById(R.id.pay_layout_yue);
		mLayoutPayChannelAliPay = (ViewGroup) findViewById(R.id.pay_layout_alipay);
		mLayoutPayChannelWeChat = (ViewGroup) findViewById(R.id.pay_layout_wechat);

		// payType is set only by these row listeners; nothing here listens to mRadioGroup.
		mLayoutPayChannelYuE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRadioYue.setChecked(true);
				payType = "yue";
			}
		});

		mLayoutPayChannelAliPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRadioAliPay.setChecked(true);
				payType = "alipay";
			}
		});

		mLayoutPayChannelWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRadioWeChat.setChecked(true);
				payType = "wx";
			}
		});

		mPkgPrice = (TextView) findViewById(R.id.pkg_price);
		btnOk = (TextView) findViewById(R.id.pkg_pay);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, Ok does nothing and the popup stays open.
				if (mSaveListener != null) {
					mSaveListener.onSave(payType);
				}
			}
		});

		btnCancel = (TextView) findViewById(R.id.pkg_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancel(v);
				}
			}
		});
		
		tvZk = (TextView) findViewById(R.id.tv_zk);
		// The label shows only for discounts strictly between 0 and 1, e.g. 0.9 gives 9.0.
		// INVISIBLE keeps its layout space.
		if (AppConfig.userBean.dnDiscount < 1 && AppConfig.userBean.dnDiscount > 0) {
			DecimalFormat df = new DecimalFormat("0.0");
			tvZk.setText("支付享受"	+ df.format(AppConfig.userBean.dnDiscount * 10) + "折优惠");
		} else {
			tvZk.setVisibility(View.INVISIBLE);
		}
	}

	public void show(RespShowBuyFuelPkg bean) {
		// The price is set before super.show so the popup never appears with stale text; bean must
		// not be null.
		updateView(bean);
		super.show();
	}

	private void updateView(RespShowBuyFuelPkg bean) {
		mPkgPrice.setText(bean.getAmount());
	}
}
