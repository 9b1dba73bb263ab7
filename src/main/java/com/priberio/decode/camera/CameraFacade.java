/*
 * Picks the Camera2 or the Camera1 implementation on each initDevice call and forwards every later
 * call to the chosen device. initDevice must come first. Until then the device field is null, the
 * other methods do nothing, and switchFlashlight returns false.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.os.Build;
import android.view.TextureView;

import com.priberio.decode.camera.camera1.Camera1Device;
import com.priberio.decode.camera.camera2.Camera2Device;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;

/**
 * 两个Camera对象的切换门面
 */
public class CameraFacade implements CameraDevice {
    private static String logTag = "b";
    private CameraDevice device;

    @Override
    public void initDevice(OnScanListener listener) {

        // Camera2 is used only when the OS level is at least Lollipop and
        // CameraConfiguration.isUseCamera2 is set; otherwise Camera1 is the fallback.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP && CameraConfiguration.isUseCamera2) {
            device = new Camera2Device();
            LogUtil.log(logTag, "--------------------Camera2------------------------------------");
        } else {
            device = new Camera1Device();
            LogUtil.log(logTag, "--------------------Camera1------------------------------------");
        }
        device.initDevice(listener);
    }

    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        if (device != null) {
            device.openDevice(activity, textureView);
        }
    }

    @Override
    public void closeDevice() {
        if (device != null) {
            // Asks the device to turn the torch off before closing it, and ignores the result of
            // that request.
            device.switchFlashlight(false);
            device.closeDevice();
        }
    }

    @Override
    public boolean switchFlashlight(boolean openFlash) {
        if (device != null) {
            return device.switchFlashlight(openFlash);
        }
        return false;
    }

    @Override
    public void setOnScanListener(OnScanListener scanListener) {
        if (device != null) {
            device.setOnScanListener(scanListener);
        }
    }
}
