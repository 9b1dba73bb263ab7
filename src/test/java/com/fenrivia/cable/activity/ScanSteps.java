package com.fenrivia.cable.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.utils.SharedPreferencesUtil;
import com.google.zxing.client.android.Intents;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the scanning tests share: the gate's settings, opening screens, handing reads to the scan screen. */
final class ScanSteps {

    private ScanSteps() {
    }

    /** Grants camera, location and phone state, and sets GPS on or off. */
    static void allow(boolean gps) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /** The login screen after the privacy consent (which initialises the app's services). */
    static LoginActivity login() {
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("noAutoLogin", true)).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the button that asks for the scan screen and opens it. */
    static ScanYunMaActivity scanFrom(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return open(next(from, ScanYunMaActivity.class));
    }

    /** The QR screen the scan screen opened (points mode opens it by itself after 200 ms). */
    static Intent capture(ScanYunMaActivity scan) {
        idle(300);
        if (shadowOf(scan).peekNextStartedActivity() == null) scan.findViewById(R.id.li_suYuan).performClick();
        return next(scan, ScanQrcodeActivity.class);
    }

    /** The QR screen hands the contents back; gives what the scan screen starts then (or null). */
    static Intent readQr(ScanYunMaActivity scan, Intent capture, String contents) {
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
        return shadowOf(scan).getNextStartedActivity();
    }

    /** A cloud code the decoder read (it reads none without the licence), as the SDK hands it on. */
    static Intent readCloud(ScanYunMaActivity scan, String text) throws Exception {
        ScanResult read = new ScanResult();
        read.result = text;
        read.scanType = 1;
        ((OnScanListener) field(scan, "scanListener")).onScanPriberio(read);
        return shadowOf(scan).getNextStartedActivity();
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
