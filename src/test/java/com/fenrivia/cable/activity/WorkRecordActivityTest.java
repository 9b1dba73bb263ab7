/*
 * Checks the inspector's work records, opened from Home's first menu item. One record loads, and
 * two date pickers filter it through the backend. Tapping a row opens its trace. The range is sent
 * only once both ends are set and the start is not after the end. An empty answer shows a toast
 * and empties the list.
 */
package com.fenrivia.cable.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrivia.cable.activity.ScanSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The inspector's work records, filtered by date, then a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class WorkRecordActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void inspectorsWorkRecordsFilterByDateAndOpenARecord() throws Exception {
        HomeActivity home = TestBackend.loginAs(TestBackend.INSPECTOR);
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        WorkRecordActivity records = open(next(home, WorkRecordActivity.class));
        ListView rows = records.findViewById(R.id.listView);
        TestBackend.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("2024-05-10 14:30", row(rows, 0, R.id.tvDate));
        assertEquals("正品", row(rows, 0, R.id.tvTag));
        assertEquals("南京鼓楼线缆经销部", row(rows, 0, R.id.tvShopName));

        pick(records, R.id.tvCreateTime, 11);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // A one-day range holding no record: the backend answers empty and the list is emptied.
        pick(records, R.id.tvEndTime, 11);
        TestBackend.await(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getCount());
        pick(records, R.id.tvEndTime, 10);
        // End before start is refused on the screen with a toast.
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        pick(records, R.id.tvCreateTime, 10);
        // Start and end both on the record's day bring back its single row.
        TestBackend.await(() -> rows.getAdapter().getCount() == 1);

        rows.performItemClick(null, 0, 0);
        ScanResultActivity detail = open(next(records, ScanResultActivity.class));
        TestBackend.await(() -> text(detail, R.id.tv_info).contains("商品名称：铜芯聚氯乙烯绝缘电线"));
        assertTrue(text(detail, R.id.tv_propers).contains("圈码编号：SL0001"));
    }

    /** Picks 2024-05-<day> in the date dialog the view opens. */
    private static void pick(WorkRecordActivity records, int view, int day) {
        records.findViewById(view).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months start at 0, so 4 here is the fifth month.
        dialog.updateDate(2024, 4, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted before the caller checks.
        idle(0);
    }
}
