package com.quanomex.Quanomex.agora.model;

import android.util.Log;

import com.quanomex.Quanomex.agora.AGEventHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the engine's events (on the engine's event thread), keeps the uid the channel gave us in the
 * EngineConfig, and passes each event on to every AGEventHandler the app has registered.
 */
public class MyEngineEventHandler {
    private static final String TAG = "MyEngineEventHandler";

    private final EngineConfig mConfig;
    private final Set<AGEventHandler> mHandlers = new CopyOnWriteArraySet<>();

    public MyEngineEventHandler(EngineConfig config) {
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        mHandlers.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            mConfig.mUid = uid;
            for (AGEventHandler h : mHandlers) {
                h.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Log.d(TAG, "onLeaveChannel after " + stats.totalDuration + "s");
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d(TAG, "onUserJoined " + (uid & 0xFFFFFFFFL));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler h : mHandlers) {
                h.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (AGEventHandler h : mHandlers) {
                h.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }
    };
}
