/*
 * Shows the QR-code entries behind one score-acquisition record, using the "id" string extra sent
 * by ScoreRecordForTwoActivity. Each entry shows a code number and its score. getData posts that
 * id to /secondIntegral/getScondIntegralDetail, and pull-to-refresh repeats the request.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.ErcodeScoreData;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreRecordForTwoDetailActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Each successful response replaces its contents.
     */
    private ArrayList<ErcodeScoreData.DataBean.RowsBean> list = new ArrayList<>(10);
    private CommonAdapter<ErcodeScoreData.DataBean.RowsBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);
        ((TextView) findViewById(R.id.title)).setText("积分获取明细");
        findViewById(R.id.back).setOnClickListener(this);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(commonAdapter = new CommonAdapter<ErcodeScoreData.DataBean.RowsBean>
                (mCurrentActivity, list, R.layout.item_dealer_list1) {
            @Override
            protected void convert(ViewHolder holder, ErcodeScoreData.DataBean.RowsBean itemObject) {
                // The shared row layout is reused with only tv2 and tv3 shown.
                holder.setVisible(R.id.tv1, false)
                        .setText(R.id.tv2, "二维码编号:" + itemObject.getShow_value())
                        .setText(R.id.tv3, "积分:" + itemObject.getCredit_count())
                        .setVisible(R.id.tv4, false);
            }
        });
        getData();
    }


    @Override
    public void onClick(View v) {
        // Only the back view is registered, so any click finishes the screen.
        finish();
    }

    private void getData() {
        refreshLayout.setRefreshing(true);
        HashMap<String, String> map = new HashMap<>();
        // The id is read from the launching intent on every request, including refreshes.
        map.put("id", getIntent().getStringExtra("id"));
        OkHttpManager.post("/secondIntegral/getScondIntegralDetail", map, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                refreshLayout.setRefreshing(false);
                JsonObject jsonObject = mGson.fromJson(json, JsonObject.class);
                // A zero total empties the list and skips parsing the rows.
                int total = jsonObject.get("data").getAsJsonObject().get("total").getAsInt();
                if (total == 0) {
                    toast("没有数据");
                    list.clear();
                    commonAdapter.notifyDataSetChanged();
                    return;
                }
                ErcodeScoreData data = mGson.fromJson(json, ErcodeScoreData.class);
                list.clear();
                list.addAll(data.getData().getRows());
                commonAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // On failure only the spinner stops; the previous rows stay on screen.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
