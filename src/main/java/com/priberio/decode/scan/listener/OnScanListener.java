package com.priberio.decode.scan.listener;

import com.priberio.decode.scan.result.ScanResult;

/**
 * 扫码结果，由ScanResultHandler在主线程回调
 */
public interface OnScanListener {
    /**
     * 云码查询或鉴伪通过，result为服务器给的地址
     */
    void onScanPriberio(ScanResult result);

    /**
     * 二维码，result为码的内容
     */
    void onScanQr(ScanResult result);

    /**
     * 失败，state为错误码，result为说明
     */
    void onError(ScanResult result);
}
