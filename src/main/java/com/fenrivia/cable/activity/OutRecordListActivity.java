/*
 * Shows one user's order records in three tabs and opens a detail screen for a tapped record. The
 * radio group sets sellType and the endpoint, then reloads. sellType also picks which party's name
 * each row shows and which label the detail gets. getData posts the user's ids with sellType and
 * reads the total from the raw JSON first. It maps the response to typed records only when that
 * total is non-zero, refilling the adapter's list in place.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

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

public class OutRecordListActivity extends BaseActivity implements View.OnClickListener {

    private CommonAdapter commonAdapter;
    private ArrayList<OutRecordData.DataBean.RowsBean> list = new ArrayList<>();
    /**
     * 0 and 1 are the two tabs served by sellRecord, and 2 is the third tab served by
     * receiveRecord. The click handler also uses it as an index into its three-label array.
     */
    private int sellType = 0;
    /**
     * Starts at sellRecord to match the default sellType of 0.
     */
    private String request_url = "/ewmRelationInform/sellRecord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_recordlist);
        findViewById(R.id.back).setOnClickListener(this);
        ListView listView = findViewById(R.id.listView);

        listView.setAdapter(commonAdapter = new CommonAdapter<OutRecordData.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_out_record) {
            @Override
            protected void convert(ViewHolder viewHolder, OutRecordData.DataBean.RowsBean item) {
                String time = item.getGpAgencyOrder().getCreateTime();
                String box_loop = String.format(Locale.CHINA, "共计:<font color='#ff0000'>%d</font>圈", item.getTotalLoop());
                // With sellType 2 the row names the seller, otherwise the buyer. Html.fromHtml
                // turns the font tag into a red total.
                viewHolder
                        .setText(R.id.tvShopName, sellType == 2 ? item.getGpAgencyOrder().getSellerName() : item.getGpAgencyOrder().getBuyerName())
                        .setText(R.id.tvDate, time)
                        .setText(R.id.tv1, Html.fromHtml(box_loop));
            }
        });




        // With rb3 gone, sellType cannot reach 2 from this screen, so receiveRecord is only
        // queried when this flag holds.
        if (!UserInfo.isTwoLevelDear) {
            findViewById(R.id.rb3).setVisibility(View.GONE);
        }


        ((RadioGroup) findViewById(R.id.rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb1:
                        sellType = 0;
                        request_url = "/ewmRelationInform/sellRecord";
                        break;
                    case R.id.rb2:
                        sellType = 1;
                        request_url = "/ewmRelationInform/sellRecord";
                        break;
                    case R.id.rb3:
                        sellType = 2;
                        request_url = "/ewmRelationInform/receiveRecord";
                        break;
                }
                // Every tab change reloads with the type and endpoint just set.
                getData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The counts sit inside font tags, so this extra holds HTML markup rather than
                // plain text. It is labelled with the tab's name.
                String box_loop = String.format(Locale.CHINA, "%s:<font color='#ff0000'>%d</font>箱+<font color='#ff0000'>%d</font>圈",
                        new String[]{"零售", "批发", "收货"}[sellType], list.get(position).getBoxCount(), list.get(position).getLoopCount());
                // The detail screen gets the order id, the other party's name chosen the same way
                // as in the row, the creation time, the HTML label and the total loop count as a
                // string.
                Intent intent = new Intent(mCurrentActivity, SellRecordDetailActivity.class);
                intent.putExtra("id", list.get(position).getGpAgencyOrder().getId());
                intent.putExtra("name", sellType == 2 ? list.get(position).getGpAgencyOrder().getSellerName() : list.get(position).getGpAgencyOrder().getBuyerName());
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
        // Only the back view has this listener, so any click here closes the screen.
        finish();
    }

    private void getData() {
        isShowLoading(true);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("agencyId", String.valueOf(UserInfo.userId));
        hashMap.put("sellType", String.valueOf(sellType));
        hashMap.put("agencyBuyer", String.valueOf(UserInfo.uuid));
        OkHttpManager.post(request_url, hashMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                JsonObject data = mGson.fromJson(result, JsonObject.class);
                // total is read from the generic JSON tree before any typed parse, so an empty
                // result is caught without mapping rows.
                int total = data.get("data").getAsJsonObject().get("total").getAsInt();
                // Cleared before the branch, so switching to a tab with no records empties the
                // list instead of leaving the previous tab's rows.
                list.clear();

                if (total == 0) {
                    toast("没有数据");
                } else {
                    OutRecordData recordData = mGson.fromJson(result, OutRecordData.class);
                    list.addAll(recordData.getData().getRows());
                }
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the list and adapter are left alone, so the previous tab's rows stay
                // visible even though sellType has changed.
                toast(msg);
                isShowLoading(false);
            }
        });
    }
}
