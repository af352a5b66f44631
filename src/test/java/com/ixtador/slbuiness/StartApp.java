package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtador.slbuiness.activity.LoginActivity;
import com.ixtador.slbuiness.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts the business server's replacement (stubs/server) and, against it, MyApplication and its
 * launcher WelcomeActivity under Robolectric, and prints every screen the app lands on: the
 * activity, the texts it shows and the latest toast. Given -Duser=… -Dpassword=…, it logs in with
 * them on the login screen; given -Dsteps=…, it then does what a user does, step by step:
 * click:id, text:id=value, item:id=row, tap:id=n (clicks the n-th shown child of a grid, a
 * RecyclerView or a pager), back (the names are R.id names).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private Activity screen;

    @Test
    public void start() {
        AppDriver.grantPermissions();
        AppDriver.startServer();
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
        if ("back".equals(parts[0])) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        View view = screen.findViewById(screen.getResources().getIdentifier(parts[1], "id", screen.getPackageName()));
        if ("click".equals(parts[0])) {
            view.performClick();
        } else if ("text".equals(parts[0])) {
            ((TextView) view).setText(parts[2]);
        } else if ("item".equals(parts[0])) {
            AdapterView<?> list = (AdapterView<?>) view;
            int row = Integer.parseInt(parts[2]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        } else if ("tap".equals(parts[0])) {
            ((ViewGroup) view).getChildAt(Integer.parseInt(parts[2])).performClick();
        }
    }

    private void print() {
        long settled = System.currentTimeMillis() + 1500;
        AppDriver.idleUntil(() -> System.currentTimeMillis() > settled);
        String state = screen.isFinishing() ? " (finished)" : "";
        System.out.println("== screen: " + screen.getClass().getSimpleName() + state);
        System.out.println("   shows: " + AppDriver.texts(screen));
        System.out.println("   toast: " + AppDriver.latestToast());
        Intent result = shadowOf(screen).getResultIntent();
        if (screen.isFinishing() && result != null) {
            System.out.println("   result: " + shadowOf(screen).getResultCode() + " " + result.getExtras());
        }
    }
}
