/*
 * Supplies items and builds one View per item; update replaces the list and notifies the single
 * registered listener so its host can rebuild.
 */
package com.quanomex.Quanomex.views.linerlayout;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用线性布局数据源
 */
public abstract class CommLayoutAdapter<T> {

    private List<T> mDataSets;

    private OnDataChangedListener mOnDataChangedListener;

    public CommLayoutAdapter(List<T> _dataSets) {
        this.mDataSets = _dataSets;
    }

    /**
     * Wraps the one item in a growable ArrayList, so the set starts with a count of one.
     */
    public CommLayoutAdapter(T t) {
        mDataSets = new ArrayList<>(Arrays.asList(t));
    }

    public T getItem(int i) {
        return mDataSets.get(i);
    }

    public int getCount() {
        // A null list counts as empty, so a host loop makes zero passes.
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public abstract View getView(ViewGroup parent, int position, T t);

    public void update(List<T> data) {
        mDataSets = data;
        notifyDataSetChanged();
    }

    public interface OnDataChangedListener {

        void onChanged();

    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    /**
     * Assumes setOnDataChangedListener was called first; the listener is used with no null check.
     */
    public void notifyDataSetChanged() {
        mOnDataChangedListener.onChanged();
    }
}
