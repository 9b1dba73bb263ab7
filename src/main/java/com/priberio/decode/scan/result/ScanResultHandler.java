/*
 * Receives ScanResult objects on the main thread and routes each to an OnScanListener as a QR
 * success, a verified success or an error. It also counts how many results arrived in each window
 * of at least one second. After detachListener, messages are still counted but no callback is
 * made.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LogUtil;

/**
 * 结果处理
 */
public class ScanResultHandler extends Handler {

    private final static String TAG = "a";
    long lastCountTime = System.currentTimeMillis(); // 记录上次计数的时间
    int scanCount = 0; // 用于记录本次计数的条数
    private OnScanListener listener;

    public ScanResultHandler(OnScanListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {

        ScanResult result = (ScanResult) message.obj;
        // Integer division makes 999 ms count as 0 seconds. Example: messages at 0.2 s, 0.5 s and
        // 0.9 s raise scanCount to 3; a message at 1.1 s stores 3 in its codeInfo and restarts at
        // 0, and that message is not counted itself.
        if ((System.currentTimeMillis() - lastCountTime) / 1000 >= 1) { // 超过1秒
            lastCountTime = System.currentTimeMillis(); // 更新上次计数的时间
            if (null != result && null != result.codeInfo)
                result.codeInfo.resultsLastSecond = scanCount; // 把清空了前的计数结果显示出来
            scanCount = 0; // 清空
        } else { // 不超过1秒
            scanCount++;
        }

        if (listener == null) {
            return;
        }

        String response = result.result;
        int scanType = result.scanType;
        int state = result.state;
        /* -1:失败，1：二维码成功，0:查验通过/查验未通过 */
        if (null == response) {
            listener.onError(result);
            LogUtil.log("ResultHandler", "onError result = null state:" + state);
        } else {
            // Type 2 succeeds only with state 1; every other type succeeds only with state 0.
            if (scanType == 2) {
                if (1 == state) {
                    listener.onScanQr(result);
                } else {
                    listener.onError(result);
                    LogUtil.log("ResultHandler", "onError");
                }
            } else {
                if (0 == state) { //查验无误
                    listener.onScanPriberio(result);
                    LogUtil.log("ResultHandler", "onScanPriberio");
                } else {
                    listener.onError(result);
                    LogUtil.log("ResultHandler", "onError 1 state:" + state);
                }
            }
        }
    }

    public void detachListener() {
        listener = null;
    }
}
