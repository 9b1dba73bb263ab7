/*
 * Wraps one private SharedPreferences file for string, int and boolean settings. Every call opens
 * the same file by name, reads with the given default, or writes through an editor that is applied
 * at once.
 */
package com.fenrivia.cable.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置 (one preferences file for the whole app)
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "cable";

    private static SharedPreferences getSp(Context context) {
        // The file name and MODE_PRIVATE are the same on every call, so all keys share one store.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存过时返回 null
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply() changes memory at once and writes to disk in the background, so a getter called
        // next already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
