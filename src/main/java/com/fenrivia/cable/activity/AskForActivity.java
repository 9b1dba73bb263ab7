/*
 * Lists membership applications addressed to the current agency (UserInfo.userId), optionally
 * filtered by a start and end date, and lets the user approve or reject pending ones. getData
 * checks the date range, requests the first page of 50 and replaces the list; it runs on create,
 * on pull-to-refresh and after each date pick. A row's state "1" shows the approve and reject
 * buttons, "2" shows an approved label and "3" a rejected label. Pressing a button calls
 * updateState, which posts the new state and, on success, updates that row in place without
 * refetching.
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

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data2;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AskForActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private CommonAdapter<Data2.DataBean.RowsBean> commonAdapter;
    private TextView tvStartTime, tvEndTime;

    private String createTime, endTime;

    /**
     * The 10 is only the starting capacity; the list grows to whatever the server returns.
     */
    private ArrayList<Data2.DataBean.RowsBean> list = new ArrayList<>(10);
    /**
     * pageIndex is never changed here, so every request asks for start=1 with length=50.
     */
    private int pageIndex = 1, pageSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        tvStartTime = findViewById(R.id.tvStart);
        tvEndTime = findViewById(R.id.tvEnd);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("特定会员申请记录");
        findViewById(R.id.back).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(commonAdapter = new CommonAdapter<Data2.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_message_askfor) {
            @Override
            protected void convert(ViewHolder viewHolder, final Data2.DataBean.RowsBean item) {

                // Only states "2" and "3" set tv3's text. For state "1" tv3 is hidden and the
                // button frame is shown instead.
                if ("2".equals(item.getExamineState())) {
                    viewHolder.setText(R.id.tv3,"已通过");
                }else if ("3".equals(item.getExamineState())) {
                    viewHolder.setText(R.id.tv3,"已拒绝");
                }


                viewHolder.setText(R.id.tv1, "您收到来自" + item.getMemberNum() + "会员的特定会员申请")
                        .setText(R.id.tv2, "真实姓名:" + item.getRealName())
                        .setText(R.id.tv4, "身份证号码:" + item.getIdCard())
                        .setVisible(R.id.tv3, !"1".equals(item.getExamineState()))
                        .setVisible(R.id.fl, "1".equals(item.getExamineState()));

                // Listeners are set again on every bind, so a recycled row view always acts on the
                // item it currently shows.
                viewHolder.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateState(item, "3");
                    }
                });
                viewHolder.getView(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateState(item, "2");
                    }
                });

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.tvStart:
                showDialogDate(1);
                break;

            case R.id.tvEnd:
                showDialogDate(2);
                break;

        }
    }

    private void getData() {

        // The range must be both dates or neither. A single chosen end stops the request and turns
        // the spinner off, which also ends a pull-to-refresh.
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
            // Both dates are zero-padded yyyy-MM-dd. Removing the dashes leaves fixed-width
            // YYYYMMDD digits whose numeric order matches calendar order, so an int comparison is
            // enough. Equal dates are allowed.
            String replace = createTime.replace("-", "");
            String replace1 = endTime.replace("-", "");
            int start = Integer.parseInt(replace);
            int end = Integer.parseInt(replace1);
            if (start > end) {
                toast("开始时间不能大于结束时间");
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        // The spinner is turned on explicitly because getData is also called from the date picker,
        // where no pull gesture started it.
        swipeRefreshLayout.setRefreshing(true);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("agencyId", String.valueOf(UserInfo.userId));
        paramsMap.put("length", "" + pageSize);
        paramsMap.put("start", "" + pageIndex);

        // With no range chosen, both date values are null.
        paramsMap.put("createTime", createTime);
        paramsMap.put("endTime", endTime);

        OkHttpManager.post("/gpExamine/getExamineList", paramsMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(final String response) {

                swipeRefreshLayout.setRefreshing(false);

                JsonObject jsonObject = mGson.fromJson(response, JsonObject.class);
                JsonObject asJsonObject = jsonObject.get("data").getAsJsonObject();
                // total is read from the raw JSON first, so the typed Data2 parse is skipped
                // entirely when there are no rows.
                final int total = asJsonObject.get("total").getAsInt();

                // The list is cleared before the total check, so a filter that matches nothing
                // also removes the previous results.
                list.clear();
                if (total == 0) {
                    toast("没有数据");
                } else {
                    Data2 data2 = mGson.fromJson(response, Data2.class);
                    list.addAll(data2.getData().getRows());
                }
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                swipeRefreshLayout.setRefreshing(false);
                toast(errorMessage);
            }
        });
    }

    private void updateState(final Data2.DataBean.RowsBean item, final String state) {

        isShowLoading(true);
        HashMap<String, String> paramsMap = new HashMap<>();
        // The server identifies the application by examineId. state is "3" from the cancel button
        // or "2" from the ok button.
        paramsMap.put("id", String.valueOf(item.getExamineId()));
        paramsMap.put("state", state);

        OkHttpManager.post("/gpExamine/updateState", paramsMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                // Setting the state locally and rebinding hides that row's buttons and shows its
                // approved or rejected label, with no reload.
                item.setExamineState(state);
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // On failure the row keeps state "1" and its buttons, and no message is shown.
                isShowLoading(false);
            }
        });
    }


    private void showDialogDate(final int whichOne) {
        // The picker opens on today's date. DatePicker months are 0-based like Calendar's, so
        // onDateSet can pass month straight to calendar.set.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                mCurrentActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

                        if (whichOne == 1) {
                            createTime = format.format(calendar.getTime());
                            tvStartTime.setText(createTime);
                        } else {
                            endTime = format.format(calendar.getTime());
                            tvEndTime.setText(endTime);
                        }
                        // Every pick triggers getData. After only the first date is chosen, the
                        // range check asks for the other date instead of sending a request.
                        getData();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
