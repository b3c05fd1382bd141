/*
 * Shows a five-minute countdown ring while waiting for a match, then opens MateReslutActivity when
 * time runs out or when a local ACTION_MATCHING_OVER broadcast arrives. Elapsed time since
 * INTENT_START_TIME seeds the ring, and a Handler ticks every 100 ms, adding 100 to the progress
 * until it reaches maxTime. The receiver is registered in onResume and unregistered in onPause, so
 * the broadcast is handled only while the screen is in the foreground.
 */
package com.quanomex.Quanomex.exactreservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.views.progress.CountDownProgress;

public class WaitActivity extends BaseActivity {

    private ImageView back;

    private CountDownProgress mCountDownProgress;
    /**
     * 5 × 60 × 1000 = 300000 ms, the full length of the countdown.
     */
    private long maxTime = 5 * 60 *1000;
    /**
     * Working copy of the ring's progress; each tick reloads it from the view, so the view holds
     * the authoritative value.
     */
    private long progress = 0;
    private static final int MESSAGE_UPDATE_PROGRESS = 2;

    private WaitBroadcastReceiver mReceiver;

    public static final String ACTION_MATCHING_OVER = "action_over";

    /**
     * Start time in System.currentTimeMillis milliseconds; a missing or non-positive value counts
     * as zero elapsed time.
     */
    public static final String INTENT_START_TIME ="intent_start_time";

    private long waitStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        waitStartTime = getIntent().getLongExtra(INTENT_START_TIME, 0);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCountDownProgress = (CountDownProgress) findViewById(R.id.countdown);
        // For example, a start 90 s ago gives time = 90000, so the ring opens at 90000 of 300000.
        // A value past 300000 is capped at maxTime.
        long time = waitStartTime <= 0 ? 0 : (System.currentTimeMillis() - waitStartTime);
        mCountDownProgress.setMax(maxTime);
        if (time <= 0) {
            mCountDownProgress.setProgress(0);
        } else {
            mCountDownProgress.setProgress(time >= maxTime ? maxTime : time);
        }
        // Sends the first tick at once; each later tick is scheduled by the handler itself.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);

        // The application-wide rob timer is stopped and then started again with the same elapsed
        // value used for the ring.
        MyApplication.getInstance().stopRobTimer();
        MyApplication.getInstance().startRobTimer(time);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        regist();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegist();
    }

    private void regist() {
        // A new receiver is created on every resume; onPause unregisters the one from the previous
        // resume.
        mReceiver = new WaitBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WaitActivity.ACTION_MATCHING_OVER);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private void unRegist() {
        if (mReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds 100 ms. Starting from 0, about 3000 ticks reach 300000. A tick from
            // 299900 reaches 300000, which opens the result screen and finishes.
            progress = mCountDownProgress.getProgress();
            mCountDownProgress.setProgress(progress += 100);
            if (progress >= maxTime) {
                // Clearing pending ticks and stopping the shared rob timer ends the countdown
                // before this screen closes.
                mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                progress = 0;
                mCountDownProgress.setProgress(maxTime);
                Intent intent = new Intent(WaitActivity.this, MateReslutActivity.class);
                startActivity(intent);
                WaitActivity.this.finish();
                MyApplication.getInstance().stopRobTimer();
            } else {
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 100);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the handler from running and opening the result screen
        // after the activity has been destroyed.
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
    }

    /**
     * Inner class, so it can start the result screen and finish this activity directly.
     */
    class WaitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast ends the wait early and opens the same result screen as the timeout
            // path.
            Intent i = new Intent(WaitActivity.this, MateReslutActivity.class);
            startActivity(i);
            WaitActivity.this.finish();
        }
    }
}
