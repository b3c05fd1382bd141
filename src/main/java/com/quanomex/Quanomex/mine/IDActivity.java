/*
 * Shows a masked summary of a real-name record passed in the intent extras: the name as its first
 * character plus "**", and the ID number as its first ten characters plus "*******". The commit
 * view opens MainFragmentActivity, and the back view closes this screen.
 */
package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;

/**
 * 实名认证
 */
public class IDActivity extends BaseActivity {
	public TextView jump;
	public TextView name;
	public TextView idCard;
	public ImageView goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_id);
		initView();
	}

	@Override
	public void initView() {
		jump = (TextView)findViewById(R.id.verify_user_commit);
		name = (TextView)findViewById(R.id.verify_user_name);
		idCard = (TextView)findViewById(R.id.verify_user_idcard);
		goback = (ImageView)findViewById(R.id.activity_back);
		jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(MainFragmentActivity.class);
			}
		});
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	public void initData() {
		Bundle b = getIntent().getExtras();
		// Needs extras with a non-empty "name" and an "idCard" of at least ten characters, or
		// charAt or substring throws. A missing key becomes the text "null" via String.valueOf.
		// For example, "ABCDEFGHIJKL" shows as "ABCDEFGHIJ*******".
		name.setText(String.valueOf(b.get("name")).charAt(0)+"**");
		idCard.setText(String.valueOf(b.get("idCard")).substring(0, 10)+"*******");
	}
}
