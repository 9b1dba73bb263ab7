/*
 * Tests the forgot-password screen against the test backend, which is started before and stopped
 * after each test. openWithImageCode() waits for the image code to be shown and types the code the
 * server last issued. fill() types the SMS code and the password twice and submits. The first test
 * enters from the login screen and hands ForgetActivity's result back to it, to check the phone is
 * filled in and the new password logs in. The second checks the refusals.
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cableserver.CableServer;

import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.await;
import static com.fenrivia.cable.TestBackend.awaitStarted;
import static com.fenrivia.cable.activity.AccountScreens.awaitToast;
import static com.fenrivia.cable.activity.AccountScreens.click;
import static com.fenrivia.cable.activity.AccountScreens.login;
import static com.fenrivia.cable.activity.AccountScreens.open;
import static com.fenrivia.cable.activity.AccountScreens.openLogin;
import static com.fenrivia.cable.activity.AccountScreens.sendCode;
import static com.fenrivia.cable.activity.AccountScreens.text;
import static com.fenrivia.cable.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static ForgetActivity openWithImageCode(Intent intent) {
        final ForgetActivity forget = open(ForgetActivity.class, intent);
        // Waits until the image code has been shown, so that lastImageCode() matches the code on
        // screen.
        await(() -> ((ImageView) forget.findViewById(R.id.ivYZM)).getDrawable() != null);
        type(forget, R.id.etYZM, CableServer.running().lastImageCode());
        return forget;
    }

    private static void fill(Activity a, String code, String password, String again) {
        type(a, R.id.etCode, code);
        type(a, R.id.etPw, password);
        type(a, R.id.etPwSure, again);
        click(a, R.id.btn);
    }

    // A registered phone ("已被注册") gets a code; the new password is saved; the phone goes back to
    // the login screen, which logs in with the new password.
    @Test
    public void resetPasswordHandsThePhoneBackAndTheNewPasswordLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.forget);
        // The Intent the forget link started, kept so the result can be delivered back against it.
        Intent toForget = shadowOf(login).getNextStartedActivity();
        ForgetActivity forget = openWithImageCode(toForget);
        type(forget, R.id.etPhone, MEMBER);
        // sendCode returns the SMS code that was issued, so a valid code is submitted with a
        // matching new password.
        fill(forget, sendCode(forget, MEMBER), "xyz789", "xyz789");
        awaitToast("修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

        // Robolectric does not route results by itself; this delivers ForgetActivity's result and
        // its Intent to the login screen.
        shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        assertEquals(MEMBER, text(login, R.id.etPhone));
        login(login, MEMBER, "xyz789");
        // Home starting shows the login with the new password succeeded.
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    // Rules: an unregistered phone gets no code; password rule and the repeat must match; a wrong code
    // shows the server's message and changes nothing.
    @Test
    public void unregisteredPhonePasswordRulesAndWrongCodeAreRefused() {
        ForgetActivity forget = openWithImageCode(new Intent());
        type(forget, R.id.etPhone, "13900000099");
        click(forget, R.id.tvGetCode);
        awaitToast("该手机号未注册");
        // The label is unchanged, so no countdown started for an unregistered phone.
        assertEquals("获取验证码", text(forget, R.id.tvGetCode));

        type(forget, R.id.etPhone, MEMBER);
        fill(forget, "123456", "123456", "123456");
        // Read without waiting, because the password rule is checked on the screen: "123456" has
        // no letter.
        assertEquals("密码必须是数字和字母的组合，6-20位，字母区分大小写", ShadowToast.getTextOfLatestToast());
        fill(forget, "123456", "xyz789", "xyz788");
        // "xyz789" and "xyz788" differ in the last character.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        fill(forget, "000000", "xyz789", "xyz789");
        // Awaited, because the wrong-code message comes back from the server.
        awaitToast("验证码错误或已失效");
        assertFalse(forget.isFinishing());
    }
}
