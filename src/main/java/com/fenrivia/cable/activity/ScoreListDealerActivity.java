/*
 * Shows the agency's score-consumption records in a list filtered by an optional date range. Each
 * date pick, tab change and the first load go through getData, which checks the range, builds the
 * request map from UserInfo and posts to one of two endpoints. The endpoint is chosen by
 * isHuiYuan. Every successful response replaces the contents of list, which the adapter reads, and
 * then the view is refreshed. A "tag" extra switches the screen to exchange mode. Tapping a row of
 * consume variety "1" opens ExchangeRecordDetail with that row's fields.
 */
package com.fenrivia.cable.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.ScoreRecordData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ScoreListDealerActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCreateTime;
    private TextView tvEndTime;

    /**
     * Shared by the adapter and both response callbacks; each success clears it and refills it, so
     * rows never accumulate across requests.
     */
    private ArrayList<ScoreRecordData.DataBean.RowsBean> list = new ArrayList<>(10);

    /**
     * Neither paging field is changed here, so every request asks for start 1 with length 100.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    private CommonAdapter<ScoreRecordData.DataBean.RowsBean> commonAdapter;
    /**
     * Both dates stay null until picked and are then "yyyy-MM-dd" strings; a request is sent only
     * when both or neither are set.
     */
    private String createTime;
    private String endTime;
    /**
     * Set from whether the "tag" key is present at all; its value is ignored.
     */
    private boolean isExchange;
    /**
     * True posts to /gpIntegralConsume/selectByAgencyId, false to
     * /secondIntegral/selectIntegralList.
     */
    private boolean isHuiYuan = true;//代理商 中的 会员还是商用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isExchange = getIntent().hasExtra("tag");
        setContentView(R.layout.activity_score_list);
        findViewById(R.id.back).setOnClickListener(this);

        tvCreateTime = findViewById(R.id.tvCreateTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvCreateTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(commonAdapter = new CommonAdapter<ScoreRecordData.DataBean.RowsBean>
                (mCurrentActivity, list, R.layout.item_score_list_dealer) {
            @Override
            protected void convert(ViewHolder holder, ScoreRecordData.DataBean.RowsBean itemObject) {
                // Keeps only the first ten characters of the creation time for the summary line.
                String offTime = itemObject.getCreateTime().substring(0, 10);
                // Html.fromHtml renders the font tags, so the consumed, total and remaining scores
                // appear in colour; the consumed value gets a literal minus sign.
                holder.setText(R.id.tv1, itemObject.getMemberName() + " " + itemObject.getMemberNumber())
                        .setText(R.id.tv2, Html.fromHtml("本条销分:<font color='#FF5731'>-" +
                                itemObject.getConsumeIntegral() +
                                "</font>"))
                        .setText(R.id.tv3, "兑换理由:" + itemObject.getRemarks())
                        .setText(R.id.tv4, Html.fromHtml("总获取 <font color='#ff5731'>" + itemObject.getMemberSumIntegral() + "</font>积分 | 剩余<font color='#FF5731'>" +
                                itemObject.getMemberAvailableIntegral() +
                                "</font>积分 | " + offTime));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //积分兑换 类型
                if ("1".equals(list.get(position).getConsumeVariety())) {
                    Intent intent = new Intent(mCurrentActivity, ExchangeRecordDetail.class);
                    intent.putExtra("consumeId", list.get(position).getId());//明细id
                    intent.putExtra("name", list.get(position).getMemberName());//名称
                    intent.putExtra("score", list.get(position).getConsumeIntegral());//销分
                    intent.putExtra("time", list.get(position).getCreateTime());//时间
                    intent.putExtra("type", list.get(position).getConsumeVariety());//兑换类型
                    intent.putExtra("count", list.get(position).getLoopCount());//循环次数
                    startActivity(intent);
                }
            }
        });

        //两级代理商，也就是一审的没有会员分
        if (!UserInfo.isTwoLevelDear) {
            // For two-level users the selector stays as laid out and no listener is attached, so
            // isHuiYuan only changes through the exchange flag below.
            findViewById(R.id.class_rb).setVisibility(View.VISIBLE);
            RadioButton rb1 = findViewById(R.id.rb1);
            RadioButton rb2 = findViewById(R.id.rb2);
            rb1.setText("会员积分");
            rb2.setText("商用积分");
            RadioGroup radioGroup = findViewById(R.id.rg);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each switch reloads at once and keeps the current date filter.
                    switch (checkedId) {
                        case R.id.rb1:
                            isHuiYuan = true;
                            getData();
                            break;
                        case R.id.rb2:
                            isHuiYuan = false;
                            getData();
                            break;
                    }
                }
            });
        }
        // Runs after the listener is set and before the first getData, so exchange mode loads from
        // the commercial endpoint first.
        if (isExchange) {
            isHuiYuan = false;
            ((TextView) findViewById(R.id.title)).setText("我的兑换");
        }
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

    /**
     * Checks the date range, builds the parameters, posts and replaces list with the returned
     * rows; a failed check shows a toast, sends nothing and leaves the list unchanged.
     */
    private void getData() {
        // One date without the other is rejected, so picking the first date alone never triggers a
        // request.
        if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            toast("请选择开始时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && TextUtils.isEmpty(endTime)) {
            toast("请选择结束时间");
            return;
        }
        if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            // Removing the dashes gives an eight-digit yyyyMMdd number whose integer order matches
            // calendar order; equal dates pass.
            String createTime1 = createTime.replace("-", "");
            String endTime1 = endTime.replace("-", "");
            if (Integer.parseInt(createTime1) > Integer.parseInt(endTime1)) {
                toast("开始时间不能大于结束时间");
                return;
            }
        }
        // The loading indicator is hidden again in both callbacks of either branch.
        isShowLoading(true);
        HashMap<String, String> map = new HashMap<>();
        // Exchange mode sends only agencyId. Otherwise agencyId is sent only for member scores,
        // plus secondId or firstId by dealer level; a non-two-level user on member scores sends
        // agencyId and firstId, both set to userId.
        if (isExchange) {
            map.put("agencyId", String.valueOf(UserInfo.userId));
        } else {
            if (isHuiYuan) {
                map.put("agencyId", String.valueOf(UserInfo.userId));
            }
            if (UserInfo.isTwoLevelDear) {
                map.put("secondId", String.valueOf(UserInfo.userId));
            } else {
                map.put("firstId", String.valueOf(UserInfo.userId));
            }
        }
        map.put("type", "0");
        map.put("start", pageIndex + "");
        map.put("length", pageSize + "");
        // The start date goes out under both createTime and startTime; without a filter all three
        // values are null.
        map.put("createTime", createTime);
        map.put("startTime", createTime);
        map.put("endTime", endTime);

        if (isHuiYuan) {
            OkHttpManager.post("/gpIntegralConsume/selectByAgencyId", map, new OkHttpManager.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    isShowLoading(false);
                    JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
                    // Reads data.total from a generic tree first, so an empty result skips the
                    // typed parse.
                    int total = jsonObject.get("data").getAsJsonObject().get("total").getAsInt();
                    // Cleared before adding so the new response replaces the old rows.
                    list.clear();
                    if (total == 0) {
                        toast("没有数据");
                    } else {
                        ScoreRecordData recordData = mGson.fromJson(json, ScoreRecordData.class);
                        list.addAll(recordData.getData().getRows());
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    // On failure only the indicator is hidden; the rows already shown stay.
                    isShowLoading(false);
                }
            });
        } else {
            // Same parameters and response handling as the member branch, sent to the other
            // endpoint.
            OkHttpManager.post("/secondIntegral/selectIntegralList", map, new OkHttpManager.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    isShowLoading(false);
                    JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
                    int total = jsonObject.get("data").getAsJsonObject().get("total").getAsInt();
                    list.clear();
                    if (total == 0) {
                        toast("没有数据");
                    } else {
                        ScoreRecordData recordData = mGson.fromJson(json, ScoreRecordData.class);
                        list.addAll(recordData.getData().getRows());
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    isShowLoading(false);
                }
            });
        }

    }

    //时间选择器
    private void showDialogDate(final int whichOne) {
        // The dialog always opens on today's date, not on the date picked before.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dateDialog = new DatePickerDialog(mCurrentActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // The picker's month is zero-based like Calendar's, so it is passed
                        // through unchanged.
                        calendar.set(year, month, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        // whichOne 1 sets the start date; any other value sets the end date.
                        if (whichOne == 1) {
                            createTime = sdf.format(calendar.getTime());
                            tvCreateTime.setText(createTime);
                        } else {
                            endTime = sdf.format(calendar.getTime());
                            tvEndTime.setText(endTime);
                        }
                        // Reloads after every pick; while only one date is set, getData shows a
                        // toast and returns.
                        getData();
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );
        dateDialog.show();
    }
}
