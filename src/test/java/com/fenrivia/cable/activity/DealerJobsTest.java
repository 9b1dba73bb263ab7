/*
 * Drives the dealer-facing screens reached from Home against the seeded test backend, covering
 * both dealer levels, child accounts and the members they serve. loginAs returns Home, menu taps a
 * Home entry, and next builds the activity Home started from that very intent, so screens chain as
 * they do in the app. List, tree and dialog contents are turned into plain text by rendering
 * adapter views, and await-based helpers poll until a row, toast or dialog appears. The last test
 * records each outgoing request as "path {sorted parameters}" through an interceptor.
 * TestBackend.stop runs after every test.
 */
package com.fenrivia.cable.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.TestBackend;
import com.fenrivia.cable.http.OkHttpManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okio.Buffer;

import static com.fenrivia.cable.TestBackend.CHILD;
import static com.fenrivia.cable.TestBackend.DEALER;
import static com.fenrivia.cable.TestBackend.MEMBER;
import static com.fenrivia.cable.TestBackend.SECOND_DEALER;
import static com.fenrivia.cable.TestBackend.await;
import static com.fenrivia.cable.TestBackend.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dealer's jobs, from the seeded dealers' Home, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DealerJobsTest {

    /** A child account of the second-level dealer. */
    private static final String SECOND_CHILD = "13800000008";

    /**
     * JUnit calls this after each test, whether it passed or failed.
     */
    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void recordsTabsThenAnOrdersDetail() {
        OutRecordListActivity records = menu(loginAs(DEALER), "交易记录", OutRecordListActivity.class);
        // The received-goods tab rb3 is hidden for the first-level DEALER; only SECOND_DEALER uses
        // it below.
        assertEquals(View.GONE, records.findViewById(R.id.rb3).getVisibility());
        awaitRow(records, R.id.listView, "张三");
        click(records, R.id.rb2);
        awaitRow(records, R.id.listView, "南京江宁线缆经销部");
        tapRow(records, R.id.listView, "南京江宁线缆经销部");
        SellRecordDetailActivity detail = next(records, SellRecordDetailActivity.class);
        // The tapped row hands its order id to the detail screen as the "id" extra.
        assertEquals("1001", detail.getIntent().getStringExtra("id"));
        // The detail tree fills in after a server reply, so it is polled until code SL0012 shows
        // before the texts are read.
        await(() -> tree(detail).toString().contains("SL0012"));
        String lines = tree(detail).toString();
        assertTrue(lines, lines.contains("颜色：240415") && lines.contains("已扫描4圈") && lines.contains("编号：SL0004"));

        // loginAs switches the session, so the same screen now shows the second-level dealer's
        // side of the trade.
        OutRecordListActivity received = menu(loginAs(SECOND_DEALER), "交易记录", OutRecordListActivity.class);
        click(received, R.id.rb3);
        awaitRow(received, R.id.listView, "南京鼓楼线缆经销部");
        tapRow(received, R.id.listView, "南京鼓楼线缆经销部");
        SellRecordDetailActivity receipt = next(received, SellRecordDetailActivity.class);
        assertEquals("南京鼓楼线缆经销部", text(receipt, R.id.tvTag));
        // Receipt rows tag the box_loop extra with "收货:" so the detail knows it is showing goods
        // received.
        assertTrue(receipt.getIntent().getStringExtra("box_loop").startsWith("收货:"));
    }

    @Test
    public void deductionsTabsAnExchangesLoopsAndTheDateFilter() {
        ScoreListDealerActivity list = menu(loginAs(DEALER), "销分明细", ScoreListDealerActivity.class);
        awaitRow(list, R.id.listView, "兑换理由:兑换礼品");
        tapRow(list, R.id.listView, "兑换理由:兑换礼品");
        ExchangeRecordDetail detail = next(list, ExchangeRecordDetail.class);
        assertEquals("已兑换:2圈", text(detail, R.id.tvCount));
        // Each group is a product header followed by its scanned codes, so two groups mean two
        // product and colour pairs.
        await(() -> tree(detail).size() == 2);
        assertTrue(tree(detail).get(0).startsWith("BV2.5 240301") && tree(detail).get(0).contains("SL0013"));
        assertTrue(tree(detail).get(1).startsWith("BVR4 240415") && tree(detail).get(1).contains("SL0012"));
        // a product without a colour (wlph) still gets its group
        TestBackend.editReplies("/gpIntegralConsume/getLoopInfoList", reply -> reply.replace("\"wlph\":\"240301\"", "\"wlph\":\"\""));
        // The detail is opened anew so it requests the loop list again and gets the edited reply
        // with an empty wlph.
        tapRow(list, R.id.listView, "兑换理由:兑换礼品");
        ExchangeRecordDetail noColour = next(list, ExchangeRecordDetail.class);
        await(() -> tree(noColour).size() == 2);
        // The header goes straight from "BV2.5 " to the line break because the colour is blank,
        // yet the group and its code SL0013 stay.
        assertTrue(tree(noColour).toString(), tree(noColour).get(0).startsWith("BV2.5 \n") && tree(noColour).get(0).contains("SL0013"));

        click(list, R.id.rb2);
        awaitRow(list, R.id.listView, "南京江宁线缆经销部 200002");
        click(list, R.id.rb1);
        awaitRow(list, R.id.listView, "张三");
        // Month 4 is May because DatePicker months count from zero, so this sets the start to
        // 2024-05-06 with no end chosen yet.
        pickDate(list, R.id.tvCreateTime, 6);
        awaitToast("请选择结束时间");
        // An end of May 1 before a start of May 6 is refused.
        pickDate(list, R.id.tvEndTime, 1);
        awaitToast("开始时间不能大于结束时间");
        // An end equal to the start is accepted and filters the list: 张三's row drops out and 李四's
        // stays.
        pickDate(list, R.id.tvEndTime, 6);
        await(() -> !rows(list, R.id.listView).contains("张三"));
        assertTrue(rows(list, R.id.listView).contains("李四 100002"));

        // The second-level dealer's "我的兑换" entry opens the same activity with a different title.
        ScoreListDealerActivity mine = menu(loginAs(SECOND_DEALER), "我的兑换", ScoreListDealerActivity.class);
        assertEquals("我的兑换", text(mine, R.id.title));
        awaitRow(mine, R.id.listView, "兑换理由:兑换促销品");
    }

    @Test
    public void membersTabsSortingAddASpecialMemberAndCancelIt() {
        VipListActivity vips = menu(loginAs(DEALER), "会员明细", VipListActivity.class);
        awaitRow(vips, R.id.listView, "王五");
        // Rows are compared by position: the default order puts 张三 first, the total-score header
        // reverses it and the current-score header restores it.
        assertTrue(indexOf(vips, R.id.listView, "张三") < indexOf(vips, R.id.listView, "王五"));
        click(vips, R.id.tvTotalScore);
        await(() -> indexOf(vips, R.id.listView, "王五") < indexOf(vips, R.id.listView, "张三"));
        click(vips, R.id.tvCurrentScore);
        await(() -> indexOf(vips, R.id.listView, "张三") < indexOf(vips, R.id.listView, "王五"));

        click(vips, R.id.rb2);
        awaitRow(vips, R.id.listView2, "李四");
        click(vips, R.id.btnAdd);
        // The add dialog's first EditText takes the member number, and 999999 matches no member.
        typeAndOk(edits(latest()).get(0), "999999");
        awaitToast("没有查询到此会员");
        click(vips, R.id.btnAdd);
        typeAndOk(edits(latest()).get(0), "100001");
        awaitToast("添加成功");
        awaitRow(vips, R.id.listView2, "张三");
        tapInRow(vips, R.id.listView2, "张三", R.id.btn);
        assertEquals("确认取消特定身份？", String.valueOf(shadowOf(latest()).getMessage()));
        // The negative button slot is what confirms the cancellation here, as the success toast
        // that follows shows.
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitToast("取消成功");
        // Only the cancelled member leaves the special list.
        await(() -> indexOf(vips, R.id.listView2, "张三") < 0 && indexOf(vips, R.id.listView2, "李四") >= 0);
    }

    @Test
    public void applicationsApprovedAndRefusedAsTheMembersSeeThem() {
        HomeActivity home = loginAs(DEALER);
        // Files 张三's application to agency 11 through the app's own HTTP client, so the review
        // list below has a fresh entry.
        assertEquals("ok", post("/gpExamine/insert", "agencyId", "11", "memberId", "1", "realName", "张三",
                "idCard", "320102199001011234"));
        AskForActivity asks = menu(home, "特定会员", AskForActivity.class);
        awaitRow(asks, R.id.listView, "100001");
        // Refuses 100001 and approves 100003, each with the button inside its own row, and then
        // waits for each row's status text.
        tapInRow(asks, R.id.listView, "100001", R.id.cancel);
        await(() -> row(asks, R.id.listView, "100001").contains("已拒绝"));
        tapInRow(asks, R.id.listView, "100003", R.id.ok);
        await(() -> row(asks, R.id.listView, "100003").contains("已通过"));

        // The refused member can still apply to this dealer.
        DealerListActivity refused = menu(loginAs(MEMBER), "经销商列表", DealerListActivity.class);
        awaitRow(refused, R.id.listView, "南京鼓楼线缆经销部");
        assertTrue(row(refused, R.id.listView, "南京鼓楼线缆经销部").contains("申请特定会员"));
        // The approved applicant's row reads 特定会员 and offers no application button.
        DealerListActivity approved = menu(loginAs("13800000007"), "经销商列表", DealerListActivity.class);
        awaitRow(approved, R.id.listView, "南京鼓楼线缆经销部");
        String row = row(approved, R.id.listView, "南京鼓楼线缆经销部");
        assertTrue(row, row.contains("特定会员") && !row.contains("申请"));
    }

    @Test
    public void childAccountsAddedLoggedInPasswordChangedAndReset() {
        ChildUserNameActivity children = menu(loginAs(DEALER), "子账号管理", ChildUserNameActivity.class);
        // The list shows three rows while the count says one child, because unused slots appear as
        // rows marked 未启用.
        await(() -> "子账号:1个".equals(text(children, R.id.tvCount)));
        assertEquals(3, ((AdapterView<?>) children.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(row(children, R.id.listView, "子账号2").contains("未启用"));
        addChild(children, "13800000009", "abc123");
        awaitToast("添加成功");
        await(() -> "子账号:2个".equals(text(children, R.id.tvCount)));

        // The new child can log in at once, and its Home labels it by phone number.
        assertEquals("子账号：13800000009", text(loginAs("13800000009"), R.id.tvScore));

        ChildUserNameActivity again = menu(loginAs(DEALER), "子账号管理", ChildUserNameActivity.class);
        awaitRow(again, R.id.listView, "13800000009");
        tapInRow(again, R.id.listView, "13800000009", R.id.btn2);
        // In the change-password dialog the phone field is locked, so only et2 is typed.
        assertFalse(latest().findViewById(R.id.et1).isEnabled());
        typeAndOk(latest().findViewById(R.id.et2), "xyz789");
        awaitToast("修改成功");
        // The server login is checked directly: the old password is now refused and the new one
        // accepted.
        assertEquals("密码错误", post("/api/appToken", "loginName", "13800000009", "password", "abc123"));
        assertEquals("ok", post("/api/appToken", "loginName", "13800000009", "password", "xyz789"));
        // The row's btn resets the child. After the positive tap, the account no longer exists and
        // its row is gone.
        tapInRow(again, R.id.listView, "13800000009", R.id.btn);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("重置成功");
        assertEquals("该账号不存在", post("/api/appToken", "loginName", "13800000009", "password", "xyz789"));
        assertEquals(-1, indexOf(again, R.id.listView, "13800000009"));
    }

    @Test
    public void childAccountPhoneAndPasswordRulesAndDuplicatePhones() {
        ChildUserNameActivity children = menu(loginAs(DEALER), "子账号管理", ChildUserNameActivity.class);
        awaitRow(children, R.id.listView, "未启用");
        String badPassword = "密码必须是数字和字母的组合，6-20位，字母区分大小写";
        // Each case is phone, password and expected toast. They cover an empty phone, a ten-digit
        // phone, the main account's phone, an empty password, digits only, letters only, 5
        // characters, 21 characters, and phones already taken by a member or a child.
        String[][] cases = {{"", "abc123", "请输入手机号码"}, {"1380000009", "abc123", "请输入正确的手机号码"},
                {DEALER, "abc123", "子账号手机号码不能和主号一样"}, {"13800000009", "", "请输入密码"},
                {"13800000009", "123456", badPassword}, {"13800000009", "abcdef", badPassword},
                {"13800000009", "abc12", badPassword}, {"13800000009", "abc123456789012345678", badPassword},
                {MEMBER, "abc123", "该手机号码已注册"}, {CHILD, "abc123", "该手机号码已注册"}};
        // Each attempt reopens the add dialog from an 未启用 row. awaitToast resets the toasts, so a
        // repeated message has to be raised again to be seen.
        for (String[] c : cases) {
            addChild(children, c[0], c[1]);
            awaitToast(c[2]);
        }
        // No case added a child, so the count is still one.
        assertEquals("子账号:1个", text(children, R.id.tvCount));
    }

    @Test
    public void secondLevelDealersAndTheFirstLevelOne() {
        DealerListActivity1 seconds = menu(loginAs(DEALER), "我的二级", DealerListActivity1.class);
        awaitRow(seconds, R.id.listView, "南京江宁线缆经销部");
        // The first-level list shows each second-level dealer's contact and its total and
        // remaining points.
        assertTrue(row(seconds, R.id.listView, "江宁").contains("赵经理") && rows(seconds, R.id.listView).contains("总积分：150，剩余积分：120"));
        // The same activity lists the first-level dealer when a second-level one opens "我的一级".
        DealerListActivity1 first = menu(loginAs(SECOND_DEALER), "我的一级", DealerListActivity1.class);
        awaitRow(first, R.id.listView, "南京鼓楼线缆经销部");
    }

    @Test
    public void exchangeAMembersPointsByTypedNumber() {
        HomeActivity home = loginAs(DEALER);
        // tvTop in the score dialog is the member exchange; tvBottom, used below, opens the
        // commercial one.
        ScoreExchangeActivity exchange = exchange(home, R.id.tvTop);
        click(exchange, R.id.fl);
        typeAndOk(latest().findViewById(R.id.et), "100001");
        await(() -> "100001 (张三)".equals(text(exchange, R.id.input)));
        // The looked-up member has 300 points, so deducting 10 must leave the 290 checked in the
        // deduction row.
        assertEquals("消耗积分 (300)", text(exchange, R.id.tv1));
        deduct(exchange, "10", "兑换手套");
        // awaitDialog taps OK and idles the looper, after which the exchange screen is finishing.
        awaitDialog("兑换成功");
        assertTrue(exchange.isFinishing());
        ScoreListDealerActivity deductions = menu(home, "销分明细", ScoreListDealerActivity.class);
        awaitRow(deductions, R.id.listView, "兑换理由:兑换手套");
        assertTrue(row(deductions, R.id.listView, "兑换手套").contains("剩余290积分"));
        // The member sees the same deduction in their own list.
        awaitRow(menu(loginAs(MEMBER), "销分明细", ScoreListActivity.class), R.id.listView, "兑换理由:兑换手套");
    }

    @Test
    public void exchangeLimitsAndACommercialExchangeByQrScan() {
        ScoreExchangeActivity exchange = exchange(loginAs(DEALER), R.id.tvBottom);
        assertEquals("商用销分", text(exchange, R.id.title));
        // Tapping next before any member is looked up is refused.
        click(exchange, R.id.next);
        awaitToast("请输入正确的会员id");
        click(exchange, R.id.fl);
        typeAndOk(latest().findViewById(R.id.et), "abc");
        awaitToast("没有查询到此用户");
        // Scanning hands back the QR content 200002 as the capture result, the same as a typed
        // lookup.
        scan(exchange, "200002");
        await(() -> "200002 (南京江宁线缆经销部)".equals(text(exchange, R.id.input)));
        assertEquals("消耗积分 (120)", text(exchange, R.id.tv1));
        // Blank points, zero points and 121 against a balance of 120 are refused, as is a missing
        // reason. A deduction of exactly 120 is accepted at the end.
        String[][] cases = {{"", "促销", "请输入积分"}, {"0", "促销", "积分不能为0"}, {"121", "促销", "积分不足"},
                {"120", "", "请填写兑换理由"}};
        for (String[] c : cases) {
            deduct(exchange, c[0], c[1]);
            awaitToast(c[2]);
        }
        // 200001 is the dealer's own ID and not one of its second-level dealers. After this
        // refusal no dealer is selected, so the next deduction asks for the id again.
        lookUp(exchange, "200001");
        awaitToast("该经销商不是您的二级经销商");
        deduct(exchange, "120", "促销");
        awaitToast("请输入正确的会员id");
        scan(exchange, "200002");
        // The rescan's lookup is awaited before deducting the full balance.
        await(() -> "消耗积分 (120)".equals(text(exchange, R.id.tv1)));
        deduct(exchange, "120", "促销");
        awaitDialog("兑换成功");
    }

    @Test
    public void secondLevelPointsGainedThenARecordsCodes() {
        ScoreRecordForTwoActivity gains = menu(loginAs(SECOND_DEALER), "积分获取", ScoreRecordForTwoActivity.class);
        awaitRow(gains, R.id.listView, "本次获取积分:20");
        tapRow(gains, R.id.listView, "本次获取积分:20");
        // The gain record's detail lists each QR code with the points it gave.
        awaitRow(next(gains, ScoreRecordForTwoDetailActivity.class), R.id.listView, "二维码编号:SL0012 积分:20");
    }

    @Test
    public void dealerProfileWithItsQrCode() throws Exception {
        HomeActivity home = loginAs(DEALER);
        click(home, R.id.rl);
        EditActivity2 profile = next(home, EditActivity2.class);
        await(() -> "ID:200001".equals(text(profile, R.id.tvId)));
        // All profile fields are joined with spaces so a single assertion shows every mismatch.
        assertEquals("南京鼓楼线缆经销部 13800000002 王经理 江苏省 南京市 鼓楼区 中山北路100号", text(profile, R.id.etUserName)
                + " " + text(profile, R.id.tvPhone) + " " + text(profile, R.id.etName) + " " + text(profile, R.id.tvProvince)
                + " " + text(profile, R.id.tvCity) + " " + text(profile, R.id.tvDowntown) + " " + text(profile, R.id.etStreet));
        click(profile, R.id.erWeiMa);
        // The QR code's bitmap is taken from the ImageView of the dialog that erWeiMa opened.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        // The pixels are copied into one array row by row (stride w) so ZXing's luminance source
        // can read them. The decoded text must equal the dealer's ID.
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals("200001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    /** Home of a second-level dealer's child account used to throw (list_ui.get(5) of four items). */
    @Test
    public void homeOfASecondLevelDealersChildAccount() {
        // The child of a second-level dealer gets no 经销商 entry but does get 积分获取.
        HomeActivity home = loginAs(SECOND_CHILD);
        assertEquals("子账号：" + SECOND_CHILD, text(home, R.id.tvScore));
        assertEquals(-1, indexOf(home, R.id.gridView, "经销商"));
        assertTrue(indexOf(home, R.id.gridView, "积分获取") >= 0);
        awaitRow(menu(home, "我的兑换", ScoreListDealerActivity.class), R.id.listView, "兑换理由:兑换促销品");
    }

    @Test
    public void eachDealerLevelAndTabSendsItsPathAndKeys() throws Exception {
        // The interceptor has to be in place before the first screen opens, or its requests go
        // unrecorded.
        recordRequests();
        loginAs(DEALER);
        // Opening the records screen sends sellType=0, and the rb2 tab sends sellType=1.
        click(open(OutRecordListActivity.class, new Intent()), R.id.rb2);
        // The parameters appear in name order because the recorder puts them in a TreeMap.
        sent("/ewmRelationInform/sellRecord {agencyBuyer=200001, agencyId=11, sellType=0}");
        sent("/ewmRelationInform/sellRecord {agencyBuyer=200001, agencyId=11, sellType=1}");
        click(open(ScoreListDealerActivity.class, new Intent()), R.id.rb2);
        sent("/gpIntegralConsume/selectByAgencyId {agencyId=11, firstId=11, length=100, start=1, type=0}");
        sent("/secondIntegral/selectIntegralList {firstId=11, length=100, start=1, type=0}");
        open(DealerListActivity1.class, new Intent());
        sent("/agencySecond/selectSecondList {firstId=11, length=100, start=1}");
        lookUp(open(ScoreExchangeActivity.class, new Intent()), "100001");
        sent("/gpIntegralConsume/getMemberIntegralByAgency {agencyId=11, memberNum=100001}");
        // The "商用" tag sends the commercial lookup, keyed by firstId and secondId, in place of the
        // member lookup.
        lookUp(open(ScoreExchangeActivity.class, new Intent().putExtra("tag", "商用")), "200002");
        sent("/secondIntegral/integralSelect {firstId=11, secondId=200002}");

        // The second-level dealer is agencyId 12 and buyer 200002, so its keys differ from the
        // first level's 11 and 200001.
        loginAs(SECOND_DEALER);
        click(open(OutRecordListActivity.class, new Intent()), R.id.rb3);
        sent("/ewmRelationInform/receiveRecord {agencyBuyer=200002, agencyId=12, sellType=2}");
        open(ScoreListDealerActivity.class, new Intent());
        sent("/gpIntegralConsume/selectByAgencyId {agencyId=12, length=100, secondId=12, start=1, type=0}");
        // An int tag of 1 makes the same list screen query selectIntegralList by agencyId.
        open(ScoreListDealerActivity.class, new Intent().putExtra("tag", 1));
        sent("/secondIntegral/selectIntegralList {agencyId=12, length=100, start=1, type=0}");
        open(DealerListActivity1.class, new Intent());
        sent("/agencySecond/selectFirstList {length=100, secondId=12, start=1}");
    }

    // ---- the screens' steps ----

    private static ScoreExchangeActivity exchange(HomeActivity home, int choice) {
        // R.id.score opens a choice dialog whose option, tvTop or tvBottom, starts the exchange
        // screen.
        click(home, R.id.score);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return next(home, ScoreExchangeActivity.class);
    }

    private static void lookUp(ScoreExchangeActivity exchange, String number) {
        // fl opens the number dialog, and typeAndOk submits it.
        click(exchange, R.id.fl);
        typeAndOk(latest().findViewById(R.id.et), number);
    }

    /**
     * Nothing is awaited here; callers wait for the toast or dialog that follows.
     */
    private static void deduct(ScoreExchangeActivity exchange, String points, String reason) {
        ((TextView) exchange.findViewById(R.id.etScore)).setText(points);
        ((TextView) exchange.findViewById(R.id.etDes)).setText(reason);
        click(exchange, R.id.next);
    }

    private static void addChild(ChildUserNameActivity children, String phone, String password) {
        // Taps btn in the first row marked 未启用, a free slot, to open the add dialog.
        tapInRow(children, R.id.listView, "未启用", R.id.btn);
        ((TextView) latest().findViewById(R.id.et1)).setText(phone);
        typeAndOk(latest().findViewById(R.id.et2), password);
    }

    /**
     * dayOfMay2024 is a day of May 2024, the only month these pickers are set to.
     */
    private static void pickDate(Activity a, int view, int dayOfMay2024) {
        click(a, view);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's listener directly with year, zero-based month 4 (May) and day, as a
        // tap on its OK button would.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2024, 4, dayOfMay2024);
    }

    // ---- shared with OutStockTest: opening screens, reading and tapping their views ----

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume so its views and first
        // requests exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started (checked to be of the type), created as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits until the activity has started something and returns that intent.
        Intent intent = TestBackend.awaitStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target from that intent, so its extras reach it as they would in the app.
        return open(type, intent);
    }

    /** Taps Home's menu item (grid for dealers, list for members) whose text holds the name. */
    static <T extends Activity> T menu(HomeActivity home, String name, Class<T> type) {
        // Dealers' Home shows a visible grid and members' a list, so the menu taps whichever is
        // visible.
        tapRow(home, home.findViewById(R.id.gridView).getVisibility() == View.VISIBLE ? R.id.gridView : R.id.listView, name);
        return next(home, type);
    }

    /** Taps scan and passes the capture screen's result (the QR content) back; gives the capture intent. */
    static Intent scan(Activity a, String content) {
        click(a, R.id.scan);
        // The capture screen is never run; its intent is only taken from the started-activity
        // queue.
        Intent capture = shadowOf(a).getNextStartedActivity();
        // receiveResult delivers RESULT_OK with the scan extra to the activity's result handler,
        // as the capture screen would.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, content));
        return capture;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under v, each followed by a space. */
    static String texts(View v) {
        // Hidden or gone views contribute nothing, so hidden labels never match.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, including EditText and Button, counts, followed by a space to keep
        // neighbouring texts apart.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The texts of the list's rows (an item's texts may hold line breaks). */
    static List<String> rowList(Activity a, int list) {
        AdapterView<?> v = a.findViewById(list);
        List<String> rows = new ArrayList<>();
        // getView with no view to reuse builds a fresh row from the adapter's current data, so
        // repeated calls see updates while a test polls.
        for (int i = 0; i < v.getAdapter().getCount(); i++) rows.add(texts(v.getAdapter().getView(i, null, v)));
        return rows;
    }

    static String rows(Activity a, int list) {
        return String.join("\n", rowList(a, list));
    }

    static int indexOf(Activity a, int list, String text) {
        List<String> rows = rowList(a, list);
        // Returns the first row containing the text, or -1 if none does.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    static String row(Activity a, int list, String text) {
        // The caller must know the row exists; when it does not, indexOf gives -1 and get(-1)
        // throws.
        return rowList(a, list).get(indexOf(a, list, text));
    }

    static void awaitRow(Activity a, int list, String text) {
        // On a timeout the failure lists every current row.
        expect(() -> indexOf(a, list, text) >= 0, () -> "no row with " + text + " in\n" + rows(a, list));
    }

    static void tapRow(Activity a, int list, String text) {
        int i = indexOf(a, list, text);
        // performItemClick is called with no view, passing position i as both position and id.
        assertTrue("no row with " + text, i >= 0);
        ((AdapterView<?>) a.findViewById(list)).performItemClick(null, i, i);
    }

    static void tapInRow(Activity a, int list, String text, int view) {
        AdapterView<?> v = a.findViewById(list);
        // The click goes to a freshly built row's view, reaching the listener the adapter's
        // getView sets on it.
        v.getAdapter().getView(indexOf(a, list, text), null, v).findViewById(view).performClick();
    }

    /** Each group of an expandable list: its header, then its children, as texts. */
    static List<String> tree(Activity a) {
        // LingShouActivity keeps its expandable list under listView; the other screens use
        // expandableListView.
        ExpandableListView v = a.findViewById(a instanceof LingShouActivity ? R.id.listView : R.id.expandableListView);
        ExpandableListAdapter adapter = v.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder s = new StringBuilder(texts(adapter.getGroupView(g, true, null, v)));
            // Group headers are read as expanded. Each child is appended after "| ", so a group's
            // header and codes form one string.
            for (int c = 0; c < adapter.getChildrenCount(g); c++) s.append("| ").append(texts(adapter.getChildView(g, c, false, null, v)));
            groups.add(s.toString());
        }
        return groups;
    }

    static AlertDialog latest() {
        // Returns Robolectric's most recently shown AlertDialog, which may be null when none has
        // been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static List<EditText> edits(Dialog d) {
        List<EditText> edits = new ArrayList<>();
        // Collects the fields depth-first from the dialog window, so index 0 is the first field in
        // layout order.
        collect(d.getWindow().getDecorView(), edits);
        return edits;
    }

    private static void collect(View v, List<EditText> into) {
        if (v instanceof EditText) into.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** Types into a field of the latest dialog and taps its positive button. */
    static void typeAndOk(View field, String text) {
        ((TextView) field).setText(text);
        // Taps the latest dialog's OK, so the field must belong to that dialog.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void awaitToast(String text) {
        // The failure message shows the text of the last toast seen.
        expect(() -> text.equals(ShadowToast.getTextOfLatestToast()), () -> "toast " + text + ", saw " + ShadowToast.getTextOfLatestToast());
        // The reset makes the next wait for the same text need a new toast.
        ShadowToast.reset();
    }

    /** Waits for the alert with this message and taps its positive button. */
    static void awaitDialog(String message) {
        // String.valueOf turns a null message into "null" instead of throwing. The dialog is also
        // checked for null because none may have opened yet.
        expect(() -> latest() != null && message.equals(String.valueOf(shadowOf(latest()).getMessage())), () -> "dialog " + message);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK tap, such as finishing the screen, before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void expect(Callable<Boolean> condition, Supplier<String> what) {
        try {
            await(condition);
        } catch (AssertionError e) {
            // await's own failure is replaced by one that names what was expected; the message is
            // built only on failure.
            throw new AssertionError("not seen: " + what.get());
        }
    }

    /** Sends a form through the app's client: "ok", or the refusal's message. */
    static String post(String path, String... keysAndValues) {
        Map<String, String> form = new HashMap<>();
        // Arguments alternate key and value; a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) form.put(keysAndValues[i], keysAndValues[i + 1]);
        // A one-element array lets the callback store its result in a variable the anonymous class
        // can write.
        String[] answer = new String[1];
        OkHttpManager.post(path, form, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                answer[0] = "ok";
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = msg;
            }
        });
        // Waits for whichever callback comes, so a refusal returns its message instead of failing.
        await(() -> answer[0] != null);
        return answer[0];
    }

    // ---- what the app sends: "path {sorted parameters}" of each request (form, JSON or query) ----

    private static final List<String> SENT = new CopyOnWriteArrayList<>();

    /**
     * Merges the query parameters, form fields and JSON body fields into one name-sorted map. A
     * later source overwrites an earlier one with the same name.
     */
    private static final Interceptor RECORDER = chain -> {
        Request r = chain.request();
        Map<String, String> p = new TreeMap<>();
        for (String name : r.url().queryParameterNames()) p.put(name, r.url().queryParameter(name));
        if (r.body() instanceof FormBody) {
            FormBody form = (FormBody) r.body();
            for (int i = 0; i < form.size(); i++) p.put(form.name(i), form.value(i));
        } else if (r.body() != null) {
            Buffer body = new Buffer();
            // The body is copied into a separate buffer for reading; the request is passed on as
            // it was.
            r.body().writeTo(body);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body.readUtf8()).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().getAsString());
        }
        // The entry is the encoded path plus the map's "{a=1, b=2}" form, so expected strings must
        // list keys in sorted order.
        SENT.add(r.url().encodedPath() + " " + p);
        return chain.proceed(r);
    };

    private static void recordRequests() {
        // The interceptor goes to TestBackend, which routes the app's client traffic.
        TestBackend.addInterceptor(RECORDER);
    }

    private static void sent(String request) {
        // Waits for an exact match; on failure it shows every request recorded so far.
        expect(() -> SENT.contains(request), () -> request + " among " + SENT);
    }
}
