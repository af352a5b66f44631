package com.ixtador.slbuiness;

import android.app.Activity;
import android.content.Intent;

import com.ixtador.slbuiness.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp).
 * Starts MyApplication and its launcher WelcomeActivity under Robolectric and prints every screen
 * the app lands on: the activity, the texts it shows and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.grantPermissions();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 5; i++) {
            Intent next;
            try {
                next = AppDriver.nextStartedActivity();
            } catch (AssertionError stayed) {
                break;
            }
            screen = AppDriver.launch(next);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        System.out.println("   shows: " + AppDriver.texts(screen));
        System.out.println("   toast: " + AppDriver.latestToast());
    }
}
