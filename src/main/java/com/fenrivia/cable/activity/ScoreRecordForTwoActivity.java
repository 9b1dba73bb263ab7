/*
 * Lists the score-acquisition records of the current agency, posting its userId as agencyId to
 * /secondIntegral/getScondIntegral. Pull-to-refresh repeats the same request. Tapping a row opens
 * ScoreRecordForTwoDetailActivity with that row's id as a string extra. The back view finishes the
 * screen.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.ScoreRecordForTwoData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreRecordForTwoActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Read by the adapter; each successful response clears it and refills it.
     */
    private ArrayList<ScoreRecordForTwoData.DataBean.RowsBean> list = new ArrayList<>(10);
    private CommonAdapter<ScoreRecordForTwoData.DataBean.RowsBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);
        ((TextView) findViewById(R.id.title)).setText("积分获取");
        findViewById(R.id.back).setOnClickListener(this);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull repeats the same request, since the parameters never change.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(commonAdapter = new CommonAdapter<ScoreRecordForTwoData.DataBean.RowsBean>
                (mCurrentActivity, list, R.layout.item_dealer_list1) {
            @Override
            protected void convert(ViewHolder holder, ScoreRecordForTwoData.DataBean.RowsBean itemObject) {
                holder.setText(R.id.tv1, Html.fromHtml(itemObject.getName() + " </small><font color='#999999'> "))
                        .setText(R.id.tv2, "本次获取积分:" + itemObject.getConsumeIntegral())
                        .setText(R.id.tv3, "时间:" + itemObject.getCreateTime())
                        .setVisible(R.id.tv4, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sent as a String because the detail screen reads it with getStringExtra.
                String id1 = String.valueOf(list.get(position).getId());
                Intent intent = new Intent(mCurrentActivity, ScoreRecordForTwoDetailActivity.class);
                intent.putExtra("id", id1);
                startActivity(intent);
            }
        });

        getData();
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so any click here closes the screen.
        finish();
    }

    private void getData() {
        // The spinner is also shown for the first load, and both callbacks hide it.
        refreshLayout.setRefreshing(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("agencyId", String.valueOf(UserInfo.userId));
        OkHttpManager.post("/secondIntegral/getScondIntegral", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                refreshLayout.setRefreshing(false);
                JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
                int total = jsonObject.get("data").getAsJsonObject().get("total").getAsInt();
                // A zero total empties the list and returns before the typed parse.
                if (total == 0) {
                    toast("没有数据");
                    list.clear();
                    commonAdapter.notifyDataSetChanged();
                    return;
                }
                ScoreRecordForTwoData data = mGson.fromJson(json, ScoreRecordForTwoData.class);
                list.clear();
                list.addAll(data.getData().getRows());
                commonAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // On failure the earlier rows stay on screen.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
