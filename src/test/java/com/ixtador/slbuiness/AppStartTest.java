/*
 * Robolectric tests of app start-up. With the server URL aimed at a port nothing listens on, the
 * welcome screen still moves on to login and shows the network message. The login button, pressed
 * with empty fields, refuses with the text of the user_pwd_no_empty string resource.
 */
package com.ixtador.slbuiness;

import android.content.Intent;

import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithoutServerShowsNetworkMessageAndLandsOnLogin() throws IOException {
        int closedPort;
        // Port 0 takes a free port, and closing the socket at once leaves that port unbound, so
        // the app's request to it fails instead of reaching a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MyApplication.setServerUrl("http://127.0.0.1:" + closedPort + "/business");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = AppDriver.nextStartedActivity();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("网络不可用，请检查您的网络！", AppDriver.latestToast());
    }

    @Test
    public void loginViewsAreBoundAndEmptyUserIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.idleUntil(() -> AppDriver.latestToast() != null);

        assertEquals(login.getString(R.string.user_pwd_no_empty), AppDriver.latestToast());
    }
}
