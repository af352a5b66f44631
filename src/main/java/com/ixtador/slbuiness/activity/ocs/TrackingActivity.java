/*
 * Shows the progress tracking list page and forwards item clicks and searches. initData takes the
 * url and base query from the intent, or defaults to the server's Track page and the logged-in
 * user's id, name and company name; loadData posts that query. The "android" bridge's onItemClick
 * opens TrackingDetailActivity with the item's fields appended. tabSelect stores the page's
 * current tab JSON for onSearchClick, which adds those fields to the base query before opening
 * NoHostWebSearchActivty.
 */
package com.ixtador.slbuiness.activity.ocs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;

/**
 * 进度跟踪页预览
 * 
 */
public class TrackingActivity extends BaseWebActivity {
	private WebView webView;
	private String url, title,searchTitle;
	/**
	 * selectedTab is the raw JSON of the last tab the page reported, parsed only on search; it is
	 * null until the first report.
	 */
	String params,selectedTab;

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
					// Shadows the field url, so the list page's url stays as loaded.
					String url = map.get("url");
					String qs = HttpUtil.mapToQuery(map);
					String itemTitle = map.get("title");
					Bundle b = new Bundle();
					b.putString(getString(R.string.intent_url), url);
					// The detail screen gets the base query followed by every key of the clicked
					// item, so it keeps the user fields for its own button clicks.
					b.putString(getString(R.string.intent_params), params+"&"+qs);
					b.putString(getString(R.string.intent_title), itemTitle);
					ActivityUtils.startActivity(TrackingActivity.this,
							TrackingDetailActivity.class, b);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			@JavascriptInterface
			public void tabSelect(String info) {
				// Each report replaces the previous tab.
				selectedTab = "";
				selectedTab = info;
			}
		}, "android");
		return webView;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		webView.postUrl(url, params.getBytes());

		// 网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			// Guards against repeated 100 percent reports, so the state views are refreshed once.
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
		try {
			String searchParams = params;
			// With a tab reported, the search query is params, an ampersand, then the tab's fields
			// as rendered by mapToQuery; without one it is params alone. Invalid tab JSON ends in
			// the catch, which only logs, so no search screen opens.
			if (!TextUtils.isEmpty(selectedTab)) {
				String tabParams = HttpUtil.mapToQuery(HttpUtil.parseJson(selectedTab));
				searchParams = params + "&" + tabParams;
			}
			Bundle b = new Bundle();
			b.putString(AppUtils.getString(R.string.intent_title_search), searchTitle);
			b.putString(getString(R.string.intent_params), searchParams);
			ActivityUtils.startActivity(this, NoHostWebSearchActivty.class, b);
		} catch (JSONException e) {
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
		// A missing or empty url or params extra selects the defaults below, so this screen can be
		// opened without those two extras.
		if (TextUtils.isEmpty(url)) {
			url = MyApplication.getServerUrl() + "/html/Track.php";
		}
		if(TextUtils.isEmpty(params)){
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("userid", MyApplication.getCurrentUser().getUserid());
			map.put("username", MyApplication.getCurrentUser().getUsername());
			map.put("userenter", MyApplication.getCurrentUser().getCompanyname());
			params = HttpUtil.mapToQuery(map);
		}
		titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
		titleView.setTitle(title);
	}
}
