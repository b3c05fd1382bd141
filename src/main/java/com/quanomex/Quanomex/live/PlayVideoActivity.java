/*
 * Plays a recorded live session, with video in the JZ player and audio in a shared static
 * MediaPlayer. Alongside playback it runs an Agora signaling channel that carries chat (danmu),
 * gifts, join notices and the online count. onCreate calls bindViews, initLiveInfo, joinLiveRoom,
 * initDanmu, initGiftView, initListener and initAgora in that order: later steps use the views,
 * liveInfo, danmuAdapter and mediaPlayer that earlier steps create. Outgoing channel text is
 * comma-separated, as "type,nickname,text" for chat and "2,userId,赠送给主播一个,name,giftType" for
 * gifts. The sender's own copy is shown from onMessageSendSuccess, keyed by the message id. When
 * the screen is left during playback, a broadcast hands liveInfo on so playback can continue;
 * otherwise the static players are released.
 */
package com.quanomex.Quanomex.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.altenia.giftmodule.periscope.GiftAnimLayout;

import com.bumptech.glide.Glide;
import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.ReqBase;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.socket.request.ReqMark;
import com.quanomex.Quanomex.bean.socket.request.ReqUserCard;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.live.adapter.DanmuAdapter;
import com.quanomex.Quanomex.live.bean.GiftDemoModel;
import com.quanomex.Quanomex.live.bean.OnSavedState;
import com.quanomex.Quanomex.live.bean.UserDemoInfo;
import com.quanomex.Quanomex.live.req.ReqEnter;
import com.quanomex.Quanomex.live.req.ReqLiveInfo;
import com.quanomex.Quanomex.live.req.ReqSendGift;
import com.quanomex.Quanomex.live.req.ReqShutup;
import com.quanomex.Quanomex.live.resp.RespBannedList;
import com.quanomex.Quanomex.live.resp.RespEnterLive;
import com.quanomex.Quanomex.live.resp.RespMyLiveList;
import com.quanomex.Quanomex.live.resp.RespShutup;
import com.quanomex.Quanomex.live.resp.RespSignalingKey;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.user.UserInfoActivity;
import com.quanomex.Quanomex.utils.DNAppUtil;
import com.quanomex.Quanomex.utils.S;
import com.quanomex.Quanomex.web.GuiderActivity;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.weight.MoodRing;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Screen for one recorded session, chosen by the serialized "LiveInfo" extra, and also the click
 * handler for every control registered in initListener.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Action string that StopBroadcastReceiver compares against before it stops both players.
     */
    public static final String STOP_PLAY = "com.quanomex.stopplay";
    /**
     * Message code for handler; each use posts it with a 3000 ms delay so the audio controls hide
     * after three seconds.
     */
    private static final int DISMISS = 1;
    private ImageView mIv_close_danmu;
    private ImageView mIv_danmu;
    private ImageView mIv_share;
    private ImageView mIv_voice;
    private ImageView mIv_full_screen;
    private ImageView mIv_gift;
    private RelativeLayout mRl_avatar;
    private MoodRing mCommon_mood_ring;
    private ImageView mCommon_avatar_bg;
    private ImageView mCommon_avatar;
    private ImageView mCommon_level;
    private TextView mTv_live_guider_name;
    private TextView mTv_live_number;
    private ImageView mIv_exit_live;
    private ImageView mIv_top_attention;
    private TextView mTv_gold_number;
    private ListView mLv_danmu;
    private LinearLayout mLl_top;
    private ImageView mIv_audio_live;
    private LinearLayout mLl_anchor_not_come;
    private TextView mTv_not_come_title;
    private TextView mTv_not_come_content;
    private TextView mTv_live_type;
    private TextView mTV_live_time;
    private LinearLayout mLl_input_danmu;
    private EditText mEt_danmu;
    private TextView mTv_send_danmu;
    private ImageView mIv_audio_animation;
    private LinearLayout mLl_live_operate;
    private FrameLayout mFl_anchor_not_come;
    private GiftAnimLayout mGiftlayout;
    private ImageView mIv_water_mark;

    /**
     * Static so that the static stopPlay and the receiver can release it; assigned in bindViews.
     */
    public static MyJZVideoPlayerStandard mJz_player;
    private ImageView mIv_start_play;
    /**
     * Shared across instances: onCreate releases any earlier player before it creates a new one,
     * and stopPlay and the receiver set it back to null.
     */
    public static MediaPlayer mediaPlayer;
    private LinearLayout mAudio_layout_bottom;
    private TextView mAudio_current;
    private SeekBar mAudio_seek_progress;
    private TextView mAudio_total;
    private RespMyLiveList.DnTVlistBean liveInfo;
    /**
     * The same id is passed to AgoraAPIOnlySignal.getInstance and to login2.
     */
    public static final String appID = "YOUR_AGORA_APP_ID";
    private AgoraAPIOnlySignal m_agoraAPI;
    /**
     * Created in initDanmu; initListener and every channel callback depend on it existing.
     */
    private DanmuAdapter danmuAdapter;
    private GiftView giftView;
    /**
     * Only ever written from the retained state in initDanmu.
     */
    private boolean isJoined = false;
    /**
     * Toggled by the iv_close_danmu button; true while the overlays are hidden.
     */
    private boolean isCleanScreen = false;
    private SeleceTagPopupWindow seleceTagPopupWindow;
    /**
     * Chat type codes; the chosen one becomes the first comma field of an outgoing message, and
     * receivers parse it back into danmu_type.
     */
    public static final int DANMU_TYPE_DEFAULT = 2;
    public static final int DANMU_TYPE_ASK = 3;
    public static final int DANMU_TYPE_SYSTEM = 4;
    /**
     * Current chat type, set by the tag popup and reset to DANMU_TYPE_DEFAULT after every
     * successful send.
     */
    private int danmuType = DANMU_TYPE_DEFAULT;
    /**
     * Chat and system entries received or sent in this session; the list is handed over as-is
     * through onRetainCustomNonConfigurationInstance so it can be rebuilt after recreation.
     */
    private ArrayList<DanmuBean> danmus;
    private boolean switchScreen = false;
    /**
     * Running gift value shown in mTv_gold_number, seeded from liveInfo.dnGiftNum; 赞, 抱抱 and 亲亲
     * add 10, 50 and 100, and 爱心 adds nothing.
     */
    private int dnGiftNum;
    private OnSavedState onSavedState;
    /**
     * When true, onLogout does not log in again; it is set before deliberate logouts in onDestroy
     * and by the full-screen toggle.
     */
    private boolean selfLogout = false;
    private LinearLayout mLl_gift_num;
    public static final int AUDIO_PLAY_STATE_INIT = 0;
    public static final int AUDIO_PLAY_STATE_PLAYING = 1;
    public static final int AUDIO_PLAY_STATE_PAUSH = 2;
    /**
     * Audio state: INIT means the next play tap must request gettv and prepare; PLAYING and PAUSH
     * make the same tap pause or resume.
     */
    private int AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_INIT;
    /**
     * Runs on the main thread; DISMISS hides the audio control bar and the centre play button.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == DISMISS)
            {
                mAudio_layout_bottom.setVisibility(View.GONE);
                mIv_start_play.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Viewer's own room permission, taken from the entertv reply; it stays -1 until that reply
     * arrives, and initBan keeps the mute buttons only when it equals 1.
     */
    private int authority = -1;
    private BanPopView banPopView;
    /**
     * Read from the "continue" extra; when true, initLiveInfo starts playback without waiting for
     * a tap.
     */
    private boolean aContinue = false;

    /**
     * Checks the sender's own mute state before posting chat: the putmessage request names the
     * current user as both requester and target.
     */
    private void judgeShutup()
    {
        // Token, user id and room id identify the requester; dnAUserId, here the user's own id, is
        // the user whose permission is checked.
        ReqShutup reqShutup = new ReqShutup();
        reqShutup.dnToken = AppConfig.userBean.dnToken;
        reqShutup.dnUserId = AppConfig.userBean.dnUserId;
        reqShutup.dnTvId = liveInfo.id;
        reqShutup.dnAUserId = AppConfig.userBean.dnUserId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "putmessage", new TransToJson(reqShutup),
                new StringCallback()
                {

                    @Override
                    public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                    {
                        if (trans.isOk())
                        {
                            RespShutup respShutup = trans.toJavaObj(RespShutup.class);
                            //全体禁言已开启
                            if (respShutup.dnTv != null && respShutup.dnTv.dnTalkStatue == 1)
                            {
                                Toast.makeText(PlayVideoActivity.this, "主播开启了全体禁言，暂时不能发言", Toast.LENGTH_SHORT).show();
                            }
                            else if (respShutup.dnTvJurisdiction == null)
                            {
                                if (!TextUtils.isEmpty(mEt_danmu.getText().toString()))
                                {
                                    // Message id "0" routes the send confirmation to case 0 of
                                    // onMessageSendSuccess, which reads mEt_danmu again to build
                                    // the local copy; the field therefore must not be cleared
                                    // here.
                                    m_agoraAPI.messageChannelSend(liveInfo.dnChannel, danmuType + "," + AppConfig.userBean.dnNickName + "," + mEt_danmu.getText().toString(), "0");
                                    hideSoftInputFromWindow(PlayVideoActivity.this, mEt_danmu);
                                }
                                else
                                {
                                    Toast.makeText(PlayVideoActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (respShutup.dnTvJurisdiction.dnJurisdiction == 2)
                            {
                                Toast.makeText(PlayVideoActivity.this, "您已经被禁言，不能发言", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                if (!TextUtils.isEmpty(mEt_danmu.getText().toString()))
                                {
                                    m_agoraAPI.messageChannelSend(liveInfo.dnChannel, danmuType + "," + AppConfig.userBean.dnNickName + "," + mEt_danmu.getText().toString(), "0");
                                    hideSoftInputFromWindow(PlayVideoActivity.this, mEt_danmu);
                                }
                                else
                                {
                                    Toast.makeText(PlayVideoActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Wires the click, completion, error and seek handlers; it needs danmuAdapter from initDanmu
     * and the mediaPlayer created in onCreate.
     */
    private void initListener()
    {
        mRl_avatar.setOnClickListener(this);
        mIv_gift.setOnClickListener(this);
        mIv_exit_live.setOnClickListener(this);
        mIv_danmu.setOnClickListener(this);
        mTv_send_danmu.setOnClickListener(this);
        mIv_full_screen.setOnClickListener(this);
        mIv_voice.setOnClickListener(this);
        mIv_close_danmu.setOnClickListener(this);
        mTv_danmu_type.setOnClickListener(this);
        mIv_danmu_tag.setOnClickListener(this);
        mIv_start_play.setOnClickListener(this);
        mIv_top_attention.setOnClickListener(this);
        mIv_audio_live.setOnClickListener(this);
        mTV_live_time.setOnClickListener(this);
        danmuAdapter.setOnNameClickListener(new DanmuAdapter.OnNameClickListener()
        {

            @Override
            public void onNameClick(final int position)
            {
                //前两个位置是系统发语，点击时没用
                if (position == 0 || position == 1)
                {
                    return;
                }
                // The index refers to the adapter's list, which starts with the two welcome
                // notices added in initDanmu.
                DanmuBean danmuBean = danmuAdapter.getDanmus().get(position);
                if (position == 0)
                {
                    return;
                }
                final int senderId = danmuBean.senderId;
                // A cached nickname of 无名氏 means the profile is not cached yet, so dngetotherinfo
                // is fetched first and initBan runs from its callback; otherwise initBan runs at
                // once.
                UserBean user = UserCache.getInstance().getUser(senderId);
                if (!"无名氏".equals(user.dnNickName))
                {
                    initBan(user, senderId);
                }
                else
                {
                    ReqUserCard card = new ReqUserCard();
                    card.otherUserId = senderId;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(card), new StringCallback()
                    {
                        @Override
                        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                        {
                            if (trans.isOk())
                            {
                                UserBean user = trans.toJavaObj(UserBean.class).updateFromInfo();
                                initBan(user, senderId);
                            }
                        }
                    });
                }
            }
        });

        mJz_player.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(PlayVideoActivity.this, "没用", Toast.LENGTH_SHORT).show();
            }
        });

        // When video ends in reverse landscape, the layout reverts to portrait with the same sizes
        // as the full-screen toggle: player 210 dp high under a 94 dp top margin, chat margins
        // 15/320/15/80 dp, gift area raised 300 dp.
        mJz_player.setOnCompleteListener(new MyJZVideoPlayerStandard.onCompleteListener()
        {
            @Override
            public void onComplete()
            {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                {
                    switchScreen = true;
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIv_full_screen.setImageResource(R.mipmap.icon_full_screen_on);
                    //修改视频大小
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , DNAppUtil.dip2px(PlayVideoActivity.this, 210));
                    layoutParams.setMargins(0, DNAppUtil.dip2px(PlayVideoActivity.this, 94), 0, 0);
                    mJz_player.setLayoutParams(layoutParams);
                    //修改弹幕大小
                    RelativeLayout.LayoutParams dmLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    dmLp.setMargins(DNAppUtil.dip2px(PlayVideoActivity.this, 15), DNAppUtil.dip2px(PlayVideoActivity.this, 320),
                            DNAppUtil.dip2px(PlayVideoActivity.this, 15), DNAppUtil.dip2px(PlayVideoActivity.this, 80));
                    mLv_danmu.setLayoutParams(dmLp);
                    //修改礼物特效大小
                    RelativeLayout.LayoutParams giftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    giftLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    giftLp.setMargins(0, 0, 0, DNAppUtil.dip2px(PlayVideoActivity.this, 300));
                    mGiftlayout.setLayoutParams(giftLp);
                    mTv_live_type.setVisibility(View.VISIBLE);
                    mTV_live_time.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows the not-started panel and the play button again so the user can retry; the video
        // is left as it is.
        mJz_player.setOnErrorListener(new MyJZVideoPlayerStandard.onErrorListener()
        {
            @Override
            public void onError()
            {
                mFl_anchor_not_come.setVisibility(View.VISIBLE);
                mIv_start_play.setVisibility(View.VISIBLE);
                Toast.makeText(PlayVideoActivity.this, "播放路径不可用", Toast.LENGTH_SHORT).show();
            }
        });

        // For audio, startPlay replaces this listener with one that also stops the player and
        // clears the spinning cover.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mAudio_layout_bottom.setVisibility(View.VISIBLE);
                mIv_start_play.setVisibility(View.VISIBLE);
                mIv_start_play.setImageResource(R.mipmap.icon_zxs_play);
                mAudio_seek_progress.setProgress(0);
                mAudio_current.setText("00:00");
                AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_INIT;
            }
        });

        // Progress is in milliseconds because onPrepared sets the maximum to getDuration.
        mAudio_seek_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags seek; the polling thread's setProgress calls arrive with
                // fromUser false, so they never seek back into the stream.
                if (fromUser && mediaPlayer != null)
                {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    /**
     * Opens the user panel for a chat sender or gift giver: putmessage is asked about senderId,
     * and the answer decides how BanPopView is built before it is shown and given its listeners.
     */
    private void initBan(final UserBean user, final int senderId)
    {
        //判断是否有权限查看禁言按钮
        ReqShutup reqShutup = new ReqShutup();
        reqShutup.dnToken = AppConfig.userBean.dnToken;
        reqShutup.dnUserId = AppConfig.userBean.dnUserId;
        reqShutup.dnTvId = liveInfo.id;
        // Unlike judgeShutup, the target here is the clicked user, so the reply describes that
        // user's permission in the room.
        reqShutup.dnAUserId = senderId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "putmessage", new TransToJson(reqShutup), new StringCallback()
        {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
            {
                if (trans.isOk())
                {
                    RespShutup respShutup = trans.toJavaObj(RespShutup.class);
                    //返回值不为空,且权限不为零的时候查看禁言按钮为陈列显示
                    if (respShutup.dnTvJurisdiction == null || respShutup.dnTvJurisdiction.dnJurisdiction == 0)
                    {
                        banPopView = new BanPopView(PlayVideoActivity.this, user, false);
                    }
                    else
                    {
                        banPopView = new BanPopView(PlayVideoActivity.this, user,true);
                    }
                    // Only viewers whose entertv permission is 1 keep the mute controls; this
                    // includes hiding them when entertv has not answered and authority is still
                    // -1.
                    if (authority != 1)
                    {
                        banPopView.showBan(false);
                    }
                    banPopView.show();
                    banPopView.setOnUserInfoOnClickListener(new BanPopView.OnUserInfoOnClickListener()
                    {
                        @Override
                        public void onUserInfoClick()
                        {
                            //相当于点了头像
                            if (user.isGuider())
                            {
                                // Guiders open GuiderActivity under "doctorId"; everyone else
                                // opens UserInfoActivity under "userId", both with the sender's
                                // id.
                                Intent intent = new Intent(PlayVideoActivity.this, GuiderActivity.class);
                                intent.putExtra("doctorId", senderId);
                                startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(PlayVideoActivity.this, UserInfoActivity.class);
                                intent.putExtra("userId", senderId);
                                startActivity(intent);
                            }
                        }
                    });
                    banPopView.setShutUpListener(new BanPopView.onShutUpListener()
                    {
                        @Override
                        public void shutup()
                        {
                            ReqShutup reqShutup = new ReqShutup();
                            reqShutup.dnToken = AppConfig.userBean.dnToken;
                            reqShutup.dnUserId = AppConfig.userBean.dnUserId;
                            reqShutup.dnTvId = liveInfo.id;
                            reqShutup.dnAUserId = senderId;
                            // prohibittalk mutes senderId in this room; the reply only triggers
                            // the toast and the notice.
                            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "prohibittalk", new TransToJson(reqShutup), new StringCallback()
                            {

                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                                {
                                    if (trans.isOk())
                                    {
                                        Toast.makeText(PlayVideoActivity.this, user.dnNickName + "已被禁言", Toast.LENGTH_SHORT).show();
                                        // Point-to-point notice to the muted user, with message id
                                        // "-1"; that id matches no case in onMessageSendSuccess,
                                        // so there only the input reset runs.
                                        m_agoraAPI.messageInstantSend(String.valueOf(senderId), 0, user.dnNickName + "已被禁言", "-1");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSpeak()
                        {
                            ReqShutup reqShutup = new ReqShutup();
                            reqShutup.dnToken = AppConfig.userBean.dnToken;
                            reqShutup.dnUserId = AppConfig.userBean.dnUserId;
                            reqShutup.dnTvId = liveInfo.id;
                            reqShutup.dnAUserId = senderId;
                            // iprohibittalk is the reverse call and lifts the mute for senderId.
                            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "iprohibittalk", new TransToJson(reqShutup), new StringCallback()
                            {


                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                                {
                                    if (trans.isOk())
                                    {
                                        Toast.makeText(PlayVideoActivity.this, user.dnNickName + "已被解禁", Toast.LENGTH_SHORT).show();
                                        m_agoraAPI.messageInstantSend(String.valueOf(senderId), 0, user.dnNickName + "已被解禁", "-1");
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Declared next to initGiftView but bound in bindViews like the other views.
     */
    private ImageView mIv_danmu_tag;
    private TextView mTv_danmu_type;
    /**
     * Gift type picked last in the gift panel; it persists between openings and is what the send
     * button submits.
     */
    int position = 0;
    /**
     * Builds the bottom gift panel once; each click first resets the send button background, then
     * acts by view id.
     */
    private void initGiftView()
    {
        giftView = new GiftView(PlayVideoActivity.this, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                giftView.mTv_send_gift.setBackgroundResource(R.drawable.bg_send_gift);
                switch (v.getId())
                {
                    case R.id.tv_chongzhi:
                        startActivity(new Intent(PlayVideoActivity.this, RechargeActivity.class));
                        break;
                    // Each gift tile clears the highlight of the others, stores its gift type in
                    // position and highlights itself.
                    case R.id.ll_gift_xin:
                        giftView.clearBg();
                        position = DanmuBean.GIFT_XIN;
                        v.setBackgroundResource(R.drawable.blue_bg);
                        break;
                    case R.id.ll_gift_zan:
                        giftView.clearBg();
                        position = DanmuBean.GIFT_ZAN;
                        v.setBackgroundResource(R.drawable.blue_bg);
                        break;
                    case R.id.ll_gift_bao:
                        giftView.clearBg();
                        position = DanmuBean.GIFT_BAO;
                        v.setBackgroundResource(R.drawable.blue_bg);
                        break;
                    case R.id.ll_gift_qin:
                        giftView.clearBg();
                        position = DanmuBean.GIFT_QIN;
                        v.setBackgroundResource(R.drawable.blue_bg);
                        break;
                    // Sends whatever type position holds at the moment.
                    case R.id.tv_send_gift:
                        sendGift(position);
                        break;
                }
            }
        });
        //底部弹出时的背景为透明
        giftView.setBackGround(Color.parseColor("#00000000"));
    }

    /**
     * 送礼：爱心直接通过频道消息发送，其他礼物先请求服务器扣费，成功后再发送频道消息
     */
    private void sendGift(final int position)
    {
        // 爱心 goes straight to the channel without a server call; the message id is the gift type,
        // so onMessageSendSuccess animates the sender's own copy. Receivers accept it as a gift
        // only when it has exactly five fields and the second equals the sender's account.
        if (position == DanmuBean.GIFT_XIN)
        {
            m_agoraAPI.messageChannelSend(liveInfo.dnChannel, "2," + AppConfig.userBean.dnUserId + ",赠送给主播一个,"
                    + "爱心,"+position,  position + "");
        }
        else
        {
            // Paid gifts are first charged through presentgift; the channel message is sent only
            // after the server accepts.
            ReqSendGift reqSendGift = new ReqSendGift();
            reqSendGift.dnToken = AppConfig.userBean.dnToken;
            reqSendGift.dnUserId = AppConfig.userBean.dnUserId;
            reqSendGift.dnDoctorUserId = liveInfo.dnUserId;
            reqSendGift.dnServiceType = position;
            reqSendGift.dnChannel = liveInfo.dnChannel;
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "presentgift", new TransToJson(reqSendGift), new StringCallback()
            {
                @Override
                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                {
                    if (trans.isOk())
                    {
                        // Display name carried as the fourth field; receivers in this class parse
                        // only the fifth field, the type.
                        String type = "";
                        switch (position)
                        {
                            case DanmuBean.GIFT_ZAN:
                                type = "赞";
                                break;
                            case DanmuBean.GIFT_BAO:
                                type = "抱抱";
                                break;
                            case DanmuBean.GIFT_QIN:
                                type = "亲亲";
                                break;
                        }
                        m_agoraAPI.messageChannelSend(liveInfo.dnChannel, "2," + AppConfig.userBean.dnUserId + ",赠送给主播一个,"
                                +type+","+position,  position + "");
                    }
                    else if (trans.errCode == -47)
                    {
                        Toast.makeText(PlayVideoActivity.this, "您的余额不足，请充值", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(PlayVideoActivity.this, RechargeActivity.class));
                    }
                }
            });
        }
    }


    /**
     * 初始化直播间弹幕列表
     */
    private void initDanmu()
    {
        OnSavedState onSavedState = (OnSavedState) getLastCustomNonConfigurationInstance();
        if (onSavedState != null)
        {
            // The three fields are restored together, and only when the kept object carries a
            // non-null list.
            if (onSavedState.danmus != null)
            {
                danmus = onSavedState.danmus;
                isJoined = onSavedState.isJoined;
                switchScreen = onSavedState.switchScreen;
            }
        }

        DanmuBean danmuBean = new DanmuBean();
        danmuBean.danmu_type = PlayVideoActivity.DANMU_TYPE_SYSTEM;
        danmuBean.danmuType = DanmuBean.GUANFANG;
        danmuBean.content = "欢迎收看懂心微课，请文明发言，任何传播违法、违规、低俗、暴力等不良信息将会被禁言或封停帐号。";
        DanmuBean danmuBea2 = new DanmuBean();
        danmuBea2.danmu_type = PlayVideoActivity.DANMU_TYPE_SYSTEM;
        danmuBea2.danmuType = DanmuBean.GUANFANG;
        danmuBea2.content = "提示：如需向主播老师提问，请发言时使用提问频道。";
        // ALWAYS_SCROLL keeps the newest entry in view as setData appends rows.
        mLv_danmu.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        danmuAdapter = new DanmuAdapter(this);
        mLv_danmu.setAdapter(danmuAdapter);
        danmuAdapter.setData(danmuBean);
        danmuAdapter.setData(danmuBea2);
        danmuAdapter.setData(danmus);
        mLv_danmu.setSelection(danmus.size() - 1);
    }

    /**
     * 初始化Agora,加入观众频道
     */
    private void initAgora()
    {
        m_agoraAPI = AgoraAPIOnlySignal.getInstance(this,
                appID);
        // This first count query is sent before login; the count is asked for again on join and on
        // every user join or leave.
        m_agoraAPI.channelQueryUserNum(liveInfo.dnChannel);

        m_agoraAPI.callbackSet(new NativeAgoraAPI.CallBack()
        {
            @Override
            public void onLoginSuccess(int uid, int fd)
            {
                // The channel can be joined only after login succeeds, hence the join here rather
                // than in initAgora.
                m_agoraAPI.channelJoin(liveInfo.dnChannel);
            }

            @Override
            public void onLoginFailed(int ecode)
            {
                super.onLoginFailed(ecode);
                Toast.makeText(PlayVideoActivity.this, "信令服务器登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChannelJoined(String channelID)
            {
                // Refreshes the online count and adds the current user's own join notice.
                m_agoraAPI.channelQueryUserNum(channelID);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DanmuBean danmuBean = new DanmuBean();
                        danmuBean.danmuType = DanmuBean.JOIN;
                        danmuBean.name = "" + AppConfig.userBean.dnNickName;
                        danmuBean.senderId = AppConfig.userBean.dnUserId;
                        danmuAdapter.setData(danmuBean);
                    }
                });

            }

            @Override
            public void onLogout(int ecode)
            {
                // A logout the code did not start (selfLogout false) gets a new key and a new
                // login; the login success then rejoins the channel.
                if (!selfLogout)
                {
                    getSignalingKey(AppConfig.userBean.dnUserId);
                }
            }

            @Override
            public void onChannelUserJoined(final String account, int uid)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Accounts are numeric user ids. A placeholder or empty real name in the
                        // cache leads to a profile fetch before the join notice is added;
                        // otherwise the cached nickname is used directly.
                        UserBean userBean = UserCache.getInstance().getUser(Integer.parseInt(account));
                        if ("无名氏".equals(userBean.dnRealName) || "无名氏".equals(userBean.dnNickName) || com.gardeno.tool.TextUtils.isEmpty(userBean.dnRealName))
                        {
                            ReqUserCard card = new ReqUserCard();
                            card.otherUserId = Integer.parseInt(account);
                            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(card), new StringCallback()
                            {
                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                                {
                                    if (trans.isOk())
                                    {
                                        UserBean user = trans.toJavaObj(UserBean.class).updateFromInfo();
                                        DanmuBean danmuBean = new DanmuBean();
                                        danmuBean.danmuType = DanmuBean.JOIN;
                                        danmuBean.name = "" + user.dnNickName;
                                        danmuBean.senderId = Integer.parseInt(account);
                                        danmuAdapter.setData(danmuBean);
                                    }
                                }
                            });
                        }else
                        {
                            DanmuBean danmuBean = new DanmuBean();
                            danmuBean.danmuType = DanmuBean.JOIN;
                            danmuBean.name = "" + userBean.dnNickName;
                            danmuBean.senderId = Integer.parseInt(account);
                            danmuAdapter.setData(danmuBean);
                        }
                    }
                });
                // Runs outside the UI runnable; the result comes back through
                // onChannelQueryUserNumResult.
                m_agoraAPI.channelQueryUserNum(liveInfo.dnChannel);
            }

            @Override
            public void onChannelUserLeaved(String account, int uid)
            {
                if (account.equals(liveInfo.dnUserId + ""))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }
                // Any departure refreshes the online count.
                m_agoraAPI.channelQueryUserNum(liveInfo.dnChannel);
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, final int num)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A count of 0 leaves the previous text in place.
                        if (num != 0)
                            mTv_live_number.setText(num + "人在线");
                    }
                });
            }

            @Override
            public void onMessageChannelReceive(final String channelID, final String account, int uid, final String msg)
            {
                // The sender's own messages are skipped; they are shown locally from
                // onMessageSendSuccess instead.
                if (Integer.parseInt(account) == AppConfig.userBean.dnUserId)
                {
                    return;
                }

                //处理收到的频道消息
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (msg.contains(","))
                        {//礼物或弹幕
                            String[] split = msg.split(",");
                            //第5段能解析为礼物种类时按礼物处理，否则按弹幕处理
                            try
                            {
                                int userId = Integer.parseInt(account);
                                UserBean user = UserCache.getInstance().getUser(userId);
                                UserDemoInfo userDemoInfo = new UserDemoInfo(user);
                                // Example: account 105 sends "2,105,赠送给主播一个,抱抱,N", with N the gift
                                // type; it has five fields and a matching second field, so it is a
                                // gift. Any mismatch throws so that control jumps to the chat
                                // branch in the catch, as does a non-numeric fifth field.
                                if (split.length != 5 || !split[1].equals(account) || !"赠送给主播一个".equals(split[2]))
                                {
                                    throw new NumberFormatException();
                                }
                                GiftDemoModel giftDemoModel = new GiftDemoModel(Integer.parseInt(split[4]));
                                mGiftlayout.showNewGift(PlayVideoActivity.this, userDemoInfo, giftDemoModel);
                                // Only 赞, 抱抱 and 亲亲 raise the total, by 10, 50 and 100; 爱心 only
                                // animates.
                                switch (giftDemoModel.gift_type)
                                {
                                    case DanmuBean.GIFT_ZAN:
                                        dnGiftNum+=10;
                                        mTv_gold_number.setText("" + dnGiftNum);
                                        break;
                                    case DanmuBean.GIFT_BAO:
                                        dnGiftNum+=50;
                                        mTv_gold_number.setText("" + dnGiftNum);
                                        break;
                                    case DanmuBean.GIFT_QIN:
                                        dnGiftNum+=100;
                                        mTv_gold_number.setText("" + dnGiftNum);
                                        break;
                                }
                            }catch (Exception e)
                            {
                                // Chat parsing: field 0 is the type and field 1 the name, and the
                                // remaining fields are joined again with commas. Example:
                                // "3,Amy,hi, there" splits into four fields and yields content
                                // "hi, there".
                                String danmuType = split[0];
                                String name = split[1];
                                String content = "";
                                for (int i = 2; i < split.length; i++)
                                {
                                    content += (i > 2 ? "," : "") + split[i];
                                }
                                DanmuBean danmuBean = new DanmuBean();
                                danmuBean.danmu_type = Integer.parseInt(danmuType);
                                danmuBean.danmuType = DanmuBean.DANMU;
                                danmuBean.name = name;
                                danmuBean.content = content;
                                danmuBean.senderId = Integer.parseInt(account);
                                danmuAdapter.setData(danmuBean);
                                // Also stored in danmus so the entry survives recreation.
                                danmus.add(danmuBean);
                            }
                        }
                        else
                        {
                            // Text without a comma is shown as a toast and added as a system
                            // notice.
                            Toast.makeText(PlayVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
                            DanmuBean danmuBean = new DanmuBean();
                            danmuBean.danmuType = DanmuBean.GUANFANG;
                            danmuBean.danmu_type = DANMU_TYPE_SYSTEM;
                            danmuBean.content = msg;
                            danmuAdapter.setData(danmuBean);
                            danmus.add(danmuBean);
                        }
                    }
                });
            }


            @Override
            public void onMessageSendSuccess(final String messageID)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The message id chosen at send time selects the local echo: "0" is chat,
                        // and gift type ids animate the gift, adding to the total for the paid
                        // ones. After any id the input is cleared and the type resets to default;
                        // "-1", "-3" and "-4" reach only that reset.
                        switch (Integer.parseInt(messageID))
                        {
                            case 0:
                                DanmuBean danmu = new DanmuBean();
                                danmu.name = AppConfig.userBean.dnNickName;
                                danmu.danmuType = DanmuBean.DANMU;
                                danmu.danmu_type = danmuType;
                                // The text is read from the input field now; it is cleared only
                                // further below, after the switch.
                                danmu.content = mEt_danmu.getText().toString().trim();
                                danmu.senderId = AppConfig.userBean.dnUserId;
                                danmuAdapter.setData(danmu);
                                danmus.add(danmu);
                                break;
                            case DanmuBean.GIFT_XIN:
                                UserDemoInfo userDemoInfo1 = new UserDemoInfo(AppConfig.userBean);
                                GiftDemoModel giftDemoModel1 = new GiftDemoModel(Integer.parseInt(messageID));
                                mGiftlayout.showNewGift(PlayVideoActivity.this, userDemoInfo1, giftDemoModel1);
                                break;
                            case DanmuBean.GIFT_ZAN:
                                dnGiftNum+=10;
                                mTv_gold_number.setText("" + dnGiftNum);
                                UserDemoInfo userDemoInfo2 = new UserDemoInfo(AppConfig.userBean);
                                GiftDemoModel giftDemoModel2 = new GiftDemoModel(Integer.parseInt(messageID));
                                mGiftlayout.showNewGift(PlayVideoActivity.this, userDemoInfo2, giftDemoModel2);
                                break;
                            case DanmuBean.GIFT_BAO:
                                dnGiftNum+=50;
                                mTv_gold_number.setText("" + dnGiftNum);
                                UserDemoInfo userDemoInfo3 = new UserDemoInfo(AppConfig.userBean);
                                GiftDemoModel giftDemoModel3 = new GiftDemoModel(Integer.parseInt(messageID));
                                mGiftlayout.showNewGift(PlayVideoActivity.this, userDemoInfo3, giftDemoModel3);
                                break;
                            case DanmuBean.GIFT_QIN:
                                dnGiftNum+=100;
                                mTv_gold_number.setText("" + dnGiftNum);
                                UserDemoInfo userDemoInfo4 = new UserDemoInfo(AppConfig.userBean);
                                GiftDemoModel giftDemoModel4 = new GiftDemoModel(Integer.parseInt(messageID));
                                mGiftlayout.showNewGift(PlayVideoActivity.this, userDemoInfo4, giftDemoModel4);
                                break;
                        }
                        mEt_danmu.setText("");
                        danmuType = DANMU_TYPE_DEFAULT;
                        mTv_danmu_type.setText("默认");
                    }
                });
            }

            @Override
            public void onMessageInstantReceive(final String account, int uid, final String msg)
            {
                //处理点对点消息
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Messages with a comma are split, and a first field of "1" opens an
                        // accept/refuse dialog. The answer goes to the anchor's account with
                        // message id "-4" for accept or "-3" for refuse.
                        if (msg.contains(","))
                        {
                            String[] split = msg.split(",");
                            //首段为1时是连麦邀请
                            if ("1".equals(split[0]))
                            {
                                new AlertDialog.Builder(PlayVideoActivity.this).setMessage("" + msg).setPositiveButton("同意", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        m_agoraAPI.messageInstantSend(String.valueOf(liveInfo.dnUserId), 0, AppConfig.userBean.dnNickName + "接受连麦", "-4");
                                    }

                                }).setNegativeButton("拒绝", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        m_agoraAPI.messageInstantSend(String.valueOf(liveInfo.dnUserId), 0, AppConfig.userBean.dnNickName + "拒绝连麦", "-3");
                                    }
                                }).show();
                            }
                        }
                        else
                        {
                            // Text without a comma is added as a system notice and also shown as a
                            // toast.
                            DanmuBean danmuBean = new DanmuBean();
                            danmuBean.danmuType = DanmuBean.GUANFANG;
                            danmuBean.danmu_type = DANMU_TYPE_SYSTEM;
                            danmuBean.content = msg;
                            danmuAdapter.setData(danmuBean);
                            danmus.add(danmuBean);
                            Toast.makeText(PlayVideoActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Login uses the current user's numeric id as the signaling account.
        int account = AppConfig.userBean.dnUserId;
        getSignalingKey(account);
    }

    /**
     * 获取信令token并登录
     */
    private void getSignalingKey(final int account)
    {
        ReqBase reqBase = new ReqBase();
        reqBase.dnUserId = AppConfig.userBean.dnUserId;
        reqBase.dnToken = AppConfig.userBean.dnToken;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "signtoken", new TransToJson(reqBase), new StringCallback()
        {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
            {
                if (trans.isOk())
                {
                    RespSignalingKey respSignalingKey = trans.toJavaObj(RespSignalingKey.class);
                    if (respSignalingKey != null && !com.gardeno.tool.TextUtils.isEmpty(respSignalingKey.dnChannelKey))
                    {
                        // The account travels as a string; the remaining arguments are passed
                        // through unchanged.
                        m_agoraAPI.login2(appID, "" + account, respSignalingKey.dnChannelKey, 0, "", 60, 5);
                    }
                }
            }
        });
    }

    /**
     * Fills the anchor header; a cached real name counts only when it is non-empty and not 无名氏,
     * otherwise the profile is fetched with the current user's credentials.
     */
    private void initTop()
    {
        UserBean user = UserCache.getInstance().getUser(liveInfo.dnUserId);
        if (!"无名氏".equals(user.dnRealName) && !TextUtils.isEmpty(user.dnRealName))
        {
            initTopUi(user);
        }
        else
        {
            //本地没有主播信息时从服务器获取
            ReqUserCard card = new ReqUserCard();
            card.otherUserId = liveInfo.dnUserId;
            card.dnToken = AppConfig.userBean.dnToken;
            card.dnUserId = AppConfig.userBean.dnUserId;
            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(card), new StringCallback()
            {
                @Override
                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                {
                    if (trans.isOk())
                    {
                        UserBean user = trans.toJavaObj(UserBean.class).updateFromInfo();
                        initTopUi(user);
                    }
                }
            });
        }
    }

    /**
     * Draws the avatar background, avatar, level badge and mood ring from the profile, and shows
     * the real name.
     */
    private void initTopUi(UserBean user)
    {
        user.displayAvatarBg(mCommon_avatar_bg);
        user.displayAvatar(mCommon_avatar, this, true);
        user.displayLevel(mCommon_level);
        user.displayMoodRing(mCommon_mood_ring);
        mTv_live_guider_name.setText("" + user.dnRealName);
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mLl_input_danmu.setVisibility(View.GONE);
                    mLl_live_operate.setVisibility(View.VISIBLE);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Decides whether a touch falls outside the focused EditText.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // The band extends 40 raw pixels below the field. Example: top 1500 and height 100
            // give the band (1500, 1640); a tap at y 1620 keeps the keyboard open, while one at y
            // 1650 closes it.
            int bottom = top + v.getHeight() + 40;
            int right = left + v.getWidth();
            //只按纵向范围判断是否点在输入框上
            return !(event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Binds every view field and must run before any method that reads them; the exit button field
     * is bound to iv_close_live, the id onClick handles.
     */
    private void bindViews()
    {
        mIv_close_danmu = (ImageView) findViewById(R.id.iv_close_danmu);
        mIv_danmu = (ImageView) findViewById(R.id.iv_danmu);
        mIv_share = (ImageView) findViewById(R.id.iv_share);
        mIv_voice = (ImageView) findViewById(R.id.iv_voice);
        mIv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
        mIv_gift = (ImageView) findViewById(R.id.iv_gift);
        mRl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        mCommon_mood_ring = (MoodRing) findViewById(R.id.common_mood_ring);
        mCommon_avatar_bg = (ImageView) findViewById(R.id.common_avatar_bg);
        mCommon_avatar = (ImageView) findViewById(R.id.common_avatar);
        mCommon_level = (ImageView) findViewById(R.id.common_level);
        mTv_live_guider_name = (TextView) findViewById(R.id.tv_live_guider_name);
        mTv_live_number = (TextView) findViewById(R.id.tv_live_number);
        mIv_exit_live = (ImageView) findViewById(R.id.iv_close_live);
        mIv_top_attention = (ImageView) findViewById(R.id.iv_top_attention);
        mTv_gold_number = (TextView) findViewById(R.id.tv_gold_number);
        mLv_danmu = (ListView) findViewById(R.id.lv_danmu);
        mLl_top = (LinearLayout) findViewById(R.id.ll_top);
        mIv_audio_live = (ImageView) findViewById(R.id.iv_audio_live);
        mLl_anchor_not_come = (LinearLayout) findViewById(R.id.ll_anchor_not_come);
        mTv_not_come_title = (TextView) findViewById(R.id.tv_not_come_title);
        mTv_not_come_content = (TextView) findViewById(R.id.tv_not_come_content);
        mTV_live_time = (TextView) findViewById(R.id.tv_live_time);
        mTv_live_type = (TextView) findViewById(R.id.tv_live_type);
        mLl_input_danmu = (LinearLayout) findViewById(R.id.ll_input_danmu);
        mTv_danmu_type = (TextView) findViewById(R.id.tv_danmu_type);
        mIv_danmu_tag = (ImageView) findViewById(R.id.iv_danmu_tag);
        mEt_danmu = (EditText) findViewById(R.id.et_danmu);
        mTv_send_danmu = (TextView) findViewById(R.id.tv_send_danmu);
        mIv_audio_animation = (ImageView) findViewById(R.id.iv_audio_animation);
        mLl_live_operate = (LinearLayout) findViewById(R.id.ll_live_operate);
        mFl_anchor_not_come = (FrameLayout) findViewById(R.id.fl_anchor_not_come);
        mGiftlayout = (GiftAnimLayout) findViewById(R.id.gift_layout);
        mIv_water_mark = (ImageView) findViewById(R.id.iv_water_mark);
        mIv_start_play = (ImageView) findViewById(R.id.iv_start_play);
        mAudio_layout_bottom = (LinearLayout) findViewById(R.id.audio_layout_bottom);
        mAudio_current = (TextView) findViewById(R.id.audio_current);
        mAudio_seek_progress = (SeekBar) findViewById(R.id.audio_seek_progress);
        mAudio_total = (TextView) findViewById(R.id.audio_total);
        mJz_player = (MyJZVideoPlayerStandard) findViewById(R.id.jz_player);
        mLl_gift_num = (LinearLayout) findViewById(R.id.ll_gift_num);
    }

    /**
     * Single click handler for the controls registered in initListener, dispatched by view id.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The avatar opens the anchor's GuiderActivity page.
            case R.id.rl_avatar:
                Intent intent = new Intent(this, GuiderActivity.class);
                intent.putExtra("doctorId", liveInfo.dnUserId);
                startActivity(intent);
                break;
            case R.id.tv_live_time:
                // The time label opens a dialog with the course title and introduction.
                new AlertDialog.Builder(this).setTitle(liveInfo.dnCourseTitle).setMessage(liveInfo.dnCourseIntroduce).setPositiveButton("确定", null).show();
                break;
            case R.id.iv_audio_live:
                // Only audio sessions (type 2) react to a cover tap: the play button shows pause
                // while playing and play otherwise, and the controls hide again after three
                // seconds.
                if (liveInfo.dnTVType == 2)
                {
                    if (mediaPlayer.isPlaying())
                    {
                        mIv_start_play.setImageResource(R.mipmap.icon_zxs_pause);
                    }
                    else
                    {
                        //暂停的状态
                        mIv_start_play.setImageResource(R.mipmap.icon_zxs_play);
                    }
                    mIv_start_play.setVisibility(View.VISIBLE);
                    mAudio_layout_bottom.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(DISMISS, 3000);
                }
                break;
            case R.id.iv_start_play:
                // An empty recording path stops here, before any pending hide is cancelled.
                if (TextUtils.isEmpty(liveInfo.dnRecordPath))
                {
                    Toast.makeText(this, "播放路径为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Drops any queued DISMISS so the controls do not vanish in the middle of this
                // action.
                handler.removeCallbacksAndMessages(null);
                // Video asks gettv again and plays only when dnRecordType parses to 0 or 2; any
                // other value gets the transcoding toast.
                if (liveInfo.dnTVType == 1)
                {
                    //视频播放
                    ReqLiveInfo reqLiveInfo = new ReqLiveInfo();
                    reqLiveInfo.dnTVId = liveInfo.id;
                    reqLiveInfo.dnToken = AppConfig.userBean.dnToken;
                    reqLiveInfo.dnUserId = AppConfig.userBean.dnUserId;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "gettv", new TransToJson(reqLiveInfo), new StringCallback()
                    {
                        @Override
                        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                        {
                            if (trans.isOk())
                            {
                                RespBannedList respBannedList = trans.toJavaObj(RespBannedList.class);
                                if (respBannedList != null && respBannedList.dnTv != null)
                                {
                                    if (Integer.parseInt(respBannedList.dnTv.dnRecordType)==2 ||
                                            Integer.parseInt(respBannedList.dnTv.dnRecordType)==0)
                                    {
                                        startPlay();
                                    }else
                                    {
                                        Toast.makeText(PlayVideoActivity.this, "视频正在转码中，请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });

                }
                else
                {
                    //音频播放
                    if (AUDIO_PLAY_STATE == AUDIO_PLAY_STATE_INIT)
                    {
                        ReqLiveInfo reqLiveInfo = new ReqLiveInfo();
                        reqLiveInfo.dnTVId = liveInfo.id;
                        reqLiveInfo.dnToken = AppConfig.userBean.dnToken;
                        reqLiveInfo.dnUserId = AppConfig.userBean.dnUserId;
                        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "gettv", new TransToJson(reqLiveInfo), new StringCallback()
                        {
                            @Override
                            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                            {
                                if (trans.isOk())
                                {
                                    RespBannedList respBannedList = trans.toJavaObj(RespBannedList.class);
                                    if (respBannedList != null && respBannedList.dnTv != null)
                                    {
                                        if (Integer.parseInt(respBannedList.dnTv.dnRecordType)==2 ||
                                                Integer.parseInt(respBannedList.dnTv.dnRecordType)==0)
                                        {
                                            startPlay();
                                            handler.sendEmptyMessageDelayed(DISMISS,3000);
                                        }else
                                        {
                                            Toast.makeText(PlayVideoActivity.this, "音频正在转码中，请稍后再试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                    else
                    {
                        if (AUDIO_PLAY_STATE == AUDIO_PLAY_STATE_PLAYING)
                        {
                            pausePlay();
                            handler.sendEmptyMessageDelayed(DISMISS, 3000);
                        }
                        else if (AUDIO_PLAY_STATE == AUDIO_PLAY_STATE_PAUSH)
                        {
                            resumePlay();
                            handler.sendEmptyMessageDelayed(DISMISS, 3000);
                        }
                    }
                }
                break;
            case R.id.iv_close_danmu:
                // Restoring shows the time and type labels only outside reverse landscape, because
                // the landscape layout keeps them hidden.
                if (isCleanScreen)
                {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    {
                        mTV_live_time.setVisibility(View.VISIBLE);
                        mTv_live_type.setVisibility(View.VISIBLE);
                    }
                    mLl_top.setVisibility(View.VISIBLE);
                    mLl_live_operate.setVisibility(View.VISIBLE);
                    mLv_danmu.setVisibility(View.VISIBLE);
                    mLl_gift_num.setVisibility(View.VISIBLE);
                    mIv_close_danmu.setImageResource(R.mipmap.icon_live_permit_comment);
                    isCleanScreen = false;
                }
                else
                {
                        // Clean mode hides the top bar, the time and type labels, the operation
                        // bar, the chat list and the gift count.
                        mLl_top.setVisibility(View.GONE);
                        mTV_live_time.setVisibility(View.GONE);
                        mLl_live_operate.setVisibility(View.GONE);
                        mLv_danmu.setVisibility(View.GONE);
                        mTv_live_type.setVisibility(View.GONE);
                        mLl_gift_num.setVisibility(View.GONE);
                        mIv_close_danmu.setImageResource(R.mipmap.icon_live_forbid_comment);
                        isCleanScreen = true;
                }
                break;
            case R.id.iv_danmu:
                // Shows the input bar; showSoftInputFromWindow also hides the operation bar while
                // typing.
                mLl_input_danmu.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(this, mEt_danmu);
                break;
            case R.id.iv_voice:
                ConnectMicroView microView = new ConnectMicroView(PlayVideoActivity.this, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                microView.show();
                break;
            case R.id.iv_full_screen:
                // Switches between portrait and reverse landscape, resizing the player, chat list
                // and gift area to match. Both branches set switchScreen, which is kept across
                // recreation, and selfLogout, so a logout during the change does not trigger a new
                // login.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                {
                    switchScreen = true;
                    selfLogout = true;
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIv_full_screen.setImageResource(R.mipmap.icon_full_screen_on);
                    //修改视频大小
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , DNAppUtil.dip2px(this, 210));
                    layoutParams.setMargins(0, DNAppUtil.dip2px(this, 94), 0, 0);
                    mJz_player.setLayoutParams(layoutParams);
                    //修改弹幕大小
                    RelativeLayout.LayoutParams dmLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    dmLp.setMargins(DNAppUtil.dip2px(this, 15), DNAppUtil.dip2px(this, 320),
                            DNAppUtil.dip2px(this, 15), DNAppUtil.dip2px(this, 80));
                    mLv_danmu.setLayoutParams(dmLp);
                    //修改礼物特效大小
                    RelativeLayout.LayoutParams giftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    giftLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    giftLp.setMargins(0, 0, 0, DNAppUtil.dip2px(this, 300));
                    mGiftlayout.setLayoutParams(giftLp);
                    mTv_live_type.setVisibility(View.VISIBLE);
                    mTV_live_time.setVisibility(View.VISIBLE);
                }
                else
                {
                    switchScreen = true;
                    selfLogout = true;
                    PlayVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    mIv_full_screen.setImageResource(R.mipmap.icon_full_screen_off);
                    // Landscape: the player fills the parent, the chat list is inset 15/140/366/80
                    // dp, and the gift area sits 200 dp above the bottom.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    mJz_player.setLayoutParams(layoutParams);
                    //修改弹幕大小
                    RelativeLayout.LayoutParams dmLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    dmLp.setMargins(DNAppUtil.dip2px(this, 15), DNAppUtil.dip2px(this, 140),
                            DNAppUtil.dip2px(this, 366), DNAppUtil.dip2px(this, 80));
                    mLv_danmu.setLayoutParams(dmLp);
                    //修改礼物特效大小
                    RelativeLayout.LayoutParams giftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    giftLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    giftLp.setMargins(0, 0, 0, DNAppUtil.dip2px(this, 200));
                    mGiftlayout.setLayoutParams(giftLp);
                    mTV_live_time.setVisibility(View.GONE);
                    mTv_live_type.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_gift:
                // The anchor of this room sees the list of gifts received, whose clicks open the
                // ban panel; other users get the gift-sending panel.
                if (liveInfo.dnUserId == AppConfig.userBean.dnUserId)
                {
                    final ShowGiftView showGiftView = new ShowGiftView(PlayVideoActivity.this, liveInfo);
                    initShowGiftViewListener(showGiftView);
                    showGiftView.show();
                }
                else
                {
                    giftView.show();
                }
                break;
            case R.id.tv_danmu_type:
            case R.id.iv_danmu_tag:
                // A new tag popup is built on every tap; its arrow points up while it is open and
                // back down on dismiss.
                seleceTagPopupWindow = new SeleceTagPopupWindow(PlayVideoActivity.this, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.tv_tag_default:
                                mTv_danmu_type.setText("默认");
                                danmuType = DANMU_TYPE_DEFAULT;
                                break;

                            case R.id.tv_tag_ask:
                                mTv_danmu_type.setText("提问");
                                danmuType = DANMU_TYPE_ASK;
                                break;
                        }
                    }
                });
                seleceTagPopupWindow.showUp(mTv_danmu_type);
                seleceTagPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        mIv_danmu_tag.setImageResource(R.drawable.icon_tri_down);
                    }
                });
                mIv_danmu_tag.setImageResource(R.drawable.icon_tri_up);
                break;
            case R.id.tv_send_danmu:
                // Sending always goes through the server mute check first.
                judgeShutup();
                break;
            case R.id.iv_close_live:
                // If either player is playing, the XUANFU broadcast carries liveInfo, the
                // online-count text and continue=true, and the players are left running. Otherwise
                // both are released. The flags reset after finish; onDestroy sets selfLogout again
                // before it logs out.
                if (mediaPlayer.isPlaying()||mJz_player.currentState==MyJZVideoPlayerStandard.CURRENT_STATE_PLAYING)
                {//正在播放中,发送广播启动悬浮窗继续播放
                    Intent showintent = new Intent();
                    showintent.putExtra("LiveInfo",liveInfo);
                    showintent.putExtra("number",mTv_live_number.getText().toString());
                    showintent.putExtra("continue",true);
                    showintent.setAction("com.quanomex.tv.XUANFU");
                    sendBroadcast(showintent);
                }else
                {
                    stopPlay();
                }
                finish();
                switchScreen = false;
                selfLogout = false;
                break;
            case R.id.iv_top_attention:
                focusGuider();
                break;
        }
    }

    /**
     * Resumes audio and starts a background thread that posts the position to both handlers for as
     * long as isPlaying stays true; pausing or completion ends the thread.
     */
    private void resumePlay()
    {
        mIv_start_play.setImageResource(R.mipmap.icon_zxs_pause);
        mediaPlayer.start();
        AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_PLAYING;
        //开启线程更新seekBar
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                try
                {
                    while (mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        Message m = Message.obtain();
                        m.what = mediaPlayer.getCurrentPosition();
                        playHandler.sendMessage(m);
                        Message msg = Message.obtain();
                        msg.what = mediaPlayer.getCurrentPosition();
                        textHandler.sendMessage(msg);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Pauses audio; the polling thread exits once isPlaying turns false.
     */
    private void pausePlay()
    {
        mIv_start_play.setImageResource(R.mipmap.icon_zxs_play);
        mediaPlayer.pause();
        AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_PAUSH;
    }

    /**
     * Gift-list clicks use the same cache-or-fetch path as chat names; after a fetch the id comes
     * from the returned profile rather than from the clicked item.
     */
    private void initShowGiftViewListener(ShowGiftView showGiftView)
    {
        showGiftView.setOnGiftItemClickListener(new ShowGiftView.OnGiftItemClickListener()
        {
            @Override
            public void onGiftItemClick(int dnUserId)
            {
                UserBean user = UserCache.getInstance().getUser(dnUserId);
                if (!"无名氏".equals(user.dnNickName))
                {
                    initBan(user, dnUserId);
                }
                else
                {
                    ReqUserCard card = new ReqUserCard();
                    card.otherUserId = dnUserId;
                    OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo",
                            new TransToJson(card), new StringCallback()
                            {

                                @Override
                                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
                                {
                                    if (trans.isOk())
                                    {
                                        UserBean user = trans.toJavaObj(UserBean.class).updateFromInfo();
                                        initBan(user, user.dnUserId);
                                    }
                                }
                            });
                }
            }
        });
    }


    /**
     * The not-started panel shows the course title and introduction, and the time label shows the
     * title.
     */
    private void initNotComeUi(RespMyLiveList.DnTVlistBean liveInfo)
    {
        mTv_not_come_title.setText("" + liveInfo.dnCourseTitle);
        mTv_not_come_content.setText("" + liveInfo.dnCourseIntroduce);
        mTV_live_time.setText(liveInfo.dnCourseTitle);
    }

    /**
     * 关注/取消关注主播
     */
    private void focusGuider()
    {
        final int userId = liveInfo.dnUserId;
        ReqMark req = new ReqMark(userId);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/follow", new TransToJson(req), new StringCallback(userId)
        {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
            {
                if (trans.isOk())
                {
                    UserBean user = UserCache.getInstance().getUser(requestCode);
                    if (UserCache.getInstance().getFollowStatus(user) == 1)
                    {
                        user.followType = 0;
                        user.dnFollowCount -= 1;
                        // Clamps at zero; a count of 0 on unfollow would otherwise become -1.
                        if (user.dnFollowCount < 0)
                        {
                            user.dnFollowCount = 0;
                        }
                        mIv_top_attention.setImageResource(R.mipmap.icon_zhibo_follow);
                        UserCache.getInstance().deleteFollow(requestCode);
                        Toast.makeText(PlayVideoActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        user.followType = 1;
                        user.dnFollowCount += 1;
                        mIv_top_attention.setImageResource(R.mipmap.icon_zhibo_followed);
                        UserCache.getInstance().addFollow(requestCode);
                        Toast.makeText(PlayVideoActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    }
                    user.deleteAndSaveToDB();
                }
                else
                {
                    Toast.makeText(PlayVideoActivity.this, trans.errMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response)
            {
                super.onErrorL(requestCode, response);
            }
        });

    }

    /**
     * Left empty; views are bound by bindViews, which onCreate calls.
     */
    @Override
    protected void initView()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before bindViews; a broadcast asks another component to hide its tip.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        Intent intent2 = new Intent("com.quanomex.dismiss.rocket_tip");
        sendBroadcast(intent2);

        danmus = new ArrayList<>();
        // Because the field is static, a player left by an earlier instance is released before a
        // fresh one replaces it.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        bindViews();
        initLiveInfo();
        // Needs liveInfo, so it must come after initLiveInfo; the entertv reply sets authority
        // asynchronously.
        joinLiveRoom();
        initDanmu();
        initGiftView();
        initListener();
        initAgora();
    }

    /**
     * Registers the viewer in the room through entertv; authority is taken only when the reply has
     * a non-empty channel key and a dnUserTv record.
     */
    private void joinLiveRoom()
    {
        //加入直播间
        ReqEnter reqEnter = new ReqEnter();
        reqEnter.dnUserId = AppConfig.userBean.dnUserId;
        reqEnter.dnToken = AppConfig.userBean.dnToken;
        reqEnter.dnTVId = liveInfo.id;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "entertv", new TransToJson(reqEnter), new StringCallback()
        {

            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response)
            {
                if (trans.isOk())
                {
                    RespEnterLive respEnterLive = trans.toJavaObj(RespEnterLive.class);
                    if (respEnterLive != null&&!TextUtils.isEmpty(respEnterLive.dnChannelKey) && respEnterLive.dnUserTv != null)
                    {
                        authority = respEnterLive.dnUserTv.dnJurisdiction;
                    }
                }
            }

            @Override
            public void onErrorL(int requestCode, Response response)
            {
                response.toString();
                // Failures are only logged, so authority stays -1.
                Log.e("ERROR", requestCode + "   " + response.toString());
            }
        });
    }

    /**
     * Reads liveInfo and the continue flag from the intent, seeds the gift total, trims the player
     * chrome, fills the header and UI, and shows the follow state. With continue set it starts
     * playback before initListener runs.
     */
    private void initLiveInfo()
    {
        liveInfo = (RespMyLiveList.DnTVlistBean) getIntent().getSerializableExtra("LiveInfo");
        aContinue = getIntent().getBooleanExtra("continue",false);
        dnGiftNum = liveInfo.dnGiftNum;
        //礼物特效同时显示两个
        mGiftlayout.setMaxShowCount(2);
        //隐藏电量显示
        mJz_player.batteryLevel.setVisibility(View.GONE);
        //去掉返回按钮
        mJz_player.backButton.setVisibility(View.GONE);
        //无全屏按钮
        mJz_player.fullscreenButton.setVisibility(View.GONE);
        initTop();
        initUI();
        UserBean user = UserCache.getInstance().getUser(liveInfo.dnUserId);
        // The follow icon shows followed only when the cached status equals 1.
        mIv_top_attention.setImageResource(UserCache.getInstance().getFollowStatus(user)==1?R.mipmap.icon_zhibo_followed:R.mipmap.icon_zhibo_follow);
        mTv_gold_number.setText("" + dnGiftNum);
        //继续播放
        if (aContinue)
        {
            startPlay();
        }

    }

    /**
     * Loads the cover into the audio image, hides full screen for audio (type 2) and shows the
     * watermark there, then prepares the source. The type label reads 第三方内容 for record type 2 and
     * 回放 for any other non-empty value.
     */
    private void initUI()
    {
        //加载图片
        Glide.with(this).load(liveInfo.dnCourseImg).placeholder(R.mipmap.black_pic).into(mIv_audio_live);
        initNotComeUi(liveInfo);
        //不可以全屏观看音频直播
        if (liveInfo.dnTVType == 2)
        {
            mIv_full_screen.setVisibility(View.GONE);
            mIv_water_mark.setVisibility(View.VISIBLE);
        }
        else
        {
            mIv_full_screen.setVisibility(View.VISIBLE);
        }
        mIv_close_danmu.setVisibility(View.VISIBLE);
        //视频/音频播放
        if (!TextUtils.isEmpty(liveInfo.dnRecordPath) && liveInfo.dnTVType == 1)
        {
            mJz_player.setUp(liveInfo.dnRecordPath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
        }
        else
        {
            try
            {
                mJz_player.setUp("", JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
                // The source must be set here so that startPlay's prepareAsync has something to
                // prepare; with no path the player stays without a source.
                if (!TextUtils.isEmpty(liveInfo.dnRecordPath))
                    mediaPlayer.setDataSource(liveInfo.dnRecordPath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(liveInfo.dnRecordType))
        {
            if (Integer.parseInt(liveInfo.dnRecordType)==2)
            {
                mTv_live_type.setText("第三方内容");
            }else
            {
                mTv_live_type.setText("回放");
            }
        }
    }

    /**
     * Makes the field focusable, focuses it and opens the keyboard; the operation bar hides only
     * when the input service is available.
     */
    public void showSoftInputFromWindow(Activity activity, EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
            mLl_live_operate.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the keyboard and swaps the input bar back for the operation bar; each view is
     * null-checked.
     */
    public void hideSoftInputFromWindow(Activity activity, EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (mLl_live_operate != null)
        {
            mLl_live_operate.setVisibility(View.VISIBLE);
        }
        if (mLl_input_danmu != null)
        {
            mLl_input_danmu.setVisibility(View.GONE);
        }
    }


    /**
     * Adjusts the full-screen icon to the requested orientation before super.onResume; reverse
     * landscape also narrows the chat list to 250 dp with 15/80/0/80 dp margins.
     */
    @Override
    protected void onResume()
    {
        //检测横竖屏
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        {
            mIv_full_screen.setImageResource(R.mipmap.icon_full_screen_off);
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(DNAppUtil.dip2px(this, 250), ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(DNAppUtil.dip2px(this, 15), DNAppUtil.dip2px(this, 80), 0, DNAppUtil.dip2px(this, 80));
            mLv_danmu.setLayoutParams(lp);
        }
        else
        {
            mIv_full_screen.setImageResource(R.mipmap.icon_full_screen_on);
        }
        super.onResume();
    }


    /**
     * The kept object carries the danmus list itself, isJoined and switchScreen; initDanmu reads
     * it back through getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        onSavedState = new OnSavedState();
        onSavedState.danmus = danmus;
        onSavedState.isJoined = isJoined;
        onSavedState.switchScreen = switchScreen;
        return onSavedState;
    }

    /**
     * super finishes first; the hand-off then mirrors the close button but omits the "continue"
     * extra.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (mediaPlayer.isPlaying()||mJz_player.currentState==MyJZVideoPlayerStandard.CURRENT_STATE_PLAYING)
        {//正在播放中,发送广播启动悬浮窗继续播放
            Intent showintent = new Intent();
            showintent.putExtra("LiveInfo",liveInfo);
            showintent.putExtra("number",mTv_live_number.getText().toString());
            showintent.setAction("com.quanomex.tv.XUANFU");
            sendBroadcast(showintent);
        }else
        {
            stopPlay();
        }
    }

    /**
     * Starts playback for the current session type; the saved offset for this session is read
     * through S.getInt keyed by the session id and is applied only to audio.
     */
    public void startPlay()
    {

        int position = S.getInt(this, liveInfo.id + "");
        //视频直播
        if (liveInfo.dnTVType == 1)
        {
            mFl_anchor_not_come.setVisibility(View.GONE);
            mIv_audio_animation.setVisibility(View.GONE);
            // Video hides the not-started panel and the audio spinner before starting the JZ
            // player.
            mJz_player.startVideo();
            mJz_player.setVisibility(View.VISIBLE);
            mJz_player.setVisibility(View.VISIBLE);
        }
        else
        {//音频直播
            // Audio shows the control bar and spins the cover image.
            mAudio_layout_bottom.setVisibility(View.VISIBLE);
            mIv_audio_animation.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.drawable.rotate_anim);
            mIv_audio_animation.setAnimation(animation);
            mIv_audio_animation.startAnimation(animation);
        }
        mIv_start_play.setVisibility(View.GONE);
        // prepareAsync returns at once; playback, the seek bar maximum, the total time, the saved
        // offset and the polling thread are all set up in onPrepared.
        if (liveInfo.dnTVType == 2)
        {//音频播放
            mAudio_layout_bottom.setVisibility(View.VISIBLE);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_PLAYING;
                    mediaPlayer.start();
                    // The bar maximum is the duration in milliseconds, which makes every progress
                    // value a millisecond position.
                    mAudio_seek_progress.setMax(mediaPlayer.getDuration());
                    mAudio_total.setText(cn.jzvd.JZUtils.stringForTime(mediaPlayer.getDuration()));
                    // An offset of 0 starts from the beginning without seeking.
                    if (position != 0)
                    {
                        mediaPlayer.seekTo(position);
                        mAudio_seek_progress.setProgress(position);
                    }
                    //开启线程更新seekBar
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();
                            try
                            {
                                while (mediaPlayer != null && mediaPlayer.isPlaying())
                                {
                                    Message m = Message.obtain();
                                    m.what = mediaPlayer.getCurrentPosition();
                                    playHandler.sendMessage(m);
                                    Message msg = Message.obtain();
                                    msg.what = mediaPlayer.getCurrentPosition();
                                    textHandler.sendMessage(msg);
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            });

            // Replaces the listener from initListener. It stops the player, clears the spin and
            // resets the controls, and returns the state to INIT, so the next tap goes through
            // gettv and prepareAsync again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    if (mIv_audio_animation != null)
                    {
                        mIv_audio_animation.clearAnimation();
                    }
                    mp.stop();
                    mAudio_layout_bottom.setVisibility(View.VISIBLE);
                    mIv_start_play.setVisibility(View.VISIBLE);
                    mIv_start_play.setImageResource(R.mipmap.icon_zxs_play);
                    mAudio_seek_progress.setProgress(0);
                    mAudio_current.setText("00:00");
                    AUDIO_PLAY_STATE = AUDIO_PLAY_STATE_INIT;
                }
            });
        }

    }

    /**
     * 强制停止音视频播放
     */
    public static void stopPlay()
    {
        //停止播放
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mJz_player != null)
        {
            MyJZVideoPlayerStandard.releaseAllVideos();
        }
    }
            //seekbar播放开始时的Handler
            private Handler playHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    int progress = msg.what;
                    mAudio_seek_progress.setProgress(progress);
                }
            };

            /**
             * Same position, formatted with JZUtils.stringForTime for the elapsed-time label.
             */
            private Handler textHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    int progress = msg.what;
                    mAudio_current.setText(cn.jzvd.JZUtils.stringForTime(progress));
                }
            };

    /**
     * On a STOP_PLAY broadcast it clears the spinning cover and releases both players, the same
     * way stopPlay does.
     */
    public class StopBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getAction().equals(STOP_PLAY))
            {
                //收到停止播放广播
                if (mIv_audio_animation != null)
                {
                    mIv_audio_animation.clearAnimation();
                }
                //停止播放
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (mJz_player != null)
                {
                    MyJZVideoPlayerStandard.releaseAllVideos();
                }
            }
        }
    }

    /**
     * selfLogout is set before logout so onLogout does not log in again; the channel is left
     * before the logout.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (m_agoraAPI != null)
        {
            selfLogout = true;
            m_agoraAPI.channelLeave(liveInfo.dnChannel);
            m_agoraAPI.logout();
        }
    }
}
