package com.priberio.decode.camera.camera1;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.ui.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Camera1DeviceTest {

    /** The preview size Camera1Device picks for a view of w x h when the camera offers these sizes. */
    private static String choose(Activity activity, int w, int h, String offered) {
        Camera camera = Camera.open(0);
        camera.getParameters().set("preview-size-values", offered);
        camera.release();
        AutoFitTextureView view = new AutoFitTextureView(activity);
        view.layout(0, 0, w, h);
        Camera1Device device = new Camera1Device();
        device.initDevice(null);
        device.openDevice(activity, view);
        device.onSurfaceTextureAvailable(new SurfaceTexture(0), w, h);
        Camera.Size size = device.getPreviewSize();
        device.closeDevice();
        return size.width + "x" + size.height;
    }

    @Test
    public void previewSizeFollowsTheViewsShape() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // the largest of the sizes with the view's exact shape (portrait view, landscape sizes)
        assertEquals("1920x1080", choose(activity, 1080, 1920, "640x480,1280x720,1920x1080,1600x1200"));
        // none exact: the closest shape within 0.2, at least as tall as the view
        assertEquals("2160x1152", choose(activity, 1080, 1920, "1600x1200,1920x1200,2160x1152,1280x960"));
        // none within 0.2: the tolerance widens
        assertEquals("1440x1080", choose(activity, 1920, 1080, "1200x1200,1440x1080,800x600"));
        // none tall enough: the largest
        assertEquals("640x480", choose(activity, 1920, 1080, "320x240,640x480"));
    }

    /** A camera as the device has it: autoFocus is only valid while the preview runs. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static boolean released;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            if (!isPreviewing()) {
                throw new RuntimeException("autoFocus failed");
            }
            super.autoFocus(callback);
        }

        @Implementation
        protected void release() {
            released = true;
            super.release();
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void closeReleasesTheCameraWhenThePreviewNeverStarted() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Camera1Device device = new Camera1Device();
        device.initDevice(null);
        // a view not laid out yet: no preview size fits it, so the preview never starts
        device.openDevice(activity, new AutoFitTextureView(activity));
        device.onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        DeviceCamera.released = false;
        device.closeDevice();
        assertTrue(DeviceCamera.released);
    }
}
