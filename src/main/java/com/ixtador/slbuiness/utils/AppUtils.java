/*
 * Gives quick access to the app's context, resources, screen metrics and main-thread handler, all
 * taken from MyApplication. Unit helpers convert between dp and px using the display density. The
 * thread helpers run or queue work on the main thread, and showFloatView passes through them to
 * show a FloatManager. registerAppReceiver registers a receiver so that only this app's and the
 * system's broadcasts reach it.
 */
package com.ixtador.slbuiness.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;

import com.ixtador.slbuiness.MyApplication;
import com.ixtador.slbuiness.view.floatview.FloatManager;

/** Shortcuts on the application's context, resources and main-thread handler. */
public class AppUtils {

    public static Context getContext() {
        // Every other helper here reads resources through this context, so they need MyApplication
        // to be set up first.
        return MyApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Registers the receiver so that only this app's broadcasts and the system's reach it: not exported from
     * Android 13, below it behind the app's signature permission (AndroidManifest.xml), which the system holds.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The trailing null scheduler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the system status bar in px, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the system resource does not exist, which gives the 0
        // result below.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 is 27.5 and becomes 28.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        // Same rounding the other way: 28 px at density 2.75 is about 10.18 and becomes 10.
        return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Runs the task at once when called on the main thread, else posts it to the main thread. */
    public static void runOnUiThread(Runnable task) {
        // A thread without a looper returns null here, which never equals the main looper, so its
        // task is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // Queued tasks run later in post order, while a call already on the main thread runs
            // the task before returning.
            MyApplication.getMainHandler().post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MyApplication.getMainHandler().postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        // Removes only pending posts of this same Runnable instance, so callers must keep the
        // reference they passed to postDelayed.
        MyApplication.getMainHandler().removeCallbacks(task);
    }

    /** Shows the floating service button on the main thread; a null manager is ignored. */
    public static void showFloatView(final FloatManager floatManager) {
        if (floatManager == null) {
            return;
        }
        // Goes through runOnUiThread, so a call from the main thread shows the view at once and
        // any other thread queues the call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatManager.show();
            }
        });
    }
}
