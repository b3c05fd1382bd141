package com.quanomex.Quanomex.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.quanomex.Quanomex.pickerview.adapter.WheelAdapter;
import com.quanomex.Quanomex.pickerview.listener.OnItemSelectedListener;

/**
 * Vertical picker wheel: the adapter's items stand one under the other, the one between the two
 * centre lines is the current one. It is dragged and flung with the finger, always settles on an
 * item and then reports it through OnItemSelectedListener. When cyclic, the list wraps around.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private boolean mCyclic;
    private int mCurrentItem;
    /** Scroll position in pixels: item i is centred when mPos == i * itemHeight. */
    private float mPos;

    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private float mLastY;
    private boolean mSettling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(18 * density);
        mCenterPaint.setColor(Color.parseColor("#2a2a2a"));
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setTextSize(16 * density);
        mOuterPaint.setColor(Color.parseColor("#a8a8a8"));
        mLinePaint.setColor(Color.parseColor("#d5d5d5"));
        mLinePaint.setStrokeWidth(Math.max(1f, density / 2));
        mItemHeight = 40 * density;
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        setCurrentItem(Math.min(mCurrentItem, Math.max(0, count() - 1)));
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** Shows item index as the current one, without animation and without telling the listener. */
    public void setCurrentItem(int index) {
        int count = count();
        mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        mScroller.forceFinished(true);
        mSettling = false;
        mPos = mCurrentItem * mItemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = count();
        int r = index % count;
        return r < 0 ? r + count : r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        int count = count();
        if (count == 0) {
            return;
        }
        int base = (int) Math.floor(mPos / mItemHeight);
        int half = VISIBLE_ITEMS / 2 + 1;
        float x = getWidth() / 2f;
        for (int k = -half; k <= half; k++) {
            int index = base + k;
            if (!mCyclic && (index < 0 || index >= count)) {
                continue;
            }
            float y = centerY + index * mItemHeight - mPos;
            float distance = Math.abs(y - centerY);
            Paint paint = distance < mItemHeight / 2 ? mCenterPaint : mOuterPaint;
            paint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / (getHeight() / 2f))));
            Paint.FontMetrics fm = paint.getFontMetrics();
            Object item = mAdapter.getItem(mCyclic ? wrap(index) : index);
            canvas.drawText(String.valueOf(item), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    private float minPos() {
        return mCyclic ? -Integer.MAX_VALUE / 4f : 0;
    }

    private float maxPos() {
        return mCyclic ? Integer.MAX_VALUE / 4f : Math.max(0, count() - 1) * mItemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mSettling = false;
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mPos = Math.max(minPos(), Math.min(maxPos(), mPos + mLastY - event.getY()));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, (int) mPos, 0, -velocity, 0, 0, (int) minPos(), (int) maxPos());
                    int target = Math.round(mScroller.getFinalY() / mItemHeight);
                    mScroller.setFinalY((int) Math.max(minPos(), Math.min(maxPos(), target * mItemHeight)));
                    mSettling = true;
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    /** Animates to the nearest item. */
    private void settle() {
        float target = Math.round(mPos / mItemHeight) * mItemHeight;
        mScroller.startScroll(0, (int) mPos, 0, (int) (target - mPos), 200);
        mSettling = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!mSettling) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mPos = mScroller.getCurrY();
            invalidate();
            return;
        }
        mSettling = false;
        int index = Math.round(mPos / mItemHeight);
        mPos = index * mItemHeight;
        if (mCyclic) {
            // keep the position small so it never runs out of range
            index = wrap(index);
            mPos = index * mItemHeight;
        }
        mCurrentItem = Math.max(0, Math.min(index, count() - 1));
        invalidate();
        if (mListener != null) {
            mListener.onItemSelected(mCurrentItem);
        }
    }
}
