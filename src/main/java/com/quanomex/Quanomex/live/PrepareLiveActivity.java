package com.quanomex.Quanomex.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Host side of a live lesson: camera preview, beauty settings, then the broadcast on the lesson's
 * Agora channel (extra "LiveInfo"). The host joins with their user id, which viewers watch.
 */
public class PrepareLiveActivity extends BaseVideoActivity implements View.OnClickListener {

    /** Agora constants: live-broadcast channel profile, broadcaster role, "hidden" render mode. */
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    private static final int CLIENT_ROLE_BROADCASTER = 1;
    private static final int RENDER_MODE_HIDDEN = 1;

    private RespMyLiveList.DnTVlistBean liveInfo;
    private FrameLayout previewContainer;
    private TextView startButton;
    private boolean previewing;
    private boolean living;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_live_prepare);
        liveInfo = (RespMyLiveList.DnTVlistBean) getIntent().getSerializableExtra("LiveInfo");
        if (liveInfo == null) {
            finish();
            return;
        }
        previewContainer = (FrameLayout) findViewById(R.id.scr_live_preview);
        startButton = (TextView) findViewById(R.id.scr_live_start);
        ((TextView) findViewById(R.id.scr_live_title)).setText(liveInfo.dnCourseTitle);
        startButton.setOnClickListener(this);
        findViewById(R.id.scr_live_close).setOnClickListener(this);
        findViewById(R.id.scr_live_meiyan).setOnClickListener(this);
    }

    @Override
    protected void initUIandEvent() {
        startPreview();
    }

    /** Starts the camera preview once the camera may be used and the video engine runs. */
    private void startPreview() {
        if (liveInfo == null || previewing || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ((MyApplication) getApplication()).initWorkerVideoThread();
        RtcEngine engine = rtcEngine();
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(CLIENT_ROLE_BROADCASTER, null);
        engine.enableVideo();
        SurfaceView surface = new SurfaceView(this);
        previewContainer.removeAllViews();
        previewContainer.addView(surface);
        engine.setupLocalVideo(new VideoCanvas(surface, RENDER_MODE_HIDDEN, 0));
        engine.startPreview();
        previewing = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startPreview();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scr_live_start) {
            startLive();
        } else if (id == R.id.scr_live_close) {
            leaveLiveRoom();
        } else if (id == R.id.scr_live_meiyan) {
            if (previewing) {
                new MeiyanPopupView(this).show();
            }
        }
    }

    /** Goes on air on the lesson's channel. */
    private void startLive() {
        if (living) {
            return;
        }
        startPreview();
        if (!previewing) {
            showLongToast("请允许使用摄像头和麦克风");
            return;
        }
        rtcEngine().joinChannel(null, liveInfo.dnChannel, "", AppConfig.userBean.dnUserId);
        living = true;
        startButton.setText("直播中");
        startButton.setEnabled(false);
    }

    /** Ends the broadcast (also when the account is logged in elsewhere) and closes the screen. */
    public void leaveLiveRoom() {
        stopEngine();
        finish();
    }

    private void stopEngine() {
        if (living) {
            rtcEngine().leaveChannel();
            living = false;
        }
        if (previewing) {
            rtcEngine().stopPreview();
            previewing = false;
        }
    }

    @Override
    protected void deInitUIandEvent() {
        stopEngine();
    }

    @Override
    public void onBackPressed() {
        leaveLiveRoom();
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        super.onDestroy();
    }
}
