// Stand-in for the Tencent X5 browser SDK (com.tencent.smtt.sdk.WebViewClient): a platform
// android.webkit.WebViewClient whose callbacks for an X5 WebView go to the X5-typed overloads.
package com.tencent.smtt.sdk;

public class WebViewClient extends android.webkit.WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return view instanceof WebView && shouldOverrideUrlLoading((WebView) view, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            onPageFinished((WebView) view, url);
        }
    }
}
