/*
 * Callback that ScanManager.fireScanCodeListeners calls with state, code type and result.
 */
package com.priberio.decode.decode;

public interface ScanCodeListener {
    void onScanCode(int state,int type,String result);
}
