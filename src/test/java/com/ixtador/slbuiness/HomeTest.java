/*
 * Robolectric tests of HomeFragment in HostActivity against local BusinessServers: the banner
 * pager and its dots, the module grid, the online list, pull-to-refresh and the error page's
 * retry. Tests that change the data parse the data file, edit it as JSON and start another server
 * on a temporary copy, which also points the app at it. Every server goes into servers so @After
 * stops them all. click pops the activity a view started, and assertInApp or assertBrowser tell an
 * in-app screen from an implicit ACTION_VIEW.
 */
package com.ixtador.slbuiness;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtador.slbuiness.activity.GatewayActivity;
import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.OrderSearchActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.fragment.CardPassFragment;
import com.ixtador.slbuiness.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Index 0 is the server loggedInHome starts; later servers follow in start order, which the
     * refresh test relies on.
     */
    private final List<BusinessServer> servers = new ArrayList<>();
    private HostActivity host;
    /**
     * The first server's base URL, against which in-app page URLs are checked.
     */
    private String base;

    @After
    public void stopServers() {
        servers.forEach(BusinessServer::stop);
    }

    @Test
    public void homeShowsIndexAllAndPullToRefreshReloadsIt() throws Exception {
        View home = loggedInHome();
        // Three dots for three banners, five modules, and titles plus the search total from the
        // initial data.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.pager_point)).getChildCount());
        assertEquals(5, ((GridView) home.findViewById(R.id.grid_function)).getCount());
        assertTrue(AppDriver.texts(host).containsAll(Arrays.asList("卡口通道", "网上订舱", "预约放行", "在港船舶", "36")));

        // the server's data changes: a banner, a module and a card-pass function fewer, another total
        JsonObject data = serverData();
        JsonObject index = data.getAsJsonObject("home");
        index.getAsJsonArray("roundImgs").remove(2);
        index.getAsJsonArray("newModule").remove(4);
        index.getAsJsonArray("searchModule").get(0).getAsJsonObject().addProperty("total", "40");
        data.getAsJsonArray("cardPassFunctions").remove(5);
        startServer(data);

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        assertTrue("a pull is taken with the grid at its top", swipe.isEnabled());
        // The refresh must reload from the second server, because the new total appears only after
        // that reload.
        assertTrue(AppDriver.pull(swipe));
        AppDriver.idleUntil(() -> AppDriver.texts(host).contains("40"));
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.pager_point)).getChildCount());
        assertEquals(4, ((GridView) home.findViewById(R.id.grid_function)).getCount());
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.rv_card_pass)).getAdapter().getItemCount());
        // the banner pages are made again: the shown one and its neighbours open the new first and second banner
        ViewPager pager = home.findViewById(R.id.pager_pic);
        List<String> links = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Intent intent = click(pager.getChildAt(i));
            // An in-app banner carries its page in intent_url and a browser banner in its data
            // URI; sorting makes the order of the pager's children irrelevant.
            links.add(intent.getComponent() == null ? intent.getDataString() : intent.getStringExtra("intent_url"));
        }
        Collections.sort(links);
        assertEquals(Arrays.asList(servers.get(1).baseUrl() + "/html/notice.php", "http://www.business-api.example/",
                "http://www.business-api.example/"), links);
    }

    @Test
    public void homeWithoutBannersShowsNoPagesOrDots() throws Exception {
        JsonObject data = serverData();
        // An empty roundImgs array must leave the pager and the dots empty without affecting the
        // modules.
        data.getAsJsonObject("home").add("roundImgs", new JsonArray());
        startServer(data);
        host = AppDriver.login("zhangsan", "123456");
        AppDriver.idleUntil(() -> host.findViewById(R.id.grid_function) != null);

        assertEquals(0, ((ViewGroup) host.findViewById(R.id.pager_pic)).getChildCount());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.pager_point)).getChildCount());
        assertEquals(5, ((GridView) host.findViewById(R.id.grid_function)).getCount());
    }

    @Test
    public void serverErrorShowsErrorPageWhoseRetryLoadsAgain() {
        BusinessServer down = AppDriver.startServer();
        AppDriver.grantPermissions();
        AppDriver.typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhangsan", "123456");
        Intent next = AppDriver.nextStartedActivity();
        // Stopping the server after login but before the host launches makes home's first load
        // fail, so the error page and its retry button show.
        down.stop();
        host = AppDriver.launch(next);
        View home = host.findFragment(HomeFragment.class).getView();
        View retry = home.findViewById(R.id.error_btn_retry);
        AppDriver.idleUntil(retry::isShown);

        // Once a new server is running, retry must replace the error page with the five-module
        // grid.
        servers.add(AppDriver.startServer());
        retry.performClick();
        AppDriver.idleUntil(() -> home.findViewById(R.id.grid_function) != null);
        assertFalse(retry.isShown());
        assertEquals(5, ((GridView) home.findViewById(R.id.grid_function)).getCount());
    }

    @Test
    public void bannersOpenDetailOrBrowserOrNothingAndAdvanceWithTheirDot() {
        View home = loggedInHome();
        ViewPager pager = home.findViewById(R.id.pager_pic);
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Intent intent = click(pager.getChildAt(i));
            if (intent != null) {
                // In-app intents go to the front and browser intents to the end, so opened[0] is
                // the detail screen and opened[1] the browser whatever the page order; the
                // remaining banner opens nothing.
                opened.add(intent.getComponent() == null ? opened.size() : 0, intent);
            }
        }
        assertEquals(2, opened.size());
        assertInApp(opened.get(0), FinalDetailActivity.class, "港区公告", base + "/html/notice.php", true);
        assertBrowser(opened.get(1), "http://www.business-api.example/");

        ViewGroup dots = home.findViewById(R.id.pager_point);
        int page = pager.getCurrentItem();
        // After 2000 ms of looper time the pager is expected to have moved on one page and the
        // focus from the first dot to the second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(page + 1, pager.getCurrentItem());
        assertEquals(R.mipmap.page_indicator_unfocused, dot(dots, 0));
        assertEquals(R.mipmap.page_indicator_focused, dot(dots, 1));

        // a closed screen's banners stop
        getInstrumentation().callActivityOnDestroy(host);
        // Another 4000 ms would advance the pager again if it still ran, so the unchanged page
        // shows the banners stopped with the destroyed activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(page + 1, pager.getCurrentItem());
    }

    @Test
    public void moduleGridOpensByOpenStateTypenameAndJumpMethod() {
        GridView grid = loggedInHome().findViewById(R.id.grid_function);
        // Position 4 is closed and gives only the toast; 1 opens GatewayActivity without user
        // parameters, 2 passes them, 3 opens the browser, and 0 starts nothing but shows the
        // card-pass page.
        assertNull(click(grid.getAdapter().getView(4, null, grid)));
        AppDriver.idleUntil(() -> "在线支付暂未开放".equals(AppDriver.latestToast()));
        assertInApp(click(grid.getAdapter().getView(1, null, grid)), GatewayActivity.class, "网上订舱", base + "/html/booking.php", false);
        assertInApp(click(grid.getAdapter().getView(2, null, grid)), OrderSearchActivity.class, "货物查询", base + "/html/search_1.php", true);
        assertBrowser(click(grid.getAdapter().getView(3, null, grid)), "http://www.business-api.example/news");
        assertNull(click(grid.getAdapter().getView(0, null, grid)));
        assertFalse(host.findFragment(CardPassFragment.class).isHidden());
    }

    @Test
    public void onlineListOpensDetailOrBrowserOrNothing() {
        RecyclerView online = loggedInHome().findViewById(R.id.rv_online);
        assertInApp(click(online.getChildAt(0)), FinalDetailActivity.class, "在港船舶", base + "/html/ships.php", true);
        assertBrowser(click(online.getChildAt(1)), "http://www.business-api.example/boxes");
        assertNull(click(online.getChildAt(2)));
    }

    private View loggedInHome() {
        servers.add(AppDriver.startServer());
        base = servers.get(0).baseUrl();
        host = AppDriver.login("zhangsan", "123456");
        AppDriver.idleUntil(() -> host.findViewById(R.id.grid_function) != null
                && ((ViewGroup) host.findViewById(R.id.rv_online)).getChildCount() == 3);
        return host.findFragment(HomeFragment.class).getView();
    }

    private static JsonObject serverData() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/server/business-data.json"))).getAsJsonObject();
    }

    /** Starts a server replacement with the data and points the app at it. */
    private void startServer(JsonObject data) throws IOException {
        Path file = Files.createTempFile("business-data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        servers.add(BusinessServer.start(file));
        MyApplication.setServerUrl(servers.get(servers.size() - 1).baseUrl());
    }

    private static int dot(ViewGroup dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and returns the activity it started, or null. */
    private static Intent click(View view) {
        view.performClick();
        // Idling lets click work posted to the main looper start its activity;
        // getNextStartedActivity then pops it, or returns null when none was started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    private static void assertInApp(Intent intent, Class<?> screen, String title, String url, boolean userParams) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("intent_title"));
        assertEquals(url, intent.getStringExtra("intent_url"));
        String params = intent.getStringExtra("intent_params");
        // When userParams is false the params must be absent or lack the user's prefix; when true
        // they must start with it.
        assertEquals(userParams, params != null && params.startsWith("userid=1001&username=zhangsan&userenter="));
    }

    private static void assertBrowser(Intent intent, String url) {
        // A browser intent is implicit: no component, ACTION_VIEW, and the page as its data.
        assertNull(intent.getComponent());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
