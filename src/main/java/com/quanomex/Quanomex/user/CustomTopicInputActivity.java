/*
 * Single-field editor that hands a new CUSTOM Topic back to CustomTopicActivity. The "from_type"
 * extra sets the title, the hint and the length cap: 20 characters for FROM_TOPIC and 6 for any
 * other value. afterTextChanged keeps the counter label in step with the text, and save returns
 * the entry under CustomTopicActivity.DATA with RESULT_OK.
 */
package com.quanomex.Quanomex.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.tool.TextUtils;

public class CustomTopicInputActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private ImageView activity_back;
    private TextView save;
    private EditText content;
    private TextView count;
    private int fromType;
    private TextView title;
    /**
     * Mode values shared with CustomTopicActivity through the "from_type" extra.
     */
    public static final int FROM_BECAUSE = 1;
    public static final int FROM_TOPIC = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_topic_input);
        fromType = getIntent().getIntExtra("from_type", 0);
        initView();
    }

    @Override
    protected void initView() {
        activity_back = findViewById(R.id.activity_back);
        activity_back.setOnClickListener(this);
        title = findViewById(R.id.title);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        content = findViewById(R.id.content);
        count = findViewById(R.id.count);
        content.addTextChangedListener(this);
        if (fromType == FROM_TOPIC) {
            title.setText("添加话题");
            content.setHint("请输入想聊的话题内容(最多20个字符)");
            // setFilters replaces any earlier filters on the field with a single LengthFilter of
            // 20 characters; the counter starts at 0/20.
            content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            count.setText("0/20");
        } else {
            title.setText("添加来这的目的");
            content.setHint("请输入来这的目的(最多6个字符)");
            content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            count.setText("0/6");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.save:
                // Empty text keeps the screen open and sets no result, so the caller's
                // onActivityResult gets nothing until a non-empty entry is saved.
                if (TextUtils.isNotEmpty(String.valueOf(content.getText()))) {
                    Intent intent = new Intent();
                    Topic t = new Topic(String.valueOf(content.getText()), Topic.CUSTOM);
                    intent.putExtra(CustomTopicActivity.DATA, t);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Updates the counter as the text changes; for example, five characters in topic mode show
     * 5/20. Text longer than the cap shows a toast instead of updating the counter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (fromType == FROM_TOPIC) {
            if (s.length() <= 20) {
                count.setText(s.length() + "/20");
            } else {
                makeShortToast("最多只能输入20个字符");
            }
        } else {
            if (s.length() <= 6) {
                count.setText(s.length() + "/6");
            } else {
                makeShortToast("最多只能输入6个字符");
            }
        }
    }
}
