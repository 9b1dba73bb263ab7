/*
 * Tests the profile editor against the test backend. open() waits until the nickname field shows
 * the expected value, which marks the server's profile as loaded. pick() drives the province, city
 * and district dialogs, each a NumberPicker, and returns the names it offered. save() taps save
 * and reads the toast at once. The first test reaches the screen from Home, saves, and reopens
 * with the same Intent to see the stored values. The second walks the validation messages in the
 * order the screen checks them.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The member's profile: loads, address pickers from assets/address.json, field rules, saves. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    private static EditActivity open(Intent intent, final String nickname) {
        final EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The nickname is filled in asynchronously, so waiting for the expected text keeps the
        // other field checks from running too early.
        TestBackend.await(() -> nickname.equals(text(a, R.id.etUserName)));
        return a;
    }

    private static String text(EditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(EditActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Taps the address label (again while the asset is still loading), picks the name; gives the choices. */
    private static String pick(final EditActivity a, final int id, String name) {
        // The dialog that was latest before the tap, so a newly opened one can be told apart.
        final Dialog before = ShadowDialog.getLatestDialog();
        TestBackend.await(() -> {
            // Taps only while no new dialog has appeared. Repeating the tap inside await covers
            // taps that open nothing yet.
            if (ShadowDialog.getLatestDialog() == before) a.findViewById(id).performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The alert's only content view is the NumberPicker holding the names.
        NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
        String[] names = picker.getDisplayedValues();
        // The picker's value is an index into its displayed names, so the wanted name is looked up
        // by position.
        picker.setValue(Arrays.asList(names).indexOf(name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work, so the label is updated before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, text(a, id));
        // Formatted as, for example, "[杭州市, 宁波市, 温州市]" for callers to compare with the list
        // expected.
        return Arrays.toString(names);
    }

    private static String save(EditActivity a) {
        a.findViewById(R.id.save).performClick();
        // Reads the latest toast without waiting, so it only suits messages the screen shows
        // before any request; successful saves are awaited separately.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileLoadsPicksAddressAndSaves() {
        HomeActivity home = TestBackend.loginAs(TestBackend.MEMBER);
        home.findViewById(R.id.rl).performClick();
        // The Intent Home started; it is kept to open a second editor later.
        Intent intent = TestBackend.awaitStarted(home);
        final EditActivity a = open(intent, "张三");
        assertEquals("ID:100001", text(a, R.id.tvId));
        assertEquals("320102199001011234", text(a, R.id.etIdNum));
        assertEquals("江苏省南京市玄武区中山路1号", text(a, R.id.tvProvince) + text(a, R.id.tvCity)
                + text(a, R.id.tvDowntown) + text(a, R.id.etStreet));

        type(a, R.id.etUserName, "张小三");
        // another province puts city and district back to their placeholders, another city the district
        assertEquals("[北京市, 江苏省, 浙江省, 山东省, 广东省]", pick(a, R.id.tvProvince, "浙江省"));
        assertEquals("浙江省您所在的城市您所在的市区", text(a, R.id.tvProvince) + text(a, R.id.tvCity)
                + text(a, R.id.tvDowntown));
        // With only a province chosen, saving stops at the city rule.
        assertEquals("请选择城市", save(a));
        assertEquals("[杭州市, 宁波市, 温州市]", pick(a, R.id.tvCity, "宁波市"));
        pick(a, R.id.tvDowntown, "江北区");
        // Choosing the same city again still clears the district just picked, so the next save
        // asks for a district.
        pick(a, R.id.tvCity, "宁波市");
        assertEquals("请选择市区", save(a));
        // A refused save leaves the screen open.
        assertFalse(a.isFinishing());
        assertEquals("[海曙区, 江北区, 鄞州区]", pick(a, R.id.tvDowntown, "鄞州区"));
        type(a, R.id.etStreet, "中山东路9号");
        a.findViewById(R.id.save).performClick();
        // A valid save finishes the screen only after the server answers, so this is awaited.
        TestBackend.await(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Reopened with the same Intent, the editor reloads what was saved, including the new
        // nickname.
        EditActivity again = open(intent, "张小三");
        assertEquals("浙江省宁波市鄞州区中山东路9号", text(again, R.id.tvProvince) + text(again, R.id.tvCity)
                + text(again, R.id.tvDowntown) + text(again, R.id.etStreet));
    }

    @Test
    public void fieldRulesCheckedInOrder() {
        TestBackend.loginAs("13800000007");   // seeded member 王五: no real name, ID number or address
        EditActivity a = open(new Intent(), "王五");
        // Each step fixes one field so that the next rule's message shows: nickname, real name,
        // Chinese-only real name, ID presence, ID format, then province, city and district.
        type(a, R.id.etUserName, "");
        assertEquals("请输入昵称", save(a));
        type(a, R.id.etUserName, "王五");
        assertEquals("请输入真实姓名", save(a));
        type(a, R.id.etName, "Wang五");
        assertEquals("真实姓名只能输入汉字", save(a));
        type(a, R.id.etName, "王五");
        assertEquals("请输入身份证号码", save(a));
        // 16 characters: refused by the format check.
        type(a, R.id.etIdNum, "3201021992121200");
        assertEquals("身份证号码格式错误", save(a));
        // 18 characters ending in 'x': passes the format check, so the next rule (province) is
        // reached.
        type(a, R.id.etIdNum, "32010219921212002x");
        assertEquals("请选择省份", save(a));

        pick(a, R.id.tvProvince, "江苏省");
        assertEquals("请选择城市", save(a));
        pick(a, R.id.tvCity, "苏州市");
        // another province: the district list no longer follows the city picked before
        pick(a, R.id.tvProvince, "山东省");
        // With no city chosen in the new province, tapping the district opens nothing. The latest
        // dialog is still the dismissed province picker, so it is not showing.
        a.findViewById(R.id.tvDowntown).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(a, R.id.tvCity, "青岛市");
        assertEquals("请选择市区", save(a));
        pick(a, R.id.tvDowntown, "黄岛区");
        a.findViewById(R.id.save).performClick();
        TestBackend.await(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
