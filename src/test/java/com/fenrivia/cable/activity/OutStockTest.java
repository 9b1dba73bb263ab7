/*
 * Covers the dealer's out-stock screen, opened from Home's out button and the retail or wholesale
 * choice in its dialog, against the test backend. Scans go through DealerJobsTest.scan, and after
 * each scan the test awaits the running total in tvCount and the grouped tree. A scanned box adds
 * all of its loops, and a loop's delete button removes it from its group. A submitted order is
 * then looked up in the dealer's or the buyer's trade records, so the tests cover the path from
 * scan to stored order.
 */
package com.fenrivia.cable.activity;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fenrivia.cable.TestBackend.DEALER;
import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.SECOND_DEALER;
import static com.fenrivia.cable.TestBackend.await;
import static com.fenrivia.cable.TestBackend.loginAs;
import static com.fenrivia.cable.activity.DealerJobsTest.awaitDialog;
import static com.fenrivia.cable.activity.DealerJobsTest.awaitRow;
import static com.fenrivia.cable.activity.DealerJobsTest.awaitToast;
import static com.fenrivia.cable.activity.DealerJobsTest.click;
import static com.fenrivia.cable.activity.DealerJobsTest.menu;
import static com.fenrivia.cable.activity.DealerJobsTest.next;
import static com.fenrivia.cable.activity.DealerJobsTest.row;
import static com.fenrivia.cable.activity.DealerJobsTest.scan;
import static com.fenrivia.cable.activity.DealerJobsTest.text;
import static com.fenrivia.cable.activity.DealerJobsTest.texts;
import static com.fenrivia.cable.activity.DealerJobsTest.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Out-stock from Home's "out" button, its grouping rules, and the orders it makes. */
@RunWith(RobolectricTestRunner.class)
public class OutStockTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void retailOrderReachesTheRecordsAndTheMembersPurchases() {
        HomeActivity home = loginAs(DEALER);
        LingShouActivity out = outStock(home, R.id.tvTop);
        assertEquals("零售出库", text(out, R.id.title));
        // scan returns the Intent the screen started, which must be the QR scanner; the box's
        // three loops then arrive asynchronously.
        assertEquals(ScanQrcodeActivity.class.getName(), scan(out, "x=B0001-box").getComponent().getClassName());
        await(() -> "共计:3圈".equals(text(out, R.id.tvCount)));
        scan(out, "x=L0011-loop");
        await(() -> "共计:4圈".equals(text(out, R.id.tvCount)));
        // A loop from another colour batch forms its own group, giving one group of three loops
        // counted as one box and one group with a single loop.
        assertEquals(2, tree(out).size());
        assertTrue(tree(out).get(0), tree(out).get(0).contains("颜色：240301\n已扫描3圈(1箱+0圈)"));
        assertTrue(tree(out).get(1), tree(out).get(1).contains("颜色：240415\n已扫描1圈(0箱+1圈)"));
        delete(out, "SL0002");
        // Deleting one loop of the box lowers the total at once, with no request.
        assertEquals("共计:3圈", text(out, R.id.tvCount));
        ((TextView) out.findViewById(R.id.etBuyer)).setText("100001");
        click(out, R.id.submit);
        awaitDialog("出库成功");
        // A successful submit shows a dialog and closes the out-stock screen.
        assertTrue(out.isFinishing());

