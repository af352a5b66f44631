/*
 * Hosts a server search form page and turns its submit into navigation to a result screen.
 * initData reads the search type and the caller's base query from the intent, and loadData posts
 * that type to the search page and watches load progress. The page calls back through the
 * "android" bridge object set up in createWebView. The bridge's search handler joins the form's
 * fields with the caller's query and starts the screen chosen by the search type. loadData relies
 * on initData having set searchType and searchUrl, and on createWebView having set webView.
 */
package com.ixtador.slbuiness.activity.ocs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import org.json.JSONException;

import java.util.LinkedHashMap;

@SuppressWarnings("deprecation")
public class NoHostWebSearchActivty extends BaseWebActivity {
	private WebView webView;
	private String searchUrl;
	/**
	 * searchType comes from the intent_title_search extra, which TicketActivity, TrackingActivity
	 * and PayCheckActivity fill with their searchTitle. searchParams is the caller's base query,
	 * placed after the form's fields.
	 */
	String searchType,searchParams;

	@Override
	@SuppressLint("JavascriptInterface")
	protected View createWebView() {
		webView = (WebView) super.createWebView();
		webView.addJavascriptInterface(new JsAndroid() {
			@Override
			@JavascriptInterface
			public void search(String json) {
				LogUtils.log(json);
				try {
					// The whole form JSON becomes the first part of the query and the caller's
					// query the second, joined by one ampersand.
					String qs = HttpUtil.jsonToQuery(json)+"&"+searchParams;
					Bundle b = new Bundle();
					// The json is parsed again for url and title. A malformed string throws here
					// or in jsonToQuery and lands in the catch, which shows a toast instead of
					// navigating.
					b.putString(getString(R.string.intent_url),
							HttpUtil.parseJson(json).get("url"));
					b.putString(getString(R.string.intent_params), qs);
					b.putString(getString(R.string.intent_title), HttpUtil
							.parseJson(json).get("title"));
					// Each known search type opens its own result screen; foucsPlan and any
					// unrecognized or missing type fall back to AppointmentActivity.
					if ("Appointment".equals(searchType)) { // 预约提箱
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								AppointmentActivity.class, b);
					} else if ("BoxTicket".equals(searchType)) {// 搜索提箱单
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								TicketActivity.class, b);
					} else if ("Track".equals(searchType)) {// 搜索进度跟踪
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								TrackingActivity.class, b);
					} else if ("carBind".equals(searchType)) {//搜索车辆绑定
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								CarBindActivity.class, b);
					} else if ("PayCheck".equals(searchType)) {//搜索缴费查询
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								PayCheckActivity.class, b);
					} else if ("foucsPlan".equals(searchType)) {
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								AppointmentActivity.class, b);
					}else{
						ActivityUtils.startActivity(NoHostWebSearchActivty.this,
								AppointmentActivity.class, b);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(NoHostWebSearchActivty.this,
							getString(R.string.intent_error_params_error));
				}
			}
			// Lets the page show its own message as a short toast.
			@Override
			@JavascriptInterface
			public void showErrorInfo(String errorMsg){
				ToastUtils.showShortToast(NoHostWebSearchActivty.this, errorMsg);
			}
		}, "android");
		return webView;
	}
	


	@Override
	protected void initData() {
		Bundle b = getIntent().getExtras();
		searchType = b.getString(getString(R.string.intent_title_search));
		searchParams = b.getString(getString(R.string.intent_params));
		searchUrl = MyApplication.getServerUrl() + "/html/search_1.php";
		titleView.setTitle(getString(R.string.title_search));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		// The search page learns which form to render from a single search field, posted as the
		// request body.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("search", searchType);
		String qs = HttpUtil.mapToQuery(map);
		webView.postUrl(searchUrl, qs.getBytes());
		// 网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			// Set by the first completed, non-failed progress report, so every later progress
			// callback returns early and the state views are refreshed only once.
			boolean progressDone = false;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 等百分比到了之后执行
				if (progressDone) {
					return;
				}
				LogUtils.log(newProgress);
				if (newProgress >= 100 && !loadFailed) {
					progressDone = true;
					pageState = 4;
					refreshStateViews();
				}
			}
		});
	}

	/**
	 * Empty: this screen is the search itself, so the title bar's search action does nothing here.
	 */
	@Override
	protected void onSearchClick() {

	}

}
