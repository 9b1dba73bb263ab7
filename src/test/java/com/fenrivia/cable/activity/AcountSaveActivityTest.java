/*
 * Runs the member's SMS-code password change against the test backend from start to finish, then
 * checks the new password by logging in again. TestBackend.loginAs supplies the logged-in member
 * and the AccountScreens helpers do the typing, tapping and waiting. The login screen is then
 * built from the intent the save screen started, so it sees the same cleared state the app would.
 * TestBackend.stop runs after the test.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Looper;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrivia.cable.TestBackend.MEMBER;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Account security by SMS code (no screen starts it: opened directly for a logged-in member). */
@RunWith(RobolectricTestRunner.class)
public class AcountSaveActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    // The account's own phone is locked in; code and password rules; the new password is saved,
    // the login state and saved password cleared, and the login screen logs in with the new one.
    @Test
    public void newPasswordBySmsCodeThenLoginAgain() {
        TestBackend.loginAs(MEMBER);
        AcountSaveActivity save = open(AcountSaveActivity.class, new Intent());
        assertEquals(MEMBER, text(save, R.id.etPhone));
        assertFalse(save.findViewById(R.id.etPhone).isEnabled());

        type(save, R.id.etPw, "new789");
        click(save, R.id.btn);
        // The toast is read without waiting, so the missing-code refusal must come from the tap
        // itself and not from a server reply.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // sendCode waits for the "重新获取" countdown and returns the code the server recorded for
        // MEMBER.
        type(save, R.id.etCode, sendCode(save, MEMBER));
        // Letters only, so the letter-and-digit rule refuses it even though a valid code is now
        // present.
        type(save, R.id.etPw, "newpass");
        click(save, R.id.btn);
        assertEquals("密码必须是数字和字母的组合，6-20位，字母区分大小写", ShadowToast.getTextOfLatestToast());
        type(save, R.id.etPw, "new789");
        click(save, R.id.btn);
        // The save goes through the backend, so the success toast is awaited rather than read.
        awaitToast("修改成功,请重新登录");
        assertFalse(UserInfo.isLogin);
        assertEquals("", SharedPreferencesUtil.getString(save, "password"));

        // Building login from the started intent gives it no noAutoLogin extra.
        LoginActivity login = openLogin(awaitStarted(save));
        // Idling the main looper lets any posted auto-login run, so the null check that follows
        // proves none started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, MEMBER, "new789");
        // A HomeActivity start shows the server accepted "new789".
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }
}
