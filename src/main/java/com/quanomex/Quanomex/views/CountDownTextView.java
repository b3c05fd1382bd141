/*
 * Text view that counts down in one-second steps by posting itself to its own message queue. It
 * reports each remaining millisecond value to the listener and calls onFinish once the time is no
 * longer positive. clean() zeroes the time and cancels the pending tick.
 */
package com.quanomex.Quanomex.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountDownTextView extends AppCompatTextView implements Runnable {
    private long time;
    private OnCountDownListener mOnCountDownListener;
    private boolean isCountDown;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown(long time, OnCountDownListener listener) {
        // isCountDown only turns true on the first tick, so a second start within that first
        // second is not blocked here.
        if (!isCountDown) {
            mOnCountDownListener = listener;
            this.time = time;
            // Removing pending callbacks first keeps a single tick chain alive when start is
            // called again before the first tick runs.
            removeCallbacks(this);
            postDelayed(this, 1000);
        }
    }

    @Override
    public void run() {
        // Example: starting at 3000, ticks report 2000, 1000 and 0, then the next run sees 0 and
        // finishes, so onFinish comes one second after the last tick.
        if (time > 0) {
            time -= 1000;
            isCountDown = true;
            if (mOnCountDownListener != null)
                mOnCountDownListener.onTicked(time);
            postDelayed(this, 1000);
        } else {
            if (mOnCountDownListener != null)
                mOnCountDownListener.onFinish();
            removeCallbacks(this);
            isCountDown = false;
        }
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
