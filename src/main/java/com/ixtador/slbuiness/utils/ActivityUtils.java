/*
 * Starts activities from any Context, with or without extras and for a result, and plays the app's
 * enter transition whenever the caller is an Activity. The overloads without extras pass null
 * down. All paths build their Intent through intent() and apply the animation through
 * enterTransition right after the start.
 */
package com.ixtador.slbuiness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtador.slbuiness.R;

/** Starts screens with the enter transition, the mirror of the exit one the screens play. */
public class ActivityUtils {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = intent(context, cls, extras);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the application
            // or a service, needs a new task; Android rejects the start without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // overridePendingTransition takes effect only when called right after the start; for a
        // non-Activity context nothing is played.
        enterTransition(context);
    }

    public static void startActivityForResult(Context context, Class<?> cls, int requestCode) {
        startActivityForResult(context, cls, null, requestCode);
    }

    /** A result needs an Activity to come back to; from any other context the screen is only started. */
    public static void startActivityForResult(Context context, Class<?> cls, Bundle extras, int requestCode) {
        // A non-Activity caller falls back to a plain start, so no result is ever delivered for
        // requestCode.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent(context, cls, extras), requestCode);
            enterTransition(context);
        } else {
            startActivity(context, cls, extras);
        }
    }

    private static Intent intent(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        // Null extras leave the Intent without extras instead of failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static void enterTransition(Context context) {
        // Only an Activity can override its pending transition, so other contexts start with the
        // system default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.enter_enter, R.anim.enter_exit);
        }
    }
}
