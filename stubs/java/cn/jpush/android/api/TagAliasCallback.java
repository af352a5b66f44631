/*
 * Stand-in for the push SDK's TagAliasCallback (the push service can't be had; see JPushInterface).
 */
package cn.jpush.android.api;

import java.util.Set;

/** Result of a tag change: code 0 means the tags were set. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
