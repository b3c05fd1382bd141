package com.quanomex.Quanomex.studyhall;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.quanomex.Quanomex.R;

/**
 * Full-screen player of a post's video (extra "url", a web address or a file path).
 */
public class VideoActivity extends Activity {

    private VideoView videoView;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_video);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "视频地址为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final ProgressBar loading = (ProgressBar) findViewById(R.id.scr_video_loading);
        findViewById(R.id.scr_video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.scr_video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                Toast.makeText(VideoActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
