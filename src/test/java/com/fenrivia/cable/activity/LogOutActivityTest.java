/*
 * Cancels a member's account from the Home menu and checks that it is gone. Home's row 5 opens
 * LogOutActivity, and its button shows a confirmation. Confirming makes the server remove the
 * account and starts the login screen with noAutoLogin set. That screen fills in the phone but
 * does not log in by itself, and a manual login with the old password is told the account does not
 * exist.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.PASSWORD;
import static com.fenrivia.cable.TestBackend.awaitStarted;
import static com.fenrivia.cable.activity.AccountScreens.awaitShown;
import static com.fenrivia.cable.activity.AccountScreens.awaitToast;
import static com.fenrivia.cable.activity.AccountScreens.click;
import static com.fenrivia.cable.activity.AccountScreens.login;
import static com.fenrivia.cable.activity.AccountScreens.open;
import static com.fenrivia.cable.activity.AccountScreens.openLogin;
import static com.fenrivia.cable.activity.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cancel account. */
@RunWith(RobolectricTestRunner.class)
public class LogOutActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    // From the member's Home menu, confirm; the server removes the account; back to login without
    // auto-login, where the account no longer logs in.
    @Test
    public void cancelledAccountIsGoneAndLoginDoesNotLogInAgain() {
        HomeActivity home = TestBackend.loginAs(MEMBER);
        ListView menu = home.findViewById(R.id.listView);
        // Position and id 5 are the cancel-account row in the member's menu.
        menu.performItemClick(null, 5, 5);
        LogOutActivity logout = open(LogOutActivity.class, shadowOf(home).getNextStartedActivity());

        click(logout, R.id.logoutBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认注销吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("注销成功");
        Intent next = awaitStarted(logout);
        // The flag keeps the login screen from logging in with the remembered account.
        assertTrue(next.getBooleanExtra("noAutoLogin", false));

        LoginActivity login = openLogin(next);
        // Runs pending main-thread work, so an automatic login would already have started a screen
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MEMBER, text(login, R.id.etPhone));
        // Nothing started: auto-login was skipped.
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, MEMBER, PASSWORD);
        // The server's refusal is shown on the login screen itself; no Home follows.
        awaitShown(login, "该账号不存在");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
