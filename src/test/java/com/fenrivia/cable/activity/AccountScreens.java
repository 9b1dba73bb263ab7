package com.fenrivia.cable.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cableserver.CableServer;

import static com.fenrivia.cable.TestBackend.await;

/** Shared by the account screens' tests: opening, typing, clicking and reading their views. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** Opens the login screen with consent already given (no privacy dialog); no auto-login. */
    static LoginActivity openLogin() {
        return openLogin(new Intent().putExtra("noAutoLogin", true));
    }

    static LoginActivity openLogin(Intent intent) {
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types phone and password on the login screen, ticks the agreement and taps login. */
    static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPw, password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        click(login, R.id.btn);
    }

    static void awaitToast(final String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a view in the activity's window shows the text (how a Snackbar is seen). */
    static void awaitShown(final Activity a, final String text) {
        await(() -> shows(a.getWindow().getDecorView(), text));
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps "get code", waits for the countdown to begin and gives the SMS code the server sent. */
    static String sendCode(final Activity a, String phone) {
        click(a, R.id.tvGetCode);
        await(() -> text(a, R.id.tvGetCode).startsWith("重新获取"));
        return CableServer.running().lastSmsCode(phone);
    }
}
