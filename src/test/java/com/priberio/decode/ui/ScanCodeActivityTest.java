/*
 * Runs ScanCodeActivity with a shadow camera and the test backend, feeding it NV21 preview frames
 * that hold a generated QR code, then checks which toast or screen each decode leads to. setUp
 * grants the camera permission, stops the shared ScanDecoder, creates the activity and fires the
 * preview's surface-available callback by hand. It then takes the Camera from a chain of private
 * fields so frames can be pushed through its preview callback. frame() sizes its buffer from that
 * camera, so it depends on setUp. tearDown pauses and stops the activity before stopping the
 * backend.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.fenrivia.cable.TestBackend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    private ActivityController<ScanCodeActivity> controller;
    private ScanCodeActivity activity;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        Constants.mContext = RuntimeEnvironment.getApplication();
        TestBackend.start();
        // Registers camera 0 with the shadow so a camera can be opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanDecoder.getInstance().stopDecode();
        controller = Robolectric.buildActivity(ScanCodeActivity.class).setup();
        activity = controller.get();
        TextureView preview = activity.findViewById(R.id.texture_camera_preview);
        // The listener is invoked directly, with the size the view was laid out at.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                preview.getWidth(), preview.getHeight());
        // Walks activity, scanManage, cameraDevice, device, camera; field() searches superclasses,
        // so any step may be an inherited field.
        camera = (Camera) field(field(field(field(activity, "scanManage"), "cameraDevice"), "device"), "camera");
    }

    @After
    public void tearDown() {
        controller.pause().stop();
        TestBackend.stop();
    }

    private static Object field(Object owner, String name) throws Exception {
        // The loop has no end condition: it either returns the value or rethrows once a class with
        // no superclass also lacks the field.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** One NV21 preview frame of the camera's size with a QR code of the text in the middle. */
    private void frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by half as many interleaved chroma bytes, hence
        // width * height * 3 / 2.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Centres the 200x200 code; a 1920x1080 preview, for example, gives left 860 and top 440.
        int left = (size.width - 200) / 2;
        int top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (qr.get(x, y)) {
                    // Only Y-plane bytes are written, at row * width + column.
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Hands the buffer to the preview callback the activity registered, as a camera frame
        // would arrive.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Back on the scan screen (scanning restarts), a frame with the text, and the screen it opens. */
    private Intent scan(String text) throws Exception {
        controller.pause().resume();
        frame(text);
        return TestBackend.awaitStarted(activity);
    }

    @Test
    public void qrModeOpensWhatTheCodeHolds() throws Exception {
        // QR mode first; in the default mode the licence refuses the scan, as the next test shows.
        activity.findViewById(R.id.tbtn_qr_code).performClick();
        // a text without "http" shows in a toast, and the next frame is decoded again
        frame("Cable L0001");
        TestBackend.await(() -> "Cable L0001".equals(ShadowToast.getTextOfLatestToast()));
        // The plain text opened no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        frame("Cable L0001 http://cable.example");
        // With http in the text, the whole text goes to QrResultActivity instead of a toast.
        Intent next = TestBackend.awaitStarted(activity);
        assertEquals(QrResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cable L0001 http://cable.example", next.getStringExtra("qr_content"));

        // Back to scanning, since the previous frame opened a screen.
        controller.pause().resume();
        // Values that the matching site's address receives as lon, lat, model, imei and osversion.
        Constants.LocationInfo.longitude = 116.5;
        Constants.LocationInfo.latitude = 39.25;
        Constants.PhoneInfo.model = "Pixel";
        Constants.PhoneInfo.imei = "860000000000001";
        Constants.PhoneInfo.osVersion = "15";
        frame("https://www.scan-vendor.example/p?id=7");
        next = TestBackend.awaitStarted(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Appended after the existing ?id=7 with &, in that fixed order.
        assertEquals("https://www.scan-vendor.example/p?id=7&lon=116.5&lat=39.25&model=Pixel"
                + "&imei=860000000000001&osversion=15", next.getStringExtra("web_url"));

        // another site gets no phone data: the browser opens it
        for (String url : new String[]{"http://other.example/x", "http://scan-vendor.example.other.example/x"}) {
            next = scan(url);
            // ACTION_VIEW with the address unchanged, for whatever app views it.
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(Uri.parse(url), next.getData());
        }
    }

    @Test
    public void queryAndCheckModesAreRefusedByTheLicenceAndScanningGoesOn() throws Exception {
        frame("Cable L0001");
        shadowOf(Looper.getMainLooper()).idle();
        // In the default mode the licence refusal appears as a toast with the key error text.
        assertEquals("授权码key信息错误", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tbtn_check_code).performClick();
        frame("Cable L0001");
        shadowOf(Looper.getMainLooper()).idle();
        // One refusal toast for each mode and no screen opened: scanning went on.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void flashHelpAndBack() {
        activity.findViewById(R.id.camera_flash_btn).performClick();
        // The flash button sets the camera to torch and selects the toggle; a second press turns
        // both off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(activity.findViewById(R.id.toggleButton1).isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(activity.findViewById(R.id.toggleButton1).isSelected());

        activity.findViewById(R.id.rl_help_press).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ib_back).performClick();
        // ib_back finishes the scan screen.
        assertTrue(activity.isFinishing());
    }
}
