package com.quanomex.Quanomex.line;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.online.MatchingActivity;
import com.quanomex.Quanomex.views.floatwindow.MyWindowManager;
import com.gardeno.ui.PopupView;

/**
 * Centered popup that the close button dismisses. The confirm button checks
 * MyApplication.sMediaObject.firstLine: when it is set, a toast says a call or a line is already
 * in progress; when it is null, MatchingActivity starts. Either way the popup dismisses,
 * MyWindowManager removes the small window, and the com.quanomex.clear.rocket_tip broadcast is
 * sent.
 */
public class PopuRocketTip extends PopupView {

	public PopuRocketTip(Context context) {

		super(context);
		inflate(R.layout.popu_rocket_tip);
		params.gravity = Gravity.CENTER;
		setCancelable(false);
		initView();
	}

	private void initView() {

		ImageView close = (ImageView) findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-null firstLine blocks a new match; isMatching only picks which toast text
				// is shown.
				if (MyApplication.sMediaObject.firstLine != null) {
					if (!MyApplication.sMediaObject.firstLine.isMatching) {
						MyApplication.makeShortToast("正在语音通话中，不能进行连线！");
					} else {
						MyApplication.makeShortToast("正在连线中");
					}
					dismiss();

					MyWindowManager.removeSmallWindow(MyApplication
							.getInstance());
					Intent intent = new Intent("com.quanomex.clear.rocket_tip");
					MyApplication.getInstance().sendBroadcast(intent);
				} else {
					// mContext comes from PopupView and is the context given to the constructor.
					Intent it = new Intent(mContext, MatchingActivity.class);
					mContext.startActivity(it);// 启动匹配页
					MyWindowManager.removeSmallWindow(MyApplication
							.getInstance());
					Intent intent = new Intent("com.quanomex.clear.rocket_tip");
					MyApplication.getInstance().sendBroadcast(intent);
					dismiss();
				}
			}
		});
	}
}
