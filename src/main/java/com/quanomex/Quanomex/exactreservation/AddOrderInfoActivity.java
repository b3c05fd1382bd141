/*
 * Shows the server's reservation web page inside a WebView, passing the signed-in user's id,
 * token, login role and discount from AppConfig.userBean as query parameters. onCreate inflates
 * the layout, finds the WebView and hands it to initWebView. initWebView sets scrolling,
 * JavaScript, zoom, storage, cache, encoding and debugging options, then loads the page. On API 19
 * and above it also attaches a CustomChromeClient tied to JsInterface.
 */
package com.quanomex.Quanomex.exactreservation;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.main.fragment.CustomChromeClient;
import com.quanomex.Quanomex.main.fragment.JsInterface;

public class AddOrderInfoActivity extends AppCompatActivity {

    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_info);

        // The view id must exist in activity_add_order_info, or initWebView fails on a null
        // reference.
        contentWebView = (WebView) findViewById(R.id.order_web);

        // Runs after setContentView and the lookup, because every setting below works on
        // contentWebView.
        initWebView();
    }

    private void initWebView() {
        contentWebView.setHorizontalScrollBarEnabled(true);//是否显示水平滚动条
        contentWebView.setVerticalScrollBarEnabled(true);//是否显示垂直滚动条
        contentWebView.getSettings().setJavaScriptEnabled(true);// 设置是否允许WebView使用JavaScript，默认是false
        contentWebView.getSettings().setSupportZoom(true);//是否支持缩放,默认true
        contentWebView.getSettings().setAllowFileAccess(true);//是否可以访问本地文件，默认可以true
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached responses.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentWebView.getSettings().setDomStorageEnabled(true);//是否开启DOM存储接口，也就是 HTML5/DOM 的 LocalStorage 接口是否可用，默认false
        contentWebView.getSettings().setDatabaseEnabled(true);//是否开启数据库形式的存储，包括Web SQL 和 indexDB IndexDB 是 HTML 5 提供的一种在 客户端 存储 结构化数据 的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentWebView.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            contentWebView.getSettings().setLoadsImagesAutomatically(true);
        }

        // Remote debugging is switched on only for debuggable builds on API 19 or higher, where
        // setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);// 调试
        }
        //如果要为断网开启 H5缓存, 请确保以下属性赋值
        contentWebView.getSettings().setAppCacheEnabled(true);  //允许应用缓存
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        contentWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);  // 设置缓存大小为10M
        contentWebView.getSettings().setDisplayZoomControls(false);//隐藏原生的缩放控件
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);//设置是否允许通过 JS 脚本打开新窗口;
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8"); //设置编码格式
        contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  // 滚动条覆盖显示在内容区域外侧

        //加载服务器上的预约页面
        contentWebView.requestFocus();
        // AppConfig.userBean must be set before this activity starts, or this line throws. The
        // values are joined by plain string concatenation, so a null String field would appear in
        // the URL as the text "null".
        contentWebView.loadUrl(Services.SERVER_URL_H5 + "exactReservation/index.html?" +
                "dnUserId=" + AppConfig.userBean.dnUserId
                + "&dnToken=" + AppConfig.userBean.dnToken
                + "&selfRote=" + AppConfig.userBean.dnLoginRole
                + "&dnDiscount=" + AppConfig.userBean.dnDiscount);

        // A value above JELLY_BEAN_MR2 means API 19 or higher. Older devices keep the WebView's
        // default chrome client.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            contentWebView.setWebChromeClient(new CustomChromeClient("JsInterface", JsInterface.class));
        }
    }
}
