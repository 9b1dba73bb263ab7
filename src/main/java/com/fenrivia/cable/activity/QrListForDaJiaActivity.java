/*
 * Lists the QR codes returned for a value passed in the starting intent, and opens
 * ScanResultActivity for a tapped code. Besides that value, the intent supplies a url suffix and
 * an address, and both are passed on with each tap. The list loads in onCreate and on every
 * pull-to-refresh. The back view and the system back key both go through onBackPressed, which
 * hands off to ActivityManager with HomeActivity.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.app.ActivityManager;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.QrLitsData;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QrListForDaJiaActivity extends BaseActivity implements View.OnClickListener {


    private SwipeRefreshLayout refreshLayout;
    private ArrayList<QrLitsData.DataBean> list = new ArrayList<>(10);
    private CommonAdapter<QrLitsData.DataBean> commonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);
        TextView title = findViewById(R.id.title);
        // Appended after the tapped code's value to build the url extra; it is final so the click
        // listener can capture it.
        final String url = getIntent().getStringExtra("url");

        final String address = getIntent().getStringExtra("address");
        title.setText("二维码列表");
        findViewById(R.id.back).setOnClickListener(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        ListView listView = findViewById(R.id.listView);

        listView.setAdapter(commonAdapter = new CommonAdapter<QrLitsData.DataBean>(
                mCurrentActivity,
                list,
                R.layout.item_dealer_list1) {

            @Override
            protected void convert(ViewHolder viewHolder, QrLitsData.DataBean item) {
                // Of the four text fields in the row layout, only tv2 is used, showing the code's
                // display value; the other three are hidden.
                viewHolder
                        .setVisible(R.id.tv1, false)
                        .setText(R.id.tv2, "二维码编号:".concat(item.getShow_value()))
                        .setVisible(R.id.tv3, false)
                        .setVisible(R.id.tv4, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds "value=", then the code's value, then the url suffix from the intent, in
                // that order.
                String url_result = "value=".concat(list.get(position).getValue()).concat(url);

                Intent intent = new Intent(QrListForDaJiaActivity.this, ScanResultActivity.class);
                Logger.e(url_result);
                intent.putExtra("url", url_result);
                intent.putExtra("address", address);
                startActivity(intent);
            }
        });


        getData();
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    private void getData() {
        // Set by hand because the first load from onCreate does not come from a pull gesture.
        refreshLayout.setRefreshing(true);
        HashMap<String, String> hashMap = new HashMap<>();
        // Read from the intent on each call, so a refresh queries the same value again.
        hashMap.put("value", getIntent().getStringExtra("value"));
        OkHttpManager.post("/gpLoopInform/selectByBoxVale", hashMap, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.setRefreshing(false);
                QrLitsData qrLitsData = mGson.fromJson(result, QrLitsData.class);
                // The list is replaced only on success. A failure just stops the spinner, with no
                // message, and keeps the previous rows.
                list.clear();
                list.addAll(qrLitsData.getData());
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish of this screen does not run here; the back
        // view's click routes through this same method.
        ActivityManager.getActivityManager().popAllActivityExceptOne(HomeActivity.class);
    }
}
