/*
 * Lists the dealers on the other level of a two-level dealer relationship, with their contact
 * details and points, and refreshes on pull-down. getData picks the endpoint and id key from
 * UserInfo.isTwoLevelDear. It posts the user id and replaces the shared list that the adapter
 * renders from the response.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data14;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DealerListActivity1 extends BaseActivity implements View.OnClickListener {

    private ArrayList<Data14.DataBean.RowsBean> list = new ArrayList<>(10);
    private CommonAdapter<Data14.DataBean.RowsBean> commonAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);
        findViewById(R.id.back).setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        ListView listView = findViewById(R.id.listView);
        commonAdapter = new CommonAdapter<Data14.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_dealer_list1) {
            @Override
            protected void convert(ViewHolder holder, Data14.DataBean.RowsBean bean) {
                // Html.fromHtml renders the dealer name followed by its uuid in grey text within
                // the same label.
                holder.setText(R.id.tv1, Html.fromHtml(bean.getName() + " </small><font color='#999999'> " + bean.getUuid() + "</font></small>"))
                        .setText(R.id.tv2, "负责人:".concat(bean.getClerkname()).concat("\t\t | 联系电话:").concat(bean.getPhone()))
                        .setText(R.id.tv3, "地址:" + bean.getAddress())
                        .setText(R.id.tv4, String.format(Locale.CHINA, "总积分：%d，剩余积分：%d", bean.getSum_integral(), bean.getSurplus_integral()));
            }
        };
        listView.setAdapter(commonAdapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        refreshLayout.setRefreshing(true);
        String idKey;
        String url;
        // A second-level dealer sends its id as secondId and asks for its first-level dealers; any
        // other user sends firstId and gets its second-level dealers.
        if (UserInfo.isTwoLevelDear) {
            idKey = "secondId";
            url = "/agencySecond/selectFirstList";
        } else {
            idKey = "firstId";
            url = "/agencySecond/selectSecondList";
        }
        Map<String, String> params = new HashMap<>();
        params.put(idKey, String.valueOf(UserInfo.userId));
        // Only the first 100 rows are requested.
        params.put("length", "100");
        params.put("start", "1");
        OkHttpManager.post(url, params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.setRefreshing(false);
                JsonObject jsonObj = mGson.fromJson(result, JsonObject.class);
                // A total of 0 clears the list and shows a toast before any mapping to Data14
                // happens.
                if (jsonObj.get("data").getAsJsonObject().get("total").getAsInt() == 0) {
                    toast("没有数据");
                    list.clear();
                    commonAdapter.notifyDataSetChanged();
                } else {
                    Data14 data14 = mGson.fromJson(result, Data14.class);
                    list.clear();
                    list.addAll(data14.getData().getRows());
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure only stops the spinner; no message is shown, and the previously loaded
                // rows stay in place.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
