/*
 * Plain wrappers over Android's Log; log writes at verbose level, while d and i use debug and
 * info.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
