/*
 * Contract for the scanning camera: set a listener, open onto a TextureView, switch the torch, and
 * close. In Camera2Device, initDevice must come before openDevice, because it builds the frame
 * listener that the image reader is wired to.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 扫码用的相机：打开、关闭、闪光灯，把预览帧交给解码
 */
public interface CameraDevice {
    void initDevice(OnScanListener listener);

    void openDevice(Activity activity, TextureView textureView);

    void closeDevice();

    /**
     * @return 闪光灯是否已打开
     */
    boolean switchFlashlight(boolean on);

    void setOnScanListener(OnScanListener listener);
}
