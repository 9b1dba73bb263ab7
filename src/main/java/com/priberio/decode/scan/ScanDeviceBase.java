/*
 * A base class that forwards camera operations to a CameraFacade, which initDevice creates lazily.
 * Until then, open, close, flashlight and listener calls do nothing, and the flashlight reports
 * off. The last flashlight result is kept for isOpenFlashlight, and subclasses supply setScanMode.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.camera.CameraFacade;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 扫码设备的基类
 * 主要封装打开关闭设备，切换扫码模式、切换闪光灯等
 */
public abstract class ScanDeviceBase implements CameraDevice {

    private CameraDevice cameraDevice;
    private boolean flashlightOn = false;

    @Override
    public void initDevice(OnScanListener mListener) {
        // Later init calls reuse the same facade and only initialise it again with the new
        // listener.
        if (cameraDevice == null) {
            cameraDevice = new CameraFacade();
        }
        cameraDevice.initDevice(mListener);
    }


    public abstract int setScanMode(int scanMode);

    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        if (cameraDevice != null) {
            cameraDevice.openDevice(activity, textureView);
        }
    }

    @Override
    public void closeDevice() {
        if (cameraDevice != null) {
            cameraDevice.closeDevice();
        }
    }

    @Override
    public boolean switchFlashlight(boolean on) {
        if (cameraDevice != null) {
            // The stored state is what the camera reports, which can differ from the on value that
            // was asked for.
            flashlightOn = cameraDevice.switchFlashlight(on);
        } else flashlightOn = false;

        return flashlightOn;
    }

    @Override
    public void setOnScanListener(OnScanListener listener) {
        if (cameraDevice != null) {
            cameraDevice.setOnScanListener(listener);
        }
    }

    /**
     * 返回是否开启闪光灯(是否开启隐含切换闪光灯)
     */
    public boolean isOpenFlashlight() {
        return flashlightOn;
    }

}
