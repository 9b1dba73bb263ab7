/*
 * Thin static wrappers that forward to PreferenceUtil with fixed defaults, so decode code never
 * supplies its own.
 */
package com.priberio.decode.utils;

import android.content.Context;

import com.priberio.lib.utils.prefs.PreferenceUtil;

/**
 * 解码部分的偏好设置，存于基础库的同一文件
 */
public class PreferenceHelper {
    public static final String KEY_IMEI = "key_imei";
    public static final String KEY_IMEI_TIME = "key_imei_time";

    /**
     * A missing key reads as 0L, which callers can treat as never stored.
     */
    public static long getLong(Context context, String key) {
        return PreferenceUtil.getLong(context, key, 0L);
    }

    /**
     * A missing key reads as null.
     */
    public static String getString(Context context, String key) {
        return PreferenceUtil.getString(context, key, null);
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceUtil.putLong(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceUtil.putString(context, key, value);
    }
}
