/*
 * Logs one line of scan parameters per call through a single, eagerly created instance; nothing is
 * stored.
 */
package com.priberio.decode.utils;

import com.priberio.decode.utils.log.DecodeLog;

/**
 * 记录每次鉴伪扫码的码图参数和机型（写入日志）
 */
public class ScanRecorder {
    private static final String TAG = "ScanRecorder";
    private static final ScanRecorder instance = new ScanRecorder();

    public static ScanRecorder getInstance() {
        return instance;
    }

    /**
     * @param cameraType 1为Camera1，2为Camera2
     */
    public void record(String vid, String cid, String decodeState, String dotSpacing, String quality,
                       String brand, String osVersion, String model, int cameraType) {
        // String concatenation prints any null argument as the word null, so missing values still
        // produce one complete line rather than an exception.
        DecodeLog.debug(TAG, "vid=" + vid + " cid=" + cid + " decodeState=" + decodeState
                + " dotSpacing=" + dotSpacing + " quality=" + quality + " brand=" + brand
                + " osVersion=" + osVersion + " model=" + model + " camera=" + cameraType);
    }
}
