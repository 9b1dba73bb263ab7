/*
 * Opens the member's notice list from Home and checks its rows, the send-date range filter and
 * pull to refresh. It reuses the row, count and pickDate helpers of ScoreListActivityTest. The
 * only setup is the member login in open(), and tearDown stops the backend after each test.
 */
package com.fenrivia.cable.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.fenrivia.cable.activity.ScoreListActivityTest.count;
import static com.fenrivia.cable.activity.ScoreListActivityTest.pickDate;
import static com.fenrivia.cable.activity.ScoreListActivityTest.row;
import static org.junit.Assert.assertEquals;

/** The notices for the user's type, a send-date filter, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * The newest notice as row() renders it; it is both the first unfiltered row and the only row
     * inside a one-day range on its send date.
     */
    private static final String JUNE = "公告消息|2024-06-01 09:00:00|积分兑换规则已更新，详情请咨询您的经销商。|";

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static MessageActivity open() {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        home.findViewById(R.id.message).performClick();
        final MessageActivity a = Robolectric.buildActivity(MessageActivity.class, TestBackend.awaitStarted(home)).setup().get();
        // The list loads asynchronously; the member sees two notices.
        TestBackend.await(() -> count(a) == 2);
        return a;
    }

    @Test
    public void memberNoticesFilterByDateAndRefresh() throws Exception {
        final MessageActivity a = open();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(JUNE, row(list, 0));
        assertEquals("公告消息|2024-05-01 10:00:00|五一期间扫码积分翻倍，欢迎参与。|", row(list, 1));

        // a one-day range: both ends inclusive
        pickDate(a, R.id.tvStart, 2024, 6, 1);
        // A start date alone only prompts for an end date, and the list is not reloaded.
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.tvEnd, 2024, 6, 1);
        // A range from and to the same day keeps the notice sent at 09:00 that day.
        TestBackend.await(() -> count(a) == 1);
        assertEquals(JUNE, row(list, 0));

        // the pull gesture's listener, as the layout calls it
        final SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // The listener the layout calls on a pull is private, so it is read by reflection; the
        // field name belongs to the support library's SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait below ends only when the activity turns it off
        // after reloading.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestBackend.await(() -> !swipe.isRefreshing());
        // The refresh keeps the chosen range, so there is still one row.
        assertEquals(1, count(a));
        assertEquals(JUNE, row(list, 0));
    }

    @Test
    public void dateRangeNeedsStartNotAfterEnd() {
        MessageActivity a = open();
        pickDate(a, R.id.tvEnd, 2024, 5, 31);
        // An end date alone prompts for a start date.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.tvStart, 2024, 6, 1);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // A start after the end is refused, and both notices stay listed.
        assertEquals(2, count(a));
    }
}
