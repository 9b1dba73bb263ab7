/*
 * Mutable holder for one ImageReader frame: its size, its crop rectangle, the plane's pixel and
 * row strides, and the copied plane bytes. ImageCaptureListener overwrites all of these for each
 * new image.
 */
package com.priberio.decode.camera.callback.frame;

import android.graphics.Rect;

public class ImageFrame {
    private int width;
    private int height;
    private Rect cropRect;
    /**
     * These are the byte distances between neighbouring pixels and between row starts in data. A
     * row can be longer than width times pixelStride, so indexing into data must step by
     * rowStride.
     */
    private int pixelStride;
    private int rowStride;
    private byte[] data;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public int getRowStride() {
        return rowStride;
    }

    public void setRowStride(int rowStride) {
        this.rowStride = rowStride;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
