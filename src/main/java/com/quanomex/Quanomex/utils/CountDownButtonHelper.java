/*
 * Wraps a CountDownTimer that writes the remaining time into a TextView through
 * DateUtils.convertTime and calls an optional listener when it reaches zero.
 */
package com.quanomex.Quanomex.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {

    private CountDownTimer countDownTimer;
    private TextView button;
    private OnFinishListener listener;
    private long currentTime;

    /**
     * @param button           button
     * @param max              countdown length in seconds
     * @param interval         tick interval in seconds
     */
    public CountDownButtonHelper(TextView button, int max, int interval) {
        this.button = button;
        // Seconds are converted to milliseconds, and the tick period is 10 ms shorter than the
        // interval; for example, interval 1 gives 990 ms.
        this.countDownTimer = new CountDownTimer(max * 1000, (interval * 1000) - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    button.setText(DateUtils.convertTime(millisUntilFinished));
                }
                // Last remaining time reported by a tick, read through getCurrentTime; it is 0
                // after stop().
                currentTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                button.setText("00:00");
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void start() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public long getCurrentTime(){
        return this.currentTime;
    }

    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // With the timer dropped, later start() calls do nothing, so a stopped helper cannot
            // be restarted.
            countDownTimer = null;
            button = null;
            currentTime = 0;
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
