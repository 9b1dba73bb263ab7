/*
 * Shows one sell order in detail: a header with the name, time and total count taken from the
 * launching intent, and an expandable list of material groups, each holding its scanned codes.
 * onCreate fills the header, attaches the adapter and calls getData. getData fetches the order's
 * groups and copies each into a Data7 group with an empty rows list. For each group it then calls
 * get_er_codes to fetch that group's codes. The adapter reads mDatas directly, so the network
 * callbacks fill the groups and their rows lists in place and then signal with
 * notifyDataSetChanged.
 */
package com.fenrivia.cable.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.base.BaseActivity;
import com.fenrivia.cable.data.Data6;
import com.fenrivia.cable.data.Data7;
import com.fenrivia.cable.http.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SellRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "id" intent extra and used as the order key in both requests; it must be set
     * before getData runs, since String.concat throws on a null argument.
     */
    private String id;//订单id
    private MyExtendableListViewAdapter adapter;//第一层
    /**
     * Raw groups from the order request, used only to build mDatas.
     */
    private List<Data6.DataBean> list = new ArrayList<>();
    /**
     * Backing data for the adapter: one entry per group, each rows list filled later by its own
     * request.
     */
    private ArrayList<Data7.DataBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);

        id = getIntent().getStringExtra("id");

        String name = getIntent().getStringExtra("name");
        String time = getIntent().getStringExtra("time");
        String count = getIntent().getStringExtra("count");
        // The count is wrapped in red font tags and Html.fromHtml turns the markup into styled
        // text, so the number stands out in the header.
        String html = String.format(Locale.CHINA, "共计:<font color='#ff0000'>%s</font>圈", count);

        TextView tvName = findViewById(R.id.tvTag);
        TextView tvTime = findViewById(R.id.time);
        TextView tvCount = findViewById(R.id.box_loop);

        tvName.setText(name);
        tvTime.setText(time);
        tvCount.setText(Html.fromHtml(html));

        findViewById(R.id.back).setOnClickListener(this);

        adapter = new MyExtendableListViewAdapter();
        ExpandableListView eptv = findViewById(R.id.expandableListView);
        eptv.setAdapter(adapter);

        // Runs after the adapter is attached, so the refresh in the reply has a list to update.
        getData();
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any click closes the screen.
        finish();
    }

    private void getData() {

        isShowLoading(true);
        OkHttpManager.get("/ewmRelationInform/selectAgencyOrderMx?id=".concat(id), new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                isShowLoading(false);

                Data6 data6 = mGson.fromJson(response, Data6.class);

                list.addAll(data6.getData());

                // Each raw group is copied into a Data7 group with the same wlid, wlph, wlFormat
                // and wlModel and an empty rows list, so getChildrenCount returns 0 until its
                // codes arrive.
                for (Data6.DataBean bean : list) {
                    Data7.DataBean dataBean = new Data7.DataBean();
                    dataBean.setWlid(bean.getWlid());
                    dataBean.setWlph(bean.getWlph());
                    dataBean.setWlFormat(bean.getWlFormat());
                    dataBean.setWlModel(bean.getWlModel());
                    dataBean.setRows(new ArrayList<Data7.DataBean.RowsBean>());

                    mDatas.add(dataBean);
                    // size is raised in step with mDatas, so after the loop it equals the number
                    // of groups.
                    size++;

                   // One code request per group: with three groups, three requests run, and each
                   // fills only its own bean.
                   get_er_codes(dataBean);

                }
                // The groups show at once; their codes fill in as the replies land.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                isShowLoading(false);
            }
        });
    }

    /**
     * Count of groups created by getData; get_er_codes compares it with mDatas.size() before
     * refreshing.
     */
    int size;

    /**
     * Fetches the scanned codes of one group, keyed by the order id plus the group's wlid and
     * wlph. The bean passed in is the same object held in mDatas, so appending to its rows changes
     * what the adapter shows for that group.
     */
    private void get_er_codes(final Data7.DataBean dataBean) {

        HashMap<String, String> param = new HashMap<>();
        param.put("agencyOrderId",id);
        param.put("wlid",dataBean.getWlid());
        param.put("wlph",dataBean.getWlph());
        OkHttpManager.post("/erpSoth/selectAgencyOrderEwmList", param, new OkHttpManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {

                Data7 data7 = mGson.fromJson(response, Data7.class);
                //填充二级数据
                 dataBean.getRows().addAll(data7.getData().getRows());

                    // Refreshes once size has reached the number of groups; size grows with every
                    // group added, so this holds for replies handled after getData's loop has
                    // finished.
                    if (size >= mDatas.size()) {
                        adapter.notifyDataSetChanged();
                    }

            }

            // On failure the group keeps its empty rows list, showing no children and a scanned
            // count of 0.
            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * Two-level adapter over mDatas: the groups are the material entries, and the children are the
     * scanned code rows of each group.
     */
    public class MyExtendableListViewAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(groupPosition).getRows().size();
        }

        @Override
        public Data7.DataBean getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Data7.DataBean.RowsBean getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getRows().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as the IDs for both groups and children.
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
            Data7.DataBean data = getGroup(groupPosition);

            // Shows model, format and wlph, plus the number of rows loaded so far as the red
            // scanned count. A group with 12 rows shows 12, and the count grows as get_er_codes
            // replies land.
            String html = String.format(Locale.CHINA, "型号：%s <br> 规格：%s &nbsp;&nbsp;颜色：%s<br>已扫描<font color = '#ff0000'>%d</font>圈",
                    data.getWlModel(), data.getWlFormat(), data.getWlph(), data.getRows().size());

            holder.tvTitle.setText(Html.fromHtml(html));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_item_child, parent, false);
                holder = new ChildViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.tvDes);
                holder.delete = convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Data7.DataBean.RowsBean child = getChild(groupPosition, childPosition);
            String des = String.format(Locale.CHINA, "生产序号：%s\n编号：%s", child.getTopInform(), child.getShowValue());
            holder.tvTitle.setText(des);

            // The delete control in the child layout is hidden, so rows can't be removed from this
            // screen.
            holder.delete.setVisibility(View.GONE);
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
            View delete;
        }
    }
}
