/*
 * Holds app-wide constants: a fixed GMT+08 default time zone and media and APK directory paths
 * built under the external storage root.
 */
package com.ixtador.slbuiness;

import android.os.Environment;

import java.util.TimeZone;

public interface AppConfig {

    TimeZone timeZone = TimeZone.getTimeZone("GMT+08");//默认时区

    interface Paths {
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/slbuiness";

        String imageDir = rootDir + "/image";

        String apkDir = rootDir + "/apk";

    }

}
