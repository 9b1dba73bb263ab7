/*
 * Builds a sale order from scanned QR codes and posts it for the buyer number typed in.
 * onActivityResult parses a scan, getLoops fetches the loops behind the code, add files each new
 * loop under its group, and update drops emptied groups and refreshes the list and total. map and
 * list_piHao are the state shared by the adapter, contains and submit. submit joins every listed
 * loop value, in group order, into one comma list.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.MyExtendableListViewAdapter;
import com.fenrivia.cable.adapter.MyExtendableListViewAdapter2;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data5;
import com.fenrivia.cable.data.GroupData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 出库: retail to a member, or wholesale to a dealer when the "tag" extra is set. Scanned box and
 * loop codes are looked up for their loops, which are grouped by "wlid@wlph" and sent to the buyer
 * as one order.
 */
public class LingShouActivity extends BaseActivity implements View.OnClickListener {

    /**
     * map and list_piHao hold the same keys; list_piHao gives the group order.
     */
    private ArrayMap<String, GroupData> map = new ArrayMap<>();
    /**
     * add appends a key only when it first creates that group, so no key repeats. The index of a
     * key here is the group position passed to expandGroup.
     */
    private List<String> list_piHao = new ArrayList<>();
    /**
     * One of the two adapter kinds, picked by isPiFa. It is typed as the base class so update can
     * notify whichever one is set.
     */
    private BaseExpandableListAdapter adapter;
    private ExpandableListView listView;
    private EditText etBuyer;
    private TextView tvCount;
    /**
     * Fixed for the screen's life in onCreate. It picks the adapter, the title, the hint and the
     * sellType sent with the order.
     */
    private boolean isPiFa;                               //批发？

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ling_shou);
        // Only the presence of the extra counts, not its value.
        isPiFa = getIntent().hasExtra("tag");
        ((TextView) findViewById(R.id.title)).setText(isPiFa ? "批发出库" : "零售出库");
        etBuyer = findViewById(R.id.etBuyer);
        etBuyer.setHint(isPiFa ? "请输入经销商编号" : "请输入会员编号");
        tvCount = findViewById(R.id.tvCount);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        listView = findViewById(R.id.listView);
        // The adapters edit the group of a deleted row; update() then drops emptied groups.
        if (isPiFa) {
            adapter = new MyExtendableListViewAdapter2(map, list_piHao) {
                @Override
                protected void update() {
                    LingShouActivity.this.update();
                }
            };
        } else {
            adapter = new MyExtendableListViewAdapter(map, list_piHao) {
                @Override
                protected void update() {
                    LingShouActivity.this.update();
                }
            };
        }
        listView.setAdapter(adapter);
        // This first call shows "共计:0圈" over an empty list. It must come after setAdapter, since
        // update notifies the adapter.
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.scan:
                // Opens the ZXing scanner on the app's own capture screen, for QR codes only, with
                // camera 0 and no beep or saved image. The result comes back through
                // onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(ScanQrcodeActivity.class);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that are not the scanner's, so those are
        // ignored. A cancelled scan has no contents and is ignored too.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null || result.getContents() == null) {
            return;
        }
        // A code without "=" or "-" throws ArrayIndexOutOfBoundsException. The catch below turns
        // it into the error toast.
        try {
            // "x=B0001-box&..." gives value "B0001" and kind "box".
            String[] code = result.getContents().split("&")[0].split("=")[1].split("-");
            // The kind is trimmed and lower-cased, so "BOX " also matches. Any other kind falls
            // through to the toast.
            String kind = code[1].trim().toLowerCase();
            if (kind.equals("box") || kind.equals("loop")) {
                getLoops(code[0].trim(), kind);
                // Returning here skips the toast; every other path, exceptions included, reaches
                // it.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast("请扫描正确的箱码或圈码");
    }

    /**
     * Asks for the loops of a box or loop code and adds those not already listed.
     */
    private void getLoops(String value, String type) {
        // Both callbacks switch the loading state off again.
        isShowLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UserInfo.userId));
        params.put("value", value);
        params.put("type", type);
        OkHttpManager.post("/ewmRelationInform/selectLoopByEwm", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                Data5 data5 = mGson.fromJson(result, Data5.class);
                int added = 0;
                // Duplicates are checked per loop value. A box whose loops are partly listed adds
                // only the missing ones, and the toast shows only when none were new.
                for (Data5.DataBean bean : data5.getData()) {
                    if (!contains(bean.getValue())) {
                        add(bean);
                        added++;
                    }
                }
                if (added == 0) {
                    toast("已扫描过该码");
                }
                // update runs even when nothing was added.
                update();
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }

    /**
     * Linear search over every listed loop, so its cost grows with the total number of loops
     * scanned.
     */
    private boolean contains(String value) {
        for (GroupData group : map.values()) {
            for (Data5.DataBean bean : group.list) {
                if (bean.getValue().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A loop with a box value counts towards that box in map_box; one without counts as a single.
     */
    private void add(Data5.DataBean bean) {
        // For example, wlid "7" and wlph "A1" give the key "7@A1". Model and format are taken from
        // the group's first loop only.
        String piHao = bean.getWlid() + "@" + bean.getWlph();
        GroupData group = map.get(piHao);
        if (group == null) {
            group = new GroupData(piHao);
            group.setWlModel(bean.getWlModel());
            group.setWlFormat(bean.getWlFormat());
            map.put(piHao, group);
            list_piHao.add(piHao);
        }
        // list is what the adapter shows and what submit sends. For example, two loops with
        // boxValue "B1" and one with "" give map_box {B1=2} and single 1.
        group.list.add(bean);
        group.set.add(bean);
        // TextUtils.isEmpty is also true for null, so a loop with no boxValue counts as a single.
        if (TextUtils.isEmpty(bean.getBoxValue())) {
            group.setSingle(group.getSingle() + 1);
        } else {
            Integer i = group.map_box.get(bean.getBoxValue());
            group.map_box.put(bean.getBoxValue(), i == null ? 1 : i + 1);
        }
    }

    /**
     * Drops emptied groups, redraws with every group open, and shows the loop total.
     */
    private void update() {
        int total = 0;
        // Walks backwards so that removing index i does not shift the groups still to visit.
        for (int i = list_piHao.size() - 1; i >= 0; i--) {
            GroupData group = map.get(list_piHao.get(i));
            if (group.list.isEmpty()) {
                // list_piHao.remove(i) returns the removed key, which is then taken out of map,
                // keeping both in step.
                map.remove(list_piHao.remove(i));
            } else {
                // The total adds each group's getActloop, not the size of its list.
                total += group.getActloop();
            }
        }
        // Notifies first, so the list view knows the new group count before groups are expanded by
        // index.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < list_piHao.size(); i++) {
            listView.expandGroup(i);
        }
        // For example, a total of 12 shows "共计:12圈".
        tvCount.setText(String.format(Locale.CHINA, "共计:%d圈", total));
    }

    private void submit() {
        String buyer = etBuyer.getText().toString().trim();
        if (TextUtils.isEmpty(buyer)) {
            // The prompt is the hint text, so it names a dealer or a member depending on the mode.
            toast(etBuyer.getHint().toString());
            return;
        }
        StringBuilder values = new StringBuilder();
        for (String piHao : list_piHao) {
            for (Data5.DataBean bean : map.get(piHao).list) {
                // A comma goes in only once something is already written, so groups with loops v1,
                // v2 and v3 give "v1,v2,v3".
                if (values.length() > 0) {
                    values.append(",");
                }
                values.append(bean.getValue());
            }
        }
        // An empty result means no loop is listed at all.
        if (values.length() == 0) {
            toast("请先扫描箱码或圈码");
            return;
        }
        isShowLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UserInfo.userId));
        params.put("buyerNum", buyer);
        // "1" marks wholesale and "0" retail.
        params.put("sellType", isPiFa ? "1" : "0");
        params.put("values", values.toString());
        OkHttpManager.post("/ewmRelationInform/saveSellOrder", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                // Reads the text field "msg" of the reply and shows it as the dialog message.
                String msg = mGson.fromJson(result, JsonObject.class).get("msg").getAsString();
                // The loops are sold now, so the screen closes instead of offering them again.
                new AlertDialog.Builder(mCurrentActivity)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so this button is the only way
                                // it closes.
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }
}
