/*
 * Shows a web list of entries to pair, loaded by POSTing the caller's params to the caller's URL.
 * The page reports its active tab through tabSelect and item taps through onItemClick, both on the
 * "android" bridge. onSearchClick opens the search screen with params plus the stored tab. An item
 * tap opens FinalDetailActivity. initData runs before loadData so that url and params are set.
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

import org.json.JSONException;

/***
 * 车源配对
 */
public class CarBindActivity extends BaseWebActivity {

    private String title;
    private String url;
    String params;
    private String searchTitle;
    private WebView webView;
    /**
     * JSON of the tab last reported by the page; it stays null until the first tabSelect.
     */
    String selectedTab;

    @SuppressLint("JavascriptInterface")
    @Override
    protected View createWebView() {
        webView = (WebView) super.createWebView();
        webView.addJavascriptInterface(new JsAndroid() {
            @Override
            @JavascriptInterface
            public void tabSelect(String info) {
                selectedTab = "";
                selectedTab = info;
            }

            @Override
            @JavascriptInterface
            public void onItemClick(String info) {
                LogUtils.log(info);
                try {
                    // Only url and params are forwarded, with no title. If the item JSON has no
                    // url, FinalDetailActivity receives an empty value and falls back to its
                    // message detail page. For example, params a=1 plus an item giving b=2 becomes
                    // a=1&b=2.
                    String qs = HttpUtil.jsonToQuery(info);
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_url), HttpUtil.parseJson(info).get("url"));
                    bundle.putString(getString(R.string.intent_params), params + "&" + qs);
                    ActivityUtils.startActivity(CarBindActivity.this, FinalDetailActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "android");
        return webView;
    }

    @Override
    protected void loadData() {
        // params is sent as the POST body in the platform default charset.
        webView.postUrl(url, params.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {
            // Per-client latch, so the state views switch once per completed load.
            boolean loadDone = false;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!loadDone) {
                    LogUtils.log(newProgress);
                    if (newProgress >= 100 && !loadFailed) {
                        loadDone = true;
                        pageState = 4;
                        refreshStateViews();
                    }
                }
            }
        });
    }

    @Override
    protected void onSearchClick() {
        try {
            String searchParams = params;
            // No tab yet means the search uses params as they are; otherwise the tab's fields are
            // appended as query pairs. Bad tab JSON is only printed, and no search screen opens.
            if (!TextUtils.isEmpty(selectedTab)) {
                String tabParams = HttpUtil.mapToQuery(HttpUtil.parseJson(selectedTab));
                searchParams = params + "&" + tabParams;
            }
            Bundle bundle = new Bundle();
            bundle.putString(AppUtils.getString(R.string.intent_title_search), searchTitle);
            bundle.putString(getString(R.string.intent_params), searchParams);
            ActivityUtils.startActivity(this, NoHostWebSearchActivty.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        title = extras.getString(getString(R.string.intent_title));
        url = extras.getString(getString(R.string.intent_url));
        params = extras.getString(getString(R.string.intent_params));
        searchTitle = extras.getString(getString(R.string.intent_title_search));

        // Receives true when no search title was passed.
        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
        titleView.setTitle(title);
    }
}
