/*
 * Edits an organization introduction. initData fills in the text and its character count from the
 * intro extra, and a watcher updates the button's enabled state and the count on each edit. Saving
 * returns the text under intro in the launching intent with RESULT_OK.
 */
package com.quanomex.Quanomex.worktile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.tool.TextUtils;

/**
 * 添加机构简介
 */
public class AddOrganizationIntroActivity extends BaseActivity {
    private EditText mEtOrganziationIntro;
    private TextView mTvNumberWords;
    private Button mbtnSaveOrganziationIntro;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_organization_intro);
        initView();

        initData();
       // Runs after initData, so the text set there is added before the watcher is attached, and
       // the count for it is set by hand.
       initlistener();
    }

    private void initData() {
        String intro = getIntent().getStringExtra("intro");
        if (!TextUtils.isEmpty(intro)) {
            mEtOrganziationIntro.setText(intro);
            // Counts chars with String.length, so a four-character intro shows 4.
            mTvNumberWords.setText(intro.length() + "");
            mbtnSaveOrganziationIntro.setEnabled(true);
        }
    }

    private void initlistener() {
        mEtOrganziationIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text disables save, so a cleared intro cannot be returned.
                if (editable.length() > 0) {
                    mbtnSaveOrganziationIntro.setEnabled(true);
                } else {
                    mbtnSaveOrganziationIntro.setEnabled(false);
                }
                // Shows the length after every change, including 0 when the field is cleared.
                mTvNumberWords.setText(editable.length() + "");
            }
        });

        mbtnSaveOrganziationIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's own intent is returned, keeping its other extras and replacing
                // intro.
                Intent intent = getIntent();
                intent.putExtra("intro",  String.valueOf(mEtOrganziationIntro.getText()));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mEtOrganziationIntro = (EditText) findViewById(R.id.et_organziation_intro);
        mTvNumberWords = (TextView) findViewById(R.id.tv_number_words);
        mbtnSaveOrganziationIntro = (Button) findViewById(R.id.btn_save_organziation_intro);
    }

    public void goBack(View view) {
        finish();
    }
}
