/*
 * Starts WelcomeActivity under Robolectric with a saved login and checks which activity it opens.
 * It opens HostActivity when the saved first-login time is under seven days old. It opens
 * LoginActivity when that time is older, after a failed unread count, or when the server answers
 * with HTML. saveLogin writes the preferences the splash reads, and splashLandsOn builds the
 * splash and returns the class it started.
 */
package com.ixtador.slbuiness;

import android.content.Intent;

import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.WelcomeActivity;
import com.ixtador.slbuiness.api.http.Signer;
import com.ixtador.slbuiness.utils.AppHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: auto-login with a saved login, the 7-day rule, and an answer that is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Either server may stay null in a test, so stop checks each.
     */
    private BusinessServer server;
    private HttpServer badServer;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (badServer != null) {
            badServer.stop(0);
        }
    }

    private static void saveLogin(long firstLoginTime) {
        AppHelper.saveString(AppDriver.app(), "username", "zhangsan");
        // The password is stored Base64-encoded through Signer.
        AppHelper.saveString(AppDriver.app(), "password", Signer.base64Encode("123456"));
        AppHelper.saveBoolean(AppDriver.app(), "autoLogin", true);
        AppHelper.saveLong(AppDriver.app(), "firstLoginTime", firstLoginTime);
    }

    private static String splashLandsOn() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return AppDriver.nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedLoginWithinSevenDaysLogsInAutomatically() {
        server = AppDriver.startServer();
        // Cleared first, so the count checked below cannot be left over from another test.
        MyApplication.setNewMessageNum(null);
        // Six days back, inside the seven-day window.
        long before = AppHelper.currentTimeMillis() - AppHelper.daysToMillis(6);
        saveLogin(before);

        assertEquals(HostActivity.class.getName(), splashLandsOn());
        // The unread count from the server's data, set during auto-login.
        assertEquals("5", MyApplication.getNewMessageNum());
        assertEquals("1001", MyApplication.getCurrentUser().getUserid());
        assertEquals(Collections.singleton("1001"), AppDriver.app()
                .getSharedPreferences("jpush", 0).getStringSet("tags", null));
        // Auto-login renews the first-login time, so it is now later than the six-day-old value.
        assertTrue(AppHelper.loadLong(AppDriver.app(), "firstLoginTime", 0) > before);
    }

    @Test
    public void savedLoginOlderThanSevenDaysGoesToLogin() {
        server = AppDriver.startServer();
        // Seven days and one more minute back, just past the window.
        saveLogin(AppHelper.currentTimeMillis() - AppHelper.daysToMillis(7) - 60000);

        assertEquals(LoginActivity.class.getName(), splashLandsOn());
    }

    @Test
    public void failedUnreadCountOpensOnlyTheLoginScreen() throws InterruptedException {
        server = AppDriver.startServer();
        // Placed in front of the business server with a fixed answer to getNewMessage, status 1
        // and a message, so the unread count fails.
        badServer = AppDriver.frontServer(server, Collections.singletonMap("getNewMessage",
                "{\"status\":1,\"info\":\"服务繁忙\",\"data\":\"\"}"), new ConcurrentHashMap<>());
        saveLogin(AppHelper.currentTimeMillis() - AppHelper.daysToMillis(6));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppDriver.idleUntil(() -> "服务繁忙".equals(AppDriver.latestToast()));
        // Leaves time for a late second start to be issued before checking that only one screen
        // was started.
        Thread.sleep(500);
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void answerThatIsNotJsonShowsDataStructureMessage() throws IOException {
        // Loopback and port 0, so the system picks a free port, read back below.
        badServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        badServer.createContext("/", ex -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
            // Status 200 with an HTML body, so the request succeeds and only reading the body as
            // JSON fails.
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        });
        badServer.start();
        MyApplication.setServerUrl("http://127.0.0.1:" + badServer.getAddress().getPort() + "/business");

        assertEquals(LoginActivity.class.getName(), splashLandsOn());
        AppDriver.idleUntil(() -> AppDriver.latestToast() != null);
        assertEquals("数据结构异常，请联系管理员！", AppDriver.latestToast());
    }
}
