/*
 * Robolectric tests of the floating customer-service window. setUp logs in against a local
 * BusinessServer, waits for the overlay to be added, and keeps its view and the contact list at
 * child 0; child 1 is the tap target that opens the list. Contact actions are driven either by
 * tapping rows or by broadcasting on_server_click with a UserBean.QQ parsed from JSON.
 * Service-time rules are tested by shifting AppConfig.timeZone's raw offset with setNow, and
 * tearDown restores it from zoneOffset.
 */
package com.ixtador.slbuiness;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.base.BaseActivity;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.view.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.BusinessServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The floating customer service that MyApplication hands to every BaseActivity, over HostActivity. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private static final int DAY = 86400000;
    /**
     * Captured at construction, before any test moves the offset, so tearDown can put it back.
     */
    private final int zoneOffset = AppConfig.timeZone.getRawOffset();

    private BusinessServer server;
    private HostActivity host;
    private ViewGroup floatView;
    private ListView list;

    @Before
    public void setUp() {
        // Clears BaseActivity's static activity list and leave hint by reflection, so records left
        // by an earlier test cannot change this test's visibility checks.
        ReflectionHelpers.<List<?>>getStaticField(BaseActivity.class, "activities").clear();
        ReflectionHelpers.setStaticField(BaseActivity.class, "userLeaveHint", false);
        server = AppDriver.startServer();
        host = AppDriver.login("zhangsan", "123456");
        AppDriver.idleUntil(() -> floatWindow() != null);
        floatView = floatWindow();
        list = (ListView) floatView.getChildAt(0);
    }

    @After
    public void tearDown() {
        AppConfig.timeZone.setRawOffset(zoneOffset);
        server.stop();
    }

    @Test
    public void tapListsTheUsersContactsAndAPhoneContactDialsInServiceTime() {
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        floatView.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View phone = row(0);
        assertEquals("客服电话", ((TextView) phone.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(R.mipmap.overmes_01_06, icon(phone));
        assertEquals(R.mipmap.overmes_03, icon(row(1)));
        assertEquals(R.mipmap.overmes_03, icon(row(2)));

        // setNow(1, 600) is Monday 10:00, so with the app on top and inside service hours the
        // phone row offers to dial.
        AppDriver.onTop(HostActivity.class.getName());
        setNow(1, 10 * 60);
        phone.performClick();
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(View.GONE, list.getVisibility());
        Dialog dial = ShadowDialog.getLatestDialog();
        assertEquals("4008001234", text(dial, R.id.tv_title));
        assertEquals("立即拨打", text(dial, R.id.tv_confirm));
        dial.findViewById(R.id.tv_confirm).performClick();
        Intent dialer = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:4008001234", dialer.getDataString());
    }

    @Test
    public void hiddenOnLeaveScreenOffAndLockShownOnUnlockAndReturn() {
        KeyguardManager keyguard = (KeyguardManager) host.getSystemService(Context.KEYGUARD_SERVICE);
        floatView.getChildAt(1).performClick();
        // Screen-off hides the window and collapses the list. A screen-on while the keyguard
        // restricts input keeps it hidden, and only user-present shows it again.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(keyguard).setinRestrictedInputMode(true);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(View.GONE, floatView.getVisibility());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(View.VISIBLE, floatView.getVisibility());

        // Leaving the activity hides the window, and an unlock while the activity is stopped does
        // not show it; resuming does.
        getInstrumentation().callActivityOnUserLeaving(host);
        assertEquals(View.GONE, floatView.getVisibility());
        getInstrumentation().callActivityOnPause(host);
        getInstrumentation().callActivityOnStop(host);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(View.GONE, floatView.getVisibility());
        getInstrumentation().callActivityOnRestart(host);
        getInstrumentation().callActivityOnStart(host);
        getInstrumentation().callActivityOnResume(host);
        AppDriver.idleUntil(() -> floatView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneContactOutsideServiceDaysOrHoursShowsTheServiceTime() {
        AppDriver.onTop(HostActivity.class.getName());
        // Mon 1 … Sun 7, minute of day, wsystem: the phone contact's title, or null for its number
        Object[][] cases = {
                {6, 600, "1", "服务时间为工作日(08:30-17:30)"},
                {6, 600, "2", null},
                {7, 600, "2", "服务时间为星期一到星期六(08:30-17:30)"},
                {7, 600, "0", null},
                {5, 1200, "1", "服务时间为工作日(08:30-17:30)"},
        };
        for (Object[] c : cases) {
            setNow((Integer) c[0], (Integer) c[1]);
            ShadowDialog.reset();
            broadcast(serverClick(contact("1", "4008001234", (String) c[2], "08:30", "17:30")));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(c[2] + "@" + c[0], c[3] == null ? "4008001234" : c[3], text(dialog, R.id.tv_title));
            assertEquals(c[3] == null ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.tv_confirm).getVisibility());
            assertEquals("取消", text(dialog, R.id.tv_cancel));
        }
        // With another activity on top, the broadcast is expected to open no dialog, even for
        // hours that cover the whole day.
        AppDriver.onTop("com.example.Other");
        ShadowDialog.reset();
        broadcast(serverClick(contact("1", "4008001234", "0", "00:00", "23:59")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qqGroupOpensItsCardQqNumberItsChatAndWithoutQqAsksToInstall() {
        AppDriver.onTop(HostActivity.class.getName());
        // Flag 2 opens the number's group card URI and flag 0 opens a chat with it; each broadcast
        // starts exactly one activity.
        broadcast(serverClick(contact("2", "123456789", "0", "00:00", "23:59")));
        assertEquals("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode",
                AppDriver.nextStartedActivity().getDataString());
        broadcast(serverClick(contact("0", "800012345", "0", "00:00", "23:59")));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", AppDriver.nextStartedActivity().getDataString());
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no activity resolves, so the chat URI fails and the install toast is expected instead.
        shadowOf(AppDriver.app()).checkActivities(true);
        broadcast(serverClick(contact("0", "800012345", "0", "00:00", "23:59")));
        AppDriver.idleUntil(() -> "请先安装qq".equals(AppDriver.latestToast()));
    }

    /**
     * Returns the first window-manager view with the application-overlay type, or null until one
     * has been added.
     */
    private ViewGroup floatWindow() {
        WindowManager wm = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Moves AppConfig.timeZone so that now reads as the given day of the week and minute of the day. */
    private void setNow(int dayOfWeek, int minuteOfDay) {
        long now = System.currentTimeMillis();
        long day = Math.floorDiv(now, DAY);
        // Epoch day 0 was a Thursday, so (0 + 3) % 7 + 1 = 4 for it, matching the Mon 1 … Sun 7
        // numbering.
        int today = (int) ((day + 3) % 7) + 1;
        // Goes forward 0 to 6 days to the weekday, then to the minute plus 30 s, so a short delay
        // cannot cross into the next minute; on a Thursday, setNow(6, 600) targets Saturday
        // 10:00:30 of epoch time.
        long target = (day + (dayOfWeek - today + 7) % 7) * DAY + minuteOfDay * 60000L + 30000;
        // The offset lies between about minus one day and plus seven days, well within int
        // milliseconds.
        AppConfig.timeZone.setRawOffset((int) (target - now));
    }

    private static UserBean.QQ contact(String flag, String qq, String wsystem, String begin, String end) {
        return new Gson().fromJson("{flag:'" + flag + "',qq:'" + qq + "',wsystem:'" + wsystem
                + "',begintime:'" + begin + "',endtime:'" + end + "'}", UserBean.QQ.class);
    }

    private static Intent serverClick(UserBean.QQ qq) {
        return new Intent("on_server_click").putExtra(AppDriver.app().getString(R.string.intent_qq_flag), qq);
    }

    private static void broadcast(Intent intent) {
        AppDriver.app().sendBroadcast(intent);
        // The condition is already met; the call is made for the idling that lets the broadcast be
        // handled before the caller's assertions.
        AppDriver.idleUntil(() -> true);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
