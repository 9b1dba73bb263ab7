/*
 * Checks the splash screen: creating it sets up crash reporting with the app's configured id, and
 * it opens the login screen after 1450 ms and by 1550 ms.
 */
package com.fenrivia.cable.activity;

import android.os.Looper;
import android.os.SystemClock;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelecomeActivityTest {

    @Test
    public void initialisesCrashReportingThenOpensLoginAfterOneAndAHalfSeconds() {
        long start = SystemClock.uptimeMillis();
        WelecomeActivity welcome = Robolectric.buildActivity(WelecomeActivity.class).setup().get();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());

        // Time is counted from before creation, so this stops 1450 ms after start, short of the
        // 1500 ms delay, and the next 100 ms pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1450 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
