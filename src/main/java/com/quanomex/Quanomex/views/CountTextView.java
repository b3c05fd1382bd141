/*
 * Text view that counts upward from a starting millisecond value in one-second steps, posting
 * itself to its own queue. It reports each new total to the listener.
 */
package com.quanomex.Quanomex.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountTextView extends AppCompatTextView implements Runnable {
    private long time;
    private OnCountDownListener mOnCountDownListener;
    private boolean isCountDown;

    public CountTextView(Context context) {
        super(context);
    }

    public CountTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCount(long time, OnCountDownListener listener) {
        if (!isCountDown) {
            mOnCountDownListener = listener;
            this.time = time;
            removeCallbacks(this);
            postDelayed(this, 1000);
        }
    }

    /**
     * Each run adds 1000 and re-posts itself, so counting goes on until clean() removes the
     * callback; run never calls onFinish.
     */
    @Override
    public void run() {
        // Example: starting at 0, the listener receives 1000, 2000, 3000 and so on with no upper
        // bound.
        time += 1000;
        isCountDown = true;
        if (mOnCountDownListener != null)
            mOnCountDownListener.onTicked(time);
        postDelayed(this, 1000);

    }

    public void clean() {
        time = 0;
        isCountDown = false;
        removeCallbacks(this);
    }

    public interface OnCountDownListener {
        void onTicked(long time);

        void onFinish();
    }
}
