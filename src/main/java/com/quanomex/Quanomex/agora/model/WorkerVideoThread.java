package com.quanomex.Quanomex.agora.model;

import android.content.Context;

import io.agora.rtc.RtcEngine;
import io.agora.videoprp.AgoraYuvEnhancer;

/**
 * Looper thread that owns the live-video engine: the voice WorkerThread with video enabled, the live
 * broadcasting channel profile, and the beauty enhancer the live screens tune.
 */
public class WorkerVideoThread extends WorkerThread {
    /** Channel profile of live broadcasting (hosts and audience). */
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    public final AgoraYuvEnhancer mVideoEnhancer;

    public WorkerVideoThread(Context context) {
        super(context);
        setName("WorkerVideoThread");
        mVideoEnhancer = new AgoraYuvEnhancer(context);
    }

    @Override
    protected MyEngineEventHandler createEventHandler(EngineConfig config) {
        return new MyVideoEngineEventHandler(config);
    }

    @Override
    protected void configEngine(RtcEngine engine) {
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.enableVideo();
    }

    @Override
    public MyVideoEngineEventHandler eventHandler() {
        return (MyVideoEngineEventHandler) super.eventHandler();
    }
}
