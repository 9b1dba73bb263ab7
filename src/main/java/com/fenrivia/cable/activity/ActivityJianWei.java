/*
 * Fetches and shows the record log for the item whose id arrives in the "lzymId" extra. On create
 * it requests the list once. The response fills two total labels and appends its rows to the
 * adapter's list, and each row shows a masked telephone, a creation time and an area.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data13;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;

public class ActivityJianWei extends BaseActivity {

    private String lzymId;
    private String address = "";
    private CommonAdapter<Data13.DataBean.RowsBean> adapter;
    private ArrayList<Data13.DataBean.RowsBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lzymId = getIntent().getStringExtra("lzymId");
        address = getIntent().getStringExtra("address");
        setContentView(R.layout.activity_jian_wei);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter = new CommonAdapter<Data13.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_jian_wei) {
            @Override
            protected void convert(ViewHolder viewHolder, Data13.DataBean.RowsBean item) {
                String telephone = item.getTelephone();
                // An 11-character number keeps its first 3 and last 4 digits, so "13812345678"
                // becomes "138****5678". Empty numbers and any other length show just "****".
                viewHolder.setText(R.id.tvId, !TextUtils.isEmpty(telephone)&&telephone.length()==11?telephone.substring(0,3)+"****"+telephone.substring(7):"****")
                        .setText(R.id.tvTime, item.getCreateTime())
                        .setText(R.id.tvAddress, "地区:"+(TextUtils.isEmpty(item.getAddress())?"未知":item.getAddress()));
            }
        });
        getListData();
    }

    private void getListData() {
        isShowLoading(true);
        // The id is appended to the query string as it is, with no encoding.
        OkHttpManager.get("/gpEwmInform/distinguishLog" + "?lzymId=" + lzymId, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);
                Data13 data13 = mGson.fromJson(response, Data13.class);
                TextView  tvTotal=findViewById(R.id.tvTotal);
                TextView  tvTotal2=findViewById(R.id.tvTotal2);
                tvTotal.setText(data13.getData().getTotal() + "\n鉴伪次数");
                // The second count is read from the first row's sweepUser field, so it falls back
                // to 0 when the server returns no rows.
                if (data13.getData().getRows().size()>0) {
                    tvTotal2.setText(data13.getData().getRows().get(0).getSweepUser() + "\n鉴伪人数");
                }else {
                    tvTotal2.setText( "0" + "\n鉴伪人数");
                }
                // Rows are appended rather than replacing the list. getListData runs only from
                // onCreate, so the list holds one response.
                list.addAll(data13.getData().getRows());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // A failure only hides the loading state: the totals keep their layout text and
                // the list stays empty.
                isShowLoading(false);
            }
        });
    }
}
