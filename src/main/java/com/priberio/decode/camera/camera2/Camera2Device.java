/*
 * Drives the back camera through Camera2 for scanning. openDevice waits for the TextureView
 * surface if needed. openCamera then picks the first back-facing camera, sizes an ImageReader with
 * chooseSize and opens the device, and stateCallback.onOpened starts a session whose repeating
 * preview request feeds both the view and the reader. The fields camera, session, imageReader and
 * requestBuilder are shared state set along this chain and cleared by closeDevice.
 * switchFlashlight changes the same builder and resubmits it. initDevice must run first, because
 * openCamera hands captureListener to the reader.
 */
package com.priberio.decode.camera.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.camera.callback.ImageCaptureListener;
import com.priberio.decode.camera.comparator.SizeComparator;
import com.priberio.decode.camera.comparator.SizeInfoComparator;
import com.priberio.decode.camera.model.SizeInfo;
import com.priberio.decode.scan.listener.OnScanListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Camera2 implementation. The back camera's preview goes to the TextureView and, through a
 * YUV_420_888 ImageReader, to ImageCaptureListener. Camera callbacks run on the main looper;
 * decoding itself runs on ScanDecoder's pool.
 */
public class Camera2Device implements TextureView.SurfaceTextureListener, CameraDevice {
    /**
     * Used only to get the camera service; it is set on each openDevice call.
     */
    private Activity activity;
    private TextureView textureView;
    private ImageCaptureListener captureListener;
    private ImageReader imageReader;
    /**
     * Chosen once in openCamera and used for both the reader and the texture buffer, so the
     * preview and the decoded frames share a resolution.
     */
    private Size previewSize;
    private android.hardware.camera2.CameraDevice camera;
    private CameraCaptureSession session;
    /**
     * Kept after the session starts so that a torch change edits the live request instead of
     * building a new one.
     */
    private CaptureRequest.Builder requestBuilder;

    @Override
    public void initDevice(OnScanListener listener) {
        captureListener = new ImageCaptureListener(listener);
    }

    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        // When the surface already exists, the camera opens at once. Otherwise
        // onSurfaceTextureAvailable opens it later, with the view's size.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void closeDevice() {
        // Each resource is nulled after closing, so a second closeDevice does nothing and
        // switchFlashlight sees that there is no session.
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Returns true only when the torch was switched on in a running session.
     */
    @Override
    public boolean switchFlashlight(boolean on) {
        // Before onConfigured or after closeDevice, there is no session; the builder is left
        // untouched and false is returned.
        if (session == null) {
            return false;
        }
        requestBuilder.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        // Example: on=false with a successful resubmit gives true && false = false; on=true with a
        // failed resubmit also gives false.
        return repeatRequest() && on;
    }

    @Override
    public void setOnScanListener(OnScanListener listener) {
        // A call made before initDevice is ignored.
        if (captureListener != null) {
            captureListener.setOnScanListener(listener);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the system release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only the first back-facing camera with a stream map is used. When there is none,
            // nothing opens and no error reaches the caller.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK || map == null) {
                    continue;
                }
                previewSize = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888), width, height);
                // The reader holds at most two images, so the listener must close each Image it
                // acquires before more can be taken.
                imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
                // A null handler delivers image callbacks on the looper of the thread making this
                // call.
                imageReader.setOnImageAvailableListener(captureListener, null);
                // Opening is asynchronous, and the session is started from stateCallback.onOpened.
                manager.openCamera(id, stateCallback, null);
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The smallest size whose width:height is within 0.2 of the view's (taken in landscape) and
     * which is at least as tall as the view is narrow; the largest size when none qualifies.
     */
    Size chooseSize(Size[] choices, int viewWidth, int viewHeight) {
        // The view is taken in landscape: a 1080x1920 portrait view gives longSide 1920, shortSide
        // 1080 and viewRate about 1.778.
        int longSide = Math.max(viewWidth, viewHeight);
        int shortSide = Math.min(viewWidth, viewHeight);
        float viewRate = (float) longSide / shortSide;
        List<SizeInfo> bigEnough = new ArrayList<>();
        for (Size size : choices) {
            float rate = (float) size.getWidth() / size.getHeight();
            // With that view, 1920x1080 (ratio 1.778, height 1080) passes, 1280x720 fails on
            // height, and 1440x1080 (ratio 1.333) fails on ratio.
            if (Math.abs(rate - viewRate) <= 0.2 && size.getHeight() >= shortSide) {
                bigEnough.add(new SizeInfo(size));
            }
        }
        if (bigEnough.size() > 0) {
            // Among the qualifying sizes, the minimum under SizeInfoComparator is taken.
            return ((SizeInfo) Collections.min(bigEnough, new SizeInfoComparator())).getSize();
        }
        // Fallback when no size qualifies. choices must not be empty, or Collections.max throws
        // NoSuchElementException.
        return (Size) Collections.max(Arrays.asList(choices), new SizeComparator());
    }

    private final android.hardware.camera2.CameraDevice.StateCallback stateCallback =
            new android.hardware.camera2.CameraDevice.StateCallback() {
                @Override
                public void onOpened(android.hardware.camera2.CameraDevice cameraDevice) {
                    // Stored before startSession, which reads camera to build the request.
                    camera = cameraDevice;
                    startSession();
                }

                @Override
                public void onDisconnected(android.hardware.camera2.CameraDevice cameraDevice) {
                    // Clearing camera makes a session that is still being configured return early
                    // in onConfigured.
                    cameraDevice.close();
                    camera = null;
                }

                @Override
                public void onError(android.hardware.camera2.CameraDevice cameraDevice, int error) {
                    cameraDevice.close();
                    camera = null;
                }
            };

    private void startSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sets the texture's buffer to the reader's size before the Surface is built from it,
            // so the view receives frames at that resolution.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface readerSurface = imageReader.getSurface();
            requestBuilder = camera.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            // Both surfaces are targets, so every repeating frame goes to the screen and to the
            // decoder.
            requestBuilder.addTarget(readerSurface);
            // Continuous-picture autofocus keeps refocusing without a trigger, which suits codes
            // held at changing distances.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The session is configured with exactly the two surfaces the request targets, as
            // Camera2 requires every request target to be part of the session.
            camera.createCaptureSession(Arrays.asList(previewSurface, readerSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The device may have been closed while the session was being configured.
                    if (camera == null) {
                        return;
                    }
                    // Stored before repeatRequest, which reads session.
                    session = cameraCaptureSession;
                    repeatRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private boolean repeatRequest() {
        try {
            // No capture callback is passed, so per-frame results are not observed here.
            session.setRepeatingRequest(requestBuilder.build(), null, null);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }
}
