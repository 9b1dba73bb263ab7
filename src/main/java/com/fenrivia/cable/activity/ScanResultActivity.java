/*
 * Shows what the server knows about a scanned code or a saved record. onCreate builds the ordered
 * label maps, then the intent decides the request: an "id" extra posts a record lookup, otherwise
 * the "url" extra is appended to the distinguish path when "lzymId" is present or to the
 * checkSource path when not. updateUI turns the response's "data" fields into labeled lines in two
 * text views. For jianWei results, userType "3" also sees a record button that opens
 * ActivityJianWei with the same lzymId and address, and the back action depends on login state and
 * the activity stack.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.constant.Common;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扫码结果
 */

public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only ever appended to, so a second updateUI call would add to the earlier text; getData runs
     * once, from onCreate.
     */
    private StringBuilder sb_tvInfo = new StringBuilder();
    private StringBuilder sb_tvProper = new StringBuilder();

    private boolean isJianWei = false;
    private ImageView img;

    private boolean isRecord = false;
    private int idRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);

        // Must run before getData, because updateUI walks these maps to choose and label the
        // fields.
        initMap();

        // The presence of "id" picks record mode; the 0 default is never used because the value is
        // read only when the extra exists.
        isRecord = getIntent().hasExtra("id");
        if (isRecord) {
            idRecord = getIntent().getIntExtra("id", 0);
        }

        isJianWei = getIntent().hasExtra("lzymId");

        img = findViewById(R.id.img);
        TextView tvRecord = findViewById(R.id.tvRecord);
        tvRecord.setOnClickListener(this);
        if (isJianWei) {
            img.setVisibility(View.VISIBLE);
            // The record button is shown only for jianWei results and only when userType is "3";
            // otherwise it keeps its layout visibility.
            if (UserInfo.userType.equals("3")) {
                tvRecord.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.back).setOnClickListener(this);
        getData();
    }

    /**
     * Keys follow the LinkedHashMap insertion order from initMap, and only keys present in "data"
     * with a non-null value get a line. A null result leaves both builders empty, which shows the
     * no-info text.
     */
    private void updateUI(JsonObject result) {
        TextView tvInfo = findViewById(R.id.tv_info);
        TextView tvProper = findViewById(R.id.tv_propers);

        if (result != null) {
            // Each value is rendered with getAsString, so numbers and strings both become text
            // such as "Length：100".
            JsonObject response = result.getAsJsonObject("data");
            for (String key : map_top.keySet()) {
                if (response.has(key) && !response.get(key).isJsonNull()) {
                    sb_tvInfo.append(map_top.get(key)).append("：").append(response.get(key).getAsString()).append("\n");
                }
            }
            for (String key : map_bottom.keySet()) {
                if (response.has(key) && !response.get(key).isJsonNull()) {
                    sb_tvProper.append(map_bottom.get(key)).append("：").append(response.get(key).getAsString()).append("\n");
                }
            }
        }

        // No matching top fields, including a null result, shows the no-info message instead.
        if (sb_tvInfo.length() == 0) {
            tvInfo.setText("没有查询到该商品的信息");
        } else {
            tvInfo.setText(sb_tvInfo.toString());
        }
        if (TextUtils.isEmpty(sb_tvProper.toString())) {
            // INVISIBLE hides the bottom section but keeps its space in the layout.
            findViewById(R.id.li2).setVisibility(View.INVISIBLE);
        } else {
            tvProper.setText(sb_tvProper.toString());
        }
    }

    private void getData() {
        isShowLoading(true);

        String url = "";
        if (isRecord) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(idRecord));
            url = "/gpEwmInform/getCongfeitlogInfo";
            OkHttpManager.post(url, map, new OkHttpManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    isShowLoading(false);
                    // Any successful response sets the jianwei_true image, whatever the data says;
                    // the image is visible only for jianWei results.
                    img.setImageResource(R.drawable.jianwei_true);
                    JsonObject body = mGson.fromJson(response, JsonObject.class);
                    updateUI(body);
                }

                @Override
                public void onFailure(int code, String msg) {
                    isShowLoading(false);
                    // Failure shows the server message in a dialog that cannot be cancelled by
                    // tapping outside; closing it leaves this screen open and empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
                    builder.setTitle("提示")
                            .setMessage(msg)
                            .setNegativeButton("确定", null)
                            .setCancelable(false)
                            .show();
                }
            });
        } else {
            // The extra is appended verbatim after "?", so it must already be a query string.
            String encryptText = getIntent().getStringExtra("url");
            url = isJianWei ? "/gpEwmInform/distinguish?" : "/gpEwmInform/checkSource?";
            url = url.concat(encryptText);
            OkHttpManager.get(url, new OkHttpManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    isShowLoading(false);
                    img.setImageResource(R.drawable.jianwei_true);
                    JsonObject body = mGson.fromJson(response, JsonObject.class);
                    updateUI(body);
                }

                @Override
                public void onFailure(int code, String msg) {
                    isShowLoading(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
                    builder.setTitle("提示")
                            .setMessage(msg)
                            .setNegativeButton("确定", null)
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order lines appear on screen.
     */
    private Map<String, String> map_top = new LinkedHashMap<>();
    private Map<String, String> map_bottom = new LinkedHashMap<>();

    private void initMap() {
        map_top.put("productName", "商品名称");//商品名称
        map_top.put("wlFormat", "产品规格");
        map_top.put("wlModel", "型号");
        map_top.put("bachNum", "颜色");
        map_top.put("actLength", "长度");
        map_top.put("packingQuantity", "装箱数量");
        map_top.put("sweepNum", "扫描次数");


        map_bottom.put("extruderJobNo", "放线人姓名");
        map_bottom.put("circleJobNo", "成圈人姓名");
        map_bottom.put("inspectorJobNo", "检验员姓名");
        map_bottom.put("createTime", "生产日期");
        map_bottom.put("sothSjrq", "出库日期");
        map_bottom.put("khName", "发往经销商");
        map_bottom.put("sothThdid", "销售出货单号");
        map_bottom.put("batch", "批次号");

        // Dealer users get two extra bottom rows. parseInt throws NumberFormatException if
        // userType is not numeric, and that would abort onCreate.
        if (Integer.parseInt(UserInfo.userType) == Common.user_type_da_jia) {
            map_bottom.put("showValue", "圈码编号");
            map_bottom.put("unusualSell", "是否串货");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tvRecord:
                // Forwards this screen's lzymId and address extras unchanged.
                String lzymId = getIntent().getStringExtra("lzymId");
                String address = getIntent().getStringExtra("address");
                Intent intent = new Intent(mCurrentActivity, ActivityJianWei.class);
                intent.putExtra("lzymId", lzymId);
                intent.putExtra("address", address);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Logged-in users return to an open QR list or work-record screen by finishing; otherwise
        // every activity except HomeActivity is closed. Logged-out users are sent back the same
        // way to LoginActivity.
        if (UserInfo.isLogin) {
            if (ActivityManager.getActivityManager().isContens(QrListForDaJiaActivity.class)
                    || ActivityManager.getActivityManager().isContens(WorkRecordActivity.class)) {
                finish();
            } else {
                ActivityManager.getActivityManager().popAllActivityExceptOne(HomeActivity.class);
            }
        } else {
            ActivityManager.getActivityManager().popAllActivityExceptOne(LoginActivity.class);
        }
    }
}
