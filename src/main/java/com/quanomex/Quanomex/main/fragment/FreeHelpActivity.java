/*
 * Shows the server page freeHelp/freeHelp.html from SERVER_URL_H5 in a WebView. JavaScript, file
 * access, DOM storage, database and app cache are switched on, and zoom works without on-screen
 * controls. Loads skip the cache. A CustomChromeClient bound to JsInterface is attached only when
 * the SDK level is above 18, and this happens after loadUrl.
 */
package com.quanomex.Quanomex.main.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;

public class FreeHelpActivity extends AppCompatActivity {

    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_help);
        contentWebView = (WebView) findViewById(R.id.free_help_web);
        initWebView();
    }

    private void initWebView() {

        contentWebView.setHorizontalScrollBarEnabled(true);
        contentWebView.setVerticalScrollBarEnabled(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setAllowFileAccess(true);
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes each load go to the network even though the app cache is enabled
        // further down.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.getSettings().setDatabaseEnabled(true);
        // Images load automatically only on KitKat and later. Earlier versions start with
        // automatic image loading off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            contentWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the app's debuggable flag, so it is on only in
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        contentWebView.getSettings().setAppCacheEnabled(true);
        // 1024 * 1024 * 10 = 10485760 bytes, or 10 MB.
        contentWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        contentWebView.getSettings().setDisplayZoomControls(false);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");

        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        contentWebView.requestFocus();
        contentWebView.loadUrl(Services.SERVER_URL_H5 + "freeHelp/freeHelp.html");

        // SDK_INT > 18 means KitKat (19) and later. Older devices get no chrome client, so the
        // JsInterface binding is absent there.
        if (Build.VERSION.SDK_INT > 18) {
            contentWebView.setWebChromeClient(new CustomChromeClient("JsInterface", JsInterface.class));
        }

    }

}
