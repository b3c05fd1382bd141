package com.quanomex.Quanomex.utils.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

/**
 * One shared MediaPlayer for voice messages, recordings and call rings. Playback progress is
 * reported to the listener set last.
 */
public class VoiceManager {
    private static final String TAG = "VoiceManager";
    private static final long PROGRESS_INTERVAL = 200;
    private static VoiceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private VoicePlayCallBack listener;
    private boolean playing;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && playing) {
                int pos = mediaPlayer.getCurrentPosition();
                if (listener != null) {
                    listener.playDoing(pos, formatTime(pos));
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private VoiceManager() {
    }

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public void setVoicePlayListener(VoicePlayCallBack listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays a local file or a url once, stopping whatever played before. */
    public void startPlay(String path) {
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            prepareAndStart(player, false);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPlay " + path, e);
            player.release();
            if (listener != null) {
                listener.playFinish();
            }
        }
    }

    /** Loops the asset ring name until stopPlay. */
    public void startPlayRing(AssetManager assets, String name) {
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = assets.openFd(name);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            prepareAndStart(player, true);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPlayRing " + name, e);
            player.release();
        }
    }

    private void prepareAndStart(MediaPlayer player, boolean loop) {
        mediaPlayer = player;
        player.setLooping(loop);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                int duration = mp.getDuration();
                if (listener != null) {
                    listener.voiceTotalLength(duration / 1000, formatTime(duration));
                }
                mp.start();
                playing = true;
                if (listener != null) {
                    listener.playStart();
                }
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    stopPlay();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra);
                if (mp == mediaPlayer) {
                    stopPlay();
                }
                return true;
            }
        });
        player.prepareAsync();
    }

    /** Stops and releases the player; the listener gets playFinish when something was playing. */
    public void stopPlay() {
        handler.removeCallbacks(progressTask);
        boolean wasActive = mediaPlayer != null;
        if (mediaPlayer != null) {
            try {
                if (playing) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        if (wasActive && listener != null) {
            listener.playFinish();
        }
    }

    /** mm:ss of a time in milliseconds. */
    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Playback events: total length in seconds, then progress in milliseconds. */
    public interface VoicePlayCallBack {
        void voiceTotalLength(long time, String strTime);

        void playDoing(long time, String strTime);

        void playPause();

        void playStart();

        void playFinish();
    }
}
