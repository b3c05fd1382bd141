/*
 * Edits one value for a calling screen and returns it as a result. Intent extras "title", "type"
 * and "value" set the title, the input mode and the starting text. Type 7 switches to a multi-line
 * description box limited to num characters. Save returns the text under "value" with RESULT_OK,
 * while the back view and the system back key return RESULT_CANCELED with an empty "value". The
 * result intent is the launching intent with "value" overwritten, so the caller's other extras
 * come back with it.
 */
package com.quanomex.Quanomex.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.tool.TextUtils;

/**
 * 编辑我的设定通用组件
 */
public class GuiderZoneSecondActivity extends BaseActivity {
	private EditText mEditText;
	/**
	 * Holds the "type" extra, 2 when absent; it decides how the field is set up and which field
	 * commit reads.
	 */
	private int requestCode;
	private ReqSubZone mBean;

	private View mLayoutContent;
	private View mLayoutDesc;
	private EditText describe_edit;
	private TextView describe_edit_tip;
	/**
	 * Upper limit on the description length, also shown in the counter text.
	 */
	private final int num = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guider_zone_second);
		initView();
	}

	@Override
	protected void initView() {
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, getIntent().putExtra("value", ""));
				finish();
			}
		});
		findViewById(R.id.activity_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		TextView title = (TextView) findViewById(R.id.activity_title);
		// Assumes the intent carries extras, since getExtras() is dereferenced; the title falls
		// back to 编辑.
		title.setText(getIntent().getExtras().getString("title", "编辑"));

		mLayoutContent = findViewById(R.id.layout_content);
		mLayoutDesc = findViewById(R.id.layout_describe);
		describe_edit = (EditText) findViewById(R.id.describe_edit);
		describe_edit_tip = (TextView) findViewById(R.id.describe_edit_tip);
		// Keeps the description within num characters and updates the counter, e.g. "12/500字".
		describe_edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest text so afterTextChanged can test its length.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				describe_edit_tip.setText((s.length()) + "/" + num + "字");
				selectionStart = describe_edit.getSelectionStart();
				selectionEnd = describe_edit.getSelectionEnd();
				// Over the limit, the character before the cursor is removed. Typing a 501st
				// character at the end puts the cursor at 501, so delete(500, 501) drops it,
				// leaving 500 characters with the cursor at 500.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					// 光标停在被删除字符的位置
					int tempSelection = selectionStart - 1;
					describe_edit.setText(s);
					describe_edit.setSelection(tempSelection);
				}
			}
		});

		requestCode = getIntent().getIntExtra("type", 2);
		mEditText = (EditText) findViewById(R.id.guider_zone_second_content);

		// Each type sets the keyboard and prefills the field with its cursor at the end. Types not
		// listed here, such as 5, leave the single-line field with its layout defaults and no
		// starting text.
		switch (requestCode) {
		case 2:
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mEditText.setText(getIntent().getExtras().getString("value", ""));
			mEditText.setSelection(getIntent().getExtras().getString("value", "").length());
			break;
		case 3:
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditText.setText(getIntent().getExtras().getString("value", ""));
			mEditText.setSelection(getIntent().getExtras().getString("value", "").length());
			// The phone type also caps input at 11 characters.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});//设置长度为11
			break;
		case 4:
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			mEditText.setText(getIntent().getExtras().getString("value", ""));
			mEditText.setSelection(getIntent().getExtras().getString("value", "").length());
			break;
		case 6:
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mEditText.setText(getIntent().getExtras().getString("value", ""));
			mEditText.setSelection(getIntent().getExtras().getString("value", "").length());
			break;
		case 7:
			// The description type hides the single-line field and shows the counted multi-line
			// box.
			mLayoutContent.setVisibility(View.GONE);
			mLayoutDesc.setVisibility(View.VISIBLE);
			describe_edit.setText(getIntent().getExtras().getString("value", ""));
			describe_edit.setSelection(getIntent().getExtras().getString("value", "").length());
			break;
		}


	}

	private void commit() {
		// Reads the same field that initView made visible for this type.
		if(requestCode == 7) {
			setResult(Activity.RESULT_OK, getIntent().putExtra("value", TextUtils.StringValueOf(describe_edit.getText())));
		} else {
			setResult(Activity.RESULT_OK, getIntent().putExtra("value", TextUtils.StringValueOf(mEditText.getText())));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets the cancelled result before super.onBackPressed, which finishes the activity, so
		// the caller receives an empty value.
		setResult(Activity.RESULT_CANCELED, getIntent().putExtra("value", ""));
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		//隐藏复制紧接着返回时还会存在的键盘
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		super.onDestroy();
	}
}
