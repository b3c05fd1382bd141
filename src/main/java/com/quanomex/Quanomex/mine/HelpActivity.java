package com.quanomex.Quanomex.mine;

import android.os.Bundle;
import android.view.View;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.web.WebActivity;

/**
 * Help for guiders (drawer "mine_help"): short notes on the work, with the service standard and
 * the guider agreement opening as web pages.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_help);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.scr_help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scr_help_standard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb(Services.GUIDER_STANDARD);
            }
        });
        findViewById(R.id.scr_help_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb(Services.GUIDER_AGREEMENT);
            }
        });
    }

    private void openWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        openActivity(WebActivity.class, bundle);
    }
}
