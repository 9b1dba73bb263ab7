/*
 * Expandable list adapter over scanned items grouped by a key of the form first@second. list_piHao
 * fixes the group order, and map holds each key's GroupData with its child rows and counts. Each
 * group header shows both halves of the key and three red counts rendered from HTML. Each child
 * row shows a production number and a value beside a delete button, which removes the child,
 * lowers the single or per-box count, and calls the subclass's update hook before the list
 * redraws. The map and list are kept by reference, so the caller and the adapter share every
 * change.
 */
package com.fenrivia.cable.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenrivia.cable.R;
import com.fenrivia.cable.data.Data5;
import com.fenrivia.cable.data.GroupData;

import java.util.List;
import java.util.Locale;

/**
 * 数据+删除按钮
 */

public abstract class MyExtendableListViewAdapter2 extends BaseExpandableListAdapter {
    private ArrayMap<String, GroupData> map;
    private List<String> list_piHao;

    /**
     * list_piHao must hold the map's keys in display order with the same size as the map, because
     * getGroupCount uses map.size while groups are fetched by list index.
     */
    public MyExtendableListViewAdapter2(ArrayMap<String, GroupData> map, List<String> list_piHao) {
        this.map = map;
        this.list_piHao = list_piHao;
    }

    @Override
    public int getGroupCount() {
        return map.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no entry in the map reports zero children.
        GroupData data = map.get(list_piHao.get(groupPosition));
        if (data != null) return data.list.size();
        return 0;
    }

    @Override
    public GroupData getGroup(int groupPosition) {
        return map.get(list_piHao.get(groupPosition));
    }

    @Override
    public Data5.DataBean getChild(int groupPosition, int childPosition) {
        GroupData groupData = getGroup(groupPosition);
        if (groupData != null) {
            return groupData.list.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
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

    class GroupViewHolder {
        TextView tvTitle;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_item_partent, parent, false);
            holder = new GroupViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        GroupData group = getGroup(groupPosition);
        String piHao = group.getPiHao();
        String title = "%s %s <br>已扫描<font color = '#ff0000'>%d</font>圈(<font color = " +
                "'#ff0000'>%d</font>箱+<font color = '#ff0000'>%d</font>圈)";
        // Both '@'-separated parts of the key are printed: "A@B" gives "A B"; with limit -1 a
        // trailing empty part is kept, and a key without '@' throws at index 1.
        title = String.format(Locale.CHINA, title, piHao.split("@", -1)[0], piHao.split("@", -1)[1], group.getActloop(),
                group.getActbox(), group.getSingle());
        // Html.fromHtml applies the red font tags and the <br> line break.
        holder.tvTitle.setText(Html.fromHtml(title));
        return convertView;
    }

    class ChildViewHolder {
        TextView tvTitle;
        View delete;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_item_child, parent, false);
            holder = new ChildViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvDes);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final Data5.DataBean bean = getChild(groupPosition, childPosition);
        String s = "生产序号：%s\n编  号：%s";
        s = String.format(Locale.CHINA, s, bean.getProNum(), bean.getShowValue());
        holder.tvTitle.setText(s);
        // The listener is replaced on each bind, so a recycled row deletes the child it is showing
        // now.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupPosition is captured at bind time and resolved to its key again when the
                // button is clicked.
                String piHao = MyExtendableListViewAdapter2.this.getGroup(groupPosition).getPiHao();
                GroupData data = map.get(piHao);
                if (data != null) {
                    // Dropping the child from both the list and the set keeps the two collections
                    // in step.
                    data.list.remove(bean);
                    data.set.remove(bean);

                    // No box value means a single loop, so the single count drops; otherwise the
                    // box's count is lowered and its entry removed at zero, e.g. 1 becomes 0 and
                    // the box disappears from map_box.
                    if (TextUtils.isEmpty(bean.getBoxValue())) {
                        data.setSingle(data.getSingle() - 1);
                    } else {
                        Integer i = data.map_box.get(bean.getBoxValue());
                        if (i != null) {
                            i -= 1;
                            if (i == 0) {
                                data.map_box.remove(bean.getBoxValue());
                            } else {
                                data.map_box.put(bean.getBoxValue(), i);
                            }
                        }
                    }
                }
                // update runs after the counts change and before the redraw, so the hook reads the
                // new values.
                update();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Hook called after each delete; the subclass decides what else to refresh.
     */
    protected abstract void update();

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
