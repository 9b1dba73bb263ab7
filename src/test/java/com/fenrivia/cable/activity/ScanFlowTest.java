/*
 * Drives the scan flows end to end against the backend that TestBackend starts: a scan button
 * opens the scan screen, a QR or cloud-code read is handed back to it, and the screen it then
 * starts is built and checked once its backend reply has arrived. The shared steps come from
 * ScanSteps. setUp rewrites the static UserInfo fields and the points flag before each test,
 * because statics would otherwise carry one test's login or mode into the next.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import static com.fenrivia.cable.activity.ScanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Scanning with the backend: product trace by QR, a cloud code's check and log, points by scan, an inspector's box. */
@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest {

    private static final String PRODUCT = "商品名称：铜芯聚氯乙烯绝缘电线";

    @Before
    public void setUp() {
        // userType "1" is the user that the scan urls give letter A, and with isLogin false the
        // login screen opens as a visitor.
        UserInfo.userType = "1";
        UserInfo.phone = "";
        UserInfo.userData = null;
        UserInfo.isLogin = false;
        // Cleared so the scan screen opens for a trace, not in points mode.
        Common.isGetScoreByScan = false;
        // Grants the permissions and turns GPS on, so the scan button's gate lets the scan screen
        // open.
        allow(true);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void qrCodeFromTheLoginScreenShowsTheProductTrace() throws Exception {
        TestBackend.start();
        // Registers one camera for the QR screen to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanYunMaActivity scan = scanFrom(login(), R.id.jianWei);
        Intent capture = capture(scan);
        ScanQrcodeActivity qr = open(capture);
        String[] tips = {"请将二维码保持平整", "请对准整体二维码,较暗请打开手电筒", "未识别到？请调整下拍摄角度或二维码对准扫描边框", "尝试重新扫描", "尝试重新扫描"};
        for (int i = 0; i < tips.length; i++) {
            // The first tip shows almost at once, then another every 3000 ms; the last two entries
            // are equal because the tip stays on the retry text.
            idle(i == 0 ? 1 : 3000);
            assertEquals(tips[i], text(qr, R.id.tv_code_info_show));
        }
        View torch = qr.findViewById(R.id.tvDianTong);
        torch.performClick();
        assertEquals(qr.getResources().getColor(R.color.dian_tong_press), ((ColorDrawable) torch.getBackground()).getColor());
        qr.findViewById(R.id.rl_help_press).performClick();
        Intent help = next(qr, WebViewActivity.class);
        assertEquals("file:////android_asset/qrcode_help.html", help.getStringExtra("url"));
        assertEquals("帮助", help.getStringExtra("title"));

        // a server may leave a field empty (null), such as the exit date: the other fields still show
        TestBackend.editReplies("/gpEwmInform/checkSource", reply -> reply.replace("\"sothSjrq\":\"2024-03-10\"", "\"sothSjrq\":null"));
        // A loop code read on the scan screen starts the trace screen, which readQr returns.
        ScanResultActivity trace = open(readQr(scan, capture, "x=L0001-loop"));
        // The trace text fills in only after the reply arrives, so the test waits before reading
        // the other fields.
        TestBackend.await(() -> text(trace, R.id.tv_info).contains(PRODUCT));
        assertTrue(text(trace, R.id.tv_info).contains("扫描次数：4"));
        assertTrue(text(trace, R.id.tv_propers).contains("发往经销商：南京鼓楼线缆经销部"));
        // The nulled field leaves out its line altogether, not an empty value.
        assertFalse(text(trace, R.id.tv_propers).contains("出库日期"));
    }

    @Test
    public void inspectorsCloudCodeCheckShowsInItsLogAndWorkRecords() throws Exception {
        HomeActivity home = TestBackend.loginAs(TestBackend.INSPECTOR);
        // The cloud read is fed straight to the scan screen's listener, since the decoder reads
        // nothing here.
        Intent check = readCloud(scanFrom(home, R.id.scan), "tid=1&pid=1");
        ScanResultActivity result = open(check);
        TestBackend.await(() -> text(result, R.id.tv_info).contains(PRODUCT));
        assertTrue(text(result, R.id.tv_propers).contains("圈码编号：SL0001"));
        result.findViewById(R.id.tvRecord).performClick();
        ActivityJianWei log = open(next(result, ActivityJianWei.class));
        TestBackend.await(() -> text(log, R.id.tvTotal).equals("4\n鉴伪次数"));
        assertEquals("3\n鉴伪人数", text(log, R.id.tvTotal2));
        assertEquals("138****0005", row(log.findViewById(R.id.listView), 0, R.id.tvId));
        assertEquals("地区:未知", row(log.findViewById(R.id.listView), 0, R.id.tvAddress));
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ListView records = open(next(home, WorkRecordActivity.class)).findViewById(R.id.listView);
        // Two rows: WorkRecordActivityTest sees one for the same inspector, and the other is the
        // check just made.
        TestBackend.await(() -> records.getAdapter().getCount() == 2);
        assertEquals("正品", row(records, 0, R.id.tvTag));
    }

    @Test
    public void memberEarnsALoopsPointsOnce() throws Exception {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        for (String said : new String[]{"扫码成功，获得10积分", "该圈码已积过分，不能重复积分"}) {
            Thread.sleep(1001); // Home ignores a tap within a second (wall clock) of the last one
            ScanYunMaActivity scan = scanFrom(home, R.id.scan2);
            // In points mode a read starts no screen; the outcome comes back as a dialog, so
            // readQr gives null.
            assertNull(readQr(scan, capture(scan), "x=L0014-loop"));
            // Same loop twice: the first scan earns 10 points, the second is refused as already
            // scored.
            TestBackend.await(() -> said.equals(dialogText()));
        }
        ListView menu = home.findViewById(R.id.listView);
        menu.performItemClick(null, 0, 0);
        ScoreListActivity history = open(next(home, ScoreListActivity.class));
        ListView rows = history.findViewById(R.id.listView);
        // Five rows: the four gained entries ScoreListActivityTest starts from, plus this scan's
        // +10, which is row 0.
        TestBackend.await(() -> rows.getAdapter().getCount() == 5);
        assertEquals("+10", row(rows, 0, R.id.tv5));
        assertEquals("经销商：南京鼓楼线缆经销部", row(rows, 0, R.id.tv1));
    }

    @Test
    public void inspectorsBoxCodeListsItsLoopsAndOpensOnesTrace() throws Exception {
        HomeActivity home = TestBackend.loginAs(TestBackend.INSPECTOR);
        ScanYunMaActivity scan = scanFrom(home, R.id.scan);
        // For an inspector a box code opens the list of its loops rather than a trace.
        QrListForDaJiaActivity box = open(readQr(scan, capture(scan), "x=B0001-box"));
        ListView loops = box.findViewById(R.id.listView);
        TestBackend.await(() -> loops.getAdapter().getCount() == 3);
        assertEquals("二维码编号:SL0002", row(loops, 1, R.id.tv2));
        // Row 1 is SL0002; tapping it starts that loop's trace with the inspector's letter D and
        // phone.
        loops.performItemClick(null, 1, 1);
        Intent trace = next(box, ScanResultActivity.class);
        assertTrue(trace.getStringExtra("url").startsWith("value=L0002-loop&address=&userType=D&telephone=" + TestBackend.INSPECTOR));
        ScanResultActivity result = open(trace);
        TestBackend.await(() -> text(result, R.id.tv_propers).contains("圈码编号：SL0002"));
        assertTrue(text(result, R.id.tv_info).contains(PRODUCT));
    }
}
