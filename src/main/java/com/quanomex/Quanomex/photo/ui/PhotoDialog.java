/*
 * Full-screen dialog whose take, choose and cancel buttons all report to the single click listener
 * passed to the constructor, so that listener tells them apart by view id; it also stores a string
 * set through setIndex for the caller to read back.
 */
package com.quanomex.Quanomex.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanomex.Quanomex.R;

public class PhotoDialog extends Dialog {
	private Context context;
	private View.OnClickListener onClickListener;
	public TextView btn_take ,btn_choose;
	private TextView btn_cancel,btn_share;
	private String dnBlogId;

	/**
	 * Only stores the value returned by getDnBlogId; the dialog itself never reads it.
	 */
	public void setIndex(String dnBlogId) {
		this.dnBlogId = dnBlogId;
	}

	public String getDnBlogId() {
		return dnBlogId;
	}

	public PhotoDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.privatedialog);
		this.context = context;
		this.onClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.privatephotodialog);

		this.getWindow().setLayout(
				WindowManager.LayoutParams.FILL_PARENT, // 宽度
				WindowManager.LayoutParams.FILL_PARENT); // 高度

		// The window resizes for the soft keyboard and keeps it hidden when the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		btn_take = (TextView) findViewById(R.id.btn_take);
		btn_choose = (TextView) findViewById(R.id.btn_choose);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_take.setOnClickListener(onClickListener);
		btn_choose.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);

	}

}
