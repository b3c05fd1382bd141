/*
 * Counts time in one-second ticks on a java.util.Timer and reports each tick to a Handler. Each
 * tick is a Message whose what is timeType and whose obj is the current value in milliseconds as a
 * Long. Chat and recorder modes count up from the start value, and any other type counts down.
 * startCountTime replaces any running timer, and stopCountTime cancels it and drops its pending
 * messages.
 */
package com.quanomex.Quanomex.agora.manager;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class VoiceChatTimeHelper {

    private Timer mTimer;
    private ChatTimeTask mTask;
    private Handler mHandler;
    public int timeType;

    public static final int TIME_TYPE_CHAT = 2;
    public static final int TIME_TYPE_RECORDER = 3;
    public static final int TIME_TYPE_MATCHING_WAIT = 4;

    /**
     * Written on the caller's thread and read on the timer thread, hence volatile. The
     * synchronized block in run pairs with stopCountTime, so no tick is posted after stop has
     * removed the queued ones.
     */
    private volatile boolean isStop;

    public VoiceChatTimeHelper(Handler handler, int timeType) {
        this.mHandler = handler;
        this.timeType = timeType;
    }

    public void startCountTime(long currentTime) {
        isStop = false;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        mTimer = new Timer();
        mTask = new ChatTimeTask(currentTime);
        // The first tick comes one second after start, then one every second.
        mTimer.schedule(mTask, 1000, 1000);
    }

    public synchronized void stopCountTime() {
        isStop = true;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTask != null) {
            mTask = null;
        }

        // Also drops its own ticks already queued but not yet handled; the handler's other messages stay.
        if (mHandler != null)
            mHandler.removeMessages(timeType);

    }

    private class ChatTimeTask extends TimerTask {

        private long currentTime;
        private long recorderTime;
        private long matchingWaitTime;

        public ChatTimeTask(long currentTime) {
            if (timeType == TIME_TYPE_CHAT)
                this.currentTime = currentTime;
            else if (timeType == TIME_TYPE_RECORDER)
                this.recorderTime = currentTime;
            else
                this.matchingWaitTime = currentTime;
        }

        @Override
        public void run() {

            // With a start of 0 in chat mode, the first message carries 1000. A matching wait of
            // 30000 sends 29000, then 28000, and goes on below zero, since nothing here stops it.
            if (timeType == TIME_TYPE_CHAT)
                currentTime += 1000;
            else if (timeType == TIME_TYPE_RECORDER)
                recorderTime += 1000;
            else
                matchingWaitTime -= 1000;

            synchronized (VoiceChatTimeHelper.this) {
            if (!isStop) {
                Message message = Message.obtain();
                message.what = timeType;

                if (timeType == TIME_TYPE_CHAT)
                    message.obj = currentTime;
                else if (timeType == TIME_TYPE_RECORDER)
                    message.obj = recorderTime;
                else
                    message.obj = matchingWaitTime;

                mHandler.sendMessage(message);

            }
            }

        }
    }


}
