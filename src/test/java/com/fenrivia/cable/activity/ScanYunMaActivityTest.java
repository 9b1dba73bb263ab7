/*
 * Checks the gate that decides whether the scan screen opens, and then the scan screen itself.
 * Cloud-code decoding fails and retries on a timer because the decoder has no licence here. A
 * cloud read or a QR read is turned into the intent for the trace or box screen. Each test builds
 * its own screens over the backend that setUp starts. UserInfo and the points flag are static and
 * are reset first. The decoder singleton is stopped before and after each test, so a decode one
 * test left running cannot reach the next.
 */
package com.fenrivia.cable.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UserInfo;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.ui.HelpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrivia.cable.activity.ScanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gate before the scan screen, its cloud-code scanning, and how it reads cloud and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class ScanYunMaActivityTest {

    /**
     * Tail that every QR trace url ends with in these cases; the region fields are empty.
     */
    private static final String TAIL = "&pro=&city=&area=&resourceOrFake=1&telephoneType=Android";

    @Before
    public void setUp() {
        TestBackend.start();
        UserInfo.userType = "1";
        UserInfo.phone = "";
        UserInfo.userData = null;
        Common.isGetScoreByScan = false;
        ScanDecoder.getInstance().stopDecode(); // as a closed scan screen leaves the decoder
    }

    @After
    public void tearDown() {
        ScanDecoder.getInstance().stopDecode();
        TestBackend.stop();
    }

    @Test
    public void scanScreenOpensOnlyWithThePermissionsAndGps() throws Exception {
        LoginActivity login = login();
        // the first tap only asks; refused for good (no rationale once asked), the next one leads to the settings
        login.findViewById(R.id.jianWei).performClick();
        Intent ask = shadowOf(login).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(login).receiveResult(ask, Activity.RESULT_CANCELED, null); // an interrupted request: no results
        // A request that returns no results is treated as refused and only shows a toast.
        assertEquals("请开启相关权限", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.jianWei).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开位置、相机和电话等相关权限", shadowOf(alert).getMessage());
        // The negative button leads to the app's settings page; after it the screen asks for the
        // permissions again.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.fenrivia.cable", settings.getDataString());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());

        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // A fresh login screen, so no request or dialog from above is left over.
        login = login();
        // Request code 2 is the one the scan gate answers; one denied permission out of two is
        // enough to refuse.
        login.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请开启相关权限", ShadowToast.getTextOfLatestToast());
        // Permissions granted but GPS off: the tap is stopped with a toast and no screen is
        // started.
        allow(false);
        login.findViewById(R.id.jianWei).performClick();
        assertEquals("如需扫描信息，请开启GPS功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        allow(true);
        // With all granted and GPS on, the permission result itself opens the scan screen without
        // another tap.
        login.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        next(login, ScanYunMaActivity.class);
        // The same gate sits on the scan button of the login, message-login and register screens.
        for (Activity from : new Activity[]{login, Robolectric.buildActivity(LoginMessageActivity.class).setup().get(),
                Robolectric.buildActivity(RegisterActivity.class).setup().get()}) {
            from.findViewById(R.id.jianWei).performClick();
            next(from, ScanYunMaActivity.class);
        }
    }

    @Test
    public void cloudCodesAreRefusedWithoutTheLicenceAndRetried() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        allow(true);
        ScanYunMaActivity scan = scanFrom(login(), R.id.jianWei);
        TextureView preview = scan.findViewById(R.id.texture_camera_preview);
        // The surface callback is fired by hand, because it is what opens the camera for preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        // Reaches the Camera through scanManage, its cameraDevice field and that field's device;
        // field climbs superclasses when a field is inherited.
        Camera camera = (Camera) field(field(field(scan.scanManage, "cameraDevice"), "device"), "camera");
        assertEquals("请对准二维码上面的'云码'，较暗时，请打开手电筒", text(scan, R.id.tv_code_info_show));

        // Counted before the frame, because resets may already be logged.
        long resets = logs("PriberioScanManage", "decodeReset");
        // A 640 by 480 frame at 1.5 bytes a pixel is 460800 bytes, the size of a YUV 4:2:0 preview
        // frame.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle(0);
        // The unlicensed decoder answers the frame with this error, logged once per frame.
        assertEquals(1, logs("ResultHandler", "onError 1 state:10003"));
        idle(2000);
        // 2000 ms after the error the manager resets the decoder, so the next frame is decoded
        // again.
        assertEquals(resets + 1, logs("PriberioScanManage", "decodeReset"));
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle(2000);
        assertEquals(2, logs("ResultHandler", "onError 1 state:10003"));
        // After the second failure the tip asks to adjust the distance and align the code.
        assertEquals("未识别到？请调整距离将云码对准扫描框边缘", text(scan, R.id.tv_code_info_show));
        idle(6000);
        // Another 6000 ms brings the failure tip, but the screen stays open and starts nothing.
        assertEquals("鉴伪不成功，请尝试重新扫描", text(scan, R.id.tv_code_info_show));
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());

        View torch = scan.findViewById(R.id.tvDianTong);
        torch.performClick();
        // The torch button switches the camera's flash mode and recolours itself, and a second tap
        // undoes both.
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertEquals(scan.getResources().getColor(R.color.dian_tong_press), ((ColorDrawable) torch.getBackground()).getColor());
        torch.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(scan.getResources().getColor(R.color.black), ((ColorDrawable) torch.getBackground()).getColor());
        scan.findViewById(R.id.rl_help_press).performClick();
        // Help on this screen opens the decoder SDK's own help page.
        next(scan, HelpActivity.class);
    }

    @Test
    public void cloudCodeIdIsTidAndPidPaddedWithTheUsersLetter() throws Exception {
        allow(true);
        login();
        // The inspector's phone goes into each url's telephone field.
        UserInfo.phone = TestBackend.INSPECTOR;
        // Each case gives userType, cloud text, expected id and letter. The id is tid zero-padded
        // to 3 digits, then pid to 13: tid=5&pid=42 gives 005 and 0000000000042, and a missing tid
        // counts as 1, so pid=7 gives 0010000000000007. Types 1, 2 and 3 give A, C and D.
        String[][] cases = {{"1", "pid=7", "0010000000000007", "A"}, {"2", "tid=5&pid=42", "0050000000000042", "C"},
                {"3", "tid=1&pid=1", "0010000000000001", "D"}};
        for (String[] c : cases) {
            UserInfo.userType = c[0];
            ScanYunMaActivity scan = Robolectric.buildActivity(ScanYunMaActivity.class).setup().get();
            if (c[0].equals("3")) {
                // A non-numeric tid is refused: nothing starts and the screen stays open.
                assertNull(readCloud(scan, "tid=x&pid=1"));
                assertFalse(scan.isFinishing());
            }
            Intent check = readCloud(scan, c[1]);
            assertEquals(ScanResultActivity.class.getName(), check.getComponent().getClassName());
            assertEquals(c[2], check.getStringExtra("lzymId"));
            // Cloud urls carry resourceOrFake=0 and no telephoneType, unlike the QR tail.
            assertEquals("lzymId=" + c[2] + "&address=&telephone=" + TestBackend.INSPECTOR + "&resourceOrFake=0&userType="
                    + c[3] + "&pro=&city=&area=", check.getStringExtra("url"));
            assertEquals("", check.getStringExtra("address"));
            // A successful cloud read closes the scan screen after starting the trace.
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void qrContentsGiveValueKindAndTheUsersLetter() throws Exception {
        allow(true);
        ScanYunMaActivity scan = scanFrom(TestBackend.loginAs("13800000006"), R.id.scan); // special at a dealer
        // A read needs both a key and a kind suffix; lacking either, it is refused with a toast
        // and nothing starts.
        for (String wrong : new String[]{"L0001", "x=L0001"}) {
            assertNull(readQr(scan, capture(scan), wrong));
            assertEquals("请扫描正确的箱码或圈码", ShadowToast.getTextOfLatestToast());
        }
        // Spaces are stripped and everything after & is dropped, so "x= L0001 -loop&y=1" gives
        // value L0001-loop; this dealer's special member gets letter B.
        assertEquals("value=L0001-loop&address=&userType=B&telephone=13800000006" + TAIL,
                readQr(scan, capture(scan), "x= L0001 -loop&y=1").getStringExtra("url"));

        UserInfo.phone = TestBackend.INSPECTOR;
        // Each case gives userType, points flag, read and expected url head.
        String[][] cases = {{"1", "0", "x=L0002-loop", "value=L0002-loop&address=&userType=A"},
                {"1", "1", "x=B0001-box", "value=B0001-box&address=&userType=A"},
                {"2", "0", "x=B0001-box", "value=B0001-box&address=&userType=C"},
                {"3", "0", "x=L0003-loop", "value=L0003-loop&address=&userType=D"}};
        for (String[] c : cases) {
            UserInfo.userType = c[0];
            UserInfo.userData = null;
            // The flag is set before opening only to show that opening clears it (asserted next),
            // so this type-1 box read still traces.
            Common.isGetScoreByScan = c[1].equals("1");
            scan = Robolectric.buildActivity(ScanYunMaActivity.class).setup().get();
            assertFalse(Common.isGetScoreByScan);
            Intent trace = readQr(scan, capture(scan), c[2]);
            assertEquals(ScanResultActivity.class.getName(), trace.getComponent().getClassName());
            assertEquals(c[3] + "&telephone=" + TestBackend.INSPECTOR + TAIL, trace.getStringExtra("url"));
        }
        // userType is still 3 from the last case; for it a box code opens the loop list, even with
        // the kind in capitals.
        Intent list = readQr(scan = Robolectric.buildActivity(ScanYunMaActivity.class).setup().get(), capture(scan), "x=B0002-BOX");
        assertEquals(QrListForDaJiaActivity.class.getName(), list.getComponent().getClassName());
        // value holds only the box code; url is the tail the list puts after each loop's code, as
        // the box test in ScanFlowTest shows.
        assertEquals("B0002", list.getStringExtra("value"));
        assertEquals("-loop&address=&userType=D&telephone=" + TestBackend.INSPECTOR + TAIL, list.getStringExtra("url"));
    }

    private static long logs(String tag, String msg) {
        // Counts entries whose message matches exactly, so the count grows only with new lines
        // under that tag.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> msg.equals(l.msg)).count();
    }
}
