/*
 * Bean that pairs the preview size as a Point with the scanning-frame rectangle; both start null
 * and are stored by reference, not copied.
 */
package com.priberio.decode.decode.info;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 预览控件的大小和扫描框在窗口中的位置
 */
public class ScreenInfo {
    private Point previewSize;
    private Rect scanningFrameInfo;

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    public Rect getScanningFrameInfo() {
        return scanningFrameInfo;
    }

    /**
     * Rect is mutable, so later changes to the passed object show through getScanningFrameInfo.
     */
    public void setScanningFrameInfo(Rect scanningFrameInfo) {
        this.scanningFrameInfo = scanningFrameInfo;
    }
}
