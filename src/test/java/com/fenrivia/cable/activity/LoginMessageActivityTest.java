/*
 * Drives the SMS-code login screen against the test backend, which is started and stopped around
 * each test. The main path goes from the login screen's link, through a code obtained with
 * sendCode, to a Home screen built from the started Intent. The rules test checks the local
 * refusals first, then the server's refusals for an unregistered phone and for a wrong code.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.data.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.awaitStarted;
import static com.fenrivia.cable.activity.AccountScreens.awaitShown;
import static com.fenrivia.cable.activity.AccountScreens.awaitToast;
import static com.fenrivia.cable.activity.AccountScreens.click;
import static com.fenrivia.cable.activity.AccountScreens.open;
import static com.fenrivia.cable.activity.AccountScreens.openLogin;
import static com.fenrivia.cable.activity.AccountScreens.sendCode;
import static com.fenrivia.cable.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SMS-code login. */
@RunWith(RobolectricTestRunner.class)
public class LoginMessageActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    // From the login screen, a registered phone gets a code; logging in with it loads the profile
    // and opens a working Home (the seeded member's points).
    @Test
    public void smsCodeLoginOpensAWorkingHome() {
        // Cleared so that Home's points can only come from the profile this login loads.
        UserInfo.userData = null;
        LoginActivity login = openLogin();
        click(login, R.id.login_message);
        // The SMS screen is built from the Intent the login screen started, so the link between
        // the screens is covered too.
        LoginMessageActivity sms = open(LoginMessageActivity.class, shadowOf(login).getNextStartedActivity());
        type(sms, R.id.etPhone, MEMBER);
        // sendCode requests a code for the phone and returns it for typing.
        type(sms, R.id.etCode, sendCode(sms, MEMBER));
        ((CheckBox) sms.findViewById(R.id.checkBox)).setChecked(true);
        click(sms, R.id.btn);
        Intent next = awaitStarted(sms);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MEMBER, UserInfo.phone);
        HomeActivity home = open(HomeActivity.class, next);
        // 500 is the seeded member's points balance, as shown on Home.
        assertEquals("500", ((TextView) home.findViewById(R.id.tvScore)).getText().toString());
        assertEquals(MEMBER, ((TextView) home.findViewById(R.id.tvPhone)).getText().toString());
    }

    // Rules: phone of 11 characters and a code are required; an unregistered phone gets no code;
    // a wrong code shows the server's message and opens nothing.
    @Test
    public void phoneAndCodeRulesAndAWrongCodeAreRefused() {
        LoginMessageActivity sms = open(LoginMessageActivity.class, new Intent());
        // Ten digits are refused before any request, because the phone must have 11 characters.
        type(sms, R.id.etPhone, "1380000000");
        click(sms, R.id.btn);
        awaitShown(sms, "请输入正确的手机号码");
        type(sms, R.id.etPhone, MEMBER);
        click(sms, R.id.btn);
        // A valid phone with an empty code is refused next.
        awaitShown(sms, "请输入验证码");

        type(sms, R.id.etPhone, "13900000099");
        click(sms, R.id.tvGetCode);
        awaitToast("该手机号未注册");
        // The get-code label keeps its default text, so no countdown started for the refused
        // phone.
        assertEquals("获取验证码", ((TextView) sms.findViewById(R.id.tvGetCode)).getText().toString());

        type(sms, R.id.etPhone, MEMBER);
        type(sms, R.id.etCode, "000000");
        click(sms, R.id.btn);
        // The agreement box is checked after the other fields, so its prompt comes as a toast with
        // no request; once the box is ticked, the wrong code reaches the server and its message is
        // awaited.
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) sms.findViewById(R.id.checkBox)).setChecked(true);
        click(sms, R.id.btn);
        awaitShown(sms, "验证码错误或已失效");
        assertNull(shadowOf(sms).getNextStartedActivity());
    }
}
