/*
 * Lists the dealers linked to the signed-in member, showing each dealer's points, and lets the
 * member apply to a dealer for special-member status. getData posts the member id and fills the
 * shared list that the adapter renders. A row's button opens showDialog, which collects a real
 * name and ID number and passes them to askFor. askFor posts the application and reloads the list
 * on success. Pull-to-refresh and onCreate both go through getData.
 */
package com.fenrivia.cable.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenrivia.cable.R;
import com.fenrivia.cable.adapter.CommonAdapter;
import com.fenrivia.cable.adapter.ViewHolder;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data8;
import com.fenrivia.cable.data.UserInfo;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DealerListActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<Data8.DataBean.RowsBean> list = new ArrayList<>(10);
    private CommonAdapter<Data8.DataBean.RowsBean> adapter;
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
        adapter = new CommonAdapter<Data8.DataBean.RowsBean>(mCurrentActivity, list, R.layout.item_dealer_list) {
            @Override
            protected void convert(ViewHolder holder, final Data8.DataBean.RowsBean row) {
                // isSpecial values "0" and "3" show the apply button; any other value hides it and
                // shows a tag instead. The tag reads as under review for "1" and as special member
                // for every other value.
                boolean showButton = "0".equals(row.getIsSpecial()) || "3".equals(row.getIsSpecial());
                holder.setVisible(R.id.btn, showButton)
                        .setVisible(R.id.tag, !showButton)
                        .setText(R.id.tag, "1".equals(row.getIsSpecial()) ? "审核中  " : "特定会员")
                        .setText(R.id.tv1, row.getName())
                        .setText(R.id.tv2, "目前积分:" + row.getIntegral()
                                + " | 获取总分:" + row.getObTotalIntegral()
                                + " | 已销分:" + row.getConTotalIntegral());
                holder.getView(R.id.btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(String.valueOf(row.getId()), row.getName());
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // getData switches on the refresh spinner itself, so the first load also shows it.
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

    /**
     * agencyId and name come from the tapped row; name is used only in the confirmation text.
     */
    public void showDialog(final String agencyId, String name) {
        View view = View.inflate(mCurrentActivity, R.layout.dialog_ask_for, null);
        final AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity, R.style.inputDialog).setView(view).create();
        final EditText etName = view.findViewById(R.id.etName);
        final EditText etId = view.findViewById(R.id.etId);
        ((TextView) view.findViewById(R.id.tvDes)).setText(String.format(Locale.CHINA,
                "您确认向“%s”申请特定会员？请再次确认您的“真实姓名”及“身份证号”",
                name));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local name shadows the parameter and holds what the user typed, not the
                // dealer's name.
                String name = etName.getText().toString();
                String code = etId.getText().toString();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
                    toast("请输入姓名和身份证");
                } else {
                    askFor(agencyId, name, code);
                }
                // The dialog closes whether or not validation passed, so an empty field ends with
                // the toast and no request is sent.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void getData() {
        refreshLayout.setRefreshing(true);
        String url = "/gpAgencyInform/selectByMemberId";

        Map<String, String> params = new HashMap<>();
        params.put("memberId", String.valueOf(UserInfo.userId));
        // Requests the first page with up to 100 rows; any rows beyond that are not fetched.
        params.put("start", String.valueOf(1));
        params.put("length", String.valueOf(100));

        OkHttpManager.post(url, params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                refreshLayout.setRefreshing(false);
                JsonObject jsonObj = mGson.fromJson(result, JsonObject.class);
                // A total of 0 is checked before mapping to Data8, so the list is cleared without
                // reading rows.
                if (jsonObj.get("data").getAsJsonObject().get("total").getAsInt() == 0) {
                    toast("没有数据");
                    list.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    Data8 data8 = mGson.fromJson(result, Data8.class);
                    list.clear();
                    list.addAll(data8.getData().getRows());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                toast(msg);
            }
        });
    }

    private void askFor(String agencyId, String realName, String card) {
        isShowLoading(true);
        String url = "/gpExamine/insert";
        Map<String, String> params = new HashMap<>();
        params.put("agencyId", agencyId);
        params.put("memberId", String.valueOf(UserInfo.userId));
        params.put("idCard", card);
        params.put("realName", realName);
        OkHttpManager.post(url, params, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                toast("申请成功");
                // Reloads so the applied row picks up its new isSpecial state from the server.
                getData();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                isShowLoading(false);
                toast(msg);
            }
        });
    }
}
