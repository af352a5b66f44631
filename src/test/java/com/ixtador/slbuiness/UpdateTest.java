/*
 * Checks the self-update flow under Robolectric from the splash screen onward, using a stub
 * business server. The newer-version test copies the stub data with its version raised and
 * pre-saves a fresh auto-login. It then expects, in order: the login screen receiving version 2,
 * an update prompt, a progress dialog that has advanced and closed, and an install intent for the
 * downloaded file. The other test serves the unchanged data and expects no dialog. Each test
 * starts its own server, which the @After method stops.
 */
package com.ixtador.slbuiness;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.WelcomeActivity;
import com.ixtador.slbuiness.api.http.Signer;
import com.ixtador.slbuiness.utils.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.BusinessServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Self-update: a newer server version is offered on the login screen, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The downloaded file must equal these UTF-8 bytes exactly; the newer-version test compares
     * them byte for byte.
     */
    private static final String APK = "Placeholder package of the stand-in business server: not a real APK.";

    private BusinessServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The splash sends the user to the login screen with the server's version; lands there. */
    private static LoginActivity loginFromSplash(String version) {
        // setup() runs the splash screen through create, start and resume; the next started intent
        // must target LoginActivity.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = AppDriver.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The version extra is keyed by the version_server string resource, and its value is the
        // server's version as text.
        assertEquals(version, next.getStringExtra(AppDriver.app().getString(R.string.version_server)));
        // Permissions are granted before the login screen is created, so its start-up runs with
        // them already held.
        AppDriver.grantPermissions();
        return AppDriver.launch(next);
    }

    @Test
    public void newerVersionIsPromptedDownloadedAndInstalled() throws IOException {
        // The path is relative to the working directory, so the test must run from the directory
        // that contains stubs/server.
        String data = new String(Files.readAllBytes(Paths.get("stubs", "server", "business-data.json")), StandardCharsets.UTF_8);
        Path newer = Files.createTempFile("business-data", ".json");
        // A plain text replace that depends on the exact spacing "version": 1. If the stub is
        // formatted differently nothing changes, and the check at loginFromSplash("2") fails.
        Files.write(newer, data.replace("\"version\": 1", "\"version\": 2").getBytes(StandardCharsets.UTF_8));
        server = BusinessServer.start(newer);
        MyApplication.setServerUrl(server.baseUrl());
        // external storage stays where AppConfig first read it, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppConfig.Paths.rootDir).getParent());
        // a fresh saved login does not skip the update
        AppHelper.saveString(AppDriver.app(), "username", "zhangsan");
        // The password is stored Base64-encoded through Signer, so the saved login matches what
        // the app reads back.
        AppHelper.saveString(AppDriver.app(), "password", Signer.base64Encode("123456"));
        AppHelper.saveBoolean(AppDriver.app(), "autoLogin", true);
        // firstLoginTime is set to now, so the saved login counts as fresh; even so, the update
        // prompt must still appear.
        AppHelper.saveLong(AppDriver.app(), "firstLoginTime", AppHelper.currentTimeMillis());

        loginFromSplash("2");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本!", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();
        // After confirming, the latest dialog is the progress dialog and the next started activity
        // is the installer.
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent install = AppDriver.nextStartedActivity();

        // A progress above zero shows that the download reported progress; the dialog must already
        // be closed by the time the install intent starts.
        assertTrue(((ProgressBar) progress.findViewById(R.id.pb_update)).getProgress() > 0);
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The APK is handed over as a content URI through the app's FileProvider authority, not as
        // a file URI.
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixtador.slbuiness.fileProvider", uri.getAuthority());
        File apk = new File(AppConfig.Paths.apkDir, "slbusiness.apk");
        assertArrayEquals(APK.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionNotNewerShowsNoPrompt() {
        server = AppDriver.startServer();

        loginFromSplash("1");
        // The condition is already true, so this returns at the driver's first check; a dialog
        // shown before then would fail the next assertion.
        AppDriver.idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
