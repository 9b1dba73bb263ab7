/*
 * Expandable list adapter over scanned items grouped by a key: list_piHao gives the group order,
 * and map holds each key's GroupData with its child rows and counts. Group headers show model,
 * spec, the part of the key after '@', and three red counts rendered from HTML. Child rows show a
 * production number and a value, with a delete button that removes the child, lowers the single or
 * per-box count, and then calls the subclass's update hook before redrawing. The map and key list
 * are the caller's own objects, so deletions here and the caller's changes are seen on both sides.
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

public abstract class MyExtendableListViewAdapter extends BaseExpandableListAdapter {
    private ArrayMap<String, GroupData> map;
    private List<String> list_piHao;

    /**
     * Group positions index list_piHao while getGroupCount uses map.size, so the key list must
     * hold the map's keys in display order and stay the same length.
     */
    public MyExtendableListViewAdapter(ArrayMap<String, GroupData> map, List<String> list_piHao) {
        this.map = map;
        this.list_piHao = list_piHao;
    }

    @Override
    public int getGroupCount() {
        return map.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key missing from the map gives zero children instead of an exception.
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
        // The key is expected to contain '@'; the part after it is shown as the colour.
        String piHao = group.getPiHao();
        // Rendered with Html.fromHtml: <br> breaks lines, &nbsp; adds spacing, and the three
        // counts are drawn in red.
        String title = "型号：%s <br> 规格：%s &nbsp;&nbsp;颜色：%s<br>已扫描<font color = '#ff0000'>%d</font>圈(<font color = " +
                "'#ff0000'>%d</font>箱+<font color = '#ff0000'>%d</font>圈)";
        // split with limit -1 keeps trailing empty parts, so "A@" yields an empty colour and "A@B"
        // yields "B"; a key without '@' has no index 1 and throws.
        title = String.format(Locale.CHINA, title, group.getWlModel(),group.getWlFormat(), piHao.split("@", -1)[1],
                group.getActloop(), group.getActbox(), group.getSingle());
        // Html.fromHtml turns the font tags and <br> into styled text before it is set.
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
        // A new listener is set on every bind, so a recycled row's button acts on the child it
        // currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is looked up again at click time, using the groupPosition captured
                // when the row was bound.
                String piHao = MyExtendableListViewAdapter.this.getGroup(groupPosition).getPiHao();
                GroupData data = map.get(piHao);
                if (data != null) {
                    // The child is removed from both the list and the set so that neither keeps
                    // the deleted item.
                    data.list.remove(bean);
                    data.set.remove(bean);

                    // An item without a box value counts as a single; otherwise its box count
                    // drops by one and the box entry is removed at zero, e.g. a box count of 2
                    // becomes 1, and the next delete removes the box.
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
                // update runs before notifyDataSetChanged, so the subclass hook sees the already
                // adjusted counts.
                update();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Hook called after every delete; the owner of the adapter implements it.
     */
    protected abstract void update();

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
