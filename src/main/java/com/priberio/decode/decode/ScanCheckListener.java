package com.priberio.decode.decode;

/**
 * Gets the scanned code from ScanManager.fireScanCheckListeners on the firing thread.
 */
public interface ScanCheckListener {
    void onScanCheck(String result);
}
