/*
 * Collects small helpers for preferences, time and the running system. Preference values go to one
 * private file named "config", in string, boolean and long pairs written with apply. Time helpers
 * read the clock through currentTimeMillis and take days, hours and minutes in AppConfig.timeZone,
 * so results do not follow the device zone. getDayOfWeek and isTimeInRange together can test
 * whether a moment falls on a given weekday and between two "HH:mm" times.
 */
package com.ixtador.slbuiness.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ixtador.slbuiness.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Preferences, clock and system queries. Days and hours are read in AppConfig.timeZone. */
public class AppHelper {
    /**
     * Every save and load goes to this one file, so keys must be unique across the whole app.
     */
    private static final String PREFS_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right after a save already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String loadString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long loadLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static long currentTimeMillis() {
        // One place to read the clock; formatCurrentTime goes through it as well.
        return System.currentTimeMillis();
    }

    public static long daysToMillis(int days) {
        // The 24L makes the product long: 30 days is 2,592,000,000 ms, which is larger than the
        // int maximum of 2,147,483,647.
        return days * 24L * 60 * 60 * 1000;
    }

    public static String formatCurrentTime(String pattern) {
        // Locale.US keeps digits and names the same on every device. A new formatter is made per
        // call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(AppConfig.timeZone);
        return format.format(new Date(currentTimeMillis()));
    }

    /** This app's package info, or null when the package manager does not know it. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package fields, such as version name and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the app may draw over other apps (always allowed before Android 6). */
    public static boolean canShowFloatingWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** Class name of the activity on top of the current task, or null when there is none. */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just the top task; from Android 5 the system lists only the caller's own tasks
        // here.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /** Day of the week of the given time: Monday 1 … Sunday 7. */
    public static int getDayOfWeek(long millis) {
        Calendar calendar = Calendar.getInstance(AppConfig.timeZone);
        calendar.setTimeInMillis(millis);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday 1 to Saturday 7, so Sunday maps to 7 and the rest shift down by
        // one. For example, Saturday goes from 7 to 6.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * Whether the time of day of millis lies in [begin, end], both "HH:mm"; a begin after end
     * spans midnight.
     */
    public static boolean isTimeInRange(long millis, String begin, String end) {
        Calendar calendar = Calendar.getInstance(AppConfig.timeZone);
        calendar.setTimeInMillis(millis);
        // Minutes since midnight; seconds are dropped, so 18:00:59 counts as 18:00.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int from = minutesOfDay(begin);
        int to = minutesOfDay(end);
        // Both ends are inclusive. For "22:00" to "06:00", from is 1320 and to is 360, so 23:30
        // (1410) and 05:00 (300) are in range but 12:00 (720) is not. Equal begin and end match
        // that one minute only.
        if (from <= to) {
            return now >= from && now <= to;
        }
        return now >= from || now <= to;
    }

    private static int minutesOfDay(String hhmm) {
        // "9:05" gives 9 * 60 + 5 = 545. Text without a colon fails on parts[1], and non-digits
        // throw NumberFormatException.
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
