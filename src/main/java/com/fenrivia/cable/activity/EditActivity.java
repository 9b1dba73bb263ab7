/*
 * Lets a member view and edit their profile. onCreate starts a background parse of the bundled
 * address asset, wires the clicks and requests the member record; when the record arrives,
 * updateUI fills the form and header. Province, city and district are chosen in NumberPicker
 * dialogs fed from the parsed address data, and mProvinceId and mCityId carry each choice down to
 * the next level's lookup. saveData checks the fields in a fixed order, posts them and closes the
 * screen on success. Tapping the header image opens a larger QR code drawn locally from
 * UserInfo.uuid.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.data.Data12;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.data.YwpAddressBean;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.QRUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    private EditText etRealName, etNumId, etAddress, mEtUserName;
    private TextView tvProvince, tvCity, tvDowntown;

    private Data12 mUserData;

    private String id = "";

    private YwpAddressBean mYwpAddressBean;

    /**
     * Ids of the last picked province and city, passed to getCitysById and getDistrictsById. They
     * change only in the picker's confirm handler, so the city lookup uses "000000" until a
     * province is picked, and the district lookup uses "0000" until a city is picked.
     */
    private String mProvinceId = "000000";
    private String mCityId = "0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mEtUserName = findViewById(R.id.etUserName);
        etRealName = findViewById(R.id.etName);
        etNumId = findViewById(R.id.etIdNum);
        etAddress = findViewById(R.id.etStreet);
        // The address asset is parsed off the main thread. mYwpAddressBean stays null until that
        // finishes; the address clicks check for null.
        new Thread() {
            public void run() {
                initAddressData();
            }
        }.start();
        // initUI runs before the request is sent because updateUI writes to tvProvince, tvCity and
        // tvDowntown, which initUI looks up.
        initUI();
        getData();
    }

    private void initUI() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.erWeiMa).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        tvProvince = findViewById(R.id.tvProvince);
        tvProvince.setOnClickListener(this);
        tvCity = findViewById(R.id.tvCity);
        tvCity.setOnClickListener(this);
        tvDowntown = findViewById(R.id.tvDowntown);
        tvDowntown.setOnClickListener(this);

    }

    private void updateUI() {
        // Runs only after getData has parsed a response; a null result leaves the form as laid
        // out.
        if (mUserData == null) return;
        TextView tvId = findViewById(R.id.tvId);
        TextView tvPhone = findViewById(R.id.tvPhone);
        TextView tvScore = findViewById(R.id.tvScore);
        ImageView imageView = findViewById(R.id.erWeiMa);

        mEtUserName.setText(mUserData.getData().getNickname());
        // The member number is stored in id as well as shown, because the header QR image URL
        // below is built from it.
        tvId.setText("ID:".concat(id = String.valueOf(mUserData.getData().getMemberNum())));
        tvPhone.setText(mUserData.getData().getTelephone());
        tvScore.setText(String.valueOf(mUserData.getData().getTotalResidualIntegral()));
        etRealName.setText(mUserData.getData().getRealName());
        etNumId.setText(mUserData.getData().getIdCard());

        String province = mUserData.getData().getProvince();
        String city = mUserData.getData().getCity();
        String district = mUserData.getData().getArea();
        String addres = mUserData.getData().getMemberAddress();

        // A level's value is shown only when every level above it is set; a missing level and all
        // levels below it show hints instead. For example, if province is set and city is empty,
        // city and district both show hints even when district has a value.
        if (!TextUtils.isEmpty(province)) {
            tvProvince.setText(province);
            if (!TextUtils.isEmpty(city)) {
                tvCity.setText(city);
                if (!TextUtils.isEmpty(district)) {
                    tvDowntown.setText(district);
                } else
                    tvDowntown.setHint("请选择乡镇");

            } else {
                tvCity.setHint("请选择市区");
                tvDowntown.setHint("请选择乡镇");
            }
        } else {
            tvProvince.setHint("请选择省份");
            tvCity.setHint("请选择市区");
            tvDowntown.setHint("请选择乡镇");
        }

        etAddress.setText(addres);

        // The header QR image is fetched from a remote generator with the member number as its
        // text, while showDialog draws a QR code locally from UserInfo.uuid.
        String url = "http://qr.topscan.com/api.php?text=".concat(id);
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel both close the screen without saving.
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.erWeiMa:
                showDialog();
                break;
            case R.id.save:
                saveData();
                break;
            case R.id.tvCity:
                // Address taps do nothing until the background parse has set mYwpAddressBean.
                if (mYwpAddressBean != null)
                    showNumberPicker(mYwpAddressBean.getCitysById(mProvinceId), tvCity);
                break;
            case R.id.tvDowntown:
                if (mYwpAddressBean != null)
                    showNumberPicker(mYwpAddressBean.getDistrictsById(mCityId), tvDowntown);
                break;
            case R.id.tvProvince:
                if (mYwpAddressBean != null)
                    showNumberPicker(mYwpAddressBean.getProvince(), tvProvince);
                break;
        }
    }

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity, R.style.dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_erweima);
        ImageView img = window.findViewById(R.id.img);
        // Converts 200 dp to pixels; for example, a DENSITY of 3.0 gives a 600 by 600 px bitmap.
        int widthHeight = (int) (200 * ScreenInfo.DENSITY);
        img.setImageBitmap(QRUtil.createQRImage(UserInfo.uuid, widthHeight, widthHeight));
        dialog.show();
    }

    private void initAddressData() {
        StringBuilder json = new StringBuilder();
        // Lines are joined without separators, which does not affect the JSON. try-with-resources
        // closes the reader, and an IOException is only printed, so parsing goes ahead on whatever
        // was read.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(mCurrentActivity.getAssets().open("address.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs on the worker thread started in onCreate; nothing here tells the UI when it has
        // finished.
        mYwpAddressBean = mGson.fromJson(json.toString(), YwpAddressBean.class);

    }

    private void showNumberPicker(final List<YwpAddressBean.AddressItemBean> address, final TextView tv) {

        // An empty list returns before any dialog is built, because setMaxValue below would
        // otherwise get -1.
        int size = address.size();
        if (size == 0) return;
        String[] temp = new String[size];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = address.get(i).getN();
        }

        // The minimum stays at the default 0, so picker values index directly into address and
        // temp; with three items the max is 2, and values 0 to 2 map to the three names.
        final NumberPicker numberPicker = new NumberPicker(this);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择").setView(numberPicker).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getValue is read only when the user confirms, so the wheel position at that
                // moment decides both the name shown and the code checked below.
                String name = address.get(numberPicker.getValue()).getN();
                tv.setText(name);

                // Codes ending in "0000" are provinces, codes ending in "00" are cities
                String code = address.get(numberPicker.getValue()).getI();
                // The "0000" test must come first, because every code ending in "0000" also ends
                // in "00". Picking a province resets mCityId, so districts are not looked up under
                // a city from another province, and puts city and district back to their placeholders;
                // picking a city puts the district back. A district pick changes neither id.
                if (code.endsWith("0000"))  {
                    mProvinceId = code;
                    mCityId = "0000";
                    tvCity.setText("您所在的城市");
                    tvDowntown.setText("您所在的市区");
                }
                else if (code.endsWith("00")) {
                    mCityId = code;
                    tvDowntown.setText("您所在的市区");
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).create();
        numberPicker.setMaxValue(temp.length - 1);
        numberPicker.setDisplayedValues(temp);
        numberPicker.setWrapSelectorWheel(true);
        dialog.show();

    }

    /**
     * Reads every field first, then validates nickname, real name, ID number, province, city and
     * district in that order. The first failure shows a toast and returns, so no request is sent.
     * The street address is not checked and may be sent empty.
     */
    private void saveData() {
        String nickName = mEtUserName.getText().toString();
        String realName = etRealName.getText().toString();
        String realId = etNumId.getText().toString();
        String province = tvProvince.getText().toString();
        String city = tvCity.getText().toString();
        String downTown = tvDowntown.getText().toString();
        String address = etAddress.getText().toString();

        if (TextUtils.isEmpty(nickName)) {
            toast("请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            toast("请输入真实姓名");
            return;
        }
        // isHanzi requires one or more characters, all in the range U+4E00 to U+9FA5, so "张三"
        // passes while "张3" and "张 三" fail.
        if (!isHanzi(realName)) {
            toast("真实姓名只能输入汉字");
            return;
        }

        if (TextUtils.isEmpty(realId)) {
            toast("请输入身份证号码");
            return;
        }
        if (!isLegalId(realId)) {
            toast("身份证号码格式错误");
            return;
        }
        // Region fields are rejected only when they still hold these exact placeholder texts; the
        // picker writes the city and district placeholders back whenever a higher level changes.
        if ("您所在的省份".equals(province)) {
            toast("请选择省份");
            return;
        }

        if ("您所在的城市".equals(city)) {
            toast("请选择城市");
            return;
        }
        if ("您所在的市区".equals(downTown)) {
            toast("请选择市区");
            return;
        }
        // The loading indicator is cleared in both callbacks below.
        isShowLoading(true);

        HashMap<String, String> params = new HashMap<>();
        // User type and phone come from UserInfo, not from the form; the phone in the header is a
        // TextView and cannot be edited here.
        params.put("userType", UserInfo.userType);
        params.put("telephone", UserInfo.phone);

        params.put("nickname", nickName);
        params.put("realName", realName);
        params.put("idCard", realId);
        params.put("province", province);
        params.put("city", city);
        params.put("area", downTown);
        params.put("memberAddress", address);

        OkHttpManager.post("/GpAppUser/app/updateInformation", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                toast("修改成功");
                // On success the screen closes; the new values are not written back into
                // mUserData.
                finish();

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                toast(errorMsg);
                isShowLoading(false);

            }
        });
    }

    private void getData() {
        // Fetches the member record for UserInfo.userId; a failure only shows the server's message
        // and leaves the form as laid out.
        OkHttpManager.get("/gpAppMember/selectById?id=" + UserInfo.userId, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                mUserData = mGson.fromJson(result, Data12.class);
                updateUI();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

    private boolean isHanzi(String str) throws PatternSyntaxException {
        String reg = "[\\u4e00-\\u9fa5]+";
        return str.matches(reg);
    }

    /**
     * The input is upper-cased first, so a lowercase check letter passes: "12345678901234567x"
     * becomes "...X" and matches the 18-character branch, and 15 digits match the other branch.
     * Only length and characters are checked.
     */
    private boolean isLegalId(String id) {
        id = id.toUpperCase();
        if (id.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
            return true;
        }
        return false;
    }
}
