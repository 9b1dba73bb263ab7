/*
 * Drives the legacy android.hardware.Camera API for camera 0. Once the TextureView surface exists
 * it opens the camera, picks a preview size that fits the view's aspect ratio, and sets
 * orientation, zoom, ISO and focus. It then scales the view to fill it and feeds NV21 preview
 * frames to a PreviewFrameHandler. initDevice must run before openDevice so that the handler
 * exists when the preview callback is registered. The chosen size is held in previewSize and in
 * SDKConfig.camera1Size until release.
 */
package com.priberio.decode.camera.camera1;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

import com.priberio.decode.camera.CameraDevice;
import com.priberio.decode.camera.callback.PreviewFrameHandler;
import com.priberio.decode.camera.comparator.CameraSizeComparator;
import com.priberio.decode.camera.comparator.RateDiffComparator;
import com.priberio.decode.camera.model.CameraOneSizeInfo;
import com.priberio.decode.camera.model.TextureViewSize;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own SurfaceTextureListener so that preview can wait for the surface when openDevice
 * arrives first.
 */
public class Camera1Device implements TextureView.SurfaceTextureListener, CameraDevice {
    private final String logTag = "a";
    /**
     * Opened lazily in startPreview and set back to null by releaseCamera, so a later open reopens
     * it.
     */
    private Camera camera;
    private Activity activity;
    /**
     * Display rotation in degrees (0, 90, 180 or 270), set by updateDisplayOrientation and read by
     * createTransformMatrix.
     */
    private int displayOrientation;
    /**
     * Chosen in configureCamera and null until the first preview starts; PreviewFrameHandler reads
     * it for every frame.
     */
    private Camera.Size previewSize;
    private AutoFitTextureView textureView;
    private PreviewFrameHandler previewHandler;

    @Override
    public void initDevice(OnScanListener listener) {
        previewHandler = new PreviewFrameHandler(this, listener);
    }

