/*
 * Test helpers that run the app under Robolectric and act in place of the user and the outside
 * world. All calls share the Robolectric application and main looper. idleUntil is the central
 * wait: it runs the main looper while real pool threads and local HTTP servers answer, and
 * nextStartedActivity, launchNext and login build on it. The other helpers play the system's part:
 * answerPicture returns camera or gallery results, qrFrame builds preview frames for
 * CaptureActivity, drag and pull send touches, and texts and latestToast read what a screen shows.
 */
package com.ixtador.slbuiness;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.ixtador.slbuiness.activity.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BusinessServer;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric the way a user's device would: runs the main looper while the
 * app's pool threads work, launches the screens the app starts, and reads what a screen shows.
 */
public final class AppDriver {

    /**
     * Not instantiable; every member is static.
     */
    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The permissions a user grants when the app asks (phone state, camera, storage, overlay). */
    public static void grantPermissions() {
        // Robolectric denies permissions until they are granted, so screens that check them would
        // otherwise take their denied paths.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here on the overlay permission check answers true.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the business server's replacement and points the app at it. */
    public static BusinessServer startServer() {
        try {
            BusinessServer server = BusinessServer.start();
            // The app is pointed at the server before it is returned, so the caller can build
            // screens right away.
            MyApplication.setServerUrl(server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts a server in front of the business server's replacement and points the app at it: it answers the
     * request types that the answers map holds with that JSON itself, passes the others on, and counts each type.
     */
    public static HttpServer frontServer(BusinessServer server, Map<String, String> answers, Map<String, Integer> counts) {
        try {
            // Port 0 on the loopback address lets the system pick a free port, which is read back
            // below to build the app's URL.
            HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front.createContext("/", ex -> {
                byte[] body = ex.getRequestBody().readAllBytes();
                // The request type is the type= field of the form-encoded body:
                // "user=a&type=login&pwd=b" gives "login", and a body without the field is counted
                // under "".
                Matcher type = Pattern.compile("(?:^|&)type=([^&]*)").matcher(new String(body, StandardCharsets.UTF_8));
                String name = type.find() ? type.group(1) : "";
                // Every request adds 1 to its type's count, whether it is answered here or
                // forwarded.
                counts.merge(name, 1, Integer::sum);
                byte[] answer;
                if (answers.containsKey(name)) {
                    answer = answers.get(name).getBytes(StandardCharsets.UTF_8);
                } else {
                    // Types without an answer are replayed unchanged to the business server's
                    // cardPass.php, and its reply is passed back.
                    HttpURLConnection pass = (HttpURLConnection) new URL(server.baseUrl() + "/cardPass.php").openConnection();
                    pass.setDoOutput(true);
                    pass.getOutputStream().write(body);
                    answer = pass.getInputStream().readAllBytes();
                }
                // Always status 200 with the exact body length.
                ex.sendResponseHeaders(200, answer.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(answer);
                }
            });
            front.start();
            // The handler at "/" takes every path, so the app's "/business" URL reaches it.
            MyApplication.setServerUrl("http://127.0.0.1:" + front.getAddress().getPort() + "/business");
            return front;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types the user and password into the login screen and presses login. */
    public static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_user)).setText(user);
        ((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
        // performClick runs the click listener synchronously; whatever work it starts on other
        // threads is awaited by the caller.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen, with the permissions granted, and lands on the screen it opens. */
    public static <T extends Activity> T login(String user, String password) {
        grantPermissions();
        // setup() takes the login activity through create, start, resume and becoming visible.
        typeLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
        // The login screen is expected to start another activity, and launchNext waits up to ten
        // seconds for it.
        return launchNext();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // A wall-clock deadline, because the background threads run in real time while the looper
        // is run by hand.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first runs every due main-looper task, so results posted by pool threads
            // are delivered.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // The short sleep gives pool threads and servers real time between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent nextStartedActivity() {
        // Peeking waits without consuming; getNextStartedActivity then removes the intent, so each
        // started activity is returned once.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name an explicit component, whose class is loaded by name.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next started activity and launches it. */
    public static <T extends Activity> T launchNext() {
        return launch(nextStartedActivity());
    }

    /** The request code that the intent was started with (-1 for a plain startActivity). */
    public static int requestCode(Intent intent) {
        // Asks Robolectric's instrumentation shadow, through reflection, for the record it kept
        // when the intent was started, then reads requestCode from that record.
        Object target = ReflectionHelpers.callInstanceMethod(
                Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    /** Makes the activity of that class the running task's top activity. */
    public static void onTop(String className) {
        // Replaces the ActivityManager's whole task list with this single task, so code that reads
        // the top activity sees only this class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), className);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Answers a picture request that left the app, as the camera (IMAGE_CAPTURE: the picture written to
     * its EXTRA_OUTPUT) or the gallery (GET_CONTENT: the picture's Uri) would: RESULT_OK to the activity
     * that asked, which comes back to the front.
     */
    public static void answerPicture(Activity asker, Intent request, File picture) throws IOException {
        Intent data = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            // Camera case: the file named by EXTRA_OUTPUT receives a copy of the picture, with
            // parent directories created first, and no data intent is sent.
            File output = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            output.getParentFile().mkdirs();
            Files.copy(picture.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Any other action is answered like a content picker, with a file: Uri to the picture.
            data = new Intent().setData(Uri.fromFile(picture));
        }
        // Pause, then result, then resume follows the order an activity sees when it returns from
        // another app, so onActivityResult runs between the two.
        getInstrumentation().callActivityOnPause(asker);
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, data);
        getInstrumentation().callActivityOnResume(asker);
    }

    /** An NV21 preview frame of the camera whose luminance plane shows the QR code of the text (blank for null). */
    public static byte[] qrFrame(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code;
        try {
            // The code is a square as tall as the preview, drawn from the top-left corner. For
            // null, a 1×1 matrix with no set bit leaves the frame all white.
            code = text == null ? new BitMatrix(1)
                    : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        // NV21 size: a full-resolution luminance plane plus a half-size chroma plane, so 640×480
        // gives 460800 bytes; the chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Set modules become black (0) and every other pixel white (255).
                frame[y * size.width + x] = x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Sent straight to the view's dispatchTouchEvent rather than through the window, so
        // coordinates are in the view's own space.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger's drag over the view, then what it started runs for 200 ms. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // The first move goes a quarter of the way: from y 10 to 400 it lands at (30 + 400) / 4 =
        // 107.5.
        touch(view, MotionEvent.ACTION_MOVE, (x0 * 3 + x1) / 4, (y0 * 3 + y1) / 4);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        // Advances the main looper's clock by 200 ms, so scroll or settle work posted by the drag
        // runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Drags the list by the given fractions of its height until the condition holds; fails after ten drags. */
    public static void scrollUntil(AbsListView list, float from, float to, BooleanSupplier condition) {
        // The condition is checked before each drag, so no drag happens when it already holds.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            // from and to are fractions of the height: 0.8 to 0.2 drags upward across 60% of the
            // list, moving toward later rows.
            drag(list, list.getWidth() / 2f, list.getHeight() * from, list.getWidth() / 2f, list.getHeight() * to);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the list did not scroll there");
        }
    }

    /**
     * Pulls the refresh layout down and tells whether that started a refresh. Its spinner then animates and,
     * at the animation's end, calls the layout's refresh listener; Robolectric draws no frames, so that end
     * is played here.
     */
    public static boolean pull(SwipeRefreshLayout refresh) {
        // Starts 10 px below the top and pulls down to y 400.
        drag(refresh, refresh.getWidth() / 2f, 10, refresh.getWidth() / 2f, 400);
        if (!refresh.isRefreshing()) {
            return false;
        }
        try {
            // The listener field is private, so it is read reflectively and called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The web view of a web screen (in its container), else null. */
    public static WebView webView(Activity screen) {
        // Only the container's direct children are searched.
        ViewGroup container = screen.findViewById(R.id.rlayout_container);
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                return (WebView) container.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the visible text views (buttons and edit texts included) of the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Texts come out depth-first, parents before their children, in child order.
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an empty edit text adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static String latestToast() {
        // Null when no toast has been shown. ToastUtils posts its toasts to the main looper, so
        // they appear here only after the looper has run.
        return ShadowToast.getTextOfLatestToast();
    }
}
