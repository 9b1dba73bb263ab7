/*
 * Tests HomeActivity for each user type logged in through the test backend. menu() reads the rows
 * from whichever adapter view the user type uses. click() waits out Home's repeat guard before
 * tapping. qrText() decodes the header picture with ZXing. The tests share static state: setUp
 * sets Common.isUpdate to true, and one test clears it to run the automatic update check.
 * AppInfo.versionName is set to drive the version comparison, and UserInfo is read or preset
 * directly.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.constant.AppInfo;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home for each user type, its update check and back-twice exit; the update's install. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * POLICY2 is the same label broken over two lines, as the grid menus show it.
     */
    private static final String POLICY = "用户协议与隐私政策", POLICY2 = "用户协议与\n隐私政策", VERSION = "版本:2.1.9";

    @Before
    public void setUp() {
        Common.isUpdate = true; // no automatic update check unless a test asks for one
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** The menu's rows as "name count". */
    private static List<String> menu(HomeActivity home) {
        // User type "2" gets the grid; every other type gets the list.
        AbsListView view = home.findViewById("2".equals(UserInfo.userType) ? R.id.gridView : R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // Rows without a name view are skipped; trim drops the trailing space when a row has
            // no count, so "交易记录 " becomes "交易记录".
            if (row.findViewById(R.id.tv_name_menu) != null) {
                rows.add((text(row, R.id.tv_name_menu) + " " + text(row, R.id.tv_score_count)).trim());
            }
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void clickRow(HomeActivity home, int position) {
        AbsListView view = home.findViewById(R.id.listView);
        // Triggers the item-click listener with the row's position and adapter id; no row view is
        // needed.
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
    }

    /** Waits out Home's 1 s repeat guard (wall clock), clicks, and gives the screen it started (or null). */
    private static Intent click(HomeActivity home, int id) {
        // 1001 ms lies just past the 1 s guard, so consecutive clicks in a test are not swallowed.
        sleep(1001);
        home.findViewById(id).performClick();
        // Consumes the started Intent; null when the tap opened no screen.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the QR code the image view shows, or null while it shows none. */
    private static String qrText(ImageView view) {
        // A missing or non-bitmap drawable counts as no code yet, so await keeps polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, as RGBLuminanceSource expects.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            // No readable code yet; await tries again.
            return null;
        }
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberHomeShowsPointsMenuAndLeadsOn() {
        final HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        View top = home.getWindow().getDecorView();
        assertEquals("500", text(top, R.id.tvScore));
        assertEquals("ID：100001", text(top, R.id.tvId));
        // the header's picture, from the QR image service, is the QR code of the member's ID
        TestBackend.await(() -> "100001".equals(qrText(home.findViewById(R.id.erWeiMa))));
        // A row's count is appended to its name; rows without a count show the name alone.
        assertEquals(Arrays.asList("积分明细 4 条", "销分明细 1 条", "交易记录", "经销商列表", "账号安全", "注销账号",
                POLICY, VERSION), menu(home));
        clickRow(home, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertOpens(ScoreListActivity.class, next);
        assertTrue(next.hasExtra("tag"));

        // Tapping the QR code opens a dialog with the image rather than a screen.
        assertNull(click(home, R.id.erWeiMa));
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img)).getDrawable());
        assertOpens(MessageActivity.class, click(home, R.id.message));
        assertOpens(EditActivity.class, click(home, R.id.rl));

        // Logout clears UserInfo.isLogin, closes Home and asks the login screen not to log in
        // automatically.
        next = click(home, R.id.loginOut);
        assertOpens(LoginActivity.class, next);
        assertTrue(next.hasExtra("noAutoLogin"));
        assertFalse(UserInfo.isLogin);
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuFollowsUserTypeAndDealerLevel() {
        HomeActivity dealer = TestBackend.loginAs(TestBackend.DEALER);
        assertEquals(Arrays.asList("交易记录", "销分明细", "会员明细", "特定会员\n申请记录", "子账号管理", "我的二级\n经销商",
                "账号安全", POLICY2, VERSION), menu(dealer));
        // Dealers get no points figure and no scan entry.
        assertEquals(View.INVISIBLE, dealer.findViewById(R.id.tvScore).getVisibility());
        assertEquals(View.GONE, dealer.findViewById(R.id.liScan).getVisibility());
        assertNotNull(dealer.findViewById(R.id.out));
        assertOpens(EditActivity2.class, click(dealer, R.id.rl));

        assertEquals(Arrays.asList("交易记录", "销分明细", "会员明细", "特定会员\n申请记录", "子账号管理", "我的一级\n经销商",
                "我的兑换", "账号安全", "积分获取", POLICY2, VERSION), menu(TestBackend.loginAs(TestBackend.SECOND_DEALER)));

        HomeActivity child = TestBackend.loginAs(TestBackend.CHILD);
        assertEquals(Arrays.asList("交易记录", "销分明细", "会员明细", POLICY2, VERSION), menu(child));
        // A child account's header shows its sub-account label where the points would be.
        assertEquals("子账号：" + TestBackend.CHILD, text(child.getWindow().getDecorView(), R.id.tvScore));

        // the seeded child account of the second-level dealer
        assertEquals(Arrays.asList("交易记录", "销分明细", "会员明细", "积分获取", "我的兑换", POLICY2, VERSION),
                menu(TestBackend.loginAs("13800000008")));

        HomeActivity inspector = TestBackend.loginAs(TestBackend.INSPECTOR);
        assertEquals(Arrays.asList("工作记录", "账号安全", POLICY, VERSION), menu(inspector));
        assertEquals("市场稽查部", text(inspector.getWindow().getDecorView(), R.id.tvScore));
        assertEquals(View.GONE, inspector.findViewById(R.id.erWeiMa).getVisibility());
        // The inspector's header row opens no screen.
        assertNull(click(inspector, R.id.rl));
    }

    // The server's version record is 2.1.9 and it offers no way to change it, so the installed version
    // (AppInfo.versionName, filled by MyApp from the manifest) is what varies here.
    @Test
    public void updateCheckComparesVersions() {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        // An equal version and a newer installed version both get the "already latest" toast.
        for (String installed : new String[]{"2.1.9", "2.2.0"}) {
            AppInfo.versionName = installed;
            // The count taken before the click lets the wait detect a new toast, even when its
            // text is the same as the last one.
            final int toasts = ShadowToast.shownToastCount();
            // Row 7 is the version row, the last of the member's eight rows.
            clickRow(home, 7);
            TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("当前已经是最新版本了", ShadowToast.getTextOfLatestToast());
        }
        AppInfo.versionName = "2.1.8";
        clickRow(home, 7);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("1.修复已知问题\n2.优化扫码体验", shadowOf(dialog).getMessage().toString());
        // The negative button just closes the prompt.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        AppInfo.versionName = "2.0.10"; // more digits, yet older than the server's 2.1.9
        clickRow(home, 7);
        // Waits for a dialog other than the one just dismissed. "2.0.10" counts as older because
        // its second part, 0, is below 1, even though its last part, 10, is above 9.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("更新提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // Home recreated after the process was killed has no user data: the login screen opens again
    @Test
    public void homeWithoutUserDataReturnsToLogin() {
        // Presets the static state of a recreated process: a user type but no user data.
        UserInfo.userType = "1";
        UserInfo.userData = null;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // The update's install, from Home's own update check: confirm, the download, then the APK offered for install
    @Test
    public void confirmedUpdateIsDownloadedAndOfferedForInstall() {
        // Lets login run the automatic update check against an installed 2.1.8.
        Common.isUpdate = false;
        AppInfo.versionName = "2.1.8";
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming enqueues exactly one download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor enqueued = dm.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        long id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        // The APK address points at the test server and names the offered version 2.1.9.
        assertEquals(Uri.parse("http://127.0.0.1:8762/download/cable-2.1.9.apk"), shadowOf(request).getUri());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // A failed download's completion broadcast starts nothing.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        home.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        // Only after a successful completion is the install screen started.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent points at the download's content URI, with the download id appended.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id), install.getData());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        home.onBackPressed();
        // The first press only warns.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        sleep(2001); // the rule reads the wall clock
        home.onBackPressed(); // too late: a first tap again
        // The late press showed the warning again, so it counted as a first press.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
