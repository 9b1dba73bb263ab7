/*
 * One shared instance times a scan from onStart to onStop in wall-clock milliseconds.
 */
package com.priberio.decode.utils;

import com.priberio.decode.utils.log.DecodeLog;

/**
 * 记录一次扫码从开始到停止用的时间（写入日志）
 */
public class ScanSessionTracker {
    private static final String TAG = "ScanSessionTracker";
    private static final ScanSessionTracker instance = new ScanSessionTracker();
    /**
     * Zero until onStart runs, so calling onStop first logs the milliseconds since the epoch;
     * overlapping sessions overwrite a single start time.
     */
    private long startTime;

    public static ScanSessionTracker getInstance() {
        return instance;
    }

    public void onStart() {
        startTime = System.currentTimeMillis();
    }

    public void onStop() {
        DecodeLog.debug(TAG, "scan session " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
