/*
 * Robolectric tests of the card-pass feature against a local BusinessServer: the home card-pass
 * list, the card-pass page toggled over home in HostActivity, and the mapping from a function's
 * typename to its screen. Each test logs in through logIn, which keeps the server for the @After
 * stop and the HostActivity for later checks, then waits for home's content before clicking. A
 * started screen is checked by the Intent's class, intent_url and intent_params. Which page shows
 * is checked by the two fragments' hidden states and by which title bar is visible.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.activity.ocs.CarBindActivity;
import com.ixtador.slbuiness.activity.ocs.CyPlanActivity;
import com.ixtador.slbuiness.activity.ocs.PayCheckActivity;
import com.ixtador.slbuiness.activity.ocs.TicketActivity;
import com.ixtador.slbuiness.activity.ocs.TrackingActivity;
import com.ixtador.slbuiness.bean.FunctionBean;
import com.ixtador.slbuiness.fragment.CardPassFragment;
import com.ixtador.slbuiness.fragment.HomeFragment;
import com.ixtador.slbuiness.holder.FunctionGridHolder;
import com.ixtador.slbuiness.view.AutoSizeGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardPassTest {

    /**
     * Set by logIn, or directly by a test, before any assertion; stopServer dereferences it, so
     * every test must start a server.
     */
    private BusinessServer server;
    private HostActivity host;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeListItemCountsGoesFirstAndOpensItsScreenWhoseResultShowsCardPass() {
        logIn(AppDriver.startServer());
        RecyclerView list = host.findFragment(HomeFragment.class).getView().findViewById(R.id.rv_card_pass);
        // More than two rows are needed because the third row is clicked below.
        AppDriver.idleUntil(() -> list.getChildCount() > 2);
        // each icon has its function's colour, not the one bound last
        GradientDrawable first = (GradientDrawable) list.getChildAt(0).findViewById(R.id.iv_icon).getBackground();
        assertEquals(0xFF3F8EFC, first.getColor().getDefaultColor());

        // The third row opens the pay-check screen and broadcasts its function bean, whose
        // click_num the test expects to read 1. The list then reorders so that function leads and
        // the former first row comes second.
        list.getChildAt(2).performClick();
        Intent screen = AppDriver.nextStartedActivity();
        assertScreen(screen, PayCheckActivity.class, server.baseUrl() + "/html/PayCheck.php");
        assertEquals("缴费查询", screen.getStringExtra("intent_title"));
        Intent click = shadowOf(AppDriver.app()).getBroadcastIntents().stream()
                .filter(i -> "on_home_card_pass_item_click".equals(i.getAction())).findFirst().get();
        assertEquals("1", ((FunctionBean) click.getSerializableExtra("intent_function_bean")).getClick_num());
        AppDriver.idleUntil(() -> "缴费查询".equals(name(list, 0)) && "预约放行".equals(name(list, 1)));

        // Feeding RESULT_OK for that screen's Intent back to host is expected to switch host to
        // the card-pass page.
        shadowOf(host).receiveResult(screen, Activity.RESULT_OK, null);
        assertCardPassShown(true);
    }

    @Test
    public void cardPassPageShowsBannersAndGridBouncesAndGoesBackHome() {
        logIn(AppDriver.startServer());
        host.findViewById(R.id.tv_card_pass).performClick();
        AppDriver.idleUntil(() -> host.findViewById(R.id.asgv_function) != null
                && ((GridView) host.findViewById(R.id.asgv_function)).getChildCount() == 6);
        GridView grid = host.findViewById(R.id.asgv_function);
        assertCardPassShown(true);
        // Six functions give two columns, as in the column test, and the page shows two indicator
        // dots.
        assertEquals(2, ((ViewGroup) host.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals(0xFF3F8EFC, ((ColorDrawable) grid.getChildAt(0).findViewById(R.id.view_llayout_parent).getBackground()).getColor());
        grid.getChildAt(0).performClick();
        assertScreen(AppDriver.nextStartedActivity(), AppointmentActivity.class, server.baseUrl() + "/html/Appointment.php");
        grid.getChildAt(5).performClick();
        AppDriver.idleUntil(() -> "该功能暂未开放".equals(AppDriver.latestToast()));

        host.findViewById(R.id.title_img_back).performClick();
        assertCardPassShown(false);
        // shown again, the icons bounce and settle at their size
        View icon = grid.getChildAt(0).findViewById(R.id.view_img_icon);
        // Scaling the icon up before the page is shown again proves the bounce itself resets the
        // scale; 1100 ms of looper time lets it run to its end at 1.
        icon.setScaleX(3f);
        host.findViewById(R.id.tv_card_pass).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertCardPassShown(true);
        assertEquals(1f, icon.getScaleX(), 0f);

        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertCardPassShown(false);
    }

    @Test
    public void typenameOpensItsScreenFromHomeListAndFromCardPassGrid() {
        logIn(AppDriver.startServer());
        // These are parallel arrays, one entry per function: typename, link, expected screen (null
        // when nothing opens, which also makes bean mark it closed with isOpen 0) and page name.
        // From index 7 on there is no page name, so the expected URL is the link itself; at index
        // 7, typename 3 with a link opens TrackingActivity at that link.
        String[] types = {"5", "1", "2", "3", "6", "4", "9", "3", "5"};
        String[] links = {"", "", "", "", "", "", "", "http://www.business-api.example/track", ""};
        Class<?>[] screens = {AppointmentActivity.class, CarBindActivity.class, PayCheckActivity.class, TrackingActivity.class,
                CyPlanActivity.class, TicketActivity.class, AppointmentActivity.class, TrackingActivity.class, null};
        String[] pages = {"Appointment", "notOpen", "PayCheck", "Track", "Track", "BoxTicket", "Appointment"};
        ArrayList<FunctionBean> beans = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            beans.add(bean(types[i], screens[i] == null ? 0 : 1, links[i]));
        }
        AutoSizeGridView grid = new AutoSizeGridView(host);
        new FunctionGridHolder(host, grid, 1000, CardPassFragment.newInstance()).bind(beans);

        for (int i = 0; i < types.length; i++) {
            host.sendBroadcast(new Intent("on_home_card_pass_item_click").putExtra("intent_function_bean", beans.get(i)));
            shadowOf(getMainLooper()).idle();
            // Taken before the grid click, since getNextStartedActivity pops the queue. Both paths
            // must give the same screen, or nothing for the closed function.
            Intent fromList = shadowOf(AppDriver.app()).getNextStartedActivity();
            grid.getAdapter().getView(i, null, grid).performClick();
            for (Intent started : new Intent[] {fromList, shadowOf(AppDriver.app()).getNextStartedActivity()}) {
                if (screens[i] == null) {
                    assertNull(started);
                } else {
                    assertScreen(started, screens[i], i < pages.length ? server.baseUrl() + "/html/" + pages[i] + ".php" : links[i]);
                }
            }
        }
        AppDriver.idleUntil(() -> "该功能暂未开放".equals(AppDriver.latestToast()));
    }

    @Test
    public void gridTakesThreeColumnsAboveSixFunctionsAndSplitsTheHeightLeftIntoRows() {
        logIn(AppDriver.startServer());
        AutoSizeGridView grid = new AutoSizeGridView(host);
        grid.setVerticalSpacing(10);
        FunctionGridHolder holder = new FunctionGridHolder(host, grid, 1000, CardPassFragment.newInstance());
        // Each case is {function count, columns, cell height} for a 1000-pixel height and 10-pixel
        // spacing. Six functions take two columns in three rows, so two spacings are taken off and
        // the rest split three ways: (1000 - 20) / 3 = 326. Seven already take three columns.
        int[][] cases = {{6, 2, (1000 - 2 * 10) / 3}, {7, 3, (1000 - 2 * 10) / 3}, {12, 3, (1000 - 10) / 2}};
        for (int[] c : cases) {
            holder.bind(new ArrayList<>(Collections.nCopies(c[0], bean("5", 1, ""))));
            // A height spec of 0 is UNSPECIFIED with size 0, so only the exact 320 width
            // constrains this measure, after which the column count is read.
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
            assertEquals(c[1], grid.getNumColumns());
            assertEquals(c[2], grid.getAdapter().getView(0, null, grid).getLayoutParams().height);
        }
    }

    @Test
    public void emptyCardPassDataShowsTheEmptyPage() throws Exception {
        Path file = Files.createTempFile("business-data", ".json");
        file.toFile().deleteOnExit();
        // Renaming the original key to unused keeps the JSON valid while cardPassBanners becomes
        // an empty string.
        Files.writeString(file, Files.readString(Paths.get("stubs/server/business-data.json"))
                .replace("\"cardPassBanners\":", "\"cardPassBanners\": \"\", \"unused\":"));
        server = BusinessServer.start(file);
        MyApplication.setServerUrl(server.baseUrl());
        logIn(server);
        host.findViewById(R.id.tv_card_pass).performClick();
        AppDriver.idleUntil(() -> AppDriver.texts(host).contains("暂无数据"));
        assertFalse(AppDriver.texts(host).contains("预约放行"));
    }

    private void logIn(BusinessServer started) {
        server = started;
        host = AppDriver.login("zhangsan", "123456");
        // home's content view, with the card-pass list and entry, is made when its load on the pool has ended
        AppDriver.idleUntil(() -> host.findViewById(R.id.tv_card_pass) != null);
    }

    /** The card-pass page with the OCS title bar, or home with the function title bar. */
    private void assertCardPassShown(boolean shown) {
        // Idling first lets pending fragment transactions commit before the hidden states are
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(shown, !host.findFragment(CardPassFragment.class).isHidden());
        assertEquals(shown, host.findFragment(HomeFragment.class).isHidden());
        assertEquals(shown ? View.VISIBLE : View.GONE, host.findViewById(R.id.otv_title).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, host.findViewById(R.id.title).getVisibility());
    }

    /**
     * Gson reads this leniently, so unquoted names and the bare values t and s parse; bgcolor
     * gives the 0xFF3F8EFC colour other tests expect.
     */
    private static FunctionBean bean(String typename, int isOpen, String linkurl) {
        return new Gson().fromJson("{title:t,bgcolor:'3F8EFC',typename:'" + typename + "',isOpen:" + isOpen
                + ",linkurl:'" + linkurl + "',search:s,click_num:'0'}", FunctionBean.class);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void assertScreen(Intent intent, Class<?> screen, String url) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("intent_url"));
        // An indexOf of 0 means the parameters begin with the user's id and name; the userenter
        // value after them is not checked.
        assertEquals(0, intent.getStringExtra("intent_params").indexOf("userid=1001&username=zhangsan&userenter="));
    }
}
