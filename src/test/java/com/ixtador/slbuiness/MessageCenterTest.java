/*
 * Robolectric tests of HostActivity's message tab: the first page, paging, pull to refresh, the
 * error page and its retry, deleting by swipe, marking a message read through FinalDetailActivity,
 * and the unread badge. Most tests log in through openMessageTab, which waits until the list has
 * laid out rows. The helpers then find rows by adapter position, read their texts, and simulate
 * taps and swipes with AppDriver.drag. Server state is changed in several ways: directly through
 * MessageApi, by restarting the stub server from edited data, by pointing MyApplication's server
 * URL at a closed port, or with a front server that overrides or counts calls. The local idleUntil
 * advances the main looper 20 ms for each check, so timers and posted work run while a test waits.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.api.MessageApi;
import com.ixtador.slbuiness.api.http.HttpUtil;
import com.ixtador.slbuiness.bean.MessageBean;
import com.ixtador.slbuiness.fragment.MessageFragment;
import com.ixtador.slbuiness.scroll.EndlessScrollListener;
import com.ixtador.slbuiness.view.swipelistview.SwipeMenuListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab of HostActivity against the server replacement (zhangsan: 12 messages, 5 unread). */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private BusinessServer server;
    private HostActivity host;
    private SwipeMenuListView list;
    /**
     * Set only by the tests that need a front server; tearDown stops it only when it was set.
     */
    private HttpServer front;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        if (front != null) {
            front.stop(0);
        }
    }

    @Test
    public void firstPageListsNewestMessagesWithUnreadMarkers() {
        openMessageTab("zhangsan", "123456");

        // The first page holds 10 of the 12 messages, newest first, so position 0 is M1001-12 and
        // position 9 is M1001-03.
        assertEquals(10, list.getCount());
        assertEquals("M1001-12", jobno(0));
        assertEquals("M1001-03", jobno(9));
        assertEquals("系统通知", text(row(0), R.id.tv_classification));
        assertEquals("2024-05-07 10:00:00", text(row(0), R.id.tv_time));
        assertEquals("新版本即将发布，敬请期待。", text(row(0), R.id.tv_content));
        // The unread first row shows its marker. The read second row has it INVISIBLE rather than
        // GONE, which keeps the row layout unchanged.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_isRead).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.iv_isRead).getVisibility());
    }

    @Test
    public void emptyListShowsItemEmptyUntilMessagesArrive() throws Exception {
        // This user has no messages, so the list shows exactly one item carrying the empty-list
        // text.
        openMessageTab("lisi", "654321");
        ArrayList<View> empty = new ArrayList<>();
        list.findViewsWithText(empty, "暂无消息", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, empty.size());

        server.stop();
        Path data = Files.createTempFile("business", ".json");
        data.toFile().deleteOnExit();
        // A temporary copy of the stub data replaces the empty messages array with one message.
        // The replace works only if the file contains that exact text; otherwise the copy is
        // unchanged and the test never sees a message.
        String json = new String(Files.readAllBytes(Paths.get("stubs", "server", "business-data.json")), StandardCharsets.UTF_8);
        Files.write(data, json.replace("\"messages\": []", "\"messages\": [{\"jobno\": \"M1002-01\", \"list_title\": \"系统通知\","
                + " \"content\": \"新消息\", \"intime\": \"2024-05-08 08:00:00\", \"isRead\": \"0\"}]").getBytes(StandardCharsets.UTF_8));
        server = BusinessServer.start(data);
        // The restarted server may have a new address, so the app is pointed at it before the
        // pull.
        MyApplication.setServerUrl(server.baseUrl());
        assertTrue(AppDriver.pull((SwipeRefreshLayout) list.getParent()));

        // The empty-list item has no data object, so a non-null item at position 0 means that real
        // messages arrived.
        idleUntil(() -> list.getItemAtPosition(0) != null);
        assertEquals("新消息", text(row(0), R.id.tv_content));
    }

    @Test
    public void serverErrorShowsErrorPageWhoseRetryLoadsAgain() throws Exception {
        AppDriver.grantPermissions();
        AppDriver.typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangsan", "123456");
        // The started intent is held back, and the host is launched only after the URL points at a
        // closed port, so its first message load fails.
        Intent next = AppDriver.nextStartedActivity();
        MyApplication.setServerUrl(closedUrl());
        host = AppDriver.launch(next);
        host.findViewById(R.id.rb_message).performClick();
        View page = host.findFragment(MessageFragment.class).getView();
        idleUntil(() -> page.findViewById(R.id.error_btn_retry).isShown());

        // The retry must reach the live server again, which should replace the error page with the
        // 10-row list.
        MyApplication.setServerUrl(server.baseUrl());
        page.findViewById(R.id.error_btn_retry).performClick();

        idleUntil(() -> page.findViewById(R.id.smlv_list) != null && page.findViewById(R.id.smlv_list).isShown());
        assertEquals(10, ((SwipeMenuListView) page.findViewById(R.id.smlv_list)).getCount());
        assertFalse(page.findViewById(R.id.error_btn_retry).isShown());
    }

    @Test
    public void scrollingToTheEndAppendsNextPageAndPullReloadsFirstPage() throws Exception {
        openMessageTab("zhangsan", "123456");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        assertTrue(refresh.isEnabled());

        // Each drag runs from 80% to 20% of the list's height, and dragging repeats until the last
        // item is visible.
        AppDriver.scrollUntil(list, 0.8f, 0.2f, () -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Each drag that rests at the end asks for the next page on the shared pool; when page 2 lands within a
        // drag, the next drag asks for page 3. Until that load ends the spinner shows, the layout takes no pull,
        // and the load's end would stop the pull's refresh: wait for it.
        idleUntil(() -> list.getCount() == 12 && !refresh.isRefreshing());
        assertEquals("M1001-01", jobno(11));
        // Pull to refresh is off while the list is not at its top, and it comes back once row 0 is
        // at the top again.
        assertFalse(refresh.isEnabled());

        AppDriver.scrollUntil(list, 0.2f, 0.8f, () -> list.getFirstVisiblePosition() == 0 && row(0).getTop() == 0);
        assertTrue(refresh.isEnabled());

        // Marking M1001-12 read on the server before the pull means the reload must show 10 rows,
        // a badge of 4 and no marker on row 0.
        MessageApi.updateMessage("M1001-12");
        assertTrue(AppDriver.pull((SwipeRefreshLayout) list.getParent()));
        idleUntil(() -> list.getCount() == 10 && "4".equals(badge()));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_isRead).getVisibility());
    }

    @Test
    public void aSecondScrollToTheEndWhileAPageLoadsAsksForNoOtherPage() {
        openMessageTab("zhangsan", "123456");
        Map<String, Integer> counts = new ConcurrentHashMap<>();
        front = AppDriver.frontServer(server, new HashMap<>(), counts);
        // The list's private scroll listener is read through reflection so that loadMore can be
        // called twice with no scroll in between.
        EndlessScrollListener endless = ReflectionHelpers.getField(list, "mOnScrollListener");

        endless.loadMore();
        endless.loadMore();
        idleUntil(() -> list.getCount() == 12 && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // The counts map filled by the front server must show a single osOsMessage call, meaning
        // the second loadMore was ignored while the first was loading.
        assertEquals(Integer.valueOf(1), counts.get("osOsMessage"));
    }

    @Test
    public void refreshAnsweredWithoutAListShowsNoMessages() {
        openMessageTab("zhangsan", "123456");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The front server answers osOsMessage with status 0 and data that holds no list.
        front = AppDriver.frontServer(server, Collections.singletonMap("osOsMessage",
                "{\"status\":0,\"info\":\"成功\",\"data\":{}}"), new ConcurrentHashMap<>());

        assertTrue(AppDriver.pull(refresh));
        idleUntil(() -> !refresh.isRefreshing());
        // The list falls back to the data-less empty item, and the badge is hidden.
        assertNull(list.getItemAtPosition(0));
        assertEquals(View.GONE, host.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void closedHostStopsTheNewMessagePoll() {
        openMessageTab("zhangsan", "123456");
        // The fragment's private Timer is read so the test can check it after the host has been
        // destroyed.
        Timer poll = ReflectionHelpers.getField(host.findFragment(MessageFragment.class), "timer");

        getInstrumentation().callActivityOnDestroy(host);
        // java.util.Timer throws IllegalStateException on schedule once it has been cancelled, so
        // this proves that destroying the host cancelled it.
        assertThrows(IllegalStateException.class, () -> poll.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void swipedRowDeletesItsMessage() {
        openMessageTab("zhangsan", "123456");

        swipeLeftAndTapDelete(0);

        // After the delete, the list has 9 rows, the next message has moved up to position 0, and
        // the server's first page no longer lists M1001-12.
        idleUntil(() -> "删除成功".equals(AppDriver.latestToast()) && list.getCount() == 9);
        assertEquals("M1001-11", jobno(0));
        assertEquals("船舶 远航号 已离泊。", text(row(0), R.id.tv_content));
        assertFalse(MessageApi.fetchOsMessages("1").getData().contains("M1001-12"));
    }

    @Test
    public void failedDeleteKeepsRowAndSaysWhy() throws Exception {
        openMessageTab("zhangsan", "123456");
        // Deleting M1001-12 on the server first makes the app's own delete fail, which brings the
        // server's failure toast. The closed URL then brings the network toast, and the row stays
        // both times.
        MessageApi.deleteMessage("M1001-12");

        swipeLeftAndTapDelete(0);
        idleUntil(() -> "删除失败".equals(AppDriver.latestToast()));

        MyApplication.setServerUrl(closedUrl());
        swipeLeftAndTapDelete(0);
        idleUntil(() -> "网络不可用，请检查您的网络！".equals(AppDriver.latestToast()));

        assertEquals(10, list.getCount());
        assertEquals("M1001-12", jobno(0));
    }

    @Test
    public void openingUnreadMessageMarksItReadThroughHost() throws Exception {
        openMessageTab("zhangsan", "123456");

        // Taps the centre of row 0, which holds the unread message.
        tap(list, list.getWidth() / 2f, centreY(0));

        Intent started = AppDriver.nextStartedActivity();
        Bundle extras = started.getExtras();
        // The extras carry the job number, the read flag "0", the title and the adapter position,
        // which the result later returns to the host.
        assertEquals("M1001-12", extras.getString(host.getString(R.string.intent_jobno)));
        assertEquals("0", extras.getString(host.getString(R.string.intent_read)));
        assertEquals("系统通知", extras.getString(host.getString(R.string.intent_title)));
        assertEquals(0, extras.getInt(host.getString(R.string.intent_position)));
        FinalDetailActivity detail = AppDriver.launch(started);
        WebView web = AppDriver.webView(detail);
        // The detail screen loads the detail page from the server's base URL. The shadow extracted
        // as ShadowPostingWebView exposes the posted body, which must carry the job number.
        assertEquals(server.baseUrl() + "/html/messageDetail_fix.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(((ShadowPostingWebView) Shadow.extract(web)).getPostData().contains("jobno=M1001-12"));

        // Progress 100 stands for the page having finished loading. For an unread message the
        // detail screen then sets RESULT_OK.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idleUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // Robolectric passes no result between activities by itself, so the detail's result intent
        // is handed to the host by hand.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());

        idleUntil(() -> "4".equals(badge()));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_isRead).getVisibility());
        // The server's own count has also dropped from 5 to 4.
        assertEquals("4", HttpUtil.parseJson(MessageApi.fetchNewMessages().getData()).get("newMessageNum"));
    }

    @Test
    public void openingReadMessageDoesNotMarkItAgain() throws Exception {
        openMessageTab("zhangsan", "123456");

        // Row 1 holds a message that is already read.
        tap(list, list.getWidth() / 2f, centreY(1));
        FinalDetailActivity detail = AppDriver.launchNext();
        WebView web = AppDriver.webView(detail);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Idles for 500 ms of real time, so any result set late would already show before the
        // assertions.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertEquals("5", HttpUtil.parseJson(MessageApi.fetchNewMessages().getData()).get("newMessageNum"));
    }

    @Test
    public void newMessagePollSetsBadgeToServersCount() throws Exception {
        openMessageTab("zhangsan", "123456");
        // Marking two messages read directly on the server leaves 3 unread, which the poll should
        // copy into the badge.
        MessageApi.updateMessage("M1001-12");
        MessageApi.updateMessage("M1001-10");

        // The poll is a TimerTask that MessageFragment schedules every 300000 ms; run it as the timer would.
        Constructor<?> poller = Class.forName(MessageFragment.class.getName() + "$NewMessagePoller")
                .getDeclaredConstructor(MessageFragment.class);
        // The poller is a private inner class, so its constructor takes the fragment as its outer
        // instance and has to be made accessible.
        poller.setAccessible(true);
        ((Runnable) poller.newInstance(host.findFragment(MessageFragment.class))).run();

        idleUntil(() -> "3".equals(badge()));
    }

    // ------------------------------------------------------------------ helpers

    private void openMessageTab(String user, String password) {
        // Waits first for the list view to exist and then for laid-out rows, so row() and
        // centreY() have children to measure.
        host = AppDriver.login(user, password);
        host.findViewById(R.id.rb_message).performClick();
        idleUntil(() -> host.findViewById(R.id.smlv_list) != null);
        list = host.findViewById(R.id.smlv_list);
        idleUntil(() -> list.getChildCount() > 0);
    }

    private static void idleUntil(BooleanSupplier condition) {
        AppDriver.idleUntil(() -> {
            // Each check first advances the main looper by 20 ms, so that delayed posts and
            // animations make progress between polls.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private View row(int position) {
        // Turns an adapter position into a child index by subtracting the first visible position.
        // getChildAt gives null for a row that is not on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private float centreY(int position) {
        return row(position).getTop() + row(position).getHeight() / 2f;
    }

    private String jobno(int position) {
        // The cast to MessageBean.MessageData fails with ClassCastException for any other kind of
        // adapter item.
        return ((MessageBean.MessageData) list.getItemAtPosition(position)).getJobno();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String badge() {
        return ((TextView) host.findViewById(R.id.tv_tip)).getText().toString();
    }

    private static String closedUrl() throws Exception {
        // Binds port 0 to get a free port and closes it on return. Nothing then listens there, so
        // requests to this URL fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/business";
        }
    }

    private static void tap(View view, float x, float y) {
        AppDriver.drag(view, x, y, x, y);
    }

    private void swipeLeftAndTapDelete(int position) {
        float width = list.getWidth(), y = centreY(position);
        // A leftward drag from 90% to 30% of the width opens the row's menu, and the tap 10 px
        // from the right edge lands on its delete action.
        AppDriver.drag(list, width * 0.9f, y, width * 0.3f, y);
        tap(list, width - 10, y);
    }
}
