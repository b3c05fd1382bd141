// Stand-in for JiaoZiVideoPlayer 6.x (cn.jzvd.JZVideoPlayer): a FrameLayout that plays one URL
// with android.media.MediaPlayer onto a TextureView (kept to the video's aspect ratio). Only one
// player plays at a time; releaseAllVideos stops it. Subclasses hear state changes through
// onStateChanged and progress through onProgress, and may override the media callbacks
// onAutoCompletion, onError(what, extra) and onVideoRendingStart (calling super).
package cn.jzvd;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public abstract class JZVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int SCREEN_WINDOW_NORMAL = 0;
    private static final long PROGRESS_INTERVAL = 300;

    private static JZVideoPlayer currentPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_WINDOW_NORMAL;
    public String url;
    public Object[] objects;

    protected final FrameLayout textureViewContainer;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private int videoWidth, videoHeight;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING) {
                onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setBackgroundColor(0xFF000000);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets what to play; objects[0], if given, is the title. Stops this player if it was playing. */
    public void setUp(String url, int screen, Object... objects) {
        if (currentPlayer == this) {
            releaseAllVideos();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
    }

    public void startVideo() {
        releaseAllVideos();
        currentPlayer = this;
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surface = new Surface(texture);
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                setState(CURRENT_STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    onAutoCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    JZVideoPlayer.this.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onVideoRendingStart();
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                fitTexture();
            }
        });
        setState(CURRENT_STATE_PREPARING);
        try {
            player.setDataSource(url);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** Pauses playback; resume() continues it. */
    public void pause() {
        if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    public void resume() {
        if (mediaPlayer != null && currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public int getDuration() {
        return mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)
                ? mediaPlayer.getDuration() : 0;
    }

    /** Called when the media plays to its end. */
    public void onAutoCompletion() {
        int duration = getDuration();
        releaseMedia();
        setState(CURRENT_STATE_AUTO_COMPLETE);
        onProgress(duration, duration);
    }

    /** Called when the media can't be opened or played. */
    public void onError(int what, int extra) {
        releaseMedia();
        setState(CURRENT_STATE_ERROR);
    }

    /** Called when the first video frame is shown. */
    public void onVideoRendingStart() {
        onStateChanged();
    }

    /** Stops the player that is playing, if any. */
    public static void releaseAllVideos() {
        JZVideoPlayer player = currentPlayer;
        currentPlayer = null;
        if (player != null) {
            player.releaseMedia();
            player.setState(CURRENT_STATE_NORMAL);
        }
    }

    /** Hook for the UI: currentState has changed (or rendering started). */
    protected void onStateChanged() {
    }

    /** Hook for the UI: playback position and duration in milliseconds. */
    protected void onProgress(int positionMs, int durationMs) {
    }

    private void setState(int state) {
        currentState = state;
        removeCallbacks(progressTask);
        if (state == CURRENT_STATE_PLAYING) {
            post(progressTask);
        }
        onStateChanged();
    }

    private void releaseMedia() {
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        if (currentPlayer == this) {
            currentPlayer = null;
        }
    }

    private void fitTexture() {
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0
                || textureViewContainer.getWidth() == 0 || textureViewContainer.getHeight() == 0) {
            return;
        }
        float scale = Math.min(textureViewContainer.getWidth() / (float) videoWidth,
                textureViewContainer.getHeight() / (float) videoHeight);
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        lp.width = Math.round(videoWidth * scale);
        lp.height = Math.round(videoHeight * scale);
        textureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                fitTexture();
            }
        });
    }
}
