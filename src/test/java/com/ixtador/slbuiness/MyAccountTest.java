/*
 * Drives the my tab of HostActivity under Robolectric against a BusinessServer, covering the
 * header and its rows, portrait changes from the camera and the gallery, switching account, the
 * update check and the shortcuts. Most tests go through myTab, which starts the server unless the
 * test already has one and then logs in. They then call page, which idles until the fragment's
 * list exists. Uploads are checked on screen and also through portraitUrl, which asks the server
 * for the stored portrait URL. The row helper reads the latest dialog, so the portrait dialog must
 * be opened just before it.
 */
package com.ixtador.slbuiness;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.ixtador.slbuiness.activity.HostActivity;
import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.ocs.AppointmentActivity;
import com.ixtador.slbuiness.activity.ocs.FinalDetailActivity;
import com.ixtador.slbuiness.api.SystemApi;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.bean.UserMineBean;
import com.ixtador.slbuiness.fragment.MySlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import stubserver.BusinessServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab (MySlFragment) of HostActivity against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * Compared as a set with what the app requests, so their order here does not matter.
     */
    private static final String[] CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Null until myTab or the test itself starts a server; stopServer relies on every test having
     * set it.
     */
    private BusinessServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void headerShowsFontPortraitAndRowsThatOpenTheirPage() {
        HostActivity host = myTab("zhangsan", "123456");
        View page = page(host);
        assertEquals("用心服务每一位客户", ((TextView) page.findViewById(R.id.tv_font)).getText().toString());
        Drawable portrait = ((ImageView) page.findViewById(R.id.iv_portrait)).getDrawable();
        // Before any upload the portrait is the launcher icon resource, not an image loaded from a
        // URL.
        assertEquals(R.mipmap.ic_launcher, shadowOf(portrait).getCreatedFromResId());
        AdapterView<?> rows = page.findViewById(R.id.aslv_mine);
        // The header list has exactly two rows; index 1 is the payment row, which opens
        // AppointmentActivity.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("我的缴费", ((TextView) row.findViewById(R.id.tv_font)).getText().toString());

        row.performClick();
        AppointmentActivity pay = AppDriver.launchNext();
        assertTrue(AppDriver.texts(pay).contains("我的缴费"));
        // The extra's key is itself read from the intent_title_search string resource, as the app
        // reads it.
        assertEquals("PayCheck", pay.getIntent().getStringExtra(pay.getString(R.string.intent_title_search)));
        WebView web = AppDriver.webView(pay);
        // The page is posted, and ShadowPostingWebView loads the URL it posts to, so the last
        // loaded URL is the posted page.
        assertEquals(server.baseUrl() + "/html/PayCheck.php", shadowOf(web).getLastLoadedUrl());
        // The body starts with the user's id, name and company and o=android; the trailing & means
        // more parameters follow, which this does not pin.
        assertTrue(posted(web).startsWith("userid=1001&username=zhangsan&userenter=示例物流有限公司&o=android&"));
    }

    @Test
    public void headerErrorShowsTheErrorPage() {
        // Started here rather than through myTab, because the current user is swapped after login
        // and before the host is built.
        server = AppDriver.startServer();
        AppDriver.login("zhangsan", "123456");
        // Replaces the logged-in user with user id 4040, for which the header request fails, as
        // the retry button below shows.
        MyApplication.setCurrentUser(new Gson().fromJson("{\"userid\":\"4040\",\"username\":\"nobody\",\"companyname\":\"无\"}", UserBean.class));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.findViewById(R.id.rb_my_sl).performClick();

        AppDriver.idleUntil(() -> fragment(host).getView().findViewById(R.id.error_btn_retry).isShown());
        // The error page takes the place of the header layout, so the list that the page helper
        // waits on is absent.
        assertNull(fragment(host).getView().findViewById(R.id.aslv_mine));
    }

    @Test
    public void guestMayNotChangeThePortrait() {
        HostActivity host = myTab("guest", "123456");
        page(host).findViewById(R.id.iv_portrait).performClick();
        // A guest's tap ends in a toast and never opens the picture dialog.
        AppDriver.idleUntil(() -> "游客不能修改用户信息".equals(AppDriver.latestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraPhotoBecomesTheRoundPortrait() throws IOException {
        HostActivity host = myTab("zhangsan", "123456");
        View page = page(host);
        // Opens the picture dialog; its row 0 is the camera row.
        page.findViewById(R.id.iv_portrait).performClick();
        row(0).performClick();
        Intent camera = AppDriver.nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into the app's image directory.
        assertTrue(output.getPath().startsWith(AppConfig.Paths.imageDir + "/"));

        AppDriver.answerPicture(host, camera, photo());

        // The server names uploads by user id and a running count, so this test's first upload
        // ends in 1001_1.jpg; asking the server proves the upload reached it, not only the screen.
        AppDriver.idleUntil(() -> portraitUrl().endsWith("/upload/1001_1.jpg"));
        ImageView portrait = page.findViewById(R.id.iv_portrait);
        // Glide may first show another drawable; the wait ends once the current one is the loaded
        // bitmap.
        AppDriver.idleUntil(() -> portrait.getDrawable() != null && portrait.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // the circle crop keeps the centre square of the photo
        Bitmap round = ((GlideBitmapDrawable) portrait.getDrawable().getCurrent()).getBitmap();
        // From the 80x60 photo the 80-pixel width is cut to the height, leaving 60x60.
        assertEquals(60, round.getWidth());
        assertEquals(60, round.getHeight());
    }

    @Test
    public void cameraAnswerWithAnIntentIsUploadedFromItsBitmapOrElseFromTheFile() throws IOException {
        HostActivity host = myTab("zhangsan", "123456");
        page(host).findViewById(R.id.iv_portrait).performClick();
        row(0).performClick();
        Intent camera = AppDriver.nextStartedActivity();
        // The app reads the photo from this EXTRA_OUTPUT path when the answer carries no bitmap.
        File output = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The image directory may not exist yet, so it is created before the copy.
        output.getParentFile().mkdirs();
        Files.copy(photo().toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // An answer intent without a data extra, so the upload comes from the file written above,
        // as a JPEG.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppDriver.idleUntil(() -> portraitUrl().endsWith("/upload/1001_1.jpg"));

        page(host).findViewById(R.id.iv_portrait).performClick();
        row(0).performClick();
        camera = AppDriver.nextStartedActivity();
        // A 40x30 bitmap in the data extra is uploaded instead of the file, as a PNG, and it is
        // the server's second upload in this test.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        AppDriver.idleUntil(() -> portraitUrl().endsWith("/upload/1001_2.png"));
    }

    @Test
    public void cameraWithoutPermissionsAsksThenUploadsThePhoto() throws IOException {
        HostActivity host = myTab("zhangsan", "123456");
        // Denied before the tap, so the camera row has to ask first.
        shadowOf(AppDriver.app()).denyPermissions(CAMERA);
        page(host).findViewById(R.id.iv_portrait).performClick();
        // The row view is itself the TextView, so its text is read directly.
        assertEquals("拍照", ((TextView) row(0)).getText().toString());
        row(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // Compared whole here, while the update check's code further down is masked to its low 16
        // bits.
        assertEquals(804, asked.requestCode);
        assertEquals(Set.of(CAMERA), Set.of(asked.requestedPermissions));

        AppDriver.grantPermissions();
        // Three results of 0, PackageManager.PERMISSION_GRANTED, one per requested permission,
        // after which the camera is started.
        host.onRequestPermissionsResult(804, asked.requestedPermissions, new int[]{0, 0, 0});
        Intent camera = AppDriver.nextStartedActivity();
        AppDriver.answerPicture(host, camera, photo());
        AppDriver.idleUntil(() -> portraitUrl().endsWith("/upload/1001_1.jpg"));
    }

    @Test
    public void galleryPickIsUploadedAndACancelledPickIsNot() throws IOException {
        HostActivity host = myTab("zhangsan", "123456");
        View portrait = page(host).findViewById(R.id.iv_portrait);
        portrait.performClick();
        row(1).performClick();
        Intent cancelled = AppDriver.nextStartedActivity();
        // The gallery request is GET_CONTENT for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT, cancelled.getAction());
        assertEquals("image/*", cancelled.getType());
        // RESULT_CANCELED with a null data intent, which the app must take without uploading
        // anything.
        shadowOf(host).receiveResult(cancelled, Activity.RESULT_CANCELED, null);

        portrait.performClick();
        row(1).performClick();
        Intent gallery = AppDriver.nextStartedActivity();
        AppDriver.answerPicture(host, gallery, photo());
        // the server's first upload: the cancelled pick sent none
        AppDriver.idleUntil(() -> portraitUrl().endsWith("/upload/1001_1.jpg"));
    }

    @Test
    public void switchAccountClearsPushTagsAndOpensLogin() {
        HostActivity host = myTab("zhangsan", "123456");
        // Logging in tagged the push client with the user id.
        assertEquals(Set.of("1001"), pushTags());
        page(host).findViewById(R.id.ll_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认切换账户？", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();

        // An empty set, not null: the tags key is written empty rather than removed.
        assertEquals(Set.of(), pushTags());
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkUpdateShowsProgressThenTellsItIsTheLatest() {
        HostActivity host = myTab("zhangsan", "123456");
        // Looked up once before the tap; the same view is checked while the check runs and after
        // it ends.
        View progress = page(host).findViewById(R.id.pb_loading);
        page(host).findViewById(R.id.ll_update).performClick();
        // Visible at once after the tap, before the server answers.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppDriver.idleUntil(() -> "已经是最新版".equals(AppDriver.latestToast()));
        assertEquals(View.GONE, progress.getVisibility());
        // The default data holds version 1, so nothing is newer and no dialog shows.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkUpdateAsksForStorageThenOffersTheNewerVersion() throws IOException {
        // A copy of the default data with its version raised from 1 to 2, so the server reports a
        // newer app; the replace needs that exact text and spacing, otherwise nothing changes and
        // no dialog ever shows.
        Path data = Files.createTempFile("business-data", ".json");
        Files.writeString(data, Files.readString(Path.of("stubs/server/business-data.json")).replace("\"version\": 1,", "\"version\": 2,"));
        // Started before myTab, which then keeps this server instead of starting the default one.
        server = BusinessServer.start(data);
        MyApplication.setServerUrl(server.baseUrl());
        HostActivity host = myTab("zhangsan", "123456");
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(host).findViewById(R.id.ll_update).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // The support library puts a fragment's index in the upper 16 bits of a permission request
        // code; the low 16 bits hold the fragment's own code.
        assertEquals(906, asked.requestCode & 0xffff);
        assertNull(ShadowDialog.getLatestDialog());
        // a second tap while the request shows is answered at once, with no results
        page(host).findViewById(R.id.ll_update).performClick();
        AppDriver.idleUntil(() -> "请打开读写权限，在应用内进行更新app".equals(AppDriver.latestToast()));

        AppDriver.grantPermissions();
        // The full code goes back to the activity so it can route the answer to the fragment; two
        // results of 0 grant both permissions.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本!", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("下载", ((TextView) prompt.findViewById(R.id.tv_confirm)).getText().toString());
    }

    @Test
    public void messageShortcutOpensTheMessageTabAndContactUsItsPage() {
        HostActivity host = myTab("zhangsan", "123456");
        View page = page(host);
        page.findViewById(R.id.ll_message).performClick();
        // The shortcut switches the host to its message tab.
        AppDriver.idleUntil(() -> ((RadioButton) host.findViewById(R.id.rb_message)).isChecked());

        page.findViewById(R.id.ll_contact_us).performClick();
        Activity contact = AppDriver.launchNext();
        assertTrue(contact instanceof FinalDetailActivity);
        assertTrue(AppDriver.texts(contact).contains("联系我们"));
        WebView web = AppDriver.webView(contact);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/business/html/contactUs.php"));
        assertTrue(posted(web).startsWith("userid=1001&username=zhangsan&userenter=示例物流有限公司&o=android&"));
    }

    // ---------------------------------------------------------------- helpers

    private HostActivity myTab(String user, String password) {
        // A test that needs other data starts its own server first, and this keeps it.
        if (server == null) {
            server = AppDriver.startServer();
        }
        HostActivity host = AppDriver.login(user, password);
        // The tab click attaches MySlFragment to the host.
        host.findViewById(R.id.rb_my_sl).performClick();
        return host;
    }

    /** The my tab's page once the header has loaded. */
    private static View page(HostActivity host) {
        // The list exists only in the header layout, so this returns only once the header has
        // loaded; on the error page it never appears.
        AppDriver.idleUntil(() -> fragment(host).getView().findViewById(R.id.aslv_mine) != null);
        return fragment(host).getView();
    }

    private static MySlFragment fragment(HostActivity host) {
        // Found by type, whatever its place among the host's fragments.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySlFragment) {
                return (MySlFragment) f;
            }
        }
        // Reached when the tab's fragment has not been added.
        throw new AssertionError("no MySlFragment");
    }

    /** A row of the bottom list dialog, as its list shows it. */
    private static View row(int row) {
        AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(R.id.aslv_function);
        // getView builds a fresh row from the adapter, so a click on it works only through
        // listeners the adapter sets on the row itself.
        return list.getAdapter().getView(row, null, list);
    }

    private static Set<String> pushTags() {
        // Null when no tags were ever saved.
        return AppDriver.app().getSharedPreferences("jpush", 0).getStringSet("tags", null);
    }

    static String posted(WebView web) {
        // The cast holds because ShadowPostingWebView is the registered WebView shadow; the result
        // is null until the page posts.
        return ((ShadowPostingWebView) Shadow.extract(web)).getPostData();
    }

    /** An 80x60 photo, as the camera or the gallery has it. */
    private static File photo() throws IOException {
        // The same cache file is overwritten on each call.
        File file = new File(AppDriver.app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 80x60 bitmap compressed to JPEG at quality 95.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static String portraitUrl() {
        // Asks the server directly, on the calling thread, for the header and reads its headimg
        // field, the portrait URL it has stored.
        return new Gson().fromJson(SystemApi.fetchHeader().getData(), UserMineBean.class).headimg;
    }
}
