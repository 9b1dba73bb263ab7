package com.fenrivia.cable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrivia.cable.activity.HomeActivity;
import com.fenrivia.cable.activity.LoginActivity;
import com.fenrivia.cable.utils.SharedPreferencesUtil;
import com.priberio.lib.net.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cableserver.CableServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the backend replacement (fresh seed) and logs a seeded user in through the
 * login screen, as the app does. Call stop() in @After so the next test starts from the seed again.
 */
public final class TestBackend {

    public static final String MEMBER = "13800000001";
    public static final String DEALER = "13800000002";
    public static final String SECOND_DEALER = "13800000003";
    public static final String CHILD = "13800000004";
    public static final String INSPECTOR = "13800000005";
    public static final String PASSWORD = "abc123";

    private TestBackend() {
    }

    public static CableServer start() {
        ApiClient.baseUrl = "http://127.0.0.1:8762/app/";
        return CableServer.start(8762);
    }

    public static void stop() {
        if (CableServer.running() != null) {
            CableServer.running().stop();
        }
    }

    /** Runs the main looper until the condition holds (the HTTP replies come on other threads). */
    public static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits for the activity to start another one and gives its intent. */
    public static Intent awaitStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the backend, logs the seeded user in by password, and opens Home as the login does. */
    public static HomeActivity loginAs(String phone) {
        start();
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("noAutoLogin", true)).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPw)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.btn).performClick();
        Intent home = awaitStarted(login);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }
}
