/*
 * Shows one appointment's web page by POSTing the inherited params to the given URL, and lets the
 * page open a time picker. The page's checkTime call starts CheckTimeActivity for a result under
 * request code 900. When that screen returns RESULT_OK, onActivityResult writes the chosen time
 * back into the loaded page. initData must fill url and params before loadData sends them.
 */
package com.ixtador.slbuiness.activity.ocs;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import org.json.JSONObject;

/***
 * 约车申请详情
 */
public class AppointmentDetailActivity extends BaseWebActivity {

    private String title;
    private String url;
    /**
     * Inherited query string; checkTime forwards it with the picked entry's pairs appended.
     */
    String params;
    private String searchTitle;
    private WebView webView;

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        title = extras.getString(getString(R.string.intent_title));
        url = extras.getString(getString(R.string.intent_url));
        params = extras.getString(getString(R.string.intent_params));
        searchTitle = extras.getString(getString(R.string.intent_title_search));

        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
        titleView.setTitle(title);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected View createWebView() {
        webView = (WebView) super.createWebView();
        webView.addJavascriptInterface(new JsAndroid() {
            @Override
            @JavascriptInterface
            public void onAppointment(String info) {

            }

            @Override
            @JavascriptInterface
            public void checkTime(String info) {
                // info is a JSON object whose url and title pick the time page, while all its
                // fields are appended to params as query pairs. If parsing fails, the user sees
                // the params-error toast and no picker opens.
                try {
                    String qs = HttpUtil.jsonToQuery(info);
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.intent_url), HttpUtil.parseJson(info).get("url"));
                    bundle.putString(getString(R.string.intent_params), params + "&" + qs);
                    bundle.putString(getString(R.string.intent_title), HttpUtil.parseJson(info).get("title"));

                    // 900 must match the case in onActivityResult, or the chosen time is ignored.
                    ActivityUtils.startActivityForResult(AppointmentDetailActivity.this, CheckTimeActivity.class, bundle, 900);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(AppointmentDetailActivity.this, getString(R.string.intent_error_params_error));

                }
            }
        }, "android");
        // Asks for focus in touch mode before the view is handed to the base class.
        webView.requestFocusFromTouch();

        return webView;
    }

    @Override
    protected void loadData() {
        // params is sent as the POST body in the platform default charset.
        webView.postUrl(url, params.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {
            // Set once the first complete load is seen, so the state views are refreshed only
            // once.
            boolean loadDone = false;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Unlike the sibling screens, loadFailed is also checked before logging, so
                // progress is not logged after a failed load.
                if (!loadDone && !loadFailed) {
                    LogUtils.log(newProgress);
                    if (newProgress >= 100) {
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CheckTimeActivity sets RESULT_OK only together with an intent carrying intent_time, so
        // data is present on this path. A cancelled picker leaves the page unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 900:
                    String time = data.getStringExtra(getString(R.string.intent_time));
                    // quoted as a JS string literal so the selected time cannot break out of the script
                    webView.loadUrl("javascript:$('.date div').text(" + JSONObject.quote(time) + ")");
                    break;
            }
        }
    }
}
