/*
 * Static accessors for the device's API level and model from Build, and for a context's package
 * name.
 */
package com.priberio.lib.utils;

import android.content.Context;
import android.os.Build;

public class SystemUtil {

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
