/*
 * Shows a dealer's profile read-only. onCreate starts the same background parse of the address
 * asset as EditActivity, finds the views and requests the dealer record; updateUI then copies the
 * parsed Data4 fields into name, ID, phone, clerk name, the three region labels and street
 * address. Only the back button and the QR image take clicks, and the image opens a dialog with a
 * QR code drawn from UserInfo.uuid.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.constant.ScreenInfo;
import com.fenrivia.cable.data.Data4;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.data.YwpAddressBean;
import com.fenrivia.cable.http.OkHttpManager;
import com.fenrivia.cable.utils.QRUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EditActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView mTvUserName;
    private TextView tvRealName;
    private TextView tvAddress;
    private ImageView erWeiMa;
    private TextView tvProvince, tvCity, tvDowntown;

    private Data4 mData;

    private String id = "";

    private YwpAddressBean mYwpAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dealer);
        // Views with edit-style ids in the layout are bound as TextViews; nothing here reads their
        // text back.
        mTvUserName = findViewById(R.id.etUserName);
        tvRealName = findViewById(R.id.etName);
        tvAddress = findViewById(R.id.etStreet);
        new Thread() {
            public void run() {
                initAddressData();
            }
        }.start();
        initUI();
        getData();
    }

    private void initUI() {
        findViewById(R.id.back).setOnClickListener(this);
        erWeiMa = findViewById(R.id.erWeiMa);
        tvProvince = findViewById(R.id.tvProvince);
        tvCity = findViewById(R.id.tvCity);
        tvDowntown = findViewById(R.id.tvDowntown);

        erWeiMa.setOnClickListener(this);

    }

    private void updateUI() {
        // Returns early when no parsed response is held. Fields are shown as sent, without the
        // empty-value hints EditActivity uses.
        if (mData == null) return;
        TextView tvId = findViewById(R.id.tvId);
        TextView tvPhone = findViewById(R.id.tvPhone);

        mTvUserName.setText(mData.getData().getName());
        // id keeps the dealer uuid as text, while the QR dialog draws UserInfo.uuid instead.
        tvId.setText("ID:".concat(id = String.valueOf(mData.getData().getUuid())));
        tvPhone.setText(mData.getData().getPhone());

        tvRealName.setText(mData.getData().getClerkname());

        tvProvince.setText(mData.getData().getAreaOneName());
        tvCity.setText(mData.getData().getAreaTwoName());
        tvDowntown.setText(mData.getData().getAreaThreeName());

        tvAddress.setText(mData.getData().getAddress());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.erWeiMa:
                showDialog();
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
        // Converts 200 dp to pixels, so the QR bitmap scales with screen density.
        int widthHeight = (int) (200 * ScreenInfo.DENSITY);
        img.setImageBitmap(QRUtil.createQRImage(UserInfo.uuid, widthHeight, widthHeight));
        dialog.show();
    }

    private void initAddressData() {
        StringBuilder json = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(mCurrentActivity.getAssets().open("address.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mYwpAddressBean = mGson.fromJson(json.toString(), YwpAddressBean.class);

    }

    private void getData() {
        // The spinner is shown here and hidden in both callbacks. A failure shows no message and
        // leaves the labels as laid out.
        isShowLoading(true);
        // The agency is looked up with UserInfo.userId as its id.
        OkHttpManager.get("/gpAgencyInform/getById?agncyId=" + UserInfo.userId, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                mData = mGson.fromJson(result, Data4.class);
                updateUI();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                isShowLoading(false);
            }
        });
    }

}