    @Override
    public void openDevice(Activity activity, TextureView texture) {
        if (Constants.Test.isTest) {
            if (SDKConfig.isShowLog) {
            }
        }
        // The cast requires an AutoFitTextureView; any other TextureView throws a
        // ClassCastException here.
        textureView = (AutoFitTextureView) texture;
        this.activity = activity;
        // If the surface is already available, preview starts now; otherwise
        // onSurfaceTextureAvailable starts it later.
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void closeDevice() {
        releaseCamera();
    }

    @Override
    public boolean switchFlashlight(boolean open) {
        if(open) {
            return enableTorch();
        } else {
            return disableTorch();
        }
    }

    @Override
    public void setOnScanListener(OnScanListener listener) {
        if (previewHandler != null) {
            previewHandler.setOnScanListener(listener);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture; the camera itself is released
        // only through closeDevice.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Opens camera 0 if needed, then configures it, applies the transform, binds the surface and
     * starts preview. configureCamera must come before createTransformMatrix because it sets
     * previewSize and displayOrientation. Any failure, such as the camera being held by another
     * client, is printed and leaves preview stopped.
     */
    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            if (camera == null) {
                camera = Camera.open(0);
            }
            if (camera != null) {
                configureCamera(camera);
                Matrix transform = createTransformMatrix();
                textureView.setTransform(transform);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                camera.setPreviewCallback(previewHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建预览画面的缩放矩阵
     */
    protected Matrix createTransformMatrix() {
        TextureViewSize viewSize = textureView.getTextureViewSize();
        float viewWidth = viewSize.getWidth();
        float viewHeight = viewSize.getHeight();

        float cameraWidth = 0;
        float cameraHeight = 0;
        // At display rotation 0 or 180, the preview's width and height are swapped before their
        // ratio is taken.
        if (displayOrientation == 0 || displayOrientation == 180) {
            cameraWidth = previewSize.height;
            cameraHeight = previewSize.width;
        } else {
            cameraWidth = previewSize.width;
            cameraHeight = previewSize.height;
        }
        float ratioWidth = viewWidth / viewHeight;
        float ratioCamera = cameraWidth / cameraHeight;
        float scaleX = 1;
        float scaleY = 1;
        // The axis that would otherwise leave a gap is stretched and the other stays at 1, so the
        // preview covers the view and overflows on one axis. For example, a 1080x2160 view (ratio
        // 0.5) with a 1920x1080 preview at rotation 0 gives a camera ratio of 1080/1920 = 0.5625,
        // so scaleX = 0.5625 / 0.5 = 1.125 and scaleY = 1.
        if (ratioWidth < ratioCamera) {
            scaleY = 1;
            scaleX = ratioCamera / ratioWidth;
        } else {
            scaleX = 1;
            scaleY = ratioWidth / ratioCamera;
        }
        Matrix correctMatrix = new Matrix();
        correctMatrix.setScale(scaleX, scaleY);
        float scaledWidth = viewSize.getWidth() * scaleX;
        float scaledHeight = viewSize.getHeight() * scaleY;
        // Centres the enlarged content. In the example above scaledWidth is 1215, so dx = (1080 -
        // 1215) / 2 = -67.5 and dy = 0, which trims equal strips from both sides.
        float dx = (viewSize.getWidth() - scaledWidth) / 2;
        float dy = (viewSize.getHeight() - scaledHeight) / 2;
        correctMatrix.postTranslate(dx, dy);

        return correctMatrix;
    }

    /**
     * Builds all settings on one Parameters object and applies them with the single setParameters
     * call at the end, so nothing changes on the camera before that call. The activity must
     * already be set, because updateDisplayOrientation reads the window's display.
     */
    void configureCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        flattenParameters(parameters);
        parameters.setPreviewFormat(ImageFormat.NV21);
        updateDisplayOrientation(camera);

        previewSize = chooseBestPreviewSize(parameters);

        // Publishes the size through the shared SDKConfig field; releaseCamera clears it again.
        SDKConfig.camera1Size = previewSize;
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        setFlashParameters(parameters);
        setZoomParameters(parameters);
        setIsoParameters(parameters);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        camera.setParameters(parameters);
    }

    /**
     * Maps the display rotation to degrees and combines it with camera 0's sensor orientation to
     * get the preview rotation. For example, a back camera mounted at 90 on a display at rotation
     * 0 gives (90 - 0 + 360) % 360 = 90.
     */
    private void updateDisplayOrientation(Camera camera) {
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                displayOrientation = 0;
                break;
            case Surface.ROTATION_90:
                displayOrientation = 90;
                break;
            case Surface.ROTATION_180:
                displayOrientation = 180;
                break;
            case Surface.ROTATION_270:
                displayOrientation = 270;
                break;
            default:
                displayOrientation = 0;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (info.orientation - displayOrientation + 360) % 360;
        } else { // front-facing, compensate the mirror
            // For a front camera mounted at 270 with the display at 90, the result is (360 - (270
            // + 90) % 360) % 360 = 0.
            result = (360 - (info.orientation + displayOrientation) % 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    /**
     * Picks a preview size in three steps. First it takes the largest size whose ratio matches the
     * view exactly. Failing that, it takes the size chooseSizeByRate finds. Failing that too, it
     * takes the largest supported size. In every step, largest means greatest under
     * CameraSizeComparator.
     */
    private Camera.Size chooseBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new CameraSizeComparator());

        int screenWidth = textureView.getWidth();
        int screenHeight = textureView.getHeight();
        // Puts the longer view side in screenWidth, so the ratio compared below is always at least
        // 1.
        if (screenWidth < screenHeight) { // switch
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        LogUtil.log(logTag, "preview screenWidth:" + screenWidth);
        LogUtil.log(logTag, "preview screenHeight:" + screenHeight);

        List<Camera.Size> validSize = new ArrayList<>();
        for (Camera.Size size : sizes) {
            // The exact match uses integer division. With a 2160x1080 view, a 1440x720 size gives
            // 1440 * 1080 / 2160 = 720 and passes, while 1920x1080 gives 960 and fails.
            if (size.height == size.width * screenHeight / screenWidth) {
                validSize.add(size);
            }
        }

        if (validSize.size() > 0) {
            return (Camera.Size) Collections.max(validSize, new CameraSizeComparator());
        }

        // validSize is empty at this point, so the max below simply returns bestSize when one was
        // found.
        Camera.Size bestSize = chooseSizeByRate(((float) screenWidth / (float) screenHeight), sizes, screenHeight);
        if (bestSize != null) {
            validSize.add(bestSize);
        }
        if (validSize.size() > 0) {
            return (Camera.Size) Collections.max(validSize, new CameraSizeComparator());
        }

        return (Camera.Size) Collections.max(sizes, new CameraSizeComparator());
    }

    /**
     * Keeps the sizes within 0.2 of the view ratio whose height is at least surfaceHeight, records
     * each one's ratio difference, and returns the greatest under RateDiffComparator. With no
     * candidate, it widens the ratio window through chooseSizeByRateTolerance, starting at 0.3.
     */
    public Camera.Size chooseSizeByRate(float surfaceRate, List<Camera.Size> sizes, int surfaceHeight) {
        List<CameraOneSizeInfo> sizeInfos = new ArrayList<>();
        for (Camera.Size size : sizes) {
            float itemRate = ((float) size.width / (float) size.height);
            if (isRatioAcceptable(size, surfaceRate) && size.height >= surfaceHeight) {
                CameraOneSizeInfo info = new CameraOneSizeInfo();
                float cha = Math.abs(surfaceRate - itemRate);
                info.setRate(itemRate);
                info.setSize(size);
                info.setCha(cha);
                sizeInfos.add(info);
            }
        }

        if (sizeInfos.size() > 0) {
            CameraOneSizeInfo info = (CameraOneSizeInfo) Collections.max(sizeInfos, new RateDiffComparator());
            return info.getSize();
        }

        return chooseSizeByRateTolerance(0.3f, surfaceRate, sizes, surfaceHeight);
    }


    /**
     * 容差每次递增0.1，超过1.0后返回null
     */
    public Camera.Size chooseSizeByRateTolerance(float tolerance, float surfaceRate, List<Camera.Size> sizes, int surfaceHeight) {
        List<CameraOneSizeInfo> sizeInfos = new ArrayList<>();
        for (Camera.Size size : sizes) {
            float itemRate = ((float) size.width / (float) size.height);
            // The height bound never loosens, so when no size is at least surfaceHeight tall every
            // pass fails and the result is null.
            if (isRatioWithin(tolerance, size, surfaceRate) && size.height >= surfaceHeight) {
                CameraOneSizeInfo info = new CameraOneSizeInfo();
                float cha = Math.abs(surfaceRate - itemRate);
                info.setRate(itemRate);
                info.setSize(size);
                info.setCha(cha);
                sizeInfos.add(info);
            }
        }

        if (sizeInfos.size() > 0) {
            CameraOneSizeInfo info = (CameraOneSizeInfo) Collections.max(sizeInfos, new RateDiffComparator());
            return info.getSize();
        }

        if (tolerance > 1.0) {
            return null;
        }

        return chooseSizeByRateTolerance(tolerance + 0.1f, surfaceRate, sizes, surfaceHeight);
    }

    /**
     * True when width/height differs from surfaceRate by at most tolerance. For example, 1280x720
     * (1.778) against a 2.0 view differs by 0.222, so it passes at 0.3 but not at 0.2.
     */
    public boolean isRatioWithin(float tolerance, Camera.Size size, float surfaceRate) {
        float itemRate = ((float) size.width / (float) size.height);

        return Math.abs(itemRate - surfaceRate) <= tolerance;
    }

    /**
     * 宽高比与屏幕比例相差不超过0.2
     */
    public boolean isRatioAcceptable(Camera.Size size, float surfaceRate) {
        float itemRate = ((float) size.width / (float) size.height);
        return Math.abs(itemRate - surfaceRate) <= 0.2;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Writes the flash keys directly as strings so that preview starts with flash off; enableTorch
     * later overrides the mode through setFlashMode.
     */
    private void setFlashParameters(Camera.Parameters parameters) {
        parameters.set("flash-value", 2); // Flash off
        parameters.set("flash-mode", "off");
    }

    /**
     * Applies zoom only when the device reports either the max-zoom key or the mot-zoom-values
     * key. The ratio list and the chosen index live in static Constants fields. They are computed
     * only while zooms is empty and camera_zoom_level is -1, and later opens reuse them. The zoom
     * key receives an index into the ratio list, not a ratio.
     */
    private void setZoomParameters(Camera.Parameters parameters) {
        String zoom_ratios_MAX = parameters.get("max-zoom");
        String zoom_ratios_step = parameters.get("mot-zoom-values");
        if (zoom_ratios_MAX != null || zoom_ratios_step != null) {
            if (Constants.zooms.size() == 0)
                Constants.zooms = parameters.getZoomRatios();

            if (Constants.camera_zoom_level == -1) {
                // For example, with ratios 100, 150 and 200 and a target of 120, findZoomIndex
                // returns 1, the index of the first ratio not below 120.
                Constants.camera_zoom_level = findZoomIndex(Constants.zooms, Constants.CURRENT_CAMERA_ZOOM);
            }
            parameters.set("zoom", String.valueOf(Constants.camera_zoom_level));
        }
    }

    /**
     * Splits the comma-separated iso-values list and selects the first entry containing the text
     * 100; for example, auto,ISO100,ISO200 sets iso to ISO100. When the list is absent or has no
     * such entry, the ISO setting is left unchanged.
     */
    private void setIsoParameters(Camera.Parameters parameters) {
        String iso = parameters.get("iso-values");
        if (iso != null && iso.length() > 0) {
            String[] iso_values = iso.split(",");
            int selectedIndex = -1;
            if (iso_values != null && iso_values.length > 0) {
                for (int index = 0; index < iso_values.length; index++) {
                    if (iso_values[index].indexOf("100") != -1) {
                        selectedIndex = index;
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    parameters.set("iso", iso_values[selectedIndex]);
                }
            }
        }
    }

    /**
     * 返回第一个不小于level的缩放比的下标，找不到时返回0
     */
    private int findZoomIndex(List<Integer> zooms, int level) {
        int selectedIndex = 0;
        for (int index = 0; index < zooms.size(); index++) {
            if (zooms.get(index) >= level) {
                selectedIndex = index;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Stops callbacks and preview inside a try block, so release still runs if those calls throw.
     * Setting camera and SDKConfig.camera1Size to null afterwards makes the next startPreview open
     * and size the camera again.
     */
    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
                camera.autoFocus(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
            SDKConfig.camera1Size = null;
        }
    }

    /**
     * Returns true only when the torch mode was applied without error; returns false when no
     * camera is open or when setting the mode fails.
     */
    private boolean enableTorch(){
        boolean success = false;
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns false in every case, even when the torch was turned off, so the result of
     * switchFlashlight(false) carries no information.
     */
    private boolean disableTorch(){
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void flattenParameters(Camera.Parameters parameters) {
        parameters.flatten();
    }
}
