/*
 * Shows short or long toasts from any thread: both public methods go through show, which takes the
 * application context and posts Toast.makeText to the main thread through AppUtils.runOnUiThread.
 */
package com.ixtador.slbuiness.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts may be asked for from pool threads, so they are always shown on the main thread. */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // The runnable holds the application context rather than the caller's, so a posted toast
        // keeps no activity referenced.
        final Context appContext = context.getApplicationContext();
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, duration).show();
            }
        });
    }
}
