/*
 * Keeps its own back stack, below and startedBy, and calls the lifecycle methods in the order the
 * system would. This lets a finishing screen hand its result to the screen below it. follow runs
 * after the first screen, after the login and after each step, until the app starts nothing more.
 * Every change of screen goes through show, so AppDriver always knows the top activity.
 */
package com.ixtador.slbuiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stubserver.BusinessServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the business server's replacement (stubs/server; -Ddata=file for another data file) and,
 * against it, MyApplication and its launcher WelcomeActivity under Robolectric, and prints every
 * screen the app lands on: the activity, the texts it shows, the latest toast and a shown dialog.
 * Given -Duser=… -Dpassword=…, it logs in with them on the login screen; given -Dsteps=…, it then
 * does what a user does, step by step (the README lists the steps). As the system does, a screen that
 * finishes returns to the one below it with its result, the shown screen is the running task's top
 * activity, and the camera, the gallery and the scanner's camera answer when a step says so.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The screen on top; every change goes through show.
     */
    private Activity screen;
    /** The screens below the shown one, the last started on top, and the intent that started each screen. */
    private final Deque<Activity> below = new ArrayDeque<>();
    /**
     * Keys are the screens started from the app; back removes a screen's entry when it goes.
     */
    private final Map<Activity, Intent> startedBy = new HashMap<>();
    /** The last picture request (camera or gallery) that left the app, and the screen that sent it. */
    private Intent leftFor;
    /**
     * Picture answers go to this screen even after another has come on top.
     */
    private Activity leftFrom;

    @Test
    public void start() throws IOException {
        // Granted before anything starts, so no screen stops on a permission request.
        AppDriver.grantPermissions();
        String data = System.getProperty("data");
        if (data == null) {
            AppDriver.startServer();
        } else {
            // Starts a server on the given data file and points the app at its base URL.
            MyApplication.setServerUrl(BusinessServer.start(Paths.get(data)).baseUrl());
        }
        show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        print();
        follow();
        String user = System.getProperty("user");
        // Logs in only when the first settled screen is the login screen, so a saved auto-login
        // skips this.
        if (screen instanceof LoginActivity && user != null) {
            System.out.println("-- login as " + user);
            AppDriver.typeLogin(screen, user, System.getProperty("password", ""));
            follow();
        }
        String steps = System.getProperty("steps", "");
        // Steps are separated by semicolons; blank ones, as from a trailing semicolon, are
        // skipped.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("-- " + step.trim());
                doStep(step.trim());
                follow();
            }
        }
    }

    /**
     * Lands on each screen the app starts, and goes back from each screen that finishes to the one below
     * it, until the app does neither.
     */
    private void follow() {
        // Whether a screen has been printed in this call, so the final print is not repeated.
        boolean landed = false;
        while (true) {
            Intent next;
            try {
                // Throws AssertionError when the app has started nothing more, which ends this
                // pass.
                next = AppDriver.nextStartedActivity();
            } catch (AssertionError none) {
                if (!landed) {
                    print();
                }
                // Returns when the top screen stays, or when it finishes with nothing below to
                // return to.
                if (!screen.isFinishing() || below.isEmpty()) {
                    return;
                }
                back();
                print();
                landed = true;
                continue;
            }
            // No component means an implicit intent to another app, such as the camera or the
            // gallery; nothing is launched for it.
            if (next.getComponent() == null) {
                System.out.println("== leaves the app: " + next);
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) || Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    leftFor = next;
                    leftFrom = screen;
                }
                continue;
            }
            // System order: the old screen pauses, the new one is launched, then the old one stops
            // and is destroyed only if it was finishing; otherwise it waits in below.
            Activity last = screen;
            getInstrumentation().callActivityOnPause(last);
            show(AppDriver.launch(next));
            startedBy.put(screen, next);
            getInstrumentation().callActivityOnStop(last);
            if (last.isFinishing()) {
                getInstrumentation().callActivityOnDestroy(last);
            } else {
                below.push(last);
            }
            landed = true;
            print();
        }
    }

    /** The finished screen goes, and the one below it comes back with its result if it asked for one. */
    private void back() {
        Activity done = screen;
        // The intent that started the finished screen, which decides whether a result goes back.
        Intent request = startedBy.remove(done);
        getInstrumentation().callActivityOnPause(done);
        show(below.pop());
        getInstrumentation().callActivityOnRestart(screen);
        getInstrumentation().callActivityOnStart(screen);
        // A result is delivered only when the start asked for one, and before the screen below
        // resumes, as on a device.
        if (AppDriver.requestCode(request) >= 0) {
            shadowOf(screen).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        getInstrumentation().callActivityOnResume(screen);
        // The finished screen is stopped and destroyed only after the screen below has resumed.
        getInstrumentation().callActivityOnStop(done);
        getInstrumentation().callActivityOnDestroy(done);
    }

    /** The screen is shown: the running task's top activity. */
    private void show(Activity activity) {
        screen = activity;
        AppDriver.onTop(activity.getClass().getName());
    }

    private void doStep(String step) {
        // At most three parts, split on ':' or '=': text:et_name=abc gives text, et_name and abc,
        // and the third part keeps any further ':' or '='.
        String[] parts = step.split("[:=]", 3);
        if ("page".equals(parts[0])) { // page, or page:method=arg: the screen's page has loaded, or calls that bridge method
            WebView web = AppDriver.webView(screen);
            try {
                if (parts.length == 1) {
                    // Progress 100 tells the screen its page has finished loading.
                    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                } else {
                    // Calls the named JsAndroid method with the string argument on the interface
                    // registered as android, as the page's script would.
                    com.ixtador.slbuiness.base.BaseWebActivity.JsAndroid.class.getMethod(parts[1], String.class)
                            .invoke(shadowOf(web).getJavascriptInterface("android"), parts[2]);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return;
        }
        if ("back".equals(parts[0])) {
            // A down and an up, so handlers on either action run.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if ("start".equals(parts[0])) {
            // Starts over from the splash with an empty stack.
            below.clear();
            show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            print();
            return;
        }
        // Everything after the first ':', so a file path or QR text keeps any '=' or ':' inside
        // it; with no ':' the index is -1 and this is the whole step.
        String arg = step.substring(step.indexOf(':') + 1);
        if ("photo".equals(parts[0])) { // photo:file answers the last picture request that left the app
            if (leftFor == null) {
                System.out.println("   no picture request left the app");
                return;
            }
            try {
                // Answered to the screen that sent the request, whatever screen is on top now.
                AppDriver.answerPicture(leftFrom, leftFor, new File(arg));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Cleared so each request is answered once.
            leftFor = null;
            return;
        }
        if ("qr".equals(parts[0])) { // qr:text: the scanner's camera sees a QR code of the text
            // Reads the screen's private camera field and feeds it one preview frame that holds
            // the QR code.
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            shadowOf(camera).invokePreviewCallback(AppDriver.qrFrame(camera, arg));
            return;
        }
        if ("float".equals(parts[0])) { // taps the floating 客服 button, then row N of its list (float:N)
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
                // The floating button's window is the one added as an application overlay; its
                // child 1 is tapped, and its child 0 is the list.
                if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    ((ViewGroup) window).getChildAt(1).performClick();
                    AdapterView<?> list = (AdapterView<?>) ((ViewGroup) window).getChildAt(0);
                    if (parts.length > 1) list.getAdapter().getView(Integer.parseInt(parts[1]), null, list).performClick();
                }
            }
            return;
        }
        // The view's id from its resource name, the second part of the step; 0 when there is no
        // such id.
        int id = screen.getResources().getIdentifier(parts[1], "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A shown view on the screen wins; otherwise the id is looked up in a showing dialog, and
        // last on the screen even if hidden.
        View view = shown(screen.getWindow().getDecorView(), id);
        if (view == null) {
            view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : screen.findViewById(id);
        }
        if ("scroll".equals(parts[0])) { // the list scrolls to its last row
            AbsListView list = (AbsListView) view;
            // Keeps scrolling until the last visible position is the list's last row.
            AppDriver.scrollUntil(list, 0.8f, 0.2f, () -> list.getLastVisiblePosition() == list.getCount() - 1);
        } else if ("pull".equals(parts[0])) {
            // The message shows whether pull started a refresh; it does not when the list is away
            // from its top.
            System.out.println(AppDriver.pull((SwipeRefreshLayout) view) ? "   refreshes" : "   no refresh: the list is not at its top");
        } else if ("click".equals(parts[0])) {
            view.performClick();
        } else if ("text".equals(parts[0])) {
            ((TextView) view).setText(parts[2]);
        } else if ("item".equals(parts[0])) {
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(parts[2]);
            // Goes through the list's OnItemClickListener with the adapter's view, position and
            // id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        } else if ("swipe".equals(parts[0])) {
            // Only the visible rows are children, so the position is offset by the first visible
            // one: row 12 with row 10 first visible is child 2.
            View row = ((AdapterView<?>) view).getChildAt(Integer.parseInt(parts[2]) - ((AdapterView<?>) view).getFirstVisiblePosition());
            float y = row.getTop() + row.getHeight() / 2f, w = view.getWidth();
            // A leftward drag across the row's middle, from 90% to 30% of the list's width.
            AppDriver.drag(view, w * 0.9f, y, w * 0.3f, y);
            // Then a drag that does not move, 10 pixels inside the right edge at the row's height.
            AppDriver.drag(view, w - 10, y, w - 10, y);
        } else if ("tap".equals(parts[0])) { // a row with its own click listener
            int row = Integer.parseInt(parts[2]);
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                // A fresh row from the adapter, clicked through its own listener, not the list's.
                list.getAdapter().getView(row, null, list).performClick();
            } else {
                ((ViewGroup) view).getChildAt(row).performClick(); // a RecyclerView's or a pager's child
            }
        }
    }

    private void print() {
        // Idles for 1.5 seconds of wall time, so delayed work and server answers land before
        // printing.
        long settled = System.currentTimeMillis() + 1500;
        AppDriver.idleUntil(() -> System.currentTimeMillis() > settled);
        String state = screen.isFinishing() ? " (finished)" : "";
        System.out.println("== screen: " + screen.getClass().getSimpleName() + state);
        System.out.println("   shows: " + AppDriver.texts(screen));
        System.out.println("   toast: " + AppDriver.latestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + AppDriver.texts(dialog.getWindow().getDecorView()));
        }
        // Screens without a web view print no page line.
        WebView web = AppDriver.webView(screen);
        if (web != null) {
            System.out.println("   page: " + shadowOf(web).getLastLoadedUrl() + " posted: "
                    + ((ShadowPostingWebView) Shadow.extract(web)).getPostData());
        }
        Intent result = shadowOf(screen).getResultIntent();
        // A result is printed only for a finishing screen, since only then does it go back.
        if (screen.isFinishing() && result != null) {
            System.out.println("   result: " + shadowOf(screen).getResultCode() + " " + result.getExtras());
        }
    }

    /** The shown view of that id under the root (a hidden tab may hold one of the same id), else null. */
    private static View shown(View root, int id) {
        // isShown needs the view and all its ancestors visible, so a view in a hidden tab is
        // passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        // Depth first, the first match in child order wins; for a view that is not a group the
        // loop does not run.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = shown(((ViewGroup) root).getChildAt(i), id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
