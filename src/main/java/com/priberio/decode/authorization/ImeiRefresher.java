/*
 * Loads the IMEI into Constants.PhoneInfo.imei. It uses the cached preference value when the last
 * read is under 24 hours old; otherwise it calls TelephonyManager.getDeviceId and stores the value
 * with the time. Nothing runs while Constants.mContext is null.
 */
package com.priberio.decode.authorization;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PreferenceHelper;

@Deprecated
public class ImeiRefresher {
    private static final String TAG = "a";

    public static boolean initialized;

    /**
     * 刷新imei：24小时内使用缓存值，否则重新读取并缓存
     */
    public static void refreshImei() {
        try {
            if (Constants.mContext != null) {
                long lastSync = PreferenceHelper.getLong(Constants.mContext, PreferenceHelper.KEY_IMEI_TIME);
                long elapsedTime = System.currentTimeMillis() - lastSync;
                // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int.
                if (elapsedTime < 24 * 3600 * 1000) {
                    String imei = PreferenceHelper.getString(Constants.mContext, PreferenceHelper.KEY_IMEI);
                    Constants.PhoneInfo.imei = imei;
                } else {
                    TelephonyManager tm = (TelephonyManager) Constants.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = tm.getDeviceId();
                    PreferenceHelper.putString(Constants.mContext, PreferenceHelper.KEY_IMEI, imei);
                    PreferenceHelper.putLong(Constants.mContext, PreferenceHelper.KEY_IMEI_TIME, System.currentTimeMillis());
                    Constants.PhoneInfo.imei = imei;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
