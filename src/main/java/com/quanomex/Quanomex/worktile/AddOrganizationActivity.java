/*
 * Edits an organization name and returns it. initData fills the field from the name extra, a
 * watcher keeps the save button enabled only while the field has text, and saving puts the text
 * back into the launching intent and finishes with RESULT_OK.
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

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.gardeno.tool.TextUtils;

/**
 * 添加机构名称
 */
public class AddOrganizationActivity extends BaseActivity {
    private EditText mEtOrganziationName;
    private Button mBtnSaveOrganziation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_organization);
        initView();
        initData();
        initListener();
    }

    /**
     * Runs after initView, since it writes into the bound views; with an empty or missing name the
     * button keeps its state from the layout.
     */
    private void initData() {
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            mEtOrganziationName.setText(name);
            mBtnSaveOrganziation.setEnabled(true);
        }
    }

    private void initListener() {
        mEtOrganziationName.addTextChangedListener(new MyTextWatcher());
        mBtnSaveOrganziation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the incoming intent, so any other extras it carried come back to the
                // caller, with the new name replacing the old one.
                Intent intent = getIntent();
                intent.putExtra("name", String.valueOf(mEtOrganziationName.getText()));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    protected void initView() {
        mEtOrganziationName = (EditText) findViewById(R.id.et_organziation_name);
        mBtnSaveOrganziation = (Button) findViewById(R.id.btn_save_organziation_name);
    }


    public void goBack(View view) {
        finish();
    }


    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace counts as text, so a single space enables saving.
            if (editable.length() > 0) {
                mBtnSaveOrganziation.setEnabled(true);
            } else {
                mBtnSaveOrganziation.setEnabled(false);
            }
        }
    }
}
