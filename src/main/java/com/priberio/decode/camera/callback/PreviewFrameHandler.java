/*
 * Camera1 preview callback that wraps each raw frame with the current preview size and passes it
 * to the shared ScanDecoder. One PreviewFrame inside one FrameContainer is reused for every frame;
 * its data array is replaced each time by the array the camera delivers.
 */
package com.priberio.decode.camera.callback;

import android.hardware.Camera;

import com.scan.lib.DecodeManager;
import com.priberio.decode.camera.callback.frame.FrameContainer;
import com.priberio.decode.camera.callback.frame.PreviewFrame;
import com.priberio.decode.camera.camera1.Camera1Device;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scan.listener.OnScanListener;

public class PreviewFrameHandler implements Camera.PreviewCallback {
    private static final String logTag = "a";

    private FrameContainer frameContainer;
    private PreviewFrame previewFrame;
    private DecodeManager decodeManager;
    private Camera1Device cameraDevice;
    private OnScanListener listener;

    public PreviewFrameHandler(Camera1Device cameraDevice, OnScanListener listener) {
        this.cameraDevice = cameraDevice;
        this.listener = listener;
        init();
    }

    private void init() {
        decodeManager = new DecodeManager();
        frameContainer = new FrameContainer();
        previewFrame = new PreviewFrame();
        frameContainer.setPreviewFrame(previewFrame);
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored when no device was given, because the frame size is read from that
        // device.
        if (cameraDevice == null) {
            return;
        }
        Camera.Size size = cameraDevice.getPreviewSize();
        previewFrame.setHeight(size.height);
        previewFrame.setWidth(size.width);
        previewFrame.setData(data);
        // Passes true where the ImageReader path passes false, which marks this call as carrying a
        // preview frame.
        ScanDecoder.getInstance().startDecoding(true, frameContainer, listener);
    }
}
