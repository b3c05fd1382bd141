package com.quanomex.Quanomex.views.floatwindow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Content of the small floating window: it inflates the given layout, can be dragged around the
 * screen, reports a tap through SmallWindowEvent.onClick and refreshes its content through
 * SmallWindowEvent.updateViewData.
 */
public class FloatWindowSmallView extends LinearLayout {

    /** Callbacks of the floating window; both receive the inflated content view. */
    public interface SmallWindowEvent {
        void onClick(View view);

        void updateViewData(View view);
    }

    private final WindowManager mWindowManager;
    private final View mContent;
    private final SmallWindowEvent mEvent;
    private final int mTouchSlop;
    private WindowManager.LayoutParams mParams;
    private float mDownRawX, mDownRawY;
    private int mStartX, mStartY;
    private boolean mDragging;

    public FloatWindowSmallView(Context context, int layoutRes, SmallWindowEvent event) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mEvent = event;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContent = LayoutInflater.from(context).inflate(layoutRes, this, false);
        addView(mContent);
    }

    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    /** Lets the caller fill the content again (timer text, animation...). */
    public void update() {
        if (mEvent != null) {
            mEvent.updateViewData(mContent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = mParams == null ? 0 : mParams.x;
                mStartY = mParams == null ? 0 : mParams.y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                }
                if (mDragging && mParams != null) {
                    mParams.x = mStartX + (int) dx;
                    mParams.y = mStartY + (int) dy;
                    try {
                        mWindowManager.updateViewLayout(this, mParams);
                    } catch (IllegalArgumentException ignored) {
                        // the window is no longer attached
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mEvent != null) {
                    mEvent.onClick(mContent);
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return true;
    }
}
