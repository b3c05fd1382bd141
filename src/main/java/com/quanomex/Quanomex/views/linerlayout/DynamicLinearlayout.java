/*
 * A LinearLayout whose children come from a CommLayoutAdapter: setAdapter registers this view as
 * the adapter's change listener and builds the children. Each later data change clears and
 * rebuilds them all. Each child gets a click handler that reports its index to an optional item
 * listener.
 */
package com.quanomex.Quanomex.views.linerlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 动态添加布局的线型布局
 */

public class DynamicLinearlayout extends LinearLayout implements CommLayoutAdapter.OnDataChangedListener {


    private CommLayoutAdapter mCommLayoutAdapter;

    private OnItemClickListener mOnItemClickListener;

    public DynamicLinearlayout(Context context) {
        super(context);
    }

    public DynamicLinearlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicLinearlayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public DynamicLinearlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs a non-null adapter, because it is used at once to register this view and to build the
     * children.
     */
    public void setAdapter(CommLayoutAdapter adapter) {
        mCommLayoutAdapter = adapter;
        mCommLayoutAdapter.setOnDataChangedListener(this);
        changedAdapter();
    }

    @Override
    public void onChanged() {
        changedAdapter();
    }

    /**
     * Rebuilds from scratch: for a count of 3, it removes all children and then adds views for
     * indexes 0, 1 and 2 in that order.
     */
    private void changedAdapter() {
        removeAllViews();
        CommLayoutAdapter layoutAdapter = mCommLayoutAdapter;
        for (int i = 0; i < layoutAdapter.getCount(); i++) {
            View view = layoutAdapter.getView(this, i, layoutAdapter.getItem(i));
            // The child takes its drawable state, such as pressed, from this layout.
            view.setDuplicateParentStateEnabled(true);
            // The index stored as the tag is read back on click and passed on as the position.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, (Integer)view.getTag(), DynamicLinearlayout.this);
                    }
                }
            });
            addView(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ViewGroup parent);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
