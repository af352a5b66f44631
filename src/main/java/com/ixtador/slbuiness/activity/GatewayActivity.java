/*
 * Shows a web page by posting the current user's vsid to a URL taken from the launching intent.
 * initData must run before loadData, because it reads the title and url extras and builds the post
 * body that loadData sends. createWebView turns on pinch zoom but hides the on-screen zoom
 * buttons. Both back paths step back through the WebView's history before leaving the screen.
 */
package com.ixtador.slbuiness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.LogUtils;

public class GatewayActivity extends BaseWebActivity {
	private WebSettings webSettings;
	private WebView webView;
	private String title;
	private String url;
	private String postData = "";
	private String html;

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString(getString(R.string.intent_title));
		url = bundle.getString(getString(R.string.intent_url));
		String vsid = MyApplication.getCurrentUser().getVsid();
		// The body is a single key=value pair; for example, a vsid of abc gives vsid=abc.
		postData = "vsid=" + vsid;
		html = "<html>\n" +
				"<head>\n" +
				"<script>" +
				"  function ss()  \n" +
				"  {  \n" +
				"          ososurl.submit();  \n" +
				"  }</script>  \n" +
				"</head>\n" +
				"<body>\n" +
				"<form method=\"post\" action=\"" + url + "\" name=\"ososurl\" id=\"ososurl\" >\n" +
				"<input type='hidden' name='vsid' id='vsid' value='" + vsid + "'>\n" +
				"</form>\n" +
				"\n" +
				"<script>ss();</script>" +
				"</body>\n" +
				"</html>";

		titleView.setTitle(title);
		titleView.setCloseHint(false);
	}

	@Override
	protected View createWebView() {
		webView = (WebView) super.createWebView();
		webSettings = webView.getSettings();
		// 支持缩放，是下面那个的前提。
		webSettings.setSupportZoom(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		webSettings.setBuiltInZoomControls(true);
		// 隐藏原生的缩放控件
		webSettings.setDisplayZoomControls(false);

		return webView;
	}

	@Override
	protected void loadData() {
		// 以 post 方式传递 vsid
		webView.postUrl(url, postData.getBytes());

		// 加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			// This flag latches after the first complete load, so later progress events no longer
			// log or change pageState.
			boolean loaded = false;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (!loaded) {
					LogUtils.log(newProgress);
					if (newProgress >= 100) {
						// If a load reaches 100 after loadFailed is set, pageState is left
						// unchanged and loaded stays false, so a later complete load can still set
						// pageState to 4.
						if (!loadFailed) {
							loaded = true;
							pageState = 4;
							refreshStateViews();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onSearchClick() {
	}

	// WebView 页面可返回
	@Override
	protected boolean interceptBack() {
		boolean intercept;
		if (webView.canGoBack()) {
			// The cache is switched off before going back, so the earlier page is loaded fresh
			// rather than from cache. The setting stays on this WebView afterwards.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.goBack();
			intercept = true;
		} else {
			intercept = super.interceptBack();
		}
		return intercept;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Does the same as interceptBack for the hardware back key. Other keys, and back with no
		// history, go to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
