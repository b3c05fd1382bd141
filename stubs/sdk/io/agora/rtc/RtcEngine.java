// Stand-in for the Agora RTC SDK 1.x/2.x engine (io.agora.rtc.RtcEngine). It carries no audio or video and
// reaches no Agora server. Channels live in this process: joinChannel/leaveChannel/muteLocalAudioStream
// raise the event handler callbacks a real engine would (onJoinChannelSuccess, onUserJoined and
// onUserOffline between engines in the same channel of this process, onLeaveChannel, onUserMuteAudio),
// on an engine event thread. Call recording writes silence (there is no audio). Only the members the app
// calls are here; rating a call needs Agora's service and answers ERR_NOT_SUPPORTED.
package io.agora.rtc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {
    public static final int ERR_FAILED = -1;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_NOT_SUPPORTED = -4;
    public static final int ERR_REFUSED = -5;
    /** onUserOffline reason: the user left the channel. */
    public static final int USER_OFFLINE_QUIT = 0;

    /** Every joined channel of this process: channel name to (uid to engine). */
    private static final Map<String, Map<Integer, RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random UIDS = new Random();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "agora-rtc-events");
            t.setDaemon(true);
            return t;
        }
    });

    private IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean localAudioMuted;
    private boolean speakerphone;
    private boolean videoEnabled;
    private String recordingPath;
    private long recordingStart;
    private static final int RECORDING_RATE = 16000;

    public RtcEngine() {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        RtcEngine engine = new RtcEngine() {
        };
        engine.handler = handler;
        return engine;
    }

    private void post(final Runnable r) {
        EVENTS.execute(r);
    }

    public int joinChannel(String channelKey, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final List<RtcEngine> others;
        final List<Integer> otherUids = new ArrayList<>();
        final List<Boolean> otherMuted = new ArrayList<>();
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            Map<Integer, RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new LinkedHashMap<>();
                CHANNELS.put(channelName, members);
            }
            int id = optionalUid;
            while (id == 0 || members.containsKey(id)) {
                id = UIDS.nextInt(Integer.MAX_VALUE - 1) + 1;
            }
            others = new ArrayList<>(members.values());
            for (RtcEngine other : others) {
                otherUids.add(other.uid);
                otherMuted.add(other.localAudioMuted);
            }
            members.put(id, this);
            channel = channelName;
            uid = id;
            joinedAt = System.currentTimeMillis();
        }
        final int me = uid;
        post(new Runnable() {
            @Override
            public void run() {
                IRtcEngineEventHandler h = handler;
                if (h != null) {
                    h.onJoinChannelSuccess(channelName, me, 0);
                }
                for (int i = 0; i < others.size(); i++) {
                    RtcEngine other = others.get(i);
                    if (h != null) {
                        h.onUserJoined(otherUids.get(i), 0);
                        if (otherMuted.get(i)) {
                            h.onUserMuteAudio(otherUids.get(i), true);
                        }
                    }
                    IRtcEngineEventHandler oh = other.handler;
                    if (oh != null) {
                        oh.onUserJoined(me, (int) (System.currentTimeMillis() - other.joinedAt));
                    }
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        stopAudioRecording();
        final List<RtcEngine> others;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        final int me;
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            Map<Integer, RtcEngine> members = CHANNELS.get(channel);
            members.remove(uid);
            others = new ArrayList<>(members.values());
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            stats.users = others.size() + 1;
            me = uid;
            channel = null;
            uid = 0;
        }
        final IRtcEngineEventHandler h = handler;
        post(new Runnable() {
            @Override
            public void run() {
                if (h != null) {
                    h.onLeaveChannel(stats);
                }
                for (RtcEngine other : others) {
                    IRtcEngineEventHandler oh = other.handler;
                    if (oh != null) {
                        oh.onUserOffline(me, USER_OFFLINE_QUIT);
                    }
                }
            }
        });
        return 0;
    }

    public int muteLocalAudioStream(final boolean mute) {
        final List<RtcEngine> others = new ArrayList<>();
        final int me;
        synchronized (CHANNELS) {
            localAudioMuted = mute;
            me = uid;
            if (channel != null) {
                for (RtcEngine e : CHANNELS.get(channel).values()) {
                    if (e != this) {
                        others.add(e);
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (RtcEngine other : others) {
                    IRtcEngineEventHandler oh = other.handler;
                    if (oh != null) {
                        oh.onUserMuteAudio(me, mute);
                    }
                }
            }
        });
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int startPreview() {
        return videoEnabled ? 0 : ERR_REFUSED;
    }

    public int stopPreview() {
        return 0;
    }

    public int setClientRole(int role, String permissionKey) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return 0;
    }

    public int rate(String callId, int rating, String description) {
        return ERR_NOT_SUPPORTED;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null) {
            return ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean speakerOn) {
        speakerphone = speakerOn;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    /**
     * Records the call to a 16 kHz mono 16-bit PCM WAV file. The engine carries no audio, so the
     * recording is silence as long as the time between start and stop (or leaving the channel).
     */
    public synchronized int startAudioRecording(String filePath, int quality) {
        if (filePath == null || filePath.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (CHANNELS) {
            if (channel == null) {
                return ERR_REFUSED;
            }
        }
        stopAudioRecording();
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return ERR_FAILED;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(0));
        } catch (IOException e) {
            return ERR_FAILED;
        }
        recordingPath = filePath;
        recordingStart = System.currentTimeMillis();
        return 0;
    }

    public synchronized int stopAudioRecording() {
        if (recordingPath == null) {
            return 0;
        }
        long samples = (System.currentTimeMillis() - recordingStart) * RECORDING_RATE / 1000;
        int dataBytes = (int) Math.min(samples * 2, Integer.MAX_VALUE - 44);
        try (RandomAccessFile f = new RandomAccessFile(recordingPath, "rw")) {
            f.write(wavHeader(dataBytes));
            byte[] silence = new byte[8192];
            for (int left = dataBytes; left > 0; left -= silence.length) {
                f.write(silence, 0, Math.min(left, silence.length));
            }
            return 0;
        } catch (IOException e) {
            return ERR_FAILED;
        } finally {
            recordingPath = null;
        }
    }

    private static byte[] wavHeader(int dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RECORDING_RATE).putInt(RECORDING_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();
    }

    public int setChannelProfile(int profile) {
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_REFUSED;
            }
        }
        return 0;
    }
}
