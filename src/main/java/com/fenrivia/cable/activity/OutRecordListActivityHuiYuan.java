/*
 * Shows the current user's records from memberRecord and opens SellRecordDetailActivity for a
 * tapped row. A single query keyed only by the user's uuid runs once from onCreate; there are no
 * tabs and no refresh. Rows always show the seller's name, and the detail label is always the same
 * fixed one.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.OutRecordData;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OutRecordListActivityHuiYuan extends BaseActivity implements View.OnClickListener {

    private CommonAdapter commonAdapter;
    private ArrayList<OutRecordData.DataBean.RowsBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_recordlist_huiyuan);
        findViewById(R.id.back).setOnClickListener(this);
        ListView listView = findViewById(R.id.listView);

        listView.setAdapter(commonAdapter = new CommonAdapter<OutRecordData.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_out_record) {
            @Override
            protected void convert(ViewHolder viewHolder, OutRecordData.DataBean.RowsBean item) {
                // Each row shows only the total loop count; the box and loop split appears only in
                // the label built on click.
                String box_loop = String.format(Locale.CHINA, "共计:<font color='#ff0000'>%d</font>圈", item.getTotalLoop());
                viewHolder
                        .setText(R.id.tvShopName, item.getGpAgencyOrder().getSellerName())
                        .setText(R.id.tvDate, item.getGpAgencyOrder().getCreateTime())
                        .setText(R.id.tv1, Html.fromHtml(box_loop));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the row text, this label splits the record into box count and loop count,
                // again as HTML markup.
                String box_loop = String.format(Locale.CHINA, "收货:<font color='#ff0000'>%d</font>箱+<font color='#ff0000'>%d</font>圈",
                        list.get(position).getBoxCount(), list.get(position).getLoopCount());
                // The extras use the same keys as OutRecordListActivity, so the detail screen
                // receives the same shape from both screens.
                Intent intent = new Intent(mCurrentActivity, SellRecordDetailActivity.class);
                intent.putExtra("id", list.get(position).getGpAgencyOrder().getId());
                intent.putExtra("name", list.get(position).getGpAgencyOrder().getSellerName());
                intent.putExtra("time", list.get(position).getGpAgencyOrder().getCreateTime());
                intent.putExtra("box_loop", box_loop);
                intent.putExtra("count", String.valueOf(list.get(position).getTotalLoop()));
                startActivity(intent);
            }
        });

        getData();
    }

    @Override
    public void onClick(View view) {
        // Only the back view is given this listener.
        finish();
    }


    private void getData() {
        // Hidden again in both callbacks. On success it is hidden before parsing, so a malformed
        // response still leaves it off.
        isShowLoading(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("commonBuyer", String.valueOf(UserInfo.uuid));
        // The user is identified only by commonBuyer, unlike the agencyId, sellType and
        // agencyBuyer that OutRecordListActivity sends.
        OkHttpManager.post("/ewmRelationInform/memberRecord", params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                JsonObject data = mGson.fromJson(result, JsonObject.class);
                int total = data.get("data").getAsJsonObject().get("total").getAsInt();

                // On a zero total the list is left as it is. getData runs only from onCreate, so
                // the list is still empty at that point.
                if (total == 0) {
                    toast("没有数据");
                } else {
                    OutRecordData recordData = mGson.fromJson(result, OutRecordData.class);
                    // Cleared and refilled in place, then the adapter is notified.
                    list.clear();
                    list.addAll(recordData.getData().getRows());
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }
}
