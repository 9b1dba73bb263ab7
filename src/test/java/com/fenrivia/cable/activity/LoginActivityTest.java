/*
 * Drives the password login screen against a local test backend that is started before and stopped
 * after each test. It checks the profile loaded for each user type, the refusal rules, automatic
 * login from saved credentials and the server-address choice. Screens are built and driven through
 * the AccountScreens helpers, and awaitStarted waits for the Intent a screen launches. The server
 * choice writes the static Url fields, so tearDown restores them to the first entry of Url.IPS for
 * the next test in the same run.
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.Url;
import com.fenrivia.cable.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.fenrivia.cable.TestBackend.DEALER;
import static com.fenrivia.cable.TestBackend.INSPECTOR;
import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.PASSWORD;
import static com.fenrivia.cable.TestBackend.SECOND_DEALER;
import static com.fenrivia.cable.TestBackend.awaitStarted;
import static com.fenrivia.cable.activity.AccountScreens.awaitShown;
import static com.fenrivia.cable.activity.AccountScreens.click;
import static com.fenrivia.cable.activity.AccountScreens.login;
import static com.fenrivia.cable.activity.AccountScreens.openLogin;
import static com.fenrivia.cable.activity.AccountScreens.text;
import static com.fenrivia.cable.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login and server choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // Url.IP and Url.HOST are static and outlive the test; serverChoiceIsStoredAndUsed points
        // them elsewhere, so without this reset later tests would talk to that address.
        Url.IP = Url.IPS[0];
        Url.HOST = Url.IP + ":8762";
    }

    // Each user type's profile is loaded (its own path) before Home opens; push alias and tag are set.
    @Test
    public void passwordLoginLoadsTheProfileOfEachUserTypeThenOpensHome() {
        // Each row is phone, expected userType and expected uuid; the phone is also the expected
        // push alias.
        String[][] users = {{MEMBER, "1", "100001"}, {DEALER, "2", "200001"}, {SECOND_DEALER, "2", "200002"},
                {INSPECTOR, "3", "300001"}};
        for (String[] user : users) {
            // The alias is reset before each login, so the getAlias check below can only pass on
            // the alias this iteration's login set, not the previous user's.
            JPushInterface.setAlias(null, 0, null);
            LoginActivity login = openLogin();
            login(login, user[0], PASSWORD);
            Intent home = awaitStarted(login);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(user[1], UserInfo.userType);
            assertEquals(user[2], UserInfo.uuid);
            assertEquals(user[0], UserInfo.phone);
            // Only the second-level dealer row expects isTwoLevelDear to be true.
            assertEquals(SECOND_DEALER.equals(user[0]), UserInfo.isTwoLevelDear);
            assertEquals(user[0], JPushInterface.getAlias());
            assertTrue(JPushInterface.getTags().contains("member"));
            if (MEMBER.equals(user[0])) {
                // Only the member has a points balance to check: 500 is the seeded member's
                // current score.
                assertEquals(500, UserInfo.userData.getData().getScore_current());
            }
        }
    }

    // Rules: empty password and missing agreement are refused before any request; a wrong password
    // shows the server's message and stays on the login screen.
    @Test
    public void emptyPasswordMissingAgreementAndWrongPasswordAreRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.etPhone, MEMBER);
        // The phone is typed but the password is empty, so the password prompt comes first; it is
        // read at once because no request is made.
        click(login, R.id.btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPw, "wrong1");
        // With a password but the agreement box still unchecked, the agreement prompt is shown
        // instead.
        click(login, R.id.btn);
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        login(login, MEMBER, "wrong1");
        // The login helper gets past the local checks, so this message comes from the server and
        // must be awaited.
        awaitShown(login, "密码错误");
        // Nothing is started, so the app stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Saved credentials log in again when the login screen returns; after logout (noAutoLogin) they
    // only fill the form.
    @Test
    public void savedCredentialsLogInAgainButNotAfterLogout() {
        LoginActivity first = openLogin();
        login(first, MEMBER, PASSWORD);
        awaitStarted(first);

        // An Intent without extras lets the credentials saved by the first login log in again,
        // straight to Home.
        LoginActivity back = openLogin(new Intent());
        assertEquals(HomeActivity.class.getName(), awaitStarted(back).getComponent().getClassName());

        LoginActivity afterLogout = openLogin();
        // Runs the posted main-thread work so the form is filled before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MEMBER, text(afterLogout, R.id.etPhone));
        assertEquals(PASSWORD, text(afterLogout, R.id.etPw));
        // The form is filled, but no login is started.
        assertNull(shadowOf(afterLogout).getNextStartedActivity());

        // back from registration, the form keeps the new phone: the saved account is filled in once
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("noAutoLogin", true)).setup();
        click(screen.get(), R.id.register);
        Intent register = shadowOf(screen.get()).getNextStartedActivity();
        // The result is delivered while the screen is stopped, and the screen is then resumed,
        // which is the order Android uses on return from a started activity; the phone check after
        // resume shows that the saved account does not overwrite the returned phone.
        screen.pause().stop();
        shadowOf(screen.get()).receiveResult(register, Activity.RESULT_OK, new Intent().putExtra("phone", "13900000009"));
        screen.restart().start().resume();
        assertEquals("13900000009", text(screen.get(), R.id.etPhone));
    }

    // The IP dialog stores the choice; the next login screen points the app at it and logs in there.
    @Test
    public void serverChoiceIsStoredAndUsed() {
        LoginActivity login = openLogin();
        click(login, R.id.ip_choose);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 of the server dialog; the choice is applied to Url.HOST at once, and its
        // index is stored under "index".
        shadowOf(dialog).clickOnItem(1);
        assertEquals("http://localhost:8762", Url.HOST);
        assertEquals(1, SharedPreferencesUtil.getInt(login, "index", 0));

        // With the host blanked, the next screen can only get the address back from the stored
        // index.
        Url.HOST = "";
        LoginActivity again = openLogin();
        assertEquals("http://localhost:8762", Url.HOST);
        login(again, MEMBER, PASSWORD);
        // The login goes to the chosen host and still reaches Home.
        assertEquals(HomeActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }
}
