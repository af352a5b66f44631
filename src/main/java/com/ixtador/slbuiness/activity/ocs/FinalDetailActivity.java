/*
 * Shows a final detail web page and opens links from the page in outside apps. When no URL is
 * passed, it uses the server's message detail page. After that page finishes loading, an unread
 * message (read "0") is marked read on the server through MessageApi. On success the activity's
 * result becomes RESULT_OK carrying its launch intent. initData chooses url and reads jobNo and
 * read; loadData, which needs them, must run afterwards.
 */
package com.ixtador.slbuiness.activity.ocs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.R;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.api.http.ApiResult;
import com.ixtador.slbuiness.api.http.ApiTask;
import com.ixtador.slbuiness.api.http.TaskSubmitter;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.utils.AppUtils;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.utils.ToastUtils;

public class FinalDetailActivity extends BaseWebActivity {

    private String title;
    private String url;
    private String params;
    private WebView webView;
    /**
     * Message key passed to MessageApi.updateMessage; it is null when the caller sent none.
     */
    private String jobNo;
    /**
     * Read flag as text; only "0" triggers marking the message read.
     */
    private String read;
    private int position;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected View createWebView() {
        webView = (WebView) super.createWebView();
        // Turns on JavaScript explicitly, since both the bridge and the page scripts depend on it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsAndroid() {
            @JavascriptInterface
            @Override
            public void showRemark(String info) {
                try {
                    Intent intent = new Intent();
                    intent.setData((Uri.parse(info)));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves the choice of handler to the system,
                    // based on the URI and category.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // setFlags replaces any existing flags with this single flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(FinalDetailActivity.this, "连接有误");
                }
            }

        }, "android");
        return webView;
    }

    @Override
    protected void loadData() {
        // params is the POST body, in the platform default charset.
        webView.postUrl(url, params.getBytes());
        webView.setWebChromeClient(new WebChromeClient() {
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
                        // The comparison uses the same string built in initData, so the read
                        // update runs only for the default page or a caller URL equal to it.
                        if ((MyApplication.getServerUrl() + "/html/messageDetail_fix.php").equals(url)) {
                            if ("0".equals(read)) {
                                // The request goes through TaskSubmitter, which chooses where it
                                // runs; onSuccess and onFailure report its outcome.
                                TaskSubmitter.submit(new ApiTask() {
                                    @Override
                                    public ApiResult request() {
                                        return MessageApi.updateMessage(jobNo);
                                    }

                                    @Override
                                    public void onSuccess(String info) {
                                        LogUtils.log(info);
                                        // The launch intent is returned as the result, so the
                                        // caller gets back its own extras, such as jobNo.
                                        setResult(RESULT_OK, getIntent());
                                    }

                                    @Override
                                    public void onFailure(ApiResult ret) {
                                        // A failed update is only logged, and the result stays
                                        // unset.
                                        LogUtils.log(ret.getInfo());
                                    }
                                });
                            }
                        }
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
        params = extras.getString(getString(R.string.intent_params));

        String urlRes = extras.getString(getString(R.string.intent_url));
        jobNo = extras.getString(getString(R.string.intent_jobno));
        read = extras.getString(getString(R.string.intent_read));

        // A null or empty intent_url selects the message detail page. For example, a message list
        // that sends only jobNo and read loads that default page and can trigger the read update.
        url = (TextUtils.isEmpty(urlRes)) ? MyApplication.getServerUrl() + "/html/messageDetail_fix.php" : urlRes;

        // -1 marks a missing position extra.
        position = extras.getInt(AppUtils.getString(R.string.intent_position), -1);

        titleView.setTitle(title);
        // Always true here, whatever search title the caller passed.
        titleView.setSearchHint(true);
    }
}
