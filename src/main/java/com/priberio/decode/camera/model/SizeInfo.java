package com.priberio.decode.camera.model;

import android.util.Size;

/**
 * A Camera2 output size that passed Camera2Device's ratio test.
 */
public class SizeInfo {
    private Size size;

    public SizeInfo(Size size) {
        this.size = size;
    }

    public Size getSize() {
        return size;
    }
}
