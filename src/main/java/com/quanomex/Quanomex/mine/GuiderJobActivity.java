/*
 * Shows a fixed layout whose only wired control is the back view, which closes the activity;
 * initView runs after setContentView so that view can be found.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;

public class GuiderJobActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guider_job);
		initView();
	}

	@Override
	protected void initView() {
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
