package com.quanomex.Quanomex.main.fragment;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import web.SafeWebViewBridge;

/**
 * Chrome client that gives the page the app's JS bridge (the public static methods of
 * injectedClass, e.g. JsInterface) under injectedName, through prompt() calls.
 */
public class CustomChromeClient extends WebChromeClient {

    private final SafeWebViewBridge bridge;

    public CustomChromeClient(String injectedName, Class<?> injectedClass) {
        bridge = new SafeWebViewBridge(injectedName, injectedClass);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Injected while the page loads; the script keeps an object that is already there.
        if (newProgress >= 25) {
            view.loadUrl("javascript:" + bridge.getPreloadJs());
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (bridge.isBridgeCall(message)) {
            result.confirm(bridge.call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