        OutRecordListActivity records = menu(home, "交易记录", OutRecordListActivity.class);
        awaitRow(records, R.id.listView, "共计:3圈");
        // The dealer's record row for the new order starts with the buyer's name.
        assertTrue(row(records, R.id.listView, "共计:3圈").startsWith("张三"));
        // The same order appears in the member's purchase list.
        awaitRow(menu(loginAs(MEMBER), "交易记录", OutRecordListActivityHuiYuan.class), R.id.listView, "共计:3圈");
    }

    @Test
    public void groupingRulesThenAWholesaleOrderToTheSecondLevelDealer() {
        LingShouActivity out = outStock(loginAs(DEALER), R.id.tvBottom);
        assertEquals("批发出库", text(out, R.id.title));
        click(out, R.id.submit);
        // An empty buyer number is refused first.
        awaitToast("请输入经销商编号");
        ((TextView) out.findViewById(R.id.etBuyer)).setText("200002");
        click(out, R.id.submit);
        // With a buyer set but nothing scanned, the scan prompt comes next.
        awaitToast("请先扫描箱码或圈码");

        scan(out, "x=B0001-box");                 // a box: its three loops, counted as one box
        await(() -> "共计:3圈".equals(text(out, R.id.tvCount)));
        assertTrue(tree(out).get(0), tree(out).get(0).contains("已扫描3圈(1箱+0圈)"));
        scan(out, "x=L0010-loop");                // a lone loop of the same batch: one single
        await(() -> "共计:4圈".equals(text(out, R.id.tvCount)));
        assertTrue(tree(out).get(0), tree(out).get(0).contains("已扫描4圈(1箱+1圈)"));
        // The box code, a loop inside that box and the single loop already listed are each refused
        // as repeats.
        for (String again : new String[]{"x=B0001-box", "x=L0002-loop", "x=L0010-loop"}) {
            scan(out, again);                     // codes already listed are not added twice
            awaitToast("已扫描过该码");
        }
        scan(out, "hello");
        // Text that is not a box or loop code is refused locally, while a well-formed but unknown
        // loop code is refused by the backend.
        awaitToast("请扫描正确的箱码或圈码");
        scan(out, "x=L9999-loop");
        awaitToast("没有查询到该圈码");
        // Rejected scans leave the total unchanged.
        assertEquals("共计:4圈", text(out, R.id.tvCount));

        delete(out, "SL0010");                    // a single goes: the singles fall
        assertTrue(tree(out).get(0), tree(out).get(0).contains("已扫描3圈(1箱+0圈)"));
        delete(out, "SL0001");                    // a box's loop goes: the box stays while it holds loops
        assertTrue(tree(out).get(0), tree(out).get(0).contains("已扫描2圈(1箱+0圈)"));
        scan(out, "x=L0011-loop");                // another batch: a group of its own
        await(() -> tree(out).size() == 2);
        delete(out, "SL0011");                    // its last loop goes: so does the group
        assertEquals(1, tree(out).size());
        assertEquals("共计:2圈", text(out, R.id.tvCount));

        ((TextView) out.findViewById(R.id.etBuyer)).setText("999999");
        click(out, R.id.submit);
        // An unknown dealer number fails on submit; 200002 is the second-level dealer's uuid.
        awaitToast("没有查询到该经销商");
        ((TextView) out.findViewById(R.id.etBuyer)).setText("200002");
        click(out, R.id.submit);
        awaitDialog("出库成功");

        OutRecordListActivity received = menu(loginAs(SECOND_DEALER), "交易记录", OutRecordListActivity.class);
        // The received order is listed under the rb3 tab of the second-level dealer's records.
        click(received, R.id.rb3);
        awaitRow(received, R.id.listView, "共计:2圈");
    }

    /** Home's "out" button, then 零售 (tvTop) or 批发 (tvBottom) in its dialog. */
    private static LingShouActivity outStock(HomeActivity home, int choice) {
        // next waits for the Intent Home starts and returns the LingShouActivity built from it.
        click(home, R.id.out);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return next(home, LingShouActivity.class);
    }

    /** Taps the delete button of the listed loop with this number. */
    private static void delete(LingShouActivity out, String showValue) {
        // Child rows are built through the adapter with no view to reuse, so each match reflects
        // the adapter's current list.
        ExpandableListView list = out.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                // The first row whose texts include the number is the one whose delete button is
                // tapped.
                if (texts(row).contains(showValue)) {
                    row.findViewById(R.id.delete).performClick();
                    return;
                }
            }
        }
        // If no row holds the number, the test fails here rather than going on with an unchanged
        // list.
        fail("no loop " + showValue);
    }
}
