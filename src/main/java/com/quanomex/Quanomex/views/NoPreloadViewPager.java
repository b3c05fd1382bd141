package com.quanomex.Quanomex.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager that, unlike ViewPager, does not build the neighbouring pages in advance: at
 * rest only the current page exists; the page next to it is created when the user starts to
 * swipe, and pages that are not current are destroyed once the pager has settled.
 */
public class NoPreloadViewPager extends ViewGroup {

    /** Same callbacks as ViewPager.OnPageChangeListener. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600;
    private static final int MIN_FLING_DISTANCE_DP = 25;

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private OnPageChangeListener mListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private final int mFlingDistance;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mLastMotionX, mInitialMotionX, mInitialMotionY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity() * 2;
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_FLING_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, 0);
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        int destX = pageWidth() * item;
        if (smoothScroll && getWidth() > 0) {
            smoothScrollTo(destX, velocity);
        } else {
            mScroller.forceFinished(true);
            populate();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        if (changed && mListener != null) {
            mListener.onPageSelected(item);
        }
    }

    private void smoothScrollTo(int x, int velocity) {
        int sx = getScrollX();
        int dx = x - sx;
        if (dx == 0) {
            mScroller.forceFinished(true);
            setScrollState(SCROLL_STATE_IDLE);
            populate();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        populate();
        int width = Math.max(1, pageWidth());
        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs((float) dx / velocity));
        } else {
            duration = (int) ((Math.abs((float) dx) / width + 1) * 200);
        }
        mScroller.startScroll(sx, 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        postInvalidate();
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Creates the pages that are needed now (the current one, plus its neighbours while the user
     * drags) and destroys the rest; while settling the neighbours that exist are kept, and the
     * pages that the scroll passes over are built.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int from = mCurItem, to = mCurItem;
        if (mScrollState != SCROLL_STATE_IDLE) {
            from = Math.max(0, mCurItem - 1);
            to = Math.min(count - 1, mCurItem + 1);
        }
        // while settling, the pages between the scroll position and the current page are needed too
        int passFrom = mCurItem, passTo = mCurItem;
        if (mScrollState == SCROLL_STATE_SETTLING) {
            int width = Math.max(1, pageWidth());
            passFrom = Math.max(0, Math.min(mCurItem, getScrollX() / width));
            passTo = Math.min(count - 1, Math.max(mCurItem, (getScrollX() + width - 1) / width));
            from = Math.min(from, passFrom);
            to = Math.max(to, passTo);
        }
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < from || ii.position > to || ii.position >= count) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = from; pos <= to && pos < count; pos++) {
            // while settling, besides pages that already exist, only the pages the scroll passes over are built
            if (infoForPosition(pos) == null && (pos == mCurItem || mScrollState == SCROLL_STATE_DRAGGING
                    || (pos >= passFrom && pos <= passTo))) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private void dataSetChanged() {
        mAdapter.startUpdate(this);
        for (ItemInfo ii : mItems) {
            mAdapter.destroyItem(this, ii.position, ii.object);
        }
        mAdapter.finishUpdate(this);
        mItems.clear();
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        populate();
        scrollTo(pageWidth() * mCurItem, 0);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int ws = MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + width * ii.position;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            mScroller.forceFinished(true);
            scrollTo(pageWidth() * mCurItem, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            pageScrolled(mScroller.getCurrX());
            postInvalidate();
            return;
        }
        if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
            populate();
        }
    }

    private void pageScrolled(int xpos) {
        int width = pageWidth();
        if (mListener == null || width <= 0) {
            return;
        }
        int position = xpos / width;
        int offsetPixels = xpos - position * width;
        mListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
    }

    /** Whether some view under (x, y) inside v can itself scroll horizontally by dx. */
    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private void startDrag() {
        mIsBeingDragged = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
        populate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsUnableToDrag = false;
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    mScroller.forceFinished(true);
                    startDrag();
                } else {
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float dx = x - mLastMotionX;
                float xDiff = Math.abs(x - mInitialMotionX);
                float yDiff = Math.abs(ev.getY() - mInitialMotionY);
                if (dx != 0 && canScroll(this, false, (int) dx, (int) x, (int) ev.getY())) {
                    mLastMotionX = x;
                    mIsUnableToDrag = true;
                    return false;
                }
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    startDrag();
                    mLastMotionX = x;
                } else if (yDiff > mTouchSlop) {
                    mIsUnableToDrag = true;
                }
                break;
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float xDiff = Math.abs(ev.getX() - mInitialMotionX);
                    float yDiff = Math.abs(ev.getY() - mInitialMotionY);
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        startDrag();
                        mLastMotionX = ev.getX();
                    }
                }
                if (mIsBeingDragged) {
                    float x = ev.getX();
                    float delta = mLastMotionX - x;
                    mLastMotionX = x;
                    int width = pageWidth();
                    float max = Math.max(0, width * (mAdapter.getCount() - 1));
                    float scrollX = Math.max(0, Math.min(max, getScrollX() + delta));
                    scrollTo((int) scrollX, 0);
                    pageScrolled((int) scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int width = Math.max(1, pageWidth());
                    int currentPage = getScrollX() / width;
                    float pageOffset = (float) (getScrollX() - currentPage * width) / width;
                    int totalDelta = (int) (ev.getX() - mInitialMotionX);
                    int target;
                    if (Math.abs(totalDelta) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        target = velocity > 0 ? currentPage : currentPage + 1;
                    } else {
                        target = (int) (currentPage + pageOffset + 0.5f);
                    }
                    endDrag();
                    setCurrentItemInternal(target, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    endDrag();
                    setCurrentItemInternal(mCurItem, true, 0);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
