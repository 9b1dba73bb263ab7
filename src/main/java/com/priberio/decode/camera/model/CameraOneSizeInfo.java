package com.priberio.decode.camera.model;

import android.hardware.Camera;

/**
 * A Camera1 preview size with its width:height ratio and that ratio's difference from the
 * surface's.
 */
public class CameraOneSizeInfo {
    private Camera.Size size;
    private float rate;
    private float cha;

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getCha() {
        return cha;
    }

    public void setCha(float cha) {
        this.cha = cha;
    }
}
