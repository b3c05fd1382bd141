package com.quanomex.Quanomex.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * Horizontally scrolling list: lays the adapter's views out left to right, recycles the ones that
 * scroll out of sight, scrolls and flings with the finger and reports taps through
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mFirstPosition;
    private int mFirstLeft;
    private boolean mDataChanged;
    private final SparseArray<ArrayDeque<View>> mRecycler = new SparseArray<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private int mLastFlingX;
    private final Rect mRect = new Rect();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mFirstPosition = 0;
            mFirstLeft = 0;
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                mScroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mRect);
                    if (mRect.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mFirstPosition = 0;
        mFirstLeft = 0;
        mScroller.forceFinished(true);
        recycleAll();
        mRecycler.clear();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        mFirstPosition = Math.max(0, position);
        mFirstLeft = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (mDataChanged || changed) {
            mDataChanged = false;
            recycleAll();
            int count = mAdapter.getCount();
            if (mFirstPosition >= count) {
                mFirstPosition = Math.max(0, count - 1);
                mFirstLeft = 0;
            }
            fill();
            correctOverscroll();
        }
        invalidate();
    }

    private View obtainView(int position) {
        ArrayDeque<View> queue = mRecycler.get(mAdapter.getItemViewType(position));
        View convert = queue == null ? null : queue.poll();
        return mAdapter.getView(position, convert, this);
    }

    private void recycle(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayDeque<View> queue = mRecycler.get(type);
        if (queue == null) {
            queue = new ArrayDeque<>();
            mRecycler.put(type, queue);
        }
        queue.offer(view);
    }

    private void recycleAll() {
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < getChildCount(); i++) {
                int position = mFirstPosition + i;
                if (position < count) {
                    recycle(position, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    private View addAndMeasure(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, lp, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void layoutChild(View child, int left) {
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /** Adds views to the right and to the left until the visible width is covered. */
    private void fill() {
        int count = mAdapter.getCount();
        int width = getWidth();
        int right;
        if (getChildCount() == 0) {
            right = mFirstLeft;
            int position = mFirstPosition;
            while (right < width && position < count) {
                View child = addAndMeasure(position, -1);
                layoutChild(child, right);
                right += child.getMeasuredWidth();
                position++;
            }
        } else {
            View last = getChildAt(getChildCount() - 1);
            right = last.getRight();
            int position = mFirstPosition + getChildCount();
            while (right < width && position < count) {
                View child = addAndMeasure(position, -1);
                layoutChild(child, right);
                right += child.getMeasuredWidth();
                position++;
            }
        }
        int left = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        while (left > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            View child = addAndMeasure(mFirstPosition, 0);
            left -= child.getMeasuredWidth();
            layoutChild(child, left);
        }
        // drop views that are out of sight
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            recycle(mFirstPosition, child);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(mFirstPosition + getChildCount(), child);
        }
        mFirstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
    }

    /** Keeps the first item from leaving a gap on the left and the last one on the right. */
    private boolean correctOverscroll() {
        int n = getChildCount();
        if (n == 0) {
            return false;
        }
        int shift = 0;
        View last = getChildAt(n - 1);
        if (mFirstPosition + n == mAdapter.getCount() && last.getRight() < getWidth()) {
            shift = getWidth() - last.getRight();
        }
        int firstLeft = getChildAt(0).getLeft() + shift;
        if (mFirstPosition == 0 && firstLeft > 0) {
            shift -= firstLeft;
        }
        if (shift != 0) {
            offsetChildren(shift);
            fill();
            return true;
        }
        return false;
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /** Moves the content left by dx pixels (right when dx is negative). */
    private boolean scrollContent(int dx) {
        if (mAdapter == null || getChildCount() == 0 || dx == 0) {
            return false;
        }
        offsetChildren(-dx);
        fill();
        boolean clamped = correctOverscroll();
        invalidate();
        return clamped;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int dx = x - mLastFlingX;
            mLastFlingX = x;
            if (scrollContent(dx)) {
                mScroller.forceFinished(true);
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
