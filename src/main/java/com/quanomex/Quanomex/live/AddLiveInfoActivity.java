/*
 * Shows an edit screen for a single piece of course text, either a title or an introduction, and
 * hands the edited text back to the caller. The CONTENT extra pre-fills the field, and the
 * INFO_TYPE extra picks the heading, hint, character limit and field height. A text watcher keeps
 * the confirm button enabled only while the field is non-empty, and it updates the running
 * character count. Confirming returns the text under the "info" extra with RESULT_OK.
 */
package com.quanomex.Quanomex.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.utils.DNAppUtil;
import com.gardeno.base.BaseActivity;
import com.gardeno.tool.TextUtils;

public class AddLiveInfoActivity extends BaseActivity {

    private TextView mTv_add;
    private EditText mEt_guider_name;
    private TextView mTv_confirm;
    private LinearLayout mLl_number_limit;
    private TextView mTv_number_word;
    private TextView mTv_number_limit;

    // 课程标题 // 课程介绍
    public static final String INFO_TYPE = "info_type";
    public static final String TITLE = "title";
    public static final String INTRODUCE = "introduce";
    /**
     * Extra key for the text that pre-fills the field when the screen opens.
     */
    public static final String CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_live_info);

        // initView runs before the watcher is attached, so its own setText does not reach the
        // watcher; that is why initView sets the confirm state and the count by hand.
        initView();

        initListener();
    }

    private void initListener() {
        mEt_guider_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only for a length of at least 1; clearing the field disables
                // it again.
                if (s.toString().length()>0){
                    mTv_confirm.setEnabled(true);
                }else{
                    mTv_confirm.setEnabled(false);
                }
                // Shows only the current length; the "/25" or "/500" limit sits in a separate view
                // set by initView.
                mTv_number_word.setText(""+s.toString().length());
            }
        });

        mTv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads the result under the "info" key, which differs from the keys
                // used to open this screen.
                intent.putExtra("info", mEt_guider_name.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        bindViews();

        Intent intent = getIntent();
        String info_type = intent.getStringExtra(INFO_TYPE);
        String content = intent.getStringExtra(CONTENT);
        // With empty content the confirm button keeps whatever enabled state the layout gives it.
        if (!TextUtils.isEmpty(content)){
            mTv_confirm.setEnabled(true);
        }
        mEt_guider_name.setText(""+content);
        mTv_number_word.setText(""+content.length());

        // Any other type leaves the layout's heading and hint in place and adds no length filter.
        if (info_type.equals(TITLE)){
            mTv_add.setText("课程标题");
            mEt_guider_name.setHint("添加课程标题");
            mTv_number_limit.setText("/25");
            // The filter is set after the pre-filled text, so it caps only later edits and leaves
            // that text as it is.
            mEt_guider_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        }else if (info_type.equals(INTRODUCE)){
            mTv_add.setText("课程介绍");
            mEt_guider_name.setHint("添加课程介绍");
            mTv_number_limit.setText("/500");
            // The introduction field is given a fixed height of 195 dp, converted to pixels for
            // this screen.
            mEt_guider_name.setHeight(DNAppUtil.dip2px(this,195));
            mEt_guider_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        }
    }


    private void bindViews() {
        mTv_add = (TextView) findViewById(R.id.tv_add);
        mTv_confirm = (TextView) findViewById(R.id.tv_confirm);
        mEt_guider_name = (EditText) findViewById(R.id.et_guider_name);
        mLl_number_limit = (LinearLayout) findViewById(R.id.ll_number_limit);
        mTv_number_word = (TextView) findViewById(R.id.tv_number_word); // 字数
        mTv_number_limit = (TextView) findViewById(R.id.tv_number_limit);

    }

    /**
     * The public (View) signature is the form that a layout's android:onClick attribute can bind
     * to.
     */
    public void goBack(View view) {
        finish();
    }
}
