/*
 * Checks a member's points history screen. Home's first menu item opens the gained points and the
 * second the used points, and each waits for the backend list to load. Two date pickers narrow the
 * gained list once both ends are set in order. Rows are compared as the texts of their visible
 * views, joined by "|".
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A member's points gained (+) and used (-), narrowed by a date range. */
@RunWith(RobolectricTestRunner.class)
public class ScoreListActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** Taps Home's menu item at the position and gives the intent it starts. */
    static Intent menu(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, position, position);
        return TestBackend.awaitStarted(home);
    }

    /** The texts of a list row's visible views, joined by "|". */
    static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list));
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A hidden or gone view adds nothing and neither do its children, so a row holds only what
        // is shown.
        if (v.getVisibility() != View.VISIBLE) return;
        // A TextView's text is added even when empty, so an empty field still takes its place
        // between bars.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static int count(Activity a) {
        return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Taps the date view and sets the date in the picker it opens. */
    static void pickDate(Activity a, int viewId, int y, int m, int d) {
        a.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so m - 1 turns a calendar month into the picker's.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScoreListActivity open(HomeActivity home, int menuPosition) {
        Intent intent = menu(home, menuPosition);
        assertEquals(ScoreListActivity.class.getName(), intent.getComponent().getClassName());
        final ScoreListActivity a = Robolectric.buildActivity(ScoreListActivity.class, intent).setup().get();
        // Waits for the first rows, so count is never read from the adapter before the reply has
        // filled it.
        TestBackend.await(() -> count(a) > 0);
        return a;
    }

    @Test
    public void gainedAndUsedListsNarrowToDateRange() {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        ScoreListActivity a = open(home, 0);
        ListView list = a.findViewById(R.id.listView);
        assertEquals("积分明细", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(4, count(a));
        assertEquals("经销商：南京江宁线缆经销部|剩余积分：200 | |2024-05-04|+20|", row(list, 0));

        // both ends inclusive: records at 2024-05-03 18:00 and 2024-05-04 11:00
        pickDate(a, R.id.tvCreateTime, 2024, 5, 3);
        pickDate(a, R.id.tvEndTime, 2024, 5, 4);
        // Both picked days count in full, so two of the four records remain.
        assertEquals(2, count(a));
        assertEquals("2024-05-03", ((TextView) a.findViewById(R.id.tvCreateTime)).getText().toString());
        assertEquals("经销商：南京鼓楼线缆经销部|剩余积分：350 | |2024-05-03|+10|", row(list, 1));

        // Home's second menu item opens the same screen listing the points used.
        ScoreListActivity used = open(home, 1);
        assertEquals("销分明细", ((TextView) used.findViewById(R.id.title)).getText().toString());
        assertEquals(1, count(used));
        assertEquals("经销商：南京鼓楼线缆经销部|剩余积分：300 | |2024-05-05|兑换理由:兑换礼品|-50|",
                row((ListView) used.findViewById(R.id.listView), 0));
    }

    @Test
    public void dateRangeNeedsBothEndsInOrder() {
        ScoreListActivity a = open(TestBackend.loginAs(TestBackend.MEMBER), 0);
        pickDate(a, R.id.tvCreateTime, 2024, 4, 2);
        // With only a start set, a toast asks for the end and the list stays at 4.
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(4, count(a));

        pickDate(a, R.id.tvEndTime, 2024, 4, 1);
        // An end before the start is refused the same way.
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(4, count(a));

        // a one-day range keeps that day's record; widening the range brings the others back
        pickDate(a, R.id.tvEndTime, 2024, 4, 2);
        // A one-day range keeps the one record of that day.
        assertEquals(1, count(a));
        pickDate(a, R.id.tvEndTime, 2024, 12, 31);
        // 3, not 4: one record still lies outside the widened range.
        assertEquals(3, count(a));
    }
}
