/*
 * Forwards debug and error messages to Android's Log at the matching levels, with no filtering.
 */
package com.priberio.decode.utils.log;

import android.util.Log;

public class DecodeLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
