/*
 * Shows one tracking entry's detail page and opens a further detail screen when a button on the
 * page is pressed. initData reads the title, url and base query from the intent with no defaults,
 * so the opener must supply url and params before loadData posts the query. The "android" bridge's
 * onButtonClick appends the button's fields to the base query and starts FinalDetailActivity. The
 * search action does nothing on this screen.
 */
package com.ixtador.slbuiness.activity.ocs;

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
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import org.json.JSONException;

import java.util.LinkedHashMap;

/**
 * 进度跟踪详情页
 * 
 */
public class TrackingDetailActivity extends BaseWebActivity {
	private WebView webView;
	private String url, title,searchTitle;
	String params;

	@Override
	protected View createWebView() {
		webView = (WebView) super.createWebView();
		webView.addJavascriptInterface(new JsAndroid() {
			@Override
			@JavascriptInterface
			public void onButtonClick(String json) {
				try {
					LinkedHashMap<String, String> map = HttpUtil.parseJson(json);
					String qs = HttpUtil.mapToQuery(map);
					String url = map.get("url");
					// This local title shadows the field; it is the button's title and becomes the
					// next screen's title.
					String title = map.get("title");
					Bundle b = new Bundle();
					b.putString(getString(R.string.intent_title), title);
					// The base query comes first, then every key of the button's JSON, url and
					// title included. When opened from TrackingActivity, the base query already
					// holds the list item's fields too.
					b.putString(getString(R.string.intent_params), params+"&"+qs);
					b.putString(getString(R.string.intent_url), url);
					ActivityUtils.startActivity(TrackingDetailActivity.this,
							FinalDetailActivity.class, b);
				} catch (JSONException e) {
					// Malformed JSON prints the stack trace and shows a toast; nothing opens.
					e.printStackTrace();
					ToastUtils.showShortToast(TrackingDetailActivity.this, getString(R.string.intent_error_params_error));
				}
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
			// The first non-failed 100 percent report sets pageState to 4 once; later reports
			// return early.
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
	 * Empty, so the title bar's search action does nothing on this screen.
	 */
	@Override
	protected void onSearchClick() {

	}

	@Override
	protected void initData() {
		Bundle b = getIntent().getExtras();
		title = b.getString(getString(R.string.intent_title));
		params = b.getString(getString(R.string.intent_params));
		url = b.getString(getString(R.string.intent_url));
		searchTitle = b.getString(getString(R.string.intent_title_search));
		titleView.setTitle(title);
		// searchTitle is read only for this hint flag. TrackingActivity's item click puts no
		// search title in the intent, so the flag is true when this screen is opened from there.
		titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
	}
}
