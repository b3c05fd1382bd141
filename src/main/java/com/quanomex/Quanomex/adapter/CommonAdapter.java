package com.quanomex.Quanomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items, one row layout; subclasses fill a row in convert.
 * Adapters with several layouts override getView and build holders with getViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mItems = new ArrayList<T>();
    protected int layoutId = -1;

    public CommonAdapter(Context context) {
        this.mContext = context;
    }

    public CommonAdapter(Context context, int layoutId) {
        this(context);
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this(context, layoutId);
        if (items != null) {
            this.mItems = items;
        }
    }

    /** Replaces the items (null clears them) and redraws. */
    public void setItems(List<T> items) {
        this.mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void update(List<T> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getViewHolder(position, convertView, parent, layoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        if (layoutId == -1)
            throw new IllegalArgumentException("layoutId == -1");
        return ViewHolder.get(mContext, convertView, parent, layoutId, position);
    }

    protected abstract void convert(ViewHolder holder, int position, T item);
}
