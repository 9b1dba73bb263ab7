/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), which no registry
 * serves. Only the members this app calls; nothing is sent anywhere. setAlias and setTags keep
 * what they are given, readable back through getAlias() and getTags().
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static boolean inited;
    private static String alias;
    private static Set<String> tags;

    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
        inited = true;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        JPushInterface.tags = tags;
    }

    /** Whether init has run (stand-in only). */
    public static boolean isInited() {
        return inited;
    }

    /** The last alias set (stand-in only). */
    public static String getAlias() {
        return alias;
    }

    /** The last tags set (stand-in only). */
    public static Set<String> getTags() {
        return tags;
    }
}
