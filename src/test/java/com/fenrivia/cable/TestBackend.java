package com.fenrivia.cable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrivia.cable.activity.HomeActivity;
import com.fenrivia.cable.activity.LoginActivity;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.SharedPreferencesUtil;
import com.priberio.lib.net.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import cableserver.CableServer;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
        EDITS.clear();
        if (CableServer.running() != null) {
            CableServer.running().stop();
        }
    }

    private static final Map<String, UnaryOperator<String>> EDITS = new ConcurrentHashMap<>();

    private static final Interceptor EDITOR = chain -> {
        Response response = chain.proceed(chain.request());
        UnaryOperator<String> edit = EDITS.get(chain.request().url().encodedPath());
        if (edit == null) return response;
        ResponseBody body = response.body();
        return response.newBuilder().body(ResponseBody.create(body.contentType(), edit.apply(body.string()))).build();
    };

    /** The app gets the backend's replies to this path changed by edit, as another server might answer (until stop()). */
    public static void editReplies(String path, UnaryOperator<String> edit) {
        EDITS.put(path, edit);
        addInterceptor(EDITOR);
    }

    /** Adds an interceptor to the app's HTTP client (once). */
    public static void addInterceptor(Interceptor interceptor) {
        try {
            Field client = OkHttpManager.class.getDeclaredField("client");
            client.setAccessible(true);
            OkHttpClient c = (OkHttpClient) client.get(null);
            if (c.interceptors().contains(interceptor)) return;
            List<Interceptor> interceptors = new ArrayList<>(c.interceptors());
            interceptors.add(interceptor);
            Field f = OkHttpClient.class.getDeclaredField("interceptors");
            f.setAccessible(true);
            f.set(c, interceptors);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
