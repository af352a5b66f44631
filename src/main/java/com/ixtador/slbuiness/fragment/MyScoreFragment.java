/*
 * Shows a score page in a WebView, loaded by POSTing the current user's identity and device
 * details as a query-style body. updateViewState switches between a progress bar, a retry button
 * and the WebView so that only one is visible: 1 shows the progress bar, 2 the retry button, and 4
 * the page. The loadFailed flag is shared by the WebViewClient's error callback and the progress
 * callback, so a page that reported an error is not revealed when progress reaches 100. Each
 * postScoreRequest call resets that flag and installs a fresh WebChromeClient, so every retry
 * tracks its own load.
 */
package com.ixtador.slbuiness.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.baseFragment.BaseFragment;
import com.ixtador.slbuiness.base.baseFragment.LoadingUI;
import com.ixtador.slbuiness.fragmentation.SupportFragment;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyScoreFragment extends BaseFragment {

	@BindView(R.id.web_contain)
	WebView mWebContain;
	@BindView(R.id.pb_loading)
	ProgressBar mPbLoading;
	@BindView(R.id.btn_retry)
	Button mBtnRetry;

	/**
	 * Reset before each POST and set by onReceivedError; checked before the page is revealed.
	 */
	private boolean loadFailed = false;

	private String url = "http://www.business-site.example:8018/business/html/module/scoreSearch.php";

	public static SupportFragment newInstance(){
		Bundle bundle = new Bundle();
		MyScoreFragment fragment = new MyScoreFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected LoadingUI.LoadingState getLoadState() {
		// Nothing is prefetched; the page loads inside the WebView after the view is created.
		return LoadingUI.LoadingState.SUCCESS;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = View.inflate(activity, R.layout.fragment_my_score, null);
		ButterKnife.bind(this,rootView);

		initWebView();

		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the progress bar, then resends the same POST.
				updateViewState(1);
				postScoreRequest();
			}
		});

		updateViewState(1);

		mWebContain.getSettings().setLoadsImagesAutomatically(true);
		// 设置Web视图
		mWebContain.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Shows the retry button, and the flag stops the progress callback from revealing
				// the page afterwards.
				loadFailed = true;
				updateViewState(2);
			}
		});
		// Replaced by the client that postScoreRequest installs at the end of this method.
		mWebContain.setWebChromeClient(new WebChromeClient() {

		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        return super.onJsAlert(view, url, message, result);
		    }
	    });

    	// 取消webview的长按事件
		mWebContain.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

    	WebSettings mWebSettings = mWebContain.getSettings();
    	mWebSettings.setJavaScriptEnabled(true);
    	mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);

		postScoreRequest();
	}

	private void postScoreRequest() {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("userid", MyApplication.getCurrentUser().getUserid());
		map.put("username", MyApplication.getCurrentUser().getUsername());
		map.put("userenter", MyApplication.getCurrentUser().getCompanyname());

		map.put("o", "android");
		map.put("v", Build.VERSION.RELEASE);
		map.put("h", "" + AppUtils.getScreenHeight());
		map.put("w", "" + AppUtils.getScreenWidth());

		// Adds the device id and manufacturer plus model to the parameters as well.
		map.put("d",MyApplication.getDeviceId2());
		map.put("m", Build.MANUFACTURER + " " + Build.MODEL);

		String params = HttpUtil.mapToQuery(map);
		// Sent as the POST body; getBytes uses the platform default charset.
		byte[] bodyData = params.getBytes();
		loadFailed = false;
		mWebContain.postUrl(url, bodyData);

		mWebContain.setWebChromeClient(new WebChromeClient(){
			// Per-client flag, so the page is revealed at most once per request even if progress
			// reports 100 again.
			boolean loaded = false;
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
                if (!loaded) {
                    LogUtils.log(newProgress);
                    if (newProgress >= 100 && !loadFailed) {
                        loaded = true;
                        updateViewState(4);
                    }
                }
            }
		});
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; a state other than 1, 2 or 4
	 * hides all three views.
	 */
	private void updateViewState(final int state) {
		AppUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebContain.setVisibility(4 == state ? View.VISIBLE : View.GONE);
				mPbLoading.setVisibility(1 == state ? View.VISIBLE : View.GONE);
				mBtnRetry.setVisibility(2 == state ? View.VISIBLE : View.GONE);
			}
		});
	}

}
