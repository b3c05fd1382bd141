package com.quanomex.Quanomex.live;

import android.Manifest;
import android.content.Intent;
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
import com.quanomex.Quanomex.utils.DateUtils;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Host side of a live lesson: camera preview, beauty settings, editing a scheduled lesson, then the
 * broadcast on the lesson's Agora channel (extra "LiveInfo") with its muted list. The host joins with
 * their user id, which viewers watch.
 */
public class PrepareLiveActivity extends BaseVideoActivity implements View.OnClickListener {

    /** Agora constants: live-broadcast channel profile, broadcaster role, "hidden" render mode. */
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    private static final int CLIENT_ROLE_BROADCASTER = 1;
    private static final int RENDER_MODE_HIDDEN = 1;
    private static final int EDIT = 1;

    private RespMyLiveList.DnTVlistBean liveInfo;
    private FrameLayout previewContainer;
    private TextView startButton;
    private View editButton, bannedButton;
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
        editButton = findViewById(R.id.scr_live_edit);
        bannedButton = findViewById(R.id.scr_live_banned);
        showInfo();
        // Only a scheduled lesson can still be edited.
        editButton.setVisibility(liveInfo.dnCourseStatue == 1 ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(this);
        bannedButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        findViewById(R.id.scr_live_close).setOnClickListener(this);
        findViewById(R.id.scr_live_meiyan).setOnClickListener(this);
    }

    private void showInfo() {
        ((TextView) findViewById(R.id.scr_live_title)).setText(liveInfo.dnCourseTitle);
        ((TextView) findViewById(R.id.scr_live_time)).setText(DateUtils.convertTime2yyyyMMddHHmm(liveInfo.dnTVTime));
    }

    /** LiveSettingActivity hands back the edited lesson. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT && resultCode == RESULT_OK && data.hasExtra("LiveInfo")) {
            liveInfo = (RespMyLiveList.DnTVlistBean) data.getSerializableExtra("LiveInfo");
            showInfo();
        }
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
        } else if (id == R.id.scr_live_edit) {
            startActivityForResult(new Intent(this, LiveSettingActivity.class).putExtra("LiveInfo", liveInfo), EDIT);
        } else if (id == R.id.scr_live_banned) {
            startActivity(new Intent(this, BannedListActivity.class).putExtra("tvId", liveInfo.id));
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
        editButton.setVisibility(View.GONE);
        bannedButton.setVisibility(View.VISIBLE);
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
