/*
 * Passes debug and error messages straight to Android's Log.d and Log.e.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

public class LibLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
