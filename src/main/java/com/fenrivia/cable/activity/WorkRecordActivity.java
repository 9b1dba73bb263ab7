/*
 * Shows the current user's work records in a list, fetched by a POST that carries a date range and
 * paging fields, and opens a detail screen when a row is tapped. The two date labels open pickers
 * that fill createTime and endTime. onCreate and every date pick call getData, which checks the
 * pair, posts the query and, on success, refills the shared list and tells the adapter to redraw.
 * The adapter holds the same list object it was built with, so getData clears and refills that
 * list rather than assigning a new one.
 */
package com.fenrivia.cable.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.data.WrokRecordData;
import com.fenrivia.cable.http.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WorkRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to the adapter in onCreate; it is only cleared and refilled, never
     * reassigned, so the adapter always sees the current rows.
     */
    private ArrayList<WrokRecordData.DataBean.RowsBean> list = new ArrayList<>(10);
    private CommonAdapter<WrokRecordData.DataBean.RowsBean> commonAdapter;
    /**
     * Both dates start empty, which passes getData's checks and sends empty range parameters; once
     * picked they hold yyyy-MM-dd strings.
     */
    private String createTime = "";//开始时间
    private String endTime = "";// 截止时间
    private TextView tvCreateTime;
    private TextView tvEndTime;

    /**
     * Neither paging field changes in this class, so every query asks for rows from start 0 with
     * length 100.
     */
    private int pageIndex = 0;//加载页数
    private int pageSize = 100;//加载条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_list);
        TextView title = findViewById(R.id.title);
        title.setText("工作记录");

        tvCreateTime = findViewById(R.id.tvCreateTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvCreateTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        ListView listView = findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setAdapter(commonAdapter = new CommonAdapter<WrokRecordData.DataBean.RowsBean>
                (mCurrentActivity, list, R.layout.item_work_record) {
            @Override
            protected void convert(ViewHolder holder, WrokRecordData.DataBean.RowsBean item) {
                String sweepTime = item.getSweepTime();
                // Drops the last three characters of the sweep time before display, so "12:30:45"
                // is shown as "12:30"; the value needs at least three characters.
                String substring = sweepTime.substring(0, sweepTime.length() - 3);
                holder.setText(R.id.tvShopName, item.getAgencyName())
                        .setText(R.id.tvTag, item.getCountfeitRes())
                        .setText(R.id.tvAddress, item.getAddr())
                        .setText(R.id.tvDate, substring);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within MIN_CLICK_DELAY_TIME (1000 ms) of the last accepted tap are ignored,
                // so a quick double tap opens the detail screen once; lastClickTime changes only
                // when a tap is accepted.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTimeMillis;
                    WrokRecordData.DataBean.RowsBean mData = list.get(position);
                    Intent intent = new Intent(mCurrentActivity, ScanResultActivity.class);
                    // The detail screen receives only the record id, under the key "id".
                    intent.putExtra("id", mData.getId());
                    startActivity(intent);
                }

            }
        });
        // The first load runs with both dates empty, so no date check stops it.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvCreateTime:
                // 1 selects the start date; showDialogDate treats any other value, here 2, as the
                // end date.
                showDialogDate(1);
                break;
            case R.id.tvEndTime:
                showDialogDate(2);
                break;
        }
    }

    private void showDialogDate(final int whichOne) {
        // The picker always opens on today's date, not on the date chosen earlier.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dialog = new DatePickerDialog(mCurrentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is passed to set
                // unchanged.
                c.set(year, month, dayOfMonth);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                if (whichOne == 1) {
                    createTime = format.format(c.getTime());
                    tvCreateTime.setText(createTime);
                } else {
                    endTime = format.format(c.getTime());
                    tvEndTime.setText(endTime);
                }
                // Reloads after every pick; after only the first of the two dates, getData stops
                // with a toast asking for the other one.
                getData();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Returns early with a toast when exactly one date is set or the start is after the end;
     * otherwise posts the query and replaces the list with the returned rows.
     */
    private void getData() {
        // 日期比较
        if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            toast("请选择开始时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && TextUtils.isEmpty(endTime)) {
            toast("请选择结束时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            // Removing the dashes turns a yyyy-MM-dd string into an eight-digit number, so a later
            // day always gives a larger number; equal dates pass.
            String replace = createTime.replace("-", "");
            String replace2 = endTime.replace("-", "");
            if (Integer.parseInt(replace) > Integer.parseInt(replace2)) {
                toast("开始时间不能大于结束时间");
                return;
            }
        }

        // The loading indicator is switched off in both the success and the failure callback.
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("counterfeitId", String.valueOf(UserInfo.userId));
        map.put("start", pageIndex + "");
        map.put("length", pageSize + "");
        map.put("startSweepTime", createTime);
        map.put("endSweepTime", endTime);

        OkHttpManager.post("/gpCountfeitLog/selectByCounterfeiter", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                // Reads data.total through a generic JsonObject first, so the rows are only mapped
                // into WrokRecordData when there are some.
                int total = mGson.fromJson(result, JsonObject.class).get("data").getAsJsonObject().get("total")
                        .getAsInt();
                // The list is cleared before either branch, so an empty result also removes the
                // rows shown before.
                list.clear();
                if (total == 0) {
                    toast("没有数据");
                } else {
                    WrokRecordData data = mGson.fromJson(result, WrokRecordData.class);
                    list.addAll(data.getData().getRows());
                }
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the list keeps its previous rows and only the message is shown.
                toast(msg);
                isShowLoading(false);
            }
        });
    }

    /**
     * Time in milliseconds of the last accepted item tap, compared with MIN_CLICK_DELAY_TIME in
     * the item click listener.
     */
    long lastClickTime = 0L;
    final int MIN_CLICK_DELAY_TIME = 1000;
}
