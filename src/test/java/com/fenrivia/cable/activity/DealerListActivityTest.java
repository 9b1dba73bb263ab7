/*
 * Drives the dealer list as a member against the test backend and follows one special-membership
 * application at a time. open() logs the member in, starts the list through the Intent that
 * ScoreListActivityTest.menu builds for entry 3, and waits for its two dealer rows. apply() fills
 * and confirms a row's dialog. decide() switches the session to a dealer, who answers on
 * AskForActivity. Because decide() leaves a dealer logged in, the outcome is checked on a new list
 * from open(). Rows are compared as the '|'-joined text that ScoreListActivityTest.row returns.
 */
package com.fenrivia.cable.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrivia.cable.activity.ScoreListActivityTest.count;
import static com.fenrivia.cable.activity.ScoreListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A member's dealers; applying for special membership, and the states an application goes through. */
@RunWith(RobolectricTestRunner.class)
public class DealerListActivityTest {

    /**
     * The tail a row shows while the member may apply: before any application, and again after a
     * refusal.
     */
    private static final String APPLY = "申请特定会员|";

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static DealerListActivity open() {
        final DealerListActivity a = Robolectric.buildActivity(DealerListActivity.class,
                ScoreListActivityTest.menu(TestBackend.loginAs(TestBackend.MEMBER), 3)).setup().get();
        // Rows arrive asynchronously, and the tests index rows 0 and 1, so both must be loaded
        // before the activity is handed back.
        TestBackend.await(() -> count(a) == 2);
        return a;
    }

    private static ListView list(DealerListActivity a) {
        return a.findViewById(R.id.listView);
    }

    /** Taps the row's apply button, types the real name and ID number in its dialog, and confirms. */
    private static Dialog apply(DealerListActivity a, int position, String name, String idCard) {
        ListView list = list(a);
        // Builds the row through the adapter, with no recycled view, and taps its button.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn).performClick();
        // Robolectric records each dialog shown, so the latest one is the dialog this tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etId)).setText(idCard);
        dialog.findViewById(R.id.save).performClick();
        // Returned so a caller can check whether the dialog is still showing after confirming.
        return dialog;
    }

    /** The dealer logs in and approves ("ok") or refuses ("cancel") the newest application. */
    private static void decide(String dealerPhone, int button) {
        // This replaces the member's session; a later open() logs the member back in.
        TestBackend.loginAs(dealerPhone);
        final AskForActivity a = Robolectric.buildActivity(AskForActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.listView);
        TestBackend.await(() -> count(a) > 0);
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        // Waiting for the decided state makes the server finish the decision before the next login
        // changes the session.
        TestBackend.await(() -> row(list, 0).contains("|已"));   // 已通过 or 已拒绝 replaces the buttons
    }

    @Test
    public void applicationShowsPending() {
        final DealerListActivity a = open();
        // The row shows 300 current points, 350 earned in total and 50 redeemed (350 - 50 = 300).
        assertEquals("南京鼓楼线缆经销部|目前积分:300 | 获取总分:350 | 已销分:50|" + APPLY, row(list(a), 0));
        apply(a, 0, "张三", "320102199001011234");
        TestBackend.await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast appears, the row's tail changes from the apply button to the
        // pending state.
        TestBackend.await(() -> row(list(a), 0).endsWith("审核中  |"));
    }

    @Test
    public void specialMembershipStates() {
        DealerListActivity a = open();
        // both fields are needed: a toast instead of the application, and the dialog closes
        Dialog dialog = apply(a, 1, "张三", "");
        // Read without waiting: the empty-field check runs on the screen before any request is
        // sent.
        assertEquals("请输入姓名和身份证", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        apply(a, 0, "张三", "320102199001011234");
        TestBackend.await(() -> row(list(a), 0).contains("审核中"));
        apply(a, 1, "张三", "320102199001011234");
        TestBackend.await(() -> row(list(a), 1).contains("审核中"));

        // Approving as DEALER and refusing as SECOND_DEALER, followed by the row checks below, tie
        // row 0 to DEALER and row 1 to SECOND_DEALER.
        decide(TestBackend.DEALER, R.id.ok);
        decide(TestBackend.SECOND_DEALER, R.id.cancel);
        // A new list, so the rows are reloaded for the member after both decisions.
        final DealerListActivity b = open();
        // An approved application replaces the apply button with the special-member tail.
        assertTrue(row(list(b), 0).endsWith("已销分:50|特定会员|"));
        // a refused member may apply again
        assertTrue(row(list(b), 1).endsWith(APPLY));
        apply(b, 1, "张三", "320102199001011234");
        TestBackend.await(() -> row(list(b), 1).contains("审核中"));
    }
}
