/*
 * Robolectric tests that drive HostActivity's bottom tabs after a real login against the stub
 * business server, which is started before each test and stopped after it. The first test clicks
 * each tab's radio button and uses assertShown to check that exactly one SupportFragment is
 * visible and that the title bar matches. It then switches to the message tab by broadcast, opens
 * a message, hands the detail screen's result back to the host and checks that the unread badge
 * drops. The second test sets the badge through "new_message" broadcasts. The helpers idle the
 * main looper, because fragment transactions and broadcast receivers run only when it is idled.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.fragment.HomeFragment;
import com.ixtador.slbuiness.fragment.MessageFragment;
import com.ixtador.slbuiness.fragment.MyOrderFragment;
import com.ixtador.slbuiness.fragment.MyScoreFragment;
import com.ixtador.slbuiness.fragment.MySlFragment;
import com.ixtador.slbuiness.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostTabsTest {

    private BusinessServer server;
    private HostActivity host;

    @Before
    public void logIn() {
        // The server must be running before login, because login calls it. The user's data there
        // gives the unread count of 5 that the tests expect.
        server = AppDriver.startServer();
        host = AppDriver.login("zhangsan", "123456");
    }

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed, so each test starts with a freshly
        // loaded server and its data.
        server.stop();
    }

    /**
     * Each tab is checked after a click, and the checks are chained so that a stale fragment left
     * visible by an earlier tab fails the next assertShown.
     */
    @Test
    public void tabsShowTheirFragmentWithTitleAndResultsGoToTheShownTab() {
        // Home is the tab shown first; its null title means the title bar shows the function area
        // instead of a text title.
        assertShown(HomeFragment.class, null);
        assertEquals("5", text(R.id.tv_tip));

        host.findViewById(R.id.rb_my_sl).performClick();
        assertShown(MySlFragment.class, "我的");
        host.findViewById(R.id.rb_my_order).performClick();
        assertShown(MyOrderFragment.class, "我的订单");
        host.findViewById(R.id.rb_my_score).performClick();
        assertShown(MyScoreFragment.class, "我的积分");
        host.findViewById(R.id.rb_home).performClick();
        assertShown(HomeFragment.class, null);
        // The "on_message_click" broadcast switches to the message tab without a click. The radio
        // group check that follows proves the tab bar was moved to match.
        host.sendBroadcast(new Intent("on_message_click"));
        assertShown(MessageFragment.class, "消息中心");
        assertEquals(R.id.rb_message, ((RadioGroup) host.findViewById(R.id.rg_main)).getCheckedRadioButtonId());

        // the message tab's fragment gets the detail screen's result and counts the message as read
        ListView list = messagesLoaded();
        // Clicks position 0, the newest message, which is unread in the stub data, using a row
        // view built by the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = AppDriver.nextStartedActivity();
        assertEquals(FinalDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The result goes to the host activity, with position 0 under the intent_position key. The
        // host has to route it on to the message fragment.
        shadowOf(host).receiveResult(detail, Activity.RESULT_OK,
                new Intent().putExtra(host.getString(R.string.intent_position), 0));
        // The badge goes from 5 to 4. It is polled because the count is not updated in the same
        // looper turn as the result.
        AppDriver.idleUntil(() -> "4".equals(text(R.id.tv_tip)));

        // A first back press only shows the exit prompt as a toast, so the activity must not be
        // finishing.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idleUntil(() -> host.getString(R.string.exit_program).equals(AppDriver.latestToast()));
        assertFalse(host.isFinishing());
    }

    /**
     * Works through the badge's cases: a count above two digits, exactly 99, and zero.
     */
    @Test
    public void unreadBadgeShowsCountGivenCappedAt99AndHidesAtZero() {
        // Waits for the message list first, so the badge is already showing the server's unread
        // count before the broadcasts change it.
        messagesLoaded();
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_tip).getVisibility());
        // A count of 100 is shown as "99+", 99 is shown unchanged, and 0 hides the badge with
        // GONE.
        badge(100);
        assertEquals("99+", text(R.id.tv_tip));
        badge(99);
        assertEquals("99", text(R.id.tv_tip));
        badge(0);
        assertEquals(View.GONE, host.findViewById(R.id.tv_tip).getVisibility());
    }

    /**
     * Both conditions are needed: findViewById gives null until the content view exists, and the
     * adapter can still be empty just after it appears.
     */
    private ListView messagesLoaded() {
        // the message tab's content view, with the list, is made when its load on the pool has ended
        AppDriver.idleUntil(() -> host.findViewById(R.id.smlv_list) != null
                && ((ListView) host.findViewById(R.id.smlv_list)).getAdapter().getCount() > 0);
        return host.findViewById(R.id.smlv_list);
    }

    /**
     * Sends the count under the intent_message key, then idles the main looper once so that the
     * receiver has updated the badge before the caller reads it.
     */
    private void badge(int count) {
        host.sendBroadcast(new Intent("new_message").putExtra(host.getString(R.string.intent_message), count));
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Only the given tab's fragment is shown; the title bar shows the title, or the functions when null. */
    private void assertShown(Class<?> shown, String title) {
        // Idling first commits the fragment transactions queued by the click; without it the
        // hidden flags would still describe the previous tab.
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportFragment) {
                // The fragment's class name is the failure message, so a failure names the wrong
                // tab. Only an exact class match counts as the tab that should be visible.
                assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == shown, !fragment.isHidden());
            }
        }
        // The function area is VISIBLE only for a null title. Every titled tab hides it and shows
        // its title text instead.
        assertEquals(title == null ? View.VISIBLE : View.GONE, host.findViewById(R.id.title_ll_function).getVisibility());
        if (title != null) {
            assertEquals(title, text(R.id.title_tv_title));
        }
    }
}
