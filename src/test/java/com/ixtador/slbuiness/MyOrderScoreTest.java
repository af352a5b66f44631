/*
 * Checks the my order and my score tabs of HostActivity under Robolectric, each test with its own
 * BusinessServer. The score test drives the page's web view by hand. It feeds a main-frame load
 * error and progress updates through the shadow's clients, then checks which of the page, the
 * progress bar and the retry button shows.
 */
package com.ixtador.slbuiness;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtador.slbuiness.activity.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my order" and "my score" tabs of HostActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderScoreTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, stopped after
     * it.
     */
    private final BusinessServer server = AppDriver.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void myOrderShowsItsText() {
        HostActivity host = AppDriver.login("zhangsan", "123456");
        host.findViewById(R.id.rb_my_order).performClick();
        // the title, the page and the tab
        AppDriver.idleUntil(() -> AppDriver.texts(host).stream().filter("我的订单"::equals).count() == 3);
    }

    @Test
    public void myScorePostsTheUserParamsShowsThePageAndRetriesAfterAnError() {
        HostActivity host = AppDriver.login("zhangsan", "123456");
        host.findViewById(R.id.rb_my_score).performClick();
        // The web view appears only once the score tab's layout is in place.
        AppDriver.idleUntil(() -> host.findViewById(R.id.web_contain) != null);
        WebView web = host.findViewById(R.id.web_contain);
        // The progress bar and the retry button sit beside the web view in its parent.
        View page = (View) web.getParent();
        View progress = page.findViewById(R.id.pb_loading);
        View retry = page.findViewById(R.id.btn_retry);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/business/html/module/scoreSearch.php"));
        assertTrue(MyAccountTest.posted(web).startsWith("userid=1001&username=zhangsan&userenter=示例物流有限公司&o=android&"));
        // While the page loads, only the progress bar shows.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // A main-frame host lookup failure, delivered straight to the page's WebViewClient.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(shadowOf(web).getLastLoadedUrl()), hostLookupError());
        AppDriver.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, web.getVisibility());
        // the failed page's load still ends: the retry stays
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        // Changes the last loaded URL, so the check below proves the retry loaded the page again.
        web.loadUrl("about:blank");
        retry.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/business/html/module/scoreSearch.php"));
        // The reload finishing shows the page and hides both the retry button and the progress
        // bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppDriver.idleUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    /**
     * A dynamic proxy of the interface: getUrl gives the URL, isForMainFrame true, any other
     * boolean method false and every other method null.
     */
    private static WebResourceRequest mainFrame(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> "getUrl".equals(method.getName()) ? Uri.parse(url)
                        : "isForMainFrame".equals(method.getName()) ? Boolean.TRUE
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    /**
     * Error code ERROR_HOST_LOOKUP with the matching network error text.
     */
    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
