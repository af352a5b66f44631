/*
 * Application subclass that captures the process context, a main-thread handler and Fresco at
 * startup, then serves as a store of process-wide static state. The API classes read the current
 * user and server URL from it, overwrite the signing key prefix on every request build, and fetch
 * a persisted device id. The float manager is created lazily and is bound to an activity before it
 * is first returned. Static getters give null until onCreate has run.
 */
package com.ixtador.slbuiness;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtador.slbuiness.base.BaseActivity;
import com.ixtador.slbuiness.bean.UserBean;
import com.ixtador.slbuiness.utils.AppHelper;
import com.ixtador.slbuiness.utils.LogUtils;
import com.ixtador.slbuiness.view.floatview.FloatManager;

import java.util.UUID;

public class MyApplication extends Application {
    private static Context context;
    private static Handler mainHandler;
    private static UserBean currentUser;
    private static String photoPath;
    /**
     * Written by ApiCaller.buildCommonParams on every request build and read right after by the
     * caller, so concurrent builders all write the same value.
     */
    private static String sortPrefix;
    /**
     * Base URL; ApiCaller.send appends the endpoint path to whatever this holds when the request
     * is sent.
     */
    private static String serverUrl = "http://www.business-api.example:8018/business";
    private static String newMessageNum;
    private static Thread mainThread;
    private static long mainThreadId;
    private static Looper mainLooper;
    private FloatManager floatManager;

    public static void setNewMessageNum(String newMessageNum) {
        MyApplication.newMessageNum = newMessageNum;
    }

    public static String getNewMessageNum() {
        return newMessageNum;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A Handler built without a Looper binds to the current thread's looper, which here is the
        // main thread.
        mainHandler = new Handler();
        mainThread = Thread.currentThread();
        mainThreadId = android.os.Process.myTid();
        mainLooper = getMainLooper();
        //初始化Fresco
        Fresco.initialize(this);
        LogUtils.log("MyApplication,onCreate");
    }

    /**
     * Only the first call creates the manager and attaches the given activity; later calls ignore
     * the argument and just check isReady. A null activity on the first call makes attachActivity
     * throw, and an unready manager throws IllegalArgumentException here.
     */
    public FloatManager getFloatManager(BaseActivity mainContext) {
        if (floatManager == null) {
            floatManager = new FloatManager(getApplicationContext());
            attachActivity(mainContext);
        }
        if (!floatManager.isReady()) {
            throw new IllegalArgumentException("MainContext can not null,when getting floatmanger instance");
        }
        return floatManager;
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    public static void setPhotoPath(String photoPath) {
        MyApplication.photoPath = photoPath;
    }

    public static String getSortPrefix() {
        return sortPrefix;
    }

    public static void setSortPrefix(String sortPrefix) {
        MyApplication.sortPrefix = sortPrefix;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        MyApplication.serverUrl = serverUrl;
    }

    public void attachActivity(BaseActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Argment can not null");
        }
        floatManager.attach(activity);
    }

    public static Context getContext() {
        return MyApplication.context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static UserBean getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserBean currentUser) {
        MyApplication.currentUser = currentUser;
    }

    /**
     * Returns a stable id: the value cached under "device_id" in preferences, else the telephony
     * id, else a random 32-character UUID with the dashes removed. Whichever is found is saved, so
     * later calls return the same value, and the result is never null.
     */
    public static String getDeviceId2() {
        String deviceId = AppHelper.loadString(getContext(), "device_id", null);
        if (deviceId == null) {
            try {
                TelephonyManager telManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            AppHelper.saveString(getContext(), "device_id", deviceId);
        }
        return deviceId == null ? "" : deviceId;
    }
}
