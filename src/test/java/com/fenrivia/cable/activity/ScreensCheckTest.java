package com.fenrivia.cable.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;

import com.fenrivia.cable.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import static org.robolectric.Shadows.shadowOf;

// THROWAWAY: every screen opens (to be deleted)
@RunWith(RobolectricTestRunner.class)
public class ScreensCheckTest {

    private final StringBuilder out = new StringBuilder();

    private Intent i(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private void open(String who, Intent intent) {
        String name = intent.getComponent().getShortClassName() + " " + (intent.getExtras() == null ? "" : intent.getExtras().keySet());
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        try {
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            for (int k = 0; k < 60; k++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(15);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
            out.append("OK    ").append(who).append(" ").append(name);
            if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) out.append("  TOAST: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            out.append('\n');
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String[] lines = sw.toString().split("\n");
            StringBuilder s = new StringBuilder();
            for (int k = 0; k < Math.min(lines.length, 14); k++) s.append("      ").append(lines[k]).append('\n');
            for (String l : lines) if (l.contains("Caused by")) s.append("      ").append(l).append('\n');
            out.append("CRASH ").append(who).append(" ").append(name).append('\n').append(s);
        }
    }

    private void all(String who) {
        String url = "value=L0001-loop&address=江苏省南京市&userType=A&telephone=13800000001&pro=江苏省&city=南京市&area=玄武区&resourceOrFake=1&telephoneType=Android";
        open(who, i(AcountSaveActivity.class));
        open(who, i(ActivityJianWei.class).putExtra("lzymId", "0010000000000001").putExtra("address", "江苏省南京市"));
        open(who, i(AskForActivity.class));
        open(who, i(ChildUserNameActivity.class));
        open(who, i(DealerListActivity.class));
        open(who, i(DealerListActivity1.class));
        open(who, i(EditActivity.class));
        open(who, i(EditActivity2.class));
        open(who, i(ExchangeRecordActivity.class));
        open(who, i(ExchangeRecordDetail.class).putExtra("consumeId", 405).putExtra("name", "张三").putExtra("score", 50).putExtra("time", "2024-05-05 16:00:00").putExtra("type", "1").putExtra("count", 2));
        open(who, i(ForgetActivity.class));
        open(who, i(HomeActivity.class));
        open(who, i(LingShouActivity.class));
        open(who, i(LingShouActivity.class).putExtra("tag", "批发"));
        open(who, i(LogOutActivity.class));
        open(who, i(LoginMessageActivity.class));
        open(who, i(MessageActivity.class));
        open(who, i(OutRecordListActivity.class));
        open(who, i(OutRecordListActivityHuiYuan.class));
        open(who, i(QrListForDaJiaActivity.class).putExtra("value", "B0001").putExtra("url", "-loop&address=江苏省南京市&userType=D&telephone=13800000005&pro=江苏省&city=南京市&area=玄武区&resourceOrFake=1&telephoneType=Android").putExtra("address", "江苏省南京市"));
        open(who, i(RegisterActivity.class));
        open(who, i(ScanQrcodeActivity.class));
        open(who, i(ScanResultActivity.class).putExtra("url", url).putExtra("address", "江苏省南京市"));
        open(who, i(ScanResultActivity.class).putExtra("id", 901));
        open(who, i(ScanResultActivity.class).putExtra("url", "lzymId=0010000000000001&address=江苏省南京市&telephone=13800000001&resourceOrFake=0&userType=A&pro=江苏省&city=南京市&area=玄武区").putExtra("lzymId", "0010000000000001").putExtra("address", "江苏省南京市"));
        open(who, i(ScanYunMaActivity.class));
        open(who, i(ScoreExchangeActivity.class));
        open(who, i(ScoreExchangeActivity.class).putExtra("tag", "商用"));
        open(who, i(ScoreListActivity.class));
        open(who, i(ScoreListActivity.class).putExtra("tag", 1));
        open(who, i(ScoreListDealerActivity.class));
        open(who, i(ScoreListDealerActivity.class).putExtra("tag", 1));
        open(who, i(ScoreRecordForTwoActivity.class));
        open(who, i(ScoreRecordForTwoDetailActivity.class).putExtra("id", "502"));
        open(who, i(SellRecordDetailActivity.class).putExtra("id", "1003").putExtra("name", "南京鼓楼线缆经销部").putExtra("time", "2024-05-03 09:20:00").putExtra("box_loop", "").putExtra("count", "2"));
        open(who, i(VipListActivity.class));
        open(who, i(WebViewActivity.class).putExtra("url", "file:////android_asset/yin_si.html").putExtra("title", "隐私权相关政策"));
        open(who, i(WorkRecordActivity.class));
    }

    @Test
    public void everyScreen() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestBackend.start();
        open("nobody", i(WelecomeActivity.class));
        open("nobody", i(LoginActivity.class));
        open("nobody", i(RegisterActivity.class));
        open("nobody", i(LoginMessageActivity.class));
        open("nobody", i(ForgetActivity.class));
        open("nobody", i(ScanYunMaActivity.class));
        open("nobody", i(ScanQrcodeActivity.class));
        com.fenrivia.cable.app.MyApp.getInstance().init();
        open("agreed", i(ScanYunMaActivity.class));
        for (String[] u : new String[][]{{"member", TestBackend.MEMBER}, {"dealer", TestBackend.DEALER},
                {"second", TestBackend.SECOND_DEALER}, {"child", TestBackend.CHILD}, {"inspector", TestBackend.INSPECTOR}}) {
            try {
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
                TestBackend.loginAs(u[1]);
                all(u[0]);
            } catch (Throwable t) {
                out.append("LOGIN CRASH ").append(u[0]).append(' ').append(t).append('\n');
            }
        }
        try (FileWriter w = new FileWriter("/tmp/hometest-screens.txt")) {
            w.write(out.toString());
        }
        TestBackend.stop();
    }
}
