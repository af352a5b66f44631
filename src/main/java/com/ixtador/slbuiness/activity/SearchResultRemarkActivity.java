/*
 * Shows a web page fetched by POSTing the intent's params to the intent's url, and opens
 * FinalDetailActivity when the page reports a remark through the JavaScript bridge. initData reads
 * title, params, url and search title from the intent extras, so it must run before loadData,
 * which posts params and then watches loading progress. The bridge passes the page's JSON on: its
 * link and title become the next screen's url and title, and its fields are appended as a query to
 * this screen's params.
 */
package com.ixtador.slbuiness.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.ActivityUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

import java.util.LinkedHashMap;

import org.json.JSONException;

public class SearchResultRemarkActivity extends BaseWebActivity {

    private WebView webView;
    private String title;
    private String url;
    private String searchTitle;
    String params;

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected View createWebView() {
        webView = (WebView) super.createWebView();
        // Registered under the name "android", so page scripts reach showRemark as
        // window.android.showRemark(json).
        webView.addJavascriptInterface(new JsAndroid() {
            @JavascriptInterface
            @Override
            public void showRemark(String data) {
                LogUtils.log(data);
                try {
                    LinkedHashMap<String, String> map = HttpUtil.parseJson(data);
                    String params = HttpUtil.mapToQuery(map);
                    String url = map.get("link");
                    String title = map.get("title");
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_title), title);
                    // The outer field is qualified with SearchResultRemarkActivity.this because
                    // the local params shadows it. The next screen receives this screen's params,
                    // then '&', then the query built from every key of the page's JSON, link and
                    // title included.
                    bundle.putString(getString(R.string.intent_params), SearchResultRemarkActivity.this.params + "&" + params);
                    bundle.putString(getString(R.string.intent_url), url);
                    ActivityUtils.startActivity(SearchResultRemarkActivity.this, FinalDetailActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(SearchResultRemarkActivity.this, getString(R.string.intent_error_params_error));
                }
            }
        }, "android");
        return webView;
    }

    @Override
    protected void loadData() {
        webView.postUrl(url, params.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {

            // 只在首次加载完成时切换页面状态
            boolean finished = false;

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The first time progress reaches 100 without loadFailed set, pageState becomes 4
                // and the state views are refreshed; finished keeps any later progress events from
                // repeating this.
                if (!finished) {
                    LogUtils.log(progress);
                    if (progress >= 100&&!loadFailed) {
                        finished = true;
                        pageState = 4;
                        refreshStateViews();
                    }
                }
            }
        });

    }


    @Override
    protected void onSearchClick() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString(getString(R.string.intent_title));
        params = bundle.getString(getString(R.string.intent_params));
        url = bundle.getString(getString(R.string.intent_url));
        searchTitle = bundle.getString(getString(R.string.intent_title_search));
        titleView.setTitle(title);
        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
    }
}
