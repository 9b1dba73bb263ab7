/*
 * Shows one exchange record. The header comes from intent extras, and the scanned items come from
 * a POST carrying the consumeId extra. The response is appended to list and grouped by formartList
 * into map, with keys fixing the group order. The inner expandable adapter reads map and keys
 * through the outer instance, so calling notifyDataSetChanged after regrouping is what redraws the
 * list. Each group title shows its two key parts and its item count, and each child shows one
 * item's production number and code.
 */
package com.fenrivia.cable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data11;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRecordDetail extends BaseActivity implements View.OnClickListener {

    private List<Data11.DataBean> list = new ArrayList<>();

    /**
     * Groups are keyed by wlid and wlph joined with "@". HashMap keeps no order, so keys holds the
     * group positions the adapter uses.
     */
    private HashMap<String, List<Data11.DataBean>> map = new HashMap<>();
    private ArrayList<String> keys = new ArrayList<>();

    private MyExtendableListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record_detail);

        TextView tvName = findViewById(R.id.tvName);
        TextView tvScore = findViewById(R.id.tvScore);
        TextView tvCount = findViewById(R.id.tvCount);
        TextView tvTime = findViewById(R.id.time);

        Intent intent = getIntent();
        tvName.setText(intent.getStringExtra("name"));
        // A missing score or count extra shows as 0; Html.fromHtml renders the number in the given
        // font color.
        tvScore.setText(Html.fromHtml("消耗积分:<font color='#FF5E3B'>" + intent.getIntExtra("score", 0) + "</font>"));
        tvCount.setText(Html.fromHtml("已兑换:<font color='#FF5E3B'>" + intent.getIntExtra("count", 0) + "</font>圈"));

        tvTime.setText(intent.getStringExtra("time"));


        findViewById(R.id.back).setOnClickListener(this);

        ExpandableListView expandableListView = findViewById(R.id.expandableListView);
        // The adapter is set before getData, so the callback's notifyDataSetChanged has a view to
        // refresh; it starts with zero groups.
        expandableListView.setAdapter(adapter = new MyExtendableListViewAdapter());
        // A JSONException from building the request body is only printed.
        try {
            getData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any registered click closes the screen, and only back is registered.
        finish();
    }

    public class MyExtendableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return map.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The empty-map check keeps keys.get from being called while no groups exist.
            int size = map.size();
            if (size == 0) return 0;
            String key = keys.get(groupPosition);
            return map.get(key).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return keys.get(groupPosition);
        }

        @Override
        public Data11.DataBean getChild(int groupPosition, int childPosition) {
            int size = map.size();
            if (size == 0) return null;
            String key = keys.get(groupPosition);
            return map.get(key).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are their positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_item_partent, parent, false);
                holder = new GroupViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String key = getGroup(groupPosition);
            // split with limit -1 keeps trailing empty strings, so a key such as "A1@" still gives
            // two parts, ["A1", ""], and index 1 exists. The red count is the group's list size;
            // for example, three records show 已扫描3圈.
            String s = String.format(Locale.CHINA, "%s %s <br>已扫描<font color = '#ff0000'>%d</font>圈", key.split("@", -1)[0], key.split("@", -1)[1], map.get(key).size());
            holder.tvTitle.setText(Html.fromHtml(s));

            return convertView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_item_child, parent, false);
                holder = new ChildViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.tvDes);
                holder.img = convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Data11.DataBean bean = getChild(groupPosition, childPosition);
            String t = String.format(Locale.CHINA,"生产序号：%s\n编 号：%s",bean.getProNum(),bean.getLoopShowValue());
            holder.tvTitle.setText(t);
            // The delete icon in the child layout is hidden on each bind, new or recycled, so no
            // row here offers deletion.
            holder.img.setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        class GroupViewHolder {
            TextView tvTitle;
        }

        class ChildViewHolder {
            TextView tvTitle;
            ImageView img;
        }

    }

    // Groups the records by "wlid@wlph", keeping the order in which keys first appear
    private void formartList() {
        // Clearing first means the grouping is rebuilt from the whole list, so a second call does
        // not add records to map twice.
        map.clear();
        keys.clear();
        for (int i = 0; i < list.size(); i++) {
            Data11.DataBean bean = list.get(i);
            String key = bean.getWlid() + "@" + bean.getWlph();
            // For example, records with keys K1, K2, K1 give keys [K1, K2], with K1 holding two
            // records and K2 holding one.
            if (map.keySet().contains(key)) {
                map.get(key).add(bean);
            } else {
                List<Data11.DataBean> temp = new ArrayList<>();
                temp.add(bean);
                keys.add(key);
                map.put(key, temp);
            }
        }
    }

    private void getData() throws JSONException {
        isShowLoading(true);
        final JSONObject object = new JSONObject();
        // consumeId defaults to 0 when the extra is missing and is the only field in the JSON
        // body.
        object.put("consumeId", getIntent().getIntExtra("consumeId",0));
        OkHttpManager.post("/gpIntegralConsume/getLoopInfoList", object, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                isShowLoading(false);
                Data11 data = mGson.fromJson(result, Data11.class);
                // New records are appended to list rather than replacing it, then the full list is
                // regrouped.
                list.addAll(data.getData());
                formartList();
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A failure only hides the spinner; the header stays filled and the list shows no
                // groups.
                isShowLoading(false);

            }
        });
    }
}
