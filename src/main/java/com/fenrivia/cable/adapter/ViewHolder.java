/*
 * Per-row holder for list adapters: get either inflates a new row and tags it with a fresh holder,
 * or takes the holder tagged on a recycled row and updates its position. Child views are looked up
 * once per id and cached in a SparseArray. The setters return the holder so calls can be chained,
 * as convert in WorkRecordActivity does.
 */
package com.fenrivia.cable.adapter;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;

    private Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mContext = context;
        this.mPosition = position;
        mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        mConvertView.setTag(this);
    }

    /**
     * @param context     上下文
     * @param convertView ListView复用的那个mConvertView对象
     * @param parent      用于LayoutInflater.inflate(layoutId, parent)的参数
     * @param layoutId    某一个Item的布局id
     * @param position    Item的位置
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must carry a ViewHolder tag set by this class; its position is
        // refreshed because the same row now shows another item.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public <T extends View> T getView(int viewId) {
        // Each id is searched in the row layout only on its first request; later calls read the
        // cache.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view's real class, or the
        // assignment throws ClassCastException.
        return (T) view;
    }

    View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
    public ViewHolder setText(int viewId, Spanned text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImage(int viewId, String url) {
        ImageView view = getView(viewId);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // The colour resource id is resolved to a colour value through the context's resources
        // before it is applied.
        view.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    // 设置可见与不可见
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden views use GONE, so they also give up their layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
