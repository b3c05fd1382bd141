/*
 * Declares an abstract subclass of the Agora SDK class io.agora.rtc.RtcEngine in which every
 * method shown ignores its arguments and returns a fixed value: 0 for int results, 0L for the
 * native handle, false for booleans, null for objects, and nothing for void methods. No field is
 * declared, so no call records anything for a later call to see. Calling order therefore makes no
 * difference: leaveChannel before joinChannel, or pushExternalVideoFrame before
 * setExternalVideoSource, gives the same results as any other order. The superclass is written
 * with its full name because the simple name RtcEngine is taken by this class.
 */
package com.quanomex.Quanomex.chat;

import android.content.Context;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoCompositingLayout;

/**
 * Being abstract, it cannot be built with new RtcEngine(); a usable object needs a concrete
 * subclass, and the create factory below does not supply one.
 */
public abstract class RtcEngine extends io.agora.rtc.RtcEngine{

    /**
     * Runs only the superclass's no-argument constructor, so a subclass can call super() with
     * nothing to pass.
     */
    public RtcEngine() {
    }

    /**
     * Static, so it hides rather than overrides any factory of the same signature in the SDK
     * class; a call through this class always gets null, and the result must be null-checked
     * before any method is invoked on it. The handler argument is not stored, so this class never
     * calls back on it.
     */
    public static RtcEngine create(Context context, String vendorKey, IRtcEngineEventHandler handler) {
        return null;
    }

    /**
     * Returns 0 without joining anything; because the handler given to create is never kept, no
     * join event follows from this class, and code waiting for one waits indefinitely.
     */
    public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        return 0;
    }

    /**
     * Returns 0 whether or not joinChannel ran first, so the result says nothing about channel
     * state.
     */
    public int leaveChannel() {
        return 0;
    }

    public boolean enableHighPerfWifiMode(boolean enabled) {
        return false;
    }

    public int enableLastmileTest() {
        return 0;
    }

    public int disableLastmileTest() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        return 0;
    }

    /**
     * Returns 0L, so code that passes this handle on receives a zero value rather than a live
     * handle.
     */
    public long getNativeHandle() {
        return 0L;
    }

    public void setPreferHeadset(boolean enabled) {
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int startRecordingService(String recordingKey) {
        return 0;
    }

    public int stopRecordingService(String recordingKey) {
        return 0;
    }

    public int refreshRecordingServiceStatus() {
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    /**
     * Yields stream id 0 for any pair of flags; sendStreamMessage accepts that id or any other and
     * discards the bytes, returning 0 for data of any length.
     */
    public int createDataStream(boolean reliable, boolean ordered) {
        return 0;
    }

    public int sendStreamMessage(int streamId, byte[] data) {
        return 0;
    }

    public int startPlayingStream(String url) {
        return 0;
    }

    public int stopPlayingStream() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate) {
        return 0;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    /**
     * Reports a duration of 0, and getAudioMixingCurrentPosition also reports 0, so a progress
     * ratio of position divided by duration in int arithmetic throws ArithmeticException.
     */
    public int getAudioMixingDuration() {
        return 0;
    }

    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    public int setVideoCompositingLayout(VideoCompositingLayout layout) {
        return 0;
    }

    public int clearVideoCompositingLayout() {
        return 0;
    }

    public int useExternalAudioDevice() {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    /**
     * Returns null, so chaining a method call directly onto the result throws
     * NullPointerException.
     */
    public IAudioEffectManager getAudioEffectManager() {
        return null;
    }

    public boolean isTextureEncodeSupported() {
        return false;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    /**
     * Returns false for every frame, null included, even after setExternalVideoSource(true, ...),
     * since that call keeps nothing.
     */
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return false;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    /**
     * Returns null for any key, and an earlier setParameters call changes nothing, so parsing the
     * result needs a null check.
     */
    public String getParameter(String key, String parameters) {
        return null;
    }

    /**
     * The null id this returns can be passed to rate or complain, as both return 0 without reading
     * it.
     */
    public String getCallId() {
        return null;
    }

    public int rate(String callId, int rating, String description) {
        return 0;
    }

    public int complain(String callId, String description) {
        return 0;
    }

    public void monitorConnectionEvent(boolean enabled) {
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setLocalRenderMode(int mode) {
        return 0;
    }

    public int setRemoteRenderMode(int uid, int mode) {
        return 0;
    }

    public void switchView(int firstId, int secondId) {
    }

    public int switchCamera() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int muteLocalVideoStream(boolean mute) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean mute) {
        return 0;
    }

    public void monitorHeadsetEvent(boolean enabled) {
    }

    public void monitorBluetoothHeadsetEvent(boolean enabled) {
    }

    public int setEnableSpeakerphone(boolean speakerOn) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    /**
     * Stays false even right after setEnableSpeakerphone(true) or
     * setDefaultAudioRoutetoSpeakerphone(true), because neither setter keeps its argument.
     */
    public boolean isSpeakerphoneEnabled() {
        return false;
    }

    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    /**
     * Returns 0 for any interval and smooth values, negative ones included.
     */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int enableAudioQualityIndication(boolean enabled) {
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public int startEchoTest() {
        return 0;
    }

    public int stopEchoTest() {
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean mute) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean mute) {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    /**
     * The secret is neither kept nor used, and setEncryptionMode likewise, so the pair returns 0
     * regardless of order or value.
     */
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int renewChannelKey(String channelKey) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

}
