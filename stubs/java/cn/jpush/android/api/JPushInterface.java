/*
 * Stand-in for the push SDK's JPushInterface: the push service can't be had, so this keeps the
 * device's tag set in the SharedPreferences file "jpush" under key "tags" and reports success.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    /** Replaces the device's tags (an empty set clears them), then calls back with code 0. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        Set<String> stored = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        // JPush sends tags to its server; this stub only saves them locally.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .edit().putStringSet("tags", stored).commit();
        if (callback != null) {
            callback.gotResult(0, null, stored);
        }
    }
}
