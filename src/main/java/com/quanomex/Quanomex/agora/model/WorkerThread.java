package com.quanomex.Quanomex.agora.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.agora.rtc.RtcEngine;

/**
 * Looper thread that owns the voice engine. start() then waitForReady() creates the engine on this
 * thread; joinChannel and leaveChannel may be called from any thread and run here in call order; exit()
 * leaves the channel, releases the engine and ends the thread.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";

    protected final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler;

    private final Object mLock = new Object();
    private Handler mHandler;
    private volatile RtcEngine mRtcEngine;
    private boolean mReady;
    private boolean mExitRequested;

    public WorkerThread(Context context) {
        super("WorkerThread");
        this.mContext = context;
        this.mEngineEventHandler = createEventHandler(mEngineConfig);
    }

    protected MyEngineEventHandler createEventHandler(EngineConfig config) {
        return new MyEngineEventHandler(config);
    }

    /** Settings applied to a new engine on this thread; the voice engine keeps the engine defaults. */
    protected void configEngine(RtcEngine engine) {
    }

    @Override
    public void run() {
        Looper.prepare();
        mRtcEngine = RtcEngine.create(mContext, Constant.APP_ID, mEngineEventHandler.mRtcEventHandler);
        configEngine(mRtcEngine);
        synchronized (mLock) {
            if (mExitRequested) {
                return;
            }
            mHandler = new Handler(Looper.myLooper());
            mReady = true;
            mLock.notifyAll();
        }
        Looper.loop();
        Log.d(TAG, getName() + " exited");
    }

    public void waitForReady() {
        synchronized (mLock) {
            while (!mReady && !mExitRequested) {
                try {
                    mLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean runOnWorker(Runnable r) {
        synchronized (mLock) {
            if (mHandler == null) {
                Log.w(TAG, getName() + " is not ready or has exited");
                return false;
            }
            return mHandler.post(r);
        }
    }

    public final void joinChannel(final String channel, final int uid) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                int ret = mRtcEngine.joinChannel(null, channel, "", uid);
                if (ret == 0) {
                    mEngineConfig.mChannel = channel;
                } else {
                    Log.w(TAG, "joinChannel " + channel + " failed: " + ret);
                }
            }
        });
    }

    public final void leaveChannel(final String channel) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
                mEngineConfig.reset();
            }
        });
    }

    public final RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /** Leaves any channel, drops the engine and quits the looper; join() then waits for the end. */
    public void exit() {
        final Looper looper;
        synchronized (mLock) {
            mExitRequested = true;
            if (mHandler == null) {
                return; // not looping yet: run() ends on its own
            }
            looper = mHandler.getLooper();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRtcEngine.leaveChannel();
                    mEngineConfig.reset();
                    looper.quit();
                }
            });
            mHandler = null;
            mReady = false;
        }
    }
}
