package com.quanomex.Quanomex.agora;

/**
 * App-side listener of the voice/video engine events, registered on the worker thread's
 * MyEngineEventHandler. Events without a method of their own arrive through onExtraCallback with one of
 * the EVENT_TYPE_* codes.
 */
public interface AGEventHandler {

    /** data: Integer uid, Boolean muted. */
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);
}
