/*
 * Robolectric tests of LoginActivity against the stub server. Before each test a fresh server is
 * started and MyApplication's static unread count and current user are cleared, so no earlier
 * login carries over. The tests cover a user login that saves credentials, a wrong password, an
 * unread-count call that fails, the guest login, and the detour through system settings for the
 * overlay permission. Most tests build LoginActivity themselves after granting permissions and
 * type the credentials through AppDriver. They then check toasts, saved preferences and the next
 * started activity. One test puts a front server in front of the stub server so that it answers
 * one call with an error.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.api.http.Signer;
import com.ixtador.slbuiness.utils.AppHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen against the server replacement: a user's login, a wrong password, the guest login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BusinessServer server;

    @Before
    public void start() {
        server = AppDriver.startServer();
        // These are static setters, and their values would outlive a test, so both are reset
        // before each test.
        MyApplication.setNewMessageNum(null);
        MyApplication.setCurrentUser(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Gives the badge text only when the badge is VISIBLE and null otherwise, so a hidden badge
     * can never pass as a count.
     */
    private static String tip(Activity host) {
        TextView tip = host.findViewById(R.id.tv_tip);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    @Test
    public void userLoginSavesCredentialsAndShowsUnreadCount() {
        // login returns the activity that was opened after a successful login, which is checked to
        // be HostActivity.
        Activity host = AppDriver.login("zhangsan", "123456");

        assertTrue(host instanceof HostActivity);
        assertEquals("5", tip(host));
        assertEquals("zhangsan", AppHelper.loadString(host, "username", null));
        String saved = AppHelper.loadString(host, "password", null);
        // The saved password differs from the typed one, but base64-decoding it gives the typed
        // one back, so it is stored encoded rather than as plain text.
        assertNotEquals("123456", saved);
        assertEquals("123456", Signer.base64Decode(saved));
        assertTrue(AppHelper.loadBoolean(host, "autoLogin", false));
        // The current user's getQq list holds the three entries given by the stub data.
        assertEquals(3, MyApplication.getCurrentUser().getQq().size());
        // After login, the "jpush" preferences hold a tag set with the single tag "1001".
        assertEquals(Collections.singleton("1001"), host.getSharedPreferences("jpush", 0).getStringSet("tags", null));
    }

    @Test
    public void wrongPasswordShowsServerInfoAndEnablesFieldsAgain() {
        AppDriver.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.typeLogin(login, "zhangsan", "000000");
        // Login runs asynchronously, so the test waits for a toast before making its assertions.
        AppDriver.idleUntil(() -> AppDriver.latestToast() != null);

        // The toast shows the info text that came back from the server for the bad password.
        assertEquals("用户名或密码错误", AppDriver.latestToast());
        // The inputs and the button are enabled again so the user can retry, no activity was
        // started, and autoLogin was not set.
        assertTrue(login.findViewById(R.id.edt_user).isEnabled());
        assertTrue(login.findViewById(R.id.edt_pwd).isEnabled());
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertFalse(AppHelper.loadBoolean(login, "autoLogin", false));
    }

    @Test
    public void failedUnreadCountKeepsTheLoginScreen() throws InterruptedException {
        // The front server answers getNewMessage with status 1 and an info text, so the password
        // check succeeds but the unread count that follows fails.
        HttpServer front = AppDriver.frontServer(server, Collections.singletonMap("getNewMessage",
                "{\"status\":1,\"info\":\"服务繁忙\",\"data\":\"\"}"), new ConcurrentHashMap<>());
        AppDriver.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.typeLogin(login, "zhangsan", "123456");
        // The failure's info text arrives as a toast.
        AppDriver.idleUntil(() -> "服务繁忙".equals(AppDriver.latestToast()));
        // The 500 ms wait gives any late start of HostActivity time to happen before the test
        // asserts that none was started.
        Thread.sleep(500);
        front.stop(0);

        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
    }

    @Test
    public void guestLoginOpensHostWithoutSavingCredentials() {
        AppDriver.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_guest).performClick();
        // launchNext opens the activity that the guest button started.
        Activity host = AppDriver.launchNext();

        assertTrue(host instanceof HostActivity);
        // A guest gets the unread count 1 and the user id "1000" from the stub server.
        assertEquals("1", tip(host));
        assertEquals("1000", MyApplication.getCurrentUser().getUserid());
        // The guest flag is saved, while no username and no autoLogin are stored.
        assertTrue(AppHelper.loadBoolean(host, "is_guest_login", false));
        assertEquals("", AppHelper.loadString(host, "username", ""));
        assertFalse(AppHelper.loadBoolean(host, "autoLogin", false));
    }

    @Test
    public void overlayPermissionGrantedInSettingsResumesLogin() {
        AppDriver.grantPermissions();
        // With overlays denied, typing the credentials brings up a dialog whose tv_confirm button
        // opens the system screen for the overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.typeLogin(login, "zhangsan", "123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent settings = AppDriver.nextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // The settings screen returns RESULT_CANCELED, yet login still goes on to HostActivity,
        // because the permission itself is checked again rather than the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.launchNext() instanceof HostActivity);
    }
}
