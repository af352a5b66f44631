/*
 * Shows a fee query result page and lets the user open an item's detail or start a new search.
 * initData reads the title, page url, base query and optional search title from the intent, and
 * loadData posts the base query to that url. Through the "android" bridge the page reports item
 * clicks, which open FinalDetailActivity with the item's fields appended to the base query. It
 * also reports tab selections, which are kept in selectedTab. onSearchClick carries the base query
 * plus the last selected tab's fields to NoHostWebSearchActivty.
 */
package com.ixtador.slbuiness.activity.ocs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import org.json.JSONException;

import java.util.LinkedHashMap;

/**
 * 缴费查询预览
 * 
 */
public class PayCheckActivity extends BaseWebActivity {
	private WebView webView;
	private String url, title,searchTitle;
	/**
	 * selectedTab holds the raw JSON string from the page's last tabSelect call and is parsed only
	 * when search is clicked; it stays null until the page reports a tab.
	 */
	String params,selectedTab;

	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	@Override
	protected View createWebView() {
		webView = (WebView) super.createWebView();
		webView.addJavascriptInterface(new JsAndroid() {
			@Override
			@JavascriptInterface
			public void onItemClick(String json) {
				LogUtils.log(json);
				try {
					LinkedHashMap<String, String> map = HttpUtil
							.parseJson(json);
					String qs = HttpUtil.mapToQuery(map);
					String itemTitle = map.get("title");
					Bundle b = new Bundle();
					b.putString(getString(R.string.intent_url),
							map.get("url"));
					// Every key of the clicked item, url and title included, is appended to the
					// base query, so the detail page gets this screen's parameters plus the
					// item's.
					b.putString(getString(R.string.intent_params), params+"&"+qs);
					b.putString(getString(R.string.intent_title), itemTitle);
					ActivityUtils.startActivity(PayCheckActivity.this,
							FinalDetailActivity.class, b);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(PayCheckActivity.this,
							getString(R.string.intent_error_params_error));
				}
			}
			@Override
			@JavascriptInterface
			public void tabSelect(String info){
				// The latest tab report simply replaces the previous one.
				selectedTab = "";
				selectedTab = info;
			}
		}, "android");
		return webView;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		// params comes from the intent with no default, unlike TicketActivity; getBytes on a null
		// params would throw here.
		webView.postUrl(url, params.getBytes());
		// 网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {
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

	@Override
	protected void onSearchClick() {
		try{
			String searchParams = params;
			// Without a tab report, the search gets the base query alone; with one, the tab's
			// fields follow it after an ampersand. A tab string that is not valid JSON makes
			// parseJson throw, and the catch only logs, so no search screen opens.
			if (!TextUtils.isEmpty(selectedTab)) {
				String tabParams = HttpUtil.mapToQuery(HttpUtil.parseJson(selectedTab));
				searchParams = params + "&" + tabParams;
			}
			Bundle b = new Bundle();
			// searchTitle goes under the key NoHostWebSearchActivty reads as its search type, so
			// it decides which result screen that search opens.
			b.putString(AppUtils.getString(R.string.intent_title_search), searchTitle);
			b.putString(getString(R.string.intent_params), searchParams);
			ActivityUtils.startActivity(this, NoHostWebSearchActivty.class, b);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		Bundle b = getIntent().getExtras();
		title = b.getString(getString(R.string.intent_title));
		url = b.getString(getString(R.string.intent_url));
		params = b.getString(getString(R.string.intent_params));
		searchTitle = b.getString(getString(R.string.intent_title_search));
		// setSearchHint gets true when the intent carried no search title.
		titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
		titleView.setTitle(title);
	}
}
