/*
 * Writes debug messages to logcat under one tag.
 */
package com.ixtador.slbuiness.utils;

import android.util.Log;

public class LogUtils {
    /**
     * One tag for all messages, so logcat can be filtered by it.
     */
    private static final String TAG = "slbuiness";

    /** Writes the value (String.valueOf, so null is logged as "null") to logcat at debug level. */
    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
