package com.quanomex.Quanomex.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 web page with the app's X5JavaScript bridge (name "JsInterface"). Extras: intent_url, and
 * intent_from_type: 1 a third-party link (title bar with intent_title), 2 the MBTI test whose result
 * goes back to the caller, 3 the MBTI test of the first login (continues to the profile / main).
 */
public class WebX5Activity extends BaseActivity {

    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_FROM_TYPE = "intent_from_type";
    public static final String INTENT_TITLE = "intent_title";

    private WebView webView;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_web_x5);
        fromType = getIntent().getIntExtra(INTENT_FROM_TYPE, 0);
        initView();
    }

    public int getFromType() {
        return fromType;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initView() {
        View titleBar = findViewById(R.id.scr_web_x5_title_bar);
        titleBar.setVisibility(fromType == 1 ? View.VISIBLE : View.GONE);
        String title = getIntent().getStringExtra(INTENT_TITLE);
        ((TextView) findViewById(R.id.scr_web_x5_title)).setText(title == null ? "" : title);
        findViewById(R.id.scr_web_x5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.scr_web_x5_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (fromType != 1) {
            webView.addJavascriptInterface(new X5JavaScript(this), "JsInterface");
        }

        String url = getIntent().getStringExtra(INTENT_URL);
        if (TextUtils.isEmpty(url)) {
            makeShortToast("链接地址为空");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (fromType == 3) {
            // First login: leaving the test still leads into the app.
            startActivity(new Intent(this, MainFragmentActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
