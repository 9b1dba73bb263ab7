/*
 * Lists the logged-in member's point records, and whether the "tag" intent extra is present
 * selects earned or spent records. That flag sets the title, the sign put before each amount, the
 * endpoint, and whether the reason row shows. getData runs once at startup and loads up to 200
 * rows into two lists. Picking a date then calls fillterList, which rebuilds the displayed list
 * from the full one on the device without another request. Dates are compared as yyyyMMdd integers
 * in both places.
 */
package com.fenrivia.cable.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data9;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/*
积分明细
通过extra确定是“兑换”还是“获得”
 */
public class ScoreListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to list2, so any change to list2 must be followed by notifyDataSetChanged to show up.
     */
    private CommonAdapter<Data9.DataBean.RowsBean> commonAdapter;
    private TextView tvCreateTime, tvEndTime;
    /**
     * list keeps every fetched row and is never cleared; list2 is the filtered subset the adapter
     * displays.
     */
    private ArrayList<Data9.DataBean.RowsBean> list = new ArrayList<>(10), list2 = new ArrayList<>(10);
    /**
     * The dates are "yyyy-MM-dd" strings from the picker, null until one is chosen; tag is put
     * before each amount, "-" for spent and "+" for earned.
     */
    private String createTime, endTime,tag = "-";
    /**
     * Date digits with the dashes removed, so plain integer comparison follows calendar order.
     */
    private int createTime_int,endTime_int;
    private boolean isGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the adapter is built, because convert uses isGet and tag.
        isGet = getIntent().hasExtra("tag");
        setContentView(R.layout.activity_score_list);
        findViewById(R.id.back).setOnClickListener(this);
        tvCreateTime = findViewById(R.id.tvCreateTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvCreateTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        if (isGet){
            TextView tv = findViewById(R.id.title);
            tv.setText("积分明细");
            tag = "+";
        }
        commonAdapter = new CommonAdapter<Data9.DataBean.RowsBean>(mCurrentActivity,list2,R.layout.item_score_list) {
            @Override
            protected void convert(ViewHolder holder, Data9.DataBean.RowsBean item) {
                // Only the first ten characters are shown, the same slice fillterList parses as
                // the row's date.
                String s = item.getCreateTime();
                holder.setText(R.id.tv1, "经销商：" + item.getAgencyName())
                        .setText(R.id.tv2, "剩余积分：" + item.getMemberAvailableIntegral() + " | ")
                        .setText(R.id.tv3, s.substring(0,10))
                        .setText(R.id.tv4, "兑换理由:".concat(item.getRemarks()))
                        .setVisible(R.id.tv4, !isGet)     //如果是获得积分，则不显示“兑换理由”
                        .setText(R.id.tv5, tag + item.getConsumeIntegral());

            }
        };
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(commonAdapter);
        // Both dates are still null here, so the range checks in getData pass and every record is
        // requested.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvCreateTime:
                showDialogDate(1);
                break;
            case R.id.tvEndTime:
                showDialogDate(2);
                break;
        }
    }

    private void getData() {
        if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            toast("请选择开始时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && TextUtils.isEmpty(endTime)) {
            toast("请选择结束时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            String s1 = createTime.replace("-", "");
            String s2 = endTime.replace("-", "");
            createTime_int = Integer.parseInt(s1);
            endTime_int = Integer.parseInt(s2);
            if (createTime_int>endTime_int){
                toast("开始时间不能大于结束时间");
                return;
            }
        }
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", String.valueOf(UserInfo.userId));
        // One request for at most 200 rows starting at 1; no further pages are fetched.
        map.put("start", String.valueOf(1));
        map.put("length", String.valueOf(200));
        map.put("createTime ", createTime);
        map.put("endTime", endTime);
        String url = isGet ? "/gpIntegralConsume/selectObtainByMember" : "/gpIntegralConsume/selectByMember";
        OkHttpManager.post(url, map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                JsonObject asJsonObject = mGson.fromJson(response, JsonObject.class);
                // total is read from the raw JSON first, so an empty result only shows a toast and
                // is never mapped to Data9.
                int total = asJsonObject.get("data").getAsJsonObject().get("total").getAsInt();
                if (total == 0) {
                    toast("没有明细数据");
                } else {
                    Data9 data = mGson.fromJson(response, Data9.class);
                    // Rows are appended to both lists, so before any filtering the display shows
                    // everything.
                    list.addAll(data.getData().getRows());
                    list2.addAll(data.getData().getRows()); //用于时间过滤
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                isShowLoading(false);
                toast(errorMsg);
            }
        });
    }

    /**
     * whichOne 1 sets the start date and any other value sets the end date; the picker opens on
     * today.
     */
    private void showDialogDate(final int whichOne) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        new DatePickerDialog(mCurrentActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months and Calendar.set months are both zero-based, so the month
                // passes through with no offset.
                calendar.set(year, month, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                if (whichOne == 1) {
                    createTime = sdf.format(calendar.getTime());
                    tvCreateTime.setText(createTime);
                } else {
                    endTime = sdf.format(calendar.getTime());
                    tvEndTime.setText(endTime);
                }
                // Runs after every pick, so choosing only one end shows the prompt for the other
                // and leaves the list as it was.
                fillterList();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Returns at once until data has arrived, so dates picked earlier filter nothing.
     */
    private void fillterList() {
        if (list.size()==0)return;
        if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            toast("请选择开始时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && TextUtils.isEmpty(endTime)) {
            toast("请选择结束时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            String s1 = createTime.replace("-", "");
            String s2 = endTime.replace("-", "");
            createTime_int = Integer.parseInt(s1);
            endTime_int = Integer.parseInt(s2);
            if (createTime_int>endTime_int){
                toast("开始时间不能大于结束时间");
                return;
            }
        }
        // Rebuilding from the full list means a wider range brings back rows that an earlier,
        // narrower range removed.
        list2.clear();
        for (Data9.DataBean.RowsBean bean : list){
            String s = bean.getCreateTime().substring(0, 10);
            s = s.replace("-", "");
            int i = Integer.parseInt(s);
            // Both ends are inclusive: a row dated on the chosen end date is kept.
            if (i>=createTime_int && i<=endTime_int){
                list2.add(bean);
            }
        }
        commonAdapter.notifyDataSetChanged();
    }

}
