/*
 * Checks the privacy consent shown when the login screen starts fresh, and the pages that show the
 * policy, against the test backend. Agreeing is what sets Constants.mContext, stores isAgree in
 * shared preferences and lets the update check set Common.isUpdate. Declining takes two taps and
 * leaves nothing stored. With consent already stored, each account screen's agreement text opens
 * WebViewActivity on the bundled policy asset.
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.utils.SharedPreferencesUtil;
import com.priberio.decode.configuration.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy consent on the first start, and the policy page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    /**
     * The exact url extra that each policy link tested here must pass to WebViewActivity.
     */
    private static final String POLICY = "file:////android_asset/yin_si.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Checks that the activity's next started Intent opens the policy page, and returns it so a
     * test can build that page.
     */
    private static Intent assertPolicy(Activity from) {
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(POLICY, page.getStringExtra("url"));
        return page;
    }

    @Test
    public void agreeInitialisesRemembersAndChecksForUpdate() {
        // These statics may be left set by earlier tests; clearing them lets the assertions below
        // show what agreeing sets.
        Constants.mContext = null;
        Common.isUpdate = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Before consent, mContext stays unset.
        assertNull(Constants.mContext);

        TextView des = dialog.findViewById(R.id.tvDes);
        ((Spanned) des.getText()).getSpans(0, des.length(), ClickableSpan.class)[0].onClick(des);
        assertPolicy(login);

        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertSame(app, Constants.mContext);
        assertTrue(SharedPreferencesUtil.getBoolean(app, "isAgree", false));
        // The update check finishes asynchronously, so the flag is awaited.
        TestBackend.await(() -> Common.isUpdate);

        Robolectric.buildActivity(LoginActivity.class).setup();
        // A second start shows no new dialog, because the latest dialog is still the dismissed
        // consent dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelBacksOutOnTheSecondTap() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle);
        cancel.performClick();
        // The first cancel only warns with a toast and keeps the screen open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        cancel.performClick();
        assertTrue(login.isFinishing());
        // Declining leaves isAgree unset.
        assertFalse(SharedPreferencesUtil.getBoolean(app, "isAgree", false));
    }

    @Test
    public void agreementTextOpensThePolicyPage() throws Exception {
        // With consent stored, these screens show no consent dialog.
        SharedPreferencesUtil.putBoolean(app, "isAgree", true);
        Intent page = null;
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, LoginMessageActivity.class,
                RegisterActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Each screen's tvDes opens the same policy page.
            activity.findViewById(R.id.tvDes).performClick();
            page = assertPolicy(activity);
        }
        WebViewActivity policy = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The page loads the url extra and shows the title extra.
        assertEquals(POLICY, shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getStringExtra("title"), ((TextView) policy.findViewById(R.id.title)).getText().toString());
        // The asset behind the url is present and not empty.
        assertTrue(app.getAssets().open("yin_si.html").available() > 0);
        policy.findViewById(R.id.back).performClick();
        assertTrue(policy.isFinishing());
    }
}
