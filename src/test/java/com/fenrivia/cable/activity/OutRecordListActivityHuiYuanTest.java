/*
 * Follows a logged-in member from Home's purchase list to one order's detail screen. It checks the
 * list rows, the id passed in the detail Intent, and the detail's grouped lines and loop codes.
 * List and detail data load asynchronously, so each check first waits on the counts.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fenrivia.cable.activity.ScoreListActivityTest.count;
import static com.fenrivia.cable.activity.ScoreListActivityTest.row;
import static com.fenrivia.cable.activity.ScoreListActivityTest.text;
import static org.junit.Assert.assertEquals;

/** A member's purchases, then an order's lines and codes. */
@RunWith(RobolectricTestRunner.class)
public class OutRecordListActivityHuiYuanTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void purchaseOpensOrderLinesAndCodes() {
        // Uses the Intent started by the member's Home menu entry with index 2, as
        // ScoreListActivityTest.menu returns it.
        Intent intent = ScoreListActivityTest.menu(TestBackend.loginAs(TestBackend.MEMBER), 2);
        final OutRecordListActivityHuiYuan list = Robolectric.buildActivity(OutRecordListActivityHuiYuan.class, intent).setup().get();
        TestBackend.await(() -> count(list) == 2);
        ListView listView = list.findViewById(R.id.listView);
        // The newest purchase comes first.
        assertEquals("南京鼓楼线缆经销部|2024-05-03 09:20:00|共计:2圈|", row(listView, 0));
        assertEquals("南京江宁线缆经销部|2024-05-02 15:30:00|共计:2圈|", row(listView, 1));

        // Tapping the first row passes that order's id, 1003, to the detail screen.
        listView.performItemClick(null, 0, 0);
        Intent detail = TestBackend.awaitStarted(list);
        assertEquals(SellRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("id"));

        SellRecordDetailActivity d = Robolectric.buildActivity(SellRecordDetailActivity.class, detail).setup().get();
        // These are read before any wait: the dealer name and loop total are already in place once
        // setup returns.
        assertEquals("南京鼓楼线缆经销部", ((TextView) d.findViewById(R.id.tvTag)).getText().toString());
        assertEquals("共计:2圈", ((TextView) d.findViewById(R.id.box_loop)).getText().toString());
        ExpandableListView lines = d.findViewById(R.id.expandableListView);
        final ExpandableListAdapter adapter = lines.getExpandableListAdapter();
        // There is one product line with two scanned loops, and the adapter fills only after its
        // request returns.
        TestBackend.await(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 2);
        assertEquals("型号：BV \n规格：2.5mm² \u00a0\u00a0颜色：240301\n已扫描2圈|", text(adapter.getGroupView(0, true, null, lines)));
        // Each child row is one loop, showing its production number and code.
        assertEquals("生产序号：0013\n编号：SL0013|", text(adapter.getChildView(0, 0, false, null, lines)));
        assertEquals("生产序号：0014\n编号：SL0014|", text(adapter.getChildView(0, 1, true, null, lines)));
    }
}
