/*
 * Shows the line feature as a web page inside a Tencent X5 WebView, with a splash image laid over
 * it until the page has loaded. onCreate puts the splash on top of the content, and initView sets
 * up the web settings. The client keeps links on the H5 server's origin inside the view and hands
 * every other link to an external app. Two seconds after a page finishes, the splash is removed.
 * The page gets an X5JavaScript bridge and a URL carrying the user's id, emotion, role and token.
 * The back key is swallowed, and the WebView is destroyed with the activity.
 */
package com.quanomex.Quanomex.line;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.signin.SigninPopuView;
import com.quanomex.Quanomex.web.X5JavaScript;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class LineActivity extends BaseActivity {

	/**
	 * Broadcast action that LineReceiver compares against.
	 */
	public static String DESTORY_LINE = "intent.action.linedestory";
	private WebView contentWebView;
	private SigninPopuView mPopuView;
	private Handler handler = new Handler();
	private ViewGroup decorView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);

		// The root of R.layout.image must itself be an ImageView, or the cast below throws
		// ClassCastException.
		View contentView = View.inflate(this, R.layout.image, null);
		ImageView imageView = (ImageView) contentView;
		imageView.setImageResource(R.mipmap.line_in);
		decorView = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		// Added after setContentView, the splash becomes child 1 of the content frame and draws on
		// top of the layout at child 0; the delayed removeViewAt(1) depends on that index.
		decorView.addView(imageView);

		initView();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {

		contentWebView = (WebView) findViewById(R.id.webview_line);

		// 设置WebView属性，能够执行Javascript脚本
		contentWebView.setHorizontalScrollBarEnabled(true);// 显示水平滚动条
		contentWebView.setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		// 允许访问文件
		contentWebView.getSettings().setAllowFileAccess(true);
		// 支持缩放，默认为true。是下面那个的前提。
		contentWebView.getSettings().setSupportZoom(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		contentWebView.getSettings().setBuiltInZoomControls(true);
		// 设置此属性，可任意比例缩放。大视图模式
		contentWebView.getSettings().setUseWideViewPort(true);

		contentWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);

		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Before KitKat, image loading starts off and onPageFinished switches it on, so text
		// appears before images.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			contentWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			contentWebView.getSettings().setLoadsImagesAutomatically(false);
		}

		// Remote debugging is turned on only for debuggable builds on KitKat or later, through the
		// platform android.webkit.WebView rather than the X5 class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			android.webkit.WebView
					.setWebContentsDebuggingEnabled(true);
		}

		contentWebView.getSettings().setAppCacheEnabled(true);
		// 10 * 1024 * 1024 = 10485760 bytes.
		contentWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
		contentWebView.getSettings().setDisplayZoomControls(false);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);

		contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.requestFocus();

		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url_) {

				// Always returns true, so the WebView never navigates by itself. Same-origin URLs
				// load here, and anything else, such as a mailto: link, goes out as ACTION_VIEW.
				// If no app can open it, the exception is only printed and the page stays put.
				if (isH5Page(url_)) {
					view.loadUrl(url_);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url_)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Only has an effect on devices below KitKat, where image loading was switched off
				// in initView.
				if (!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}

				// 延迟移除覆盖在页面上的启动图
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {

						// onPageFinished fires on every page load; once the splash is gone the
						// frame holds one child, so this guard keeps later loads from removing the
						// layout itself.
						if (decorView.getChildCount() > 1) {
							decorView.removeViewAt(1);
						}
					}
				}, 2000);
			}

		});

		// Page scripts reach the X5JavaScript object as window.JsInterface.
		contentWebView.addJavascriptInterface(new X5JavaScript(this),
				"JsInterface");
		
		// The date parameter is the current time in milliseconds, so each load asks for a
		// different URL.
		contentWebView.loadUrl(Services.SERVER_URL_H5
				+ "line/lineIndex.html?dnUserId="
				+ AppConfig.userBean.dnUserId + "&date="
				+ System.currentTimeMillis() + "&dnEmotion="
				+ AppConfig.userBean.dnEmotion + "&dnRole="
				+ AppConfig.userBean.dnRole + "&dnToken="
				+ AppConfig.userBean.dnToken);
	}

	private boolean isH5Page(String url) {

		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Services.SERVER_URL_H5);
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}

	/**
	 * Empty body, so the back key never leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		contentWebView.destroy();
	}
}
