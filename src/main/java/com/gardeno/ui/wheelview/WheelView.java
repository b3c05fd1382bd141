package com.gardeno.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal wheel: the items stand in a row above tick marks and the one under the centre mark
 * is the selected one. It can be dragged and flung and always settles on an item. An optional
 * text (the "addition center mark", e.g. a unit) is drawn next to the selected item.
 */
public class WheelView extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#bdbdbd");
    private static final int COLOR_SELECTED = Color.parseColor("#f96268");

    private final List<String> mItems = new ArrayList<>();
    private String mAdditionCenterMark = "";
    private int mSelectedIndex;
    private float mItemWidth;
    private final float mDensity;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mLastX, mDownX;
    private boolean mDragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMarkPaint.setStrokeWidth(Math.max(1f, mDensity));
        mItemWidth = 48 * mDensity;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mTextPaint.setTextSize(18 * mDensity);
        float max = 0;
        for (String s : mItems) {
            max = Math.max(max, mTextPaint.measureText(s));
        }
        mItemWidth = Math.max(48 * mDensity, max + 16 * mDensity);
        selectIndex(Math.min(mSelectedIndex, Math.max(0, mItems.size() - 1)));
    }

    /** Text drawn small at the right of the selected item. */
    public void setAdditionCenterMark(String mark) {
        mAdditionCenterMark = mark == null ? "" : mark;
        invalidate();
    }

    /** Moves the wheel, without animation, so that item index is selected. */
    public void selectIndex(int index) {
        if (mItems.isEmpty()) {
            mSelectedIndex = 0;
        } else {
            mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
        }
        mScroller.forceFinished(true);
        scrollTo((int) (mSelectedIndex * mItemWidth), 0);
        invalidate();
    }

    public int getSelectedPosition() {
        return mSelectedIndex;
    }

    private int maxScroll() {
        return (int) (Math.max(0, mItems.size() - 1) * mItemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getScrollX() + getWidth() / 2f;
        float height = getHeight();
        float textBaseline = height * 0.45f;
        float tickTop = height * 0.65f;
        int first = Math.max(0, (int) ((getScrollX() - getWidth() / 2f) / mItemWidth) - 1);
        int last = Math.min(mItems.size() - 1, (int) ((getScrollX() + getWidth() * 1.5f) / mItemWidth) + 1);
        for (int i = first; i <= last; i++) {
            float x = getWidth() / 2f + i * mItemWidth;
            boolean selected = i == mSelectedIndex;
            mTextPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            mTextPaint.setTextSize((selected ? 20 : 16) * mDensity);
            canvas.drawText(mItems.get(i), x, textBaseline, mTextPaint);
            if (selected && mAdditionCenterMark.length() > 0) {
                float w = mTextPaint.measureText(mItems.get(i));
                mTextPaint.setTextSize(12 * mDensity);
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mAdditionCenterMark, x + w / 2 + 2 * mDensity, textBaseline, mTextPaint);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
            }
            mMarkPaint.setColor(COLOR_NORMAL);
            canvas.drawLine(x, tickTop, x, height - 4 * mDensity, mMarkPaint);
            canvas.drawLine(x + mItemWidth / 2, tickTop + (height - tickTop) / 3, x + mItemWidth / 2, height - 4 * mDensity, mMarkPaint);
        }
        mMarkPaint.setColor(COLOR_SELECTED);
        canvas.drawLine(centerX, tickTop - 6 * mDensity, centerX, height, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastX = mDownX = event.getX();
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    int x = (int) Math.max(0, Math.min(maxScroll(), getScrollX() + mLastX - event.getX()));
                    scrollTo(x, 0);
                    updateSelected();
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
                        postInvalidateOnAnimation();
                    } else {
                        snap();
                    }
                } else {
                    // a tap moves to the tapped item
                    int index = Math.round((getScrollX() + event.getX() - getWidth() / 2f) / mItemWidth);
                    smoothTo(index);
                }
                mDragging = false;
                recycleTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                snap();
                recycleTracker();
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void updateSelected() {
        int index = Math.round(getScrollX() / mItemWidth);
        mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
    }

    private void snap() {
        smoothTo(Math.round(getScrollX() / mItemWidth));
    }

    private void smoothTo(int index) {
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        mSelectedIndex = index;
        int dx = (int) (index * mItemWidth) - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            updateSelected();
            if (mScroller.isFinished() && !mDragging) {
                int target = (int) (mSelectedIndex * mItemWidth);
                if (target != getScrollX()) {
                    smoothTo(mSelectedIndex);
                }
            }
            postInvalidateOnAnimation();
        }
    }
}
