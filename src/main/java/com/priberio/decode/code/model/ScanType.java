/*
 * Scan modes, each carrying the fixed int 0, 1 or 2 that getValue returns.
 */
package com.priberio.decode.code.model;

/**
 * 扫码模式，值即解码模式（0查询，1鉴伪，2二维码）
 */
public enum ScanType {
    tracing(0),
    authenticIdentification(1),
    qr(2);

    private int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
