/*
 * Fragment that shows the server's question.html in a WebView. The user id, token, login role and
 * discount from AppConfig.userBean are passed in the query string. The WebView is set up in
 * onCreateView with JavaScript, storage and app cache on, caching off for loads, and zoom without
 * controls. It uses MyWebViewClient and a CustomChromeClient bound to JsInterface. refresh reloads
 * the page, back steps through the WebView history, and loadJs hands a string to loadUrl. Page
 * start and end are reported to MobclickAgent under TAG in onResume and onPause.
 */
package com.quanomex.Quanomex.main.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.main.MyWebViewClient;
import com.gardeno.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainOpenFragment extends BaseFragment {

	private View mView;
	private WebView contentWebView = null;

	public MainOpenFragment() {
	}

	public void setDatas(List<UserBean> datas) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_open, container, false);
		initView();
		return mView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * Runs from onCreateView, so contentWebView stays null until the view exists. loadJs, refresh
	 * and onBackPressed all rely on it having run.
	 */
	private void initView() {

		contentWebView = (WebView) mView.findViewById(R.id.open_web);
		contentWebView.setHorizontalScrollBarEnabled(true);
		contentWebView.setVerticalScrollBarEnabled(true);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setAllowFileAccess(true);
		contentWebView.getSettings().setSupportZoom(true);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWebView.getSettings().setDomStorageEnabled(true);
		contentWebView.getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			contentWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			contentWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		     // Remote WebView debugging is enabled only when the app is built debuggable.
		     WebView.setWebContentsDebuggingEnabled((mView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		 }
		contentWebView.getSettings().setAppCacheEnabled(true);
		contentWebView.getSettings().setAppCacheMaxSize(1024*1024*10);

		contentWebView.getSettings().setDisplayZoomControls(false);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.requestFocus();
		contentWebView.setWebViewClient(new MyWebViewClient());
		// The chrome client is attached on every API level here, before the page is loaded.
		contentWebView.setWebChromeClient(new CustomChromeClient("JsInterface",
				JsInterface.class));
		// The query string is built by concatenating the shared user bean's fields, read when the
		// view is created.
		contentWebView.loadUrl(Services.SERVER_URL_H5+ "question.html?dnUserId="
				+ AppConfig.userBean.dnUserId + "&dnToken="
				+ AppConfig.userBean.dnToken + "&selfRote="
				+ AppConfig.userBean.dnLoginRole + "&dnDiscount="
				+ AppConfig.userBean.dnDiscount);

	}
	
	public void loadJs(String js){
		// Passes the string unchanged to loadUrl.
		contentWebView.loadUrl(js);
	}

	@Override
	public void scrollToTop() {

	}

	@Override
	public void refresh() {
		contentWebView.reload();
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true when the WebView consumed the back press by going one page back. Returns
		// false so the host handles back once the history is empty.
		if(contentWebView.canGoBack()){
			contentWebView.goBack();
			return true;
		}else{
			return false;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible stretch of the page is reported once
		// under TAG.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
