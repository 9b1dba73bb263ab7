/*
 * Lists messages for the current user type, optionally limited to a date range picked with two
 * date pickers. The start and end fields each hold either an empty string or yyyy-MM-dd text, and
 * getData checks them before posting the query. getData runs once from onCreate, again on every
 * pull-to-refresh, and again right after each date is picked. Each of its exits turns off the
 * refresh spinner. A successful response replaces the list contents and redraws the list.
 */
package com.fenrivia.cable.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.MessageData1;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvStartTime, tvEndTime;
    /**
     * Stays empty until the start picker sets it; getData treats empty as not chosen.
     */
    String createTime = "";
    String endTime = "";
    /**
     * getData refills this list in place and never reassigns it, then notifies the adapter built
     * over it in onCreate.
     */
    List<MessageData1.DataBean.RowsBean> mList = new ArrayList<>();
    CommonAdapter<MessageData1.DataBean.RowsBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        tvStartTime = findViewById(R.id.tvStart);
        tvEndTime = findViewById(R.id.tvEnd);

        ListView listView = findViewById(R.id.listView);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);


        findViewById(R.id.back).setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);

        adapter = new CommonAdapter<MessageData1.DataBean.RowsBean>(mCurrentActivity, mList, R.layout.item_message_normal) {
            @Override
            protected void convert(ViewHolder viewHolder, MessageData1.DataBean.RowsBean item) {
                // Every row gets the same fixed title; only the send time and content come from
                // the row.
                viewHolder.setText(R.id.title, "公告消息").setText(R.id.date, item.getSendTime()).setText(R.id.des, item.getContent());
            }
        };

        listView.setAdapter(adapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        // The first load runs with both dates empty, so no range check applies.
        getData();


    }

    /**
     * whichOne 1 writes the start date and any other value writes the end date. The dialog opens
     * on today's date each time, not on an earlier pick.
     */
    private void showDialogDate(final int whichOne) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dialog = new DatePickerDialog(mCurrentActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        // DatePicker months are zero-based, as are Calendar's, so the value passes
                        // straight through.
                        calendar.set(year, month, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        if (whichOne == 1) {
                            createTime = sdf.format(calendar.getTime());
                            tvStartTime.setText(createTime);
                        } else {
                            endTime = sdf.format(calendar.getTime());
                            tvEndTime.setText(endTime);
                        }
                        // Reloads at once. After only one of the two dates is picked, this hits
                        // the one-sided check in getData and shows its toast instead of querying.
                        getData();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Only the both-empty and both-set cases reach the request; a one-sided range stops here with
     * a toast.
     */
    private void getData() {
        if (TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            toast("请选择开始时间");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!TextUtils.isEmpty(createTime) && TextUtils.isEmpty(endTime)) {
            toast("请选择结束时间");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(endTime)) {
            // Dropping the dashes turns yyyy-MM-dd into an eight-digit yyyyMMdd number whose
            // numeric order matches calendar order. An integer compare can then catch a reversed
            // range, and equal dates pass.
            String start = createTime.replace("-", "");
            String end = endTime.replace("-", "");
            if (Integer.parseInt(start) > Integer.parseInt(end)) {
                toast("开始时间不能大于结束时间");
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("userType", UserInfo.userType);
        map.put("sendStarTime", createTime);
        map.put("sendEndTime", endTime);
        OkHttpManager.post("/gpMessageInfo/getByUserType", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                MessageData1 messageData = mGson.fromJson(result, MessageData1.class);
                // Cleared only after the response has been parsed, so a failed request leaves the
                // old rows showing.
                mList.clear();
                mList.addAll(messageData.getData().getRows());
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(int code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                toast(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only tvStart, tvEnd and back are given this listener.
        switch (v.getId()) {
            case R.id.tvStart:
                showDialogDate(1);

                break;

            case R.id.tvEnd:
                showDialogDate(2);
                break;

            case R.id.back:
                finish();
                break;
        }
    }
}
