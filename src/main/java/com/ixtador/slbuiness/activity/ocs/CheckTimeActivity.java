/*
 * Shows a web page of times and returns the user's pick to the screen that started it for a
 * result, which is AppointmentDetailActivity under request code 900. The page calls onItemClick on
 * the "android" bridge. That call stores the raw text under intent_time, sets RESULT_OK and closes
 * the screen. Leaving by back sends no time.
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
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.LogUtils;

/***
 * 约车申请时间选择
 */
public class CheckTimeActivity extends BaseWebActivity {

    private String title;
    private String url;
    /**
     * Sent unchanged as the POST body in loadData.
     */
    private String params;
    private String searchTitle;
    private WebView webView;

    @SuppressLint("JavascriptInterface")
    @Override
    protected View createWebView() {
        webView = (WebView) super.createWebView();
        webView.addJavascriptInterface(new JsAndroid() {
            @Override
            @JavascriptInterface
            public void onItemClick(String info) {
                LogUtils.log("时间item点击了==>" + info);
                // info is returned as given, with no parsing; the receiver quotes it before
                // putting it into its page.
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_time), info);
                setResult(RESULT_OK, intent);
                finish();
                // Called right after finish so that these animations replace the default closing
                // transition.
                overridePendingTransition(R.anim.exit_enter, R.anim.exit_exit);

            }
        }, "android");
        return webView;
    }

    @Override
    protected void loadData() {
        webView.postUrl(url, params.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {
            // Latches after the first full load so the state views refresh once.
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
    }


    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        title = extras.getString(getString(R.string.intent_title));
        url = extras.getString(getString(R.string.intent_url));
        params = extras.getString(getString(R.string.intent_params));
        searchTitle = extras.getString(getString(R.string.intent_title_search));

        titleView.setTitle(title);
        // Receives true when no search title was passed.
        titleView.setSearchHint(TextUtils.isEmpty(searchTitle));
    }
}
