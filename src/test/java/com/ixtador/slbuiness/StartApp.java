package com.ixtador.slbuiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.io.IOException;
import java.nio.file.Paths;

import stubserver.BusinessServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the business server's replacement (stubs/server; -Ddata=file for another data file) and,
 * against it, MyApplication and its launcher WelcomeActivity under Robolectric, and prints every
 * screen the app lands on: the activity, the texts it shows, the latest toast and a shown dialog.
 * Given -Duser=… -Dpassword=…, it logs in with them on the login screen; given -Dsteps=…, it then
 * does what a user does, step by step (the README lists the steps).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private Activity screen;

    @Test
    public void start() throws IOException {
        AppDriver.grantPermissions();
        String data = System.getProperty("data");
        if (data == null) {
            AppDriver.startServer();
        } else {
            MyApplication.setServerUrl(BusinessServer.start(Paths.get(data)).baseUrl());
        }
        screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print();
        follow();
        String user = System.getProperty("user");
        if (screen instanceof LoginActivity && user != null) {
            System.out.println("-- login as " + user);
            AppDriver.typeLogin(screen, user, System.getProperty("password", ""));
            follow();
        }
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("-- " + step.trim());
                doStep(step.trim());
                follow();
            }
        }
    }

    /** Lands on each screen the app starts, until it starts none. */
    private void follow() {
        boolean landed = false;
        while (true) {
            Intent next;
            try {
                next = AppDriver.nextStartedActivity();
            } catch (AssertionError none) {
                if (!landed) {
                    print();
                }
                return;
            }
            if (next.getComponent() == null) {
                System.out.println("== leaves the app: " + next);
                continue;
            }
            screen = AppDriver.launch(next);
            landed = true;
            print();
        }
    }

    private void doStep(String step) {
        String[] parts = step.split("[:=]", 3);
        if ("page".equals(parts[0])) { // page, or page:method=arg: the screen's page has loaded, or calls that bridge method
            android.view.ViewGroup box = screen.findViewById(R.id.rlayout_container);
            android.webkit.WebView web = (android.webkit.WebView) box.getChildAt(box.getChildCount() - 1);
            System.out.println("   page: " + shadowOf(web).getLastLoadedUrl() + " posted: "
                    + ((ShadowPostingWebView) org.robolectric.shadow.api.Shadow.extract(web)).getPostData());
            try {
                if (parts.length == 1) {
                    shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
                } else {
                    com.ixtador.slbuiness.base.BaseWebActivity.JsAndroid.class.getMethod(parts[1], String.class)
                            .invoke(shadowOf(web).getJavascriptInterface("android"), parts[2]);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return;
        }
        if ("back".equals(parts[0])) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if ("start".equals(parts[0])) {
            screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            print();
            return;
        }
        if ("float".equals(parts[0])) { // taps the floating 客服 button, then row N of its list (float:N)
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
                if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    ((ViewGroup) window).getChildAt(1).performClick();
                    AdapterView<?> list = (AdapterView<?>) ((ViewGroup) window).getChildAt(0);
                    if (parts.length > 1) list.getAdapter().getView(Integer.parseInt(parts[1]), null, list).performClick();
                }
            }
            return;
        }
        int id = screen.getResources().getIdentifier(parts[1], "id", screen.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = screen.findViewById(id) == null && dialog != null && dialog.isShowing() ? dialog.findViewById(id) : screen.findViewById(id);
        if ("click".equals(parts[0])) {
            view.performClick();
        } else if ("text".equals(parts[0])) {
            ((TextView) view).setText(parts[2]);
        } else if ("item".equals(parts[0])) {
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(parts[2]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        } else if ("swipe".equals(parts[0])) {
            View row = ((AdapterView<?>) view).getChildAt(Integer.parseInt(parts[2]) - ((AdapterView<?>) view).getFirstVisiblePosition());
            float y = row.getTop() + row.getHeight() / 2f, w = view.getWidth();
            float[] xs = {w * 0.9f, w * 0.75f, w * 0.3f, w * 0.3f, w - 10, w - 10};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
            for (int i = 0; i < xs.length; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], y, 0));
            }
        } else if ("tap".equals(parts[0])) { // a row with its own click listener
            int row = Integer.parseInt(parts[2]);
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.getAdapter().getView(row, null, list).performClick();
            } else {
                ((ViewGroup) view).getChildAt(row).performClick(); // a RecyclerView's or a pager's child
            }
        }
    }

    private void print() {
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
        Intent result = shadowOf(screen).getResultIntent();
        if (screen.isFinishing() && result != null) {
            System.out.println("   result: " + shadowOf(screen).getResultCode() + " " + result.getExtras());
        }
    }
}
