/*
 * Reads and writes longs and strings in one private preferences file for the SDK, looking the file
 * up afresh on every call.
 */
package com.priberio.lib.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences文件
 */
public class PreferenceUtil {
    private static final String NAME = "priberio_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
