/*
 * Tests SDKManager's licence check, reading the outcome from isAuthorization once the main looper
 * has run. The check can pass on a grant cached in preferences, stored as a rules JSON plus a save
 * time, or by asking the licence server. Here that server is either the test backend, which the
 * tests expect to refuse, or an address nothing answers. The manager is a singleton with a static
 * authorized flag, so every test must end by clearing it; otherwise a grant from one test would
 * satisfy the next without any request.
 */
package com.priberio.decode.authorization;

import android.app.Application;
import android.os.Looper;

import com.fenrivia.cable.TestBackend;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ScanManager;
import com.priberio.lib.net.ApiClient;
import com.priberio.lib.utils.prefs.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence check: the request runs on the calling thread here (io scheduler replaced), its answer
 * comes on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    /**
     * A long, so hoursAgo * HOUR is computed in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SDKManager manager = SDKManager.getInstance();

    @Before
    public void setUp() {
        // Without this swap the request would run on a background thread, and the idle in check()
        // could miss its reply.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Constants.mContext = app;
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        TestBackend.stop();
        unauthorise();
    }

    /** The grant is process-wide: later checks and tests start unlicensed. */
    private static void unauthorise() throws Exception {
        Field authorized = SDKManager.class.getDeclaredField("authorized");
        authorized.setAccessible(true);
        // A null receiver is accepted only because the field is static.
        authorized.setBoolean(null, false);
    }

    /** A grant saved hoursAgo, with its scan rules. */
    private void cacheGrant(long hoursAgo) {
        // These rules are applied on success: the 24-hour test expects maxDistance 140 to reach
        // ScanInfo.MAX_SIZE and picQuality 60 to reach PIC_QUALITY.
        PreferenceUtil.putString(app, "key_authorization_key",
                "{\"cameraType\":\"1\",\"maxDistance\":\"140\",\"minDistance\":\"20\",\"picQuality\":\"60\",\"maxDotSize\":\"5\"}");
        // Back-dated save time: 23 hours is one hour inside the 24-hour window, and 25 is one hour
        // outside it.
        PreferenceUtil.putLong(app, "key_authorization_time", System.currentTimeMillis() - hoursAgo * HOUR);
    }

    private boolean check() {
        manager.getSDKAuthorizaion(app);
        shadowOf(Looper.getMainLooper()).idle();
        return manager.isAuthorization();
    }

    @Test
    public void licenceServerRefusesSoScanningIsNotAuthorised() {
        TestBackend.start();
        ScanManager.getInstance().startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isAuthorization());
        // A refusal stores no grant time; 0 is the default returned when nothing is saved.
        assertEquals(0L, PreferenceUtil.getLong(app, "key_authorization_time", 0L));
    }

    @Test
    public void cachedGrantCountsFor24Hours() throws Exception {
        // Nothing is expected to answer here, so a pass can only come from the cached grant.
        ApiClient.baseUrl = "http://127.0.0.1:9/app/";
        cacheGrant(23);
        assertTrue(check());
        assertEquals(140, Constants.ScanInfo.MAX_SIZE);
        assertEquals(60, Constants.ScanInfo.PIC_QUALITY);
        unauthorise();
        // older than 24 h: the licence server is asked again, and refuses; then no answer
        TestBackend.start();
        cacheGrant(25);
        assertFalse(check());
        TestBackend.stop();
        assertFalse(check());
    }
}
