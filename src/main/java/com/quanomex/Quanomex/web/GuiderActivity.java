/*
 * Shows one doctor's H5 page in a WebView. onCreate reads doctorId, pipei and serviceType from the
 * intent, then initView configures the WebView and loads a page whose query carries those values
 * plus the logged-in user's id, token, role and discount from AppConfig. The WebView client closes
 * the activity when navigation targets a URL without a query string. From KitKat on, a custom
 * chrome client is attached with the JsInterface class.
 */
package com.quanomex.Quanomex.web;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.main.fragment.CustomChromeClient;
import com.quanomex.Quanomex.main.fragment.JsInterface;

public class GuiderActivity extends AppCompatActivity {


    private WebView contentWebView;
    private int doctorId;
    private int pipei;
    private int serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider);
        // Falls back to -1 when the caller passes no doctorId; pipei and serviceType default to 0.
        doctorId = getIntent().getIntExtra("doctorId",-1);
        pipei = getIntent().getIntExtra("pipei", 0);
        serviceType = getIntent().getIntExtra("serviceType",0);

        Log.e("TAG",""+doctorId);
        initView();
    }

    private void initView() {

        contentWebView = (WebView) findViewById(R.id.guider_web);
        contentWebView.setHorizontalScrollBarEnabled(true);//显示水平滚动条
        contentWebView.setVerticalScrollBarEnabled(true); //显示垂直滚动条

        contentWebView.getSettings().setJavaScriptEnabled(true);  //可用JS
        contentWebView.getSettings().setSupportZoom(true);  //支持缩放，默认为true。是下面那个的前提。
        contentWebView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        contentWebView.getSettings().setSupportZoom(true); //支持缩放
        contentWebView.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件。
        // 若为false，则该WebView不可缩放
        contentWebView.getSettings().setUseWideViewPort(true); //扩大比例的缩放
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        contentWebView.getSettings().setDomStorageEnabled(true);//设置DOM storage API 功能是否打开。
        contentWebView.getSettings().setDatabaseEnabled(true);   //开启数据库存储API

        // Below KitKat images start off, and onPageFinished turns them back on once the page is
        // done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) //判断4.4或以上系统。
        {
            contentWebView.getSettings().setLoadsImagesAutomatically(true); //自动加载图片

        } else {
            //低于4.4的。
            contentWebView.getSettings().setLoadsImagesAutomatically(false); //设置其自动加载图片为false，
        }


        // Web contents debugging is turned on only when the app is built debuggable and runs on
        // KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        contentWebView.getSettings().setAppCacheEnabled(true);   //开启缓存
        contentWebView.getSettings().setAppCacheMaxSize(10*1024*1024);  //最大10M


        contentWebView.getSettings().setDisplayZoomControls(false);  //不显示webview缩放按钮
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");


        contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格，不给滚动条留空间，滚动条覆盖在网页边缘
        contentWebView.requestFocus();
        // Reads AppConfig.userBean, so a user must already be set; the values are appended to the
        // query by plain string concatenation.
        contentWebView.loadUrl(Services.SERVER_URL_H5 + "doctorInfo.html?doctorId="+doctorId+"&dnUserId="+
                AppConfig.userBean.dnUserId+"&dnToken="+AppConfig.userBean.dnToken+"&dnPipei="+pipei+"&dnServiceType="+serviceType+"&selfRote="+AppConfig.userBean.dnRole+"&dnDiscount="+AppConfig.userBean.dnDiscount);

        contentWebView.setWebViewClient(new WebViewClient() {
            // 跳转到不带参数的地址时关闭页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("TAG","finsh");
                // Uri.getQuery is null or empty for a URL such as .../index.html, which closes the
                // page; returning false still lets the WebView load the URL itself.
                Uri uri = Uri.parse(url);
                String uriQuery = uri.getQuery();
                if (TextUtils.isEmpty(uriQuery)){
                    finish();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Pairs with the pre-KitKat branch above: images are deferred until the first page
                // finishes loading, then stay enabled for the rest of the session.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });


        // Only above JELLY_BEAN_MR2 (API 18), that is from KitKat on, is the custom chrome client
        // installed; below that the WebView keeps its default one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            contentWebView.setWebChromeClient(new CustomChromeClient("JsInterface", JsInterface.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
