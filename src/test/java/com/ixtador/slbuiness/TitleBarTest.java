/*
 * Drives HostActivity's title-bar buttons under Robolectric against a stub business server. setUp
 * starts the server and logs in; tearDown stops it. Each test clicks a title-bar view and answers
 * any permission request itself through onRequestPermissionsResult. It then follows the started
 * intents through shadows: the scanner's camera preview, a photo capture answered with a real
 * JPEG, the share dialog, and launching an external app. Installed apps are faked by registering
 * packages with the shadow package manager, so each share or launch path is checked both without
 * and with its target.
 */
package com.ixtador.slbuiness;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.utils.scan.android.CaptureActivity;
import com.ixtador.slbuiness.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title bar's jobs on HostActivity: scan a QR code, take a photo and share it, open DingTalk. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
    /**
     * Order matters: the photo test compares this list to the requested permissions with list
     * equality, so the host must ask in exactly this order.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * 0 is PackageManager.PERMISSION_GRANTED, so every entry reports its permission as granted;
     * the array length must match the permission arrays passed alongside it.
     */
    private static final int[] GRANTED = {0, 0, 0};

    private BusinessServer server;
    private HostActivity host;

    @Before
    public void setUp() {
        // A fresh server and login for every test, so the tests share no state; tearDown must stop
        // this server or the next test's start may clash with it.
        server = AppDriver.startServer();
        host = AppDriver.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scanAsksForCameraDecodesQrCodeAndOpensTheLinkOnConfirm() throws Exception {
        // With the camera denied, the click must go through the permission request path instead of
        // opening the scanner straight away.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        host.findViewById(R.id.title_ll_scan).performClick();
        assertEquals(903, shadowOf(host).getLastRequestedPermission().requestCode);
        // Robolectric shows no system dialog, so the test delivers the grant itself with the
        // request code the host used.
        host.onRequestPermissionsResult(903, new String[]{Manifest.permission.CAMERA}, GRANTED);
        // The scanner must be started for a result, because its decoded text comes back through
        // the host's result handling.
        assertEquals(800, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        Intent scan = AppDriver.nextStartedActivity();
        CaptureActivity capture = AppDriver.launch(scan);

        // Reads the scanner's private field named camera by reflection, so renaming that field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A frame built with null content must leave the scanner running; only the frame carrying
        // a URL below may finish it.
        shadowOf(camera).invokePreviewCallback(AppDriver.qrFrame(camera, null));
        assertFalse(capture.isFinishing());
        // Decoding a URL must finish the scanner, release the camera and set RESULT_OK, all in
        // response to this one preview callback.
        shadowOf(camera).invokePreviewCallback(AppDriver.qrFrame(camera, "http://www.business-api.example/news"));
        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Hands the scanner's result intent back to the host, as if the scan activity had returned
        // for the scan intent.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否打开链接？", text(ask, R.id.tv_title));
        // Confirming must open the decoded URL as an ACTION_VIEW intent in the BROWSABLE category,
        // with the exact text from the QR frame.
        ask.findViewById(R.id.tv_confirm).performClick();
        Intent browse = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.business-api.example/news", browse.getDataString());
        assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void backInTheScannerReturnsNothing() {
        // Built on its own, with no host, so back is the only action taken; it must finish with
        // RESULT_CANCELED and no result intent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertNull(shadowOf(capture).getResultIntent());
    }

    @Test
    public void photoAsksForPermissionsCapturesAndSharesToQq() throws Exception {
        // Only the camera is denied, yet the request must still list all three photo permissions
        // in PHOTO_PERMISSIONS order.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        host.findViewById(R.id.title_rl_camera).performClick();
        assertEquals(801, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PHOTO_PERMISSIONS),
                Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions));
        host.onRequestPermissionsResult(801, PHOTO_PERMISSIONS, GRANTED);
        Intent capture = AppDriver.nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target comes from EXTRA_OUTPUT as a file URI. It must sit in
        // AppConfig.Paths.imageDir and be named slbuiness_ plus digits plus .jpg; the name is
        // passed as the assertion message.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(AppConfig.Paths.imageDir), photo.getParentFile());
        assertTrue(photo.getName(), photo.getName().matches("slbuiness_\\d+\\.jpg"));

        // The package must be registered before the share button is clicked, because the share
        // path checks for it at click time.
        install("com.tencent.mobileqq");
        ShareDialog share = takePhoto(capture);
        share.findViewById(R.id.tv_share_qq).performClick();
        Intent sent = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Waits for the success toast before checking the dialog, because the dismissal is only
        // expected once that toast has appeared.
        AppDriver.idleUntil(() -> "分享完成".equals(AppDriver.latestToast()));
        assertTrue(shadowOf(share).hasBeenDismissed());
    }

    @Test
    public void weChatGetsTheImageForSessionOrTimelineAndMissingAppsFail() throws Exception {
        // The camera is not denied here, so the click starts the capture intent directly, with no
        // permission request.
        host.findViewById(R.id.title_rl_camera).performClick();
        Intent capture = AppDriver.nextStartedActivity();
        // Each takePhoto call answers the same capture intent again and returns a new share
        // dialog, so every share attempt starts from a fresh dialog.
        takePhoto(capture).findViewById(R.id.tv_share_qq).performClick();
        // With no packages installed, the QQ share reports failure in a toast that carries the
        // error text.
        AppDriver.idleUntil(() -> "分享失败==QQ is not installed".equals(AppDriver.latestToast()));
        takePhoto(capture).findViewById(R.id.tv_share_wechat).performClick();
        AppDriver.idleUntil(() -> "请安装微信".equals(AppDriver.latestToast()));

        // From here com.tencent.mm is installed, so the session and moments buttons must start
        // intents for that package.
        install("com.tencent.mm");
        takePhoto(capture).findViewById(R.id.tv_share_wechat).performClick();
        Intent friend = AppDriver.nextStartedActivity();
        assertEquals("com.tencent.mm", friend.getPackage());
        // This path sends the file at MyApplication.getPhotoPath, not the temp image that
        // takePhoto wrote.
        assertEquals(Uri.fromFile(new File(MyApplication.getPhotoPath())), friend.getParcelableExtra(Intent.EXTRA_STREAM));
        // The scene extra tells the two targets apart: 0 for the session button and 1 for moments;
        // -1 would mean the extra is missing.
        assertEquals(0, friend.getIntExtra("scene", -1));
        takePhoto(capture).findViewById(R.id.tv_share_moments).performClick();
        assertEquals(1, AppDriver.nextStartedActivity().getIntExtra("scene", -1));
    }

    @Test
    public void dingTalkOpensWhenInstalledElseAsksToInstall() {
        // Nothing is installed yet, so the click can only produce the install-or-update toast.
        host.findViewById(R.id.title_rl_right).performClick();
        AppDriver.idleUntil(() -> "请安装钉钉或将钉钉更新最新版".equals(AppDriver.latestToast()));

        ComponentName main = new ComponentName("com.alibaba.android.rimet", "com.alibaba.android.rimet.Main");
        // Three steps are needed before the click can succeed: the package, its Main activity, and
        // a MAIN/LAUNCHER filter. Only then does a launcher lookup for the package resolve to that
        // component.
        install(main.getPackageName());
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);
        host.findViewById(R.id.title_rl_right).performClick();
        assertEquals(main, AppDriver.nextStartedActivity().getComponent());
    }

    /** The camera takes a real image into the requested file, returns, and the host comes back. */
    private ShareDialog takePhoto(Intent capture) throws Exception {
        // A real 400 by 300 JPEG at quality 90 is written, so code that decodes the returned
        // picture gets valid image data; the file is deleted when the JVM exits.
        File image = File.createTempFile("photo", ".jpg");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After the picture is answered and the host resumes, the share dialog must be the most
        // recent dialog; the cast fails if any other dialog came last.
        AppDriver.answerPicture(host, capture, image);
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    private void install(String packageName) {
        // Registers only a PackageInfo with the package name, with no activities, which is enough
        // for installed-or-not checks but not for launching.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
