package com.quanomex.Quanomex.utils;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.quanomex.Quanomex.R;

/**
 * One static MediaPlayer is shared by every caller, so starting a clip stops whichever one is
 * playing.
 */
public class PlaySoundUtils {
    private static MediaPlayer mediaPlayer;

    /**
     * Acts as a toggle: while something plays it stops and shows the play icon, otherwise it
     * starts heartAudio.
     */
    public static void playsound(String heartAudio, final ImageView iv) {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            PlaySoundUtils.stopPlay();
            iv.setImageResource(R.mipmap.icon_xq_play);
        } else {
            PlaySoundUtils.stopPlay();
            // stopPlay runs first so the static field never holds two players at once.
            mediaPlayer = new MediaPlayer();
            try {
                // 设置要播放的文件
                mediaPlayer.setDataSource(heartAudio);
                mediaPlayer.setVolume(1, 1);
                // 播放之前准备
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // 播放
                        mediaPlayer.start();
                        iv.setImageResource(R.mipmap.icon_xq_pause);
                    }
                });
                // 播放结束
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                PlaySoundUtils.stopPlay();
                                iv.setImageResource(R.mipmap.icon_xq_play);
                            }
                        });


            } catch (Exception e) {
                // Any failure, such as a bad path or a failed prepare, is only logged and the icon
                // is left as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the player if it is playing, then releases and clears any player that exists.
     */
    public static void stopPlay() {
        //判断是否在播放
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                //回到初始位置
                mediaPlayer.seekTo(0);
                //停止播放
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Unlike playsound, always restarts with heartAudio and never toggles off.
     */
    public static void playSound(String heartAudio, final ImageView iv) {
        PlaySoundUtils.stopPlay();
        mediaPlayer = new MediaPlayer();
        try {
            // 设置要播放的文件
            mediaPlayer.setDataSource(heartAudio);
            mediaPlayer.setVolume(1, 1);
            // 播放之前准备
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 播放
                    mediaPlayer.start();
                    iv.setImageResource(R.mipmap.icon_xq_pause);
                }
            });
            // 播放结束
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            PlaySoundUtils.stopPlay();
                            iv.setImageResource(R.mipmap.icon_xq_play);
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
