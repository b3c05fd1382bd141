package com.quanomex.Quanomex.live;

import android.os.Bundle;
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
 * Viewer of a lesson that is live now (extra "LiveInfo"): joins the lesson's Agora channel as
 * audience and shows the host's video (the host broadcasts under their user id).
 */
public class ShowLiveActivity extends BaseVideoActivity {

    /** Agora constants: live-broadcast channel profile, audience role, "hidden" render mode. */
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    private static final int CLIENT_ROLE_AUDIENCE = 2;
    private static final int RENDER_MODE_HIDDEN = 1;

    private RespMyLiveList.DnTVlistBean liveInfo;
    private FrameLayout videoContainer;
    private boolean joined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_live_show);
        liveInfo = (RespMyLiveList.DnTVlistBean) getIntent().getSerializableExtra("LiveInfo");
        if (liveInfo == null) {
            finish();
            return;
        }
        videoContainer = (FrameLayout) findViewById(R.id.scr_live_video);
        ((TextView) findViewById(R.id.scr_live_show_title)).setText(liveInfo.dnCourseTitle);
        findViewById(R.id.scr_live_show_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUIandEvent() {
        if (liveInfo == null) {
            return;
        }
        ((MyApplication) getApplication()).initWorkerVideoThread();
        RtcEngine engine = rtcEngine();
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(CLIENT_ROLE_AUDIENCE, null);
        engine.enableVideo();
        SurfaceView surface = new SurfaceView(this);
        videoContainer.addView(surface);
        engine.setupRemoteVideo(new VideoCanvas(surface, RENDER_MODE_HIDDEN, liveInfo.dnUserId));
        engine.joinChannel(null, liveInfo.dnChannel, "", AppConfig.userBean.dnUserId);
        joined = true;
    }

    @Override
    protected void deInitUIandEvent() {
        if (joined) {
            rtcEngine().leaveChannel();
            joined = false;
        }
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        super.onDestroy();
    }
}
