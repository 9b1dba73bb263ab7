/*
 * Callback that ScanManager.fireListeners calls with state and result.
 */
package com.priberio.decode.decode;

public interface ScanListener {
    void onScan(int state, String result);
}
