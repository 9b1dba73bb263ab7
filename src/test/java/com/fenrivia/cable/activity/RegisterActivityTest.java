/*
 * Covers registration against the test backend: an image code is fetched into ivYZM, an SMS code
 * comes from sendCode, and then the form returns the new phone to the login screen as its result.
 * The image code is read from the running CableServer with lastImageCode, so it must be typed
 * after the image has loaded. The rules test checks the get-code refusals, the 60-second countdown
 * on the main looper, and the form's checks in the order they fire.
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cableserver.CableServer;

import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.await;
import static com.fenrivia.cable.TestBackend.awaitStarted;
import static com.fenrivia.cable.activity.AccountScreens.awaitShown;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * This phone is not registered in the seeded data; the first test registers it.
     */
    private static final String NEW_PHONE = "13900000009";

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Returns null until the image code has loaded.
     */
    private static Drawable image(Activity a) {
        return ((ImageView) a.findViewById(R.id.ivYZM)).getDrawable();
    }

    // Image code, SMS code, register; the phone goes back to the login screen, which logs in with it.
    @Test
    public void registerHandsThePhoneBackAndTheNewAccountLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.register);
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        final RegisterActivity register = open(RegisterActivity.class, toRegister);
        // Waits for the image so that lastImageCode matches what the screen shows.
        await(() -> image(register) != null);
        type(register, R.id.etPhone, NEW_PHONE);
        type(register, R.id.etYZM, CableServer.running().lastImageCode());
        type(register, R.id.etCode, sendCode(register, NEW_PHONE));
        // abc456 mixes letters and digits within 6 to 20 characters, so it passes the password
        // rule tested below.
        type(register, R.id.etPw, "abc456");
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        click(register, R.id.btn);
        await(register::isFinishing);
        // Success finishes the screen with RESULT_OK, and its result Intent carries the phone.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The login screen gets the result as Android would deliver it and fills in the phone
        // field.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(NEW_PHONE, text(login, R.id.etPhone));
        login(login, NEW_PHONE, "abc456");
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    // Rules: image code reloads on tap; a registered phone, a missing image code and a wrong one get no
    // SMS code; once sent, the button counts down 60 s; then the form's checks in their order.
    @Test
    public void codeAndFormRules() {
        final RegisterActivity register = open(RegisterActivity.class, new Intent());
        await(() -> image(register) != null);
        final Drawable first = image(register);
        click(register, R.id.ivYZM);
        // Tapping the image loads a new drawable, so the check compares by identity.
        await(() -> image(register) != first);

        type(register, R.id.etPhone, MEMBER);
        click(register, R.id.tvGetCode);
        // A registered phone is refused.
        awaitToast("该手机号已被注册");
        type(register, R.id.etPhone, NEW_PHONE);
        click(register, R.id.tvGetCode);
        // An empty image code is refused.
        awaitShown(register, "请输入图形验证码");
        type(register, R.id.etYZM, "0000");
        click(register, R.id.tvGetCode);
        awaitToast("图形验证码错误");
        // A wrong image code sends nothing, so the button stays enabled with no countdown.
        assertTrue(register.findViewById(R.id.tvGetCode).isEnabled());

        type(register, R.id.etYZM, CableServer.running().lastImageCode());
        sendCode(register, NEW_PHONE);
        // Once a code is sent, the button is disabled for the countdown.
        assertFalse(register.findViewById(R.id.tvGetCode).isEnabled());
        // Advancing the main looper by 61 s runs the whole 60-second countdown, after which the
        // label returns to its default and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(register, R.id.tvGetCode));
        assertTrue(register.findViewById(R.id.tvGetCode).isEnabled());

        // Each row is phone, SMS code, password and expected toast. Each row passes every check
        // before the one it breaks, so the toasts can only match if the checks run as phone, code,
        // password, then agreement.
        String[][] cases = {{"1390000000", "123456", "abc123", "请输入正确的手机号码"},
                {NEW_PHONE, "", "abc123", "请输入验证码"},
                {NEW_PHONE, "123456", "", "请输入密码"},
                {NEW_PHONE, "123456", "abc123", "请阅读并同意用户协议和隐私政策"}};
        for (String[] c : cases) {
            type(register, R.id.etPhone, c[0]);
            type(register, R.id.etCode, c[1]);
            type(register, R.id.etPw, c[2]);
            click(register, R.id.btn);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        // With the agreement ticked, a password of digits only, letters only, 5 characters, one
        // with an underscore, and 21 characters each break the password rule; the assertion
        // message names the failing input.
        for (String bad : new String[]{"123456", "abcdef", "abc12", "abc_123", "abcdefghij1234567890x"}) {
            type(register, R.id.etPw, bad);
            click(register, R.id.btn);
            assertEquals(bad, "密码必须是数字和字母的组合，6-20位，字母区分大小写", ShadowToast.getTextOfLatestToast());
        }
        // No bad input led to a registration, so the screen is still open.
        assertFalse(register.isFinishing());
    }
}
