/*
 * Exercises the BaseWebActivity screens under Robolectric, using a shadow WebView that records
 * what each screen posts. Before each test a server URL and current user are set, so fallback URLs
 * and user parameters can be predicted. Screens are opened with title, url, params and search-type
 * extras. The JsAndroid object the page sees as "android" is called directly to stand in for page
 * clicks. Each chain is then followed by taking the next started intent and launching it. Only the
 * message test starts the stub server, which is why stop checks it for null.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixtador.slbuiness.activity.GatewayActivity;
import com.ixtador.slbuiness.activity.OrderSearchActivity;
import com.ixtador.slbuiness.activity.OrderSearchResultActivity;
import com.ixtador.slbuiness.activity.SearchResultRemarkActivity;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.activity.ocs.AppointmentDetailActivity;
import com.ixtador.slbuiness.activity.ocs.CarBindActivity;
import com.ixtador.slbuiness.activity.ocs.CheckTimeActivity;
import com.ixtador.slbuiness.activity.ocs.CyPlanActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.activity.ocs.NoHostWebSearchActivty;
import com.ixtador.slbuiness.activity.ocs.PayCheckActivity;
import com.ixtador.slbuiness.activity.ocs.TicketActivity;
import com.ixtador.slbuiness.activity.ocs.TrackingActivity;
import com.ixtador.slbuiness.activity.ocs.TrackingDetailActivity;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.base.BaseWebActivity;
import com.ixtador.slbuiness.bean.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import stubserver.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-module screens: what each posts to its page and what the page's calls on the bridge open. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * ITEM_QUERY is the form ITEM must take once appended to params: its fields in order as
     * key=value joined by &, with the url left unencoded.
     */
    private static final String ITEM = "{\"url\":\"http://h/next.php\",\"title\":\"T\",\"k\":\"v\"}";
    private static final String ITEM_QUERY = "url=http://h/next.php&title=T&k=v";
    private BusinessServer server;

    @Before
    public void user() {
        // Both values feed the expected strings below. The base URL prefixes the fallback and
        // search pages. userid 1001, username zhangsan and companyname C become
        // userid=1001&username=zhangsan&userenter=C, and vsid abc is posted as vsid=abc.
        MyApplication.setServerUrl("http://srv/business");
        // Gson parses leniently by default, so the unquoted keys and single-quoted values are
        // accepted.
        MyApplication.setCurrentUser(new Gson().fromJson(
                "{userid:'1001',username:'zhangsan',companyname:'C',vsid:'abc'}", UserBean.class));
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pageShowsOnLoadRetryButtonOnErrorAndRetryLoadsAgain() {
        BaseWebActivity screen = open(CyPlanActivity.class, "http://h/plan.php", "p=1", null);
        WebView web = AppDriver.webView(screen);
        View progress = screen.findViewById(R.id.pb_loading), retry = screen.findViewById(R.id.btn_retry);
        assertEquals("p=1", posted(web));
        // While loading, only the progress bar shows; the page stays hidden until progress reaches
        // 100.
        assertShown(progress, retry, web, View.VISIBLE, View.GONE, View.GONE);

        // The error's description is shown in a toast with a fixed suffix appended, and the
        // failure is remembered until progress completes.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "无法连接", "http://h/plan.php");
        AppDriver.idleUntil(() -> "无法连接 或者检查网络".equals(AppDriver.latestToast()));
        // Reaching 100 after an error shows the retry button instead of the page.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertShown(progress, retry, web, View.GONE, View.VISIBLE, View.GONE);

        // Retry reloads the last URL and puts the screen back into the loading state. The next
        // 100, with no error, then shows the page.
        retry.performClick();
        assertEquals("http://h/plan.php", shadowOf(web).getLastLoadedUrl());
        assertShown(progress, retry, web, View.VISIBLE, View.GONE, View.GONE);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertShown(progress, retry, web, View.GONE, View.GONE, View.VISIBLE);
    }

    @Test
    public void telLinkDialsOtherLinksStayInPageAndBothBacksCloseWithExitTransition() {
        BaseWebActivity screen = open(CyPlanActivity.class, "http://h/plan.php", "p=1", null);
        WebView web = AppDriver.webView(screen);
        // Returns true for tel: links, meaning the WebView does not load them; a DIAL intent with
        // the same URI is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent dial = AppDriver.nextStartedActivity();
        assertEquals("android.intent.action.DIAL", dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Other URLs load inside the same WebView rather than starting an activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h/other.php");
        assertEquals("http://h/other.php", shadowOf(web).getLastLoadedUrl());

        screen.findViewById(R.id.title_img_back).performClick();
        assertClosedWithExitTransition(screen);
        // A new screen is needed because the first one is already finishing; this one checks the
        // hardware back key, sent as ACTION_DOWN only.
        BaseWebActivity other = open(CyPlanActivity.class, "http://h/plan.php", "p=1", null);
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosedWithExitTransition(other);
    }

    @Test
    public void gatewayPostsVsidShowsCloseAndBothBacksGoBackInPageFirst() {
        // With no params extra, the gateway posts the current user's vsid instead.
        BaseWebActivity screen = open(GatewayActivity.class, "http://h/booking.php", null, null);
        WebView web = AppDriver.webView(screen);
        assertEquals("http://h/booking.php", shadowOf(web).getLastLoadedUrl());
        assertEquals("vsid=abc", posted(web));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.title_tv_close).getVisibility());
        // Three history entries leave the index at step3. Two backs move it to step2 and then
        // booking, each calling goBack without finishing. At booking nothing is left to go back
        // to, so the third back closes the screen.
        shadowOf(web).pushEntryToHistory("http://h/booking.php");
        shadowOf(web).pushEntryToHistory("http://h/step2.php");
        shadowOf(web).pushEntryToHistory("http://h/step3.php");

        screen.findViewById(R.id.title_img_back).performClick();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.title_img_back).performClick();
        assertClosedWithExitTransition(screen);
    }

    @Test
    public void orderSearchChainJoinsItemParamsUpToFinalDetail() {
        BaseWebActivity screen = open(OrderSearchActivity.class, "http://h/search.php", "p=1", null);
        String item = "{\"link\":\"http://h/a.php\",\"title\":\"A\"}", query = "link=http://h/a.php&title=A";
        // Each step appends the clicked item's fields to the params it received, so params grow
        // along the chain. The item's link becomes the next URL, and its title becomes the next
        // title.
        bridge(screen).onItemClick(item);
        screen = next(OrderSearchResultActivity.class, "A", "http://h/a.php", "p=1&" + query);
        bridge(screen).onButtonClick(item);
        // The remark screen's params hold the A query twice, because both the item click and the
        // button click appended the same item.
        screen = next(SearchResultRemarkActivity.class, "A", "http://h/a.php", "p=1&" + query + "&" + query);
        bridge(screen).showRemark("{\"link\":\"http://h/f.php\",\"title\":\"F\"}");
        screen = next(FinalDetailActivity.class, "F", "http://h/f.php",
                "p=1&" + query + "&" + query + "&link=http://h/f.php&title=F");

        BaseWebActivity search = open(OrderSearchActivity.class, "http://h/search.php", "p=1", null);
        // Input that is not JSON produces the params-error toast and starts no screen.
        bridge(search).onItemClick("not json");
        AppDriver.idleUntil(() -> search.getString(R.string.intent_error_params_error).equals(AppDriver.latestToast()));
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
    }

    @Test
    public void appointmentTimePickedForResultGoesIntoDetailPage() {
        BaseWebActivity list = open(AppointmentActivity.class, "http://h/Appointment.php", "p=1", null);
        bridge(list).onItemClick(ITEM);
        BaseWebActivity detail = next(AppointmentDetailActivity.class, "T", "http://h/next.php", "p=1&" + ITEM_QUERY);
        bridge(detail).checkTime("{\"url\":\"http://h/time.php\",\"title\":\"时间\"}");
        // checkTime starts the time picker for a result, with request code 900; the picked value
        // only reaches the detail page through that result.
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(900, forResult.requestCode);
        BaseWebActivity pick = AppDriver.launch(forResult.intent);
        assertEquals("http://h/time.php", shadowOf(AppDriver.webView(pick)).getLastLoadedUrl());

        // On the picker, onItemClick takes a plain string rather than JSON; it becomes the result,
        // and the picker finishes.
        bridge(pick).onItemClick("05-04 08:00");
        assertTrue(pick.isFinishing());
        shadowOf(detail).receiveResult(forResult.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The returned time is written into the detail page by loading a javascript: URL that sets
        // the text of the .date div.
        assertEquals("javascript:$('.date div').text(\"05-04 08:00\")", shadowOf(AppDriver.webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void moduleScreensPostTheirParamsAndOpenTheNextScreen() {
        // Each row pairs a module screen with the class its bridge calls must open, with url and
        // params built as in ITEM_QUERY.
        Object[][] table = {
                {CarBindActivity.class, FinalDetailActivity.class},
                {PayCheckActivity.class, FinalDetailActivity.class},
                {TicketActivity.class, FinalDetailActivity.class},
                {TrackingActivity.class, TrackingDetailActivity.class},
                {TrackingDetailActivity.class, FinalDetailActivity.class},
        };
        for (Object[] row : table) {
            BaseWebActivity screen = open((Class<?>) row[0], "http://h/m.php", "p=1", null);
            assertEquals("http://h/m.php", shadowOf(AppDriver.webView(screen)).getLastLoadedUrl());
            assertEquals("p=1", posted(AppDriver.webView(screen)));
            // Both bridge calls are made, but only the next started intent is checked, so each row
            // covers whichever call its screen answers by opening a screen.
            bridge(screen).onItemClick(ITEM);
            bridge(screen).onButtonClick(ITEM);
            Intent next = AppDriver.nextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals("http://h/next.php", extra(next, R.string.intent_url));
            assertEquals("p=1&" + ITEM_QUERY, extra(next, R.string.intent_params));
        }
        String userParams = "userid=1001&username=zhangsan&userenter=C";
        Object[][] fallbacks = {{TicketActivity.class, "BoxTicket"}, {TrackingActivity.class, "Track"}};
        for (Object[] fallback : fallbacks) {
            WebView web = AppDriver.webView(open((Class<?>) fallback[0], null, null, null));
            assertEquals("http://srv/business/html/" + fallback[1] + ".php", shadowOf(web).getLastLoadedUrl());
            assertEquals(userParams, posted(web));
        }
    }

    @Test
    public void searchItemOpensSearchWithTypeAndRememberedTab() {
        // With no search type, the search icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, open(PayCheckActivity.class, "http://h/m.php", "p=1", null)
                .findViewById(R.id.title_img_search).getVisibility());
        Class<?>[] remembering = {AppointmentActivity.class, CarBindActivity.class, PayCheckActivity.class,
                TrackingActivity.class, CyPlanActivity.class, TicketActivity.class};
        for (Class<?> cls : remembering) {
            BaseWebActivity list = open(cls, "http://h/m.php", "p=1", "carBind");
            // tabSelect remembers the tab, and the search intent appends it as &tab=2 to the
            // screen's params; Ticket passes its params unchanged.
            bridge(list).tabSelect("{\"tab\":\"2\"}");
            list.findViewById(R.id.title_img_search).performClick();
            Intent intent = AppDriver.nextStartedActivity();
            assertEquals(NoHostWebSearchActivty.class.getName(), intent.getComponent().getClassName());
            assertEquals("carBind", extra(intent, R.string.intent_title_search));
            // The class's simple name is the assertion message, so a failure names the screen that
            // broke.
            assertEquals(cls.getSimpleName(), cls == TicketActivity.class ? "p=1" : "p=1&tab=2",
                    extra(intent, R.string.intent_params));
        }
    }

    @Test
    public void searchPostsItsTypeAndOpensTheListOfThatType() {
        // Every type loads the same search_1.php page and differs only in what it posts and which
        // list it opens. Unmatched types, such as foucsPlan and other, open AppointmentActivity.
        Object[][] types = {{"Appointment", AppointmentActivity.class}, {"BoxTicket", TicketActivity.class},
                {"Track", TrackingActivity.class}, {"carBind", CarBindActivity.class},
                {"PayCheck", PayCheckActivity.class}, {"foucsPlan", AppointmentActivity.class},
                {"other", AppointmentActivity.class}};
        // Declared outside the loop so that the last search screen is still available for the
        // error call after it.
        BaseWebActivity search = null;
        for (Object[] type : types) {
            search = open(NoHostWebSearchActivty.class, null, "p=1&tab=2", (String) type[0]);
            assertEquals("http://srv/business/html/search_1.php", shadowOf(AppDriver.webView(search)).getLastLoadedUrl());
            assertEquals("search=" + type[0], posted(AppDriver.webView(search)));
            bridge(search).search(ITEM);
            // Here the item's query comes first and the search screen's own params follow, the
            // reverse of the list screens' order.
            next((Class<?>) type[1], "T", "http://h/next.php", ITEM_QUERY + "&p=1&tab=2");
        }
        bridge(search).showErrorInfo("没有找到");
        AppDriver.idleUntil(() -> "没有找到".equals(AppDriver.latestToast()));
    }

    @Test
    public void unreadMessageDetailIsMarkedReadWithResultOkAndRemarkOpensBrowser() {
        // The unread count lives on the stub server, so this test needs the server and a logged-in
        // user to watch it drop from 5 to 4.
        server = AppDriver.startServer();
        AppDriver.login("zhangsan", "123456");
        assertEquals("{\"newMessageNum\":\"5\"}", MessageApi.fetchNewMessages().getData());
        Bundle extras = new Bundle();
        extras.putString(AppDriver.app().getString(R.string.intent_jobno), "M1001-03");
        // A read flag of 0 marks the message unread, which is what makes the screen mark it read
        // once the page finishes loading.
        extras.putString(AppDriver.app().getString(R.string.intent_read), "0");
        extras.putString(AppDriver.app().getString(R.string.intent_params), "jobno=M1001-03");
        BaseWebActivity detail = AppDriver.launch(new Intent(AppDriver.app(), FinalDetailActivity.class).putExtras(extras));
        WebView web = AppDriver.webView(detail);
        // With no url extra, the detail screen loads messageDetail_fix.php under the server's base
        // URL.
        assertEquals(server.baseUrl() + "/html/messageDetail_fix.php", shadowOf(web).getLastLoadedUrl());
        assertEquals("jobno=M1001-03", posted(web));

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Marking the message read happens after progress reaches 100, and it sets RESULT_OK, so
        // the test waits for the result code before fetching the count again.
        AppDriver.idleUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals("{\"newMessageNum\":\"4\"}", MessageApi.fetchNewMessages().getData());

        // On this screen showRemark takes a plain URL and opens it with ACTION_VIEW, while the
        // remark screen above takes JSON and opens FinalDetailActivity.
        bridge(detail).showRemark("http://h/remark.php");
        Intent browse = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://h/remark.php", browse.getDataString());
    }

    // ------------------------------------------------------------------ helpers

    private static BaseWebActivity open(Class<?> cls, String url, String params, String searchType) {
        // All four extras are always put, null ones included, so screens receive explicit nulls.
        // The title is always the same fixed text; the cast fails for any class that is not a
        // BaseWebActivity.
        Bundle extras = new Bundle();
        extras.putString(AppDriver.app().getString(R.string.intent_title), "标题");
        extras.putString(AppDriver.app().getString(R.string.intent_url), url);
        extras.putString(AppDriver.app().getString(R.string.intent_params), params);
        extras.putString(AppDriver.app().getString(R.string.intent_title_search), searchType);
        return (BaseWebActivity) Robolectric.buildActivity(cls.asSubclass(Activity.class),
                new Intent(AppDriver.app(), cls).putExtras(extras)).setup().get();
    }

    /** Lands on the next started screen and checks its class, title and what it posted to its url. */
    private static BaseWebActivity next(Class<?> cls, String title, String url, String params) {
        // Takes the next started intent, checks it targets cls, then launches it so its title, URL
        // and posted params can be checked.
        Intent intent = AppDriver.nextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        BaseWebActivity screen = AppDriver.launch(intent);
        assertTrue(AppDriver.texts(screen).contains(title));
        assertEquals(url, shadowOf(AppDriver.webView(screen)).getLastLoadedUrl());
        assertEquals(params, posted(AppDriver.webView(screen)));
        return screen;
    }

    private static String extra(Intent intent, int key) {
        return intent.getStringExtra(AppDriver.app().getString(key));
    }

    private static BaseWebActivity.JsAndroid bridge(Activity screen) {
        // The bridge is the object the screen registered on its WebView under the name android;
        // calling it directly stands in for the page's script calls.
        return (BaseWebActivity.JsAndroid) shadowOf(AppDriver.webView(screen)).getJavascriptInterface("android");
    }

    private static String posted(WebView web) {
        // Shadow.extract returns the shadow bound to this WebView; the cast only succeeds if
        // ShadowPostingWebView is the shadow in use.
        return ((ShadowPostingWebView) Shadow.extract(web)).getPostData();
    }

    /**
     * Arguments are in progress, retry, page order, and each is named in its assertion message so
     * a failure shows which view was wrong.
     */
    private static void assertShown(View progress, View retry, View page, int p, int r, int w) {
        assertEquals("progress", p, progress.getVisibility());
        assertEquals("retry", r, retry.getVisibility());
        assertEquals("page", w, page.getVisibility());
    }

    private static void assertClosedWithExitTransition(Activity screen) {
        assertTrue(screen.isFinishing());
        // Closing a screen by either back path must set exit_enter and exit_exit as its pending
        // transition.
        assertEquals(R.anim.exit_enter, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_exit, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }
}
