/*
 * Drives the voice call screen: it checks audio permissions, loads the call partner, and then
 * switches the layout between waiting, ringing and in-call states. Call data comes from intent
 * extras and is also published in MyApplication statics. The partner comes from saved state or
 * from UserCache, which is given mHandler; the handler's message 1 reads the cached user and calls
 * initView. initView binds the views, writes the reservation tip, picks the starting state and
 * hands all button clicks to a ChatVoiceModle. mHandler also receives elapsed-time ticks from
 * VoiceChatTimeHelper, and the speaker and mute toggles go out as broadcasts.
 */
package com.quanomex.Quanomex.chat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.VoiceChatService;
import com.quanomex.Quanomex.agora.manager.VoiceChatTimeHelper;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.utils.DateUtils;
import com.gardeno.tool.TextUtils;
import com.gardeno.weight.MoodRing;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatVoiceActivity extends BaseActivity {
    private ImageView iv_shousuo, iv_guaduan, iv_jingying, iv_mianti, iv_jieting;
    private LinearLayout ll_jingyin, ll_mianti, ll_jieting, ll_guaduan;
    protected ImageView chatUserAvatarBg;
    protected ImageView chatUserAvatar;
    protected ImageView chatUserLevel;
    protected MoodRing chatUserMood;
    public TextView tv_record;
    public TextView reserve_tips;
    private TextView heart_name;
    private TextView show_invite;
    private TextView show_time;
    private TextView tv_guaduan;
    private TextView report;

    public UserBean chatToUser;
    public MediaChatTo chatTo;

    /**
     * Elapsed call time in milliseconds. It is seeded from the intent so a resumed call keeps
     * counting from where it was, and each chat timer tick overwrites it.
     */
    public long time;
    /**
     * Elapsed recording time in milliseconds, updated by recorder ticks and divided by 1000 before
     * display.
     */
    public long recouderTime;
    private VoiceChatTimeHelper mVoiceChatTimeHelper;
    /**
     * Set in onDestroy so that a late user-loaded message does not build views on a finished
     * activity.
     */
    private boolean mDestroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_voice);
        // Keeps the screen on and lets the window turn the screen on and show over the lock
        // screen, so the call screen can appear while the device is locked or asleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON

        );

        // Restores the partner saved in onSaveInstanceState; when it is present, initVoice skips
        // the network lookup and calls initView directly.
        if(savedInstanceState!=null){
            chatToUser= (UserBean) savedInstanceState.getSerializable("chat_user");
        }

        initVoicePermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 下面添加的是要保存的参数数据
        outState.putSerializable("chat_user",chatToUser);
    }



    private void initVoice()
    {
        // The extra is stored both in this field and in the MyApplication static, so other code
        // reads the same call object.
        MyApplication.sMediaChatTo = chatTo = (MediaChatTo) (getIntent().getSerializableExtra("intent_chat_to_id"));
        time = getIntent().getLongExtra("intent_show_time", 0);
        recouderTime = getIntent().getLongExtra("intent_recorder_time", 0);

        MyApplication.chatVoiceActivity=this;

        // With no call object, or with a withWho of zero or less, nothing is built and the screen
        // stays on the bare layout.
        if (null != chatTo && chatTo.withWho > 0){
            if (chatToUser == null) {
                // mHandler is handed over here; case 1 of the handler reads this user back from
                // the cache and calls initView.
                UserCache.getInstance().getUserByNetwork(chatTo.withWho, mHandler);
            } else {
                initView();
            }
        }

    }


    private void initVoicePermission() {
        // Continues at once only if both permissions are already held; if either is missing, both
        // are requested together under code 3.
        boolean have_permission = true;
        if(!checkPermission("android.permission.RECORD_AUDIO"))
        {
            have_permission=false;
        }
        if(!checkPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            have_permission=false;
        }

        if(have_permission)
        {

            initVoice();

        }else {

            requestPermission(new String[]{
                            "android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    }, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 3){
            // Only the first entry, RECORD_AUDIO, decides the outcome. An empty result array, as
            // on a cancelled request, runs neither branch.
            if(grantResults.length > 0){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initVoice();
                }else {
                    makeShortToast("您拒绝了语音权限，将不能进行免费语音通话，请前往应用设置界面开启");
                    finish();
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {

        Log.i("ChatVoiceActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void initView() {
        iv_shousuo = (ImageView) findViewById(R.id.iv_shousuo);
        iv_guaduan = (ImageView) findViewById(R.id.iv_guaduan);
        iv_jingying = (ImageView) findViewById(R.id.iv_jingying);
        iv_mianti = (ImageView) findViewById(R.id.iv_mianti);
        iv_jieting = (ImageView) findViewById(R.id.iv_jieting);
        heart_name = (TextView) findViewById(R.id.heart_name);
        show_invite = (TextView) findViewById(R.id.tv_waite);
        show_time = (TextView) findViewById(R.id.tv_talk_time);
        tv_guaduan = (TextView) findViewById(R.id.tv_guaduan);

        ll_guaduan = (LinearLayout) findViewById(R.id.ll_guanduan);
        ll_jingyin = (LinearLayout) findViewById(R.id.ll_jingying);
        ll_mianti = (LinearLayout) findViewById(R.id.ll_mianti);
        ll_jieting = (LinearLayout) findViewById(R.id.ll_jieting);

        chatUserAvatarBg = (ImageView) findViewById(R.id.common_avatar_bg);
        chatUserAvatar = (ImageView) findViewById(R.id.common_avatar);
        chatUserLevel = (ImageView) findViewById(R.id.common_level);
        chatUserMood = (MoodRing) findViewById(R.id.common_mood_ring);

        tv_record = (TextView) findViewById(R.id.tv_record);
        reserve_tips = (TextView) findViewById(R.id.reserve_tips);
        report = (TextView) findViewById(R.id.report);
        // A positive serviceType shows the tip. Types 1 and 20 share one service name, 2 and 21
        // share another, and 4 has a third; any other value leaves the name empty.
        if (chatTo.serviceType > 0) {
            reserve_tips.setVisibility(View.VISIBLE);

            String name = "";
            switch (chatTo.serviceType) {
                case 1:
                case 20:
                    name = "在线倾听";
                    break;
                case 2:
                case 21:
                    name = "在线咨询";
                    break;
                case 4:
                    name = "5分钟试聊";
                    break;
                default:
                    break;
            }

            // Types 20 and 21 get one pair of messages and every other positive type gets another.
            // In each pair, the host of firstLine sees the first message, and the other side sees
            // a text that includes the partner's nickname.
            if (chatTo.serviceType == 20
                    || chatTo.serviceType == 21) {
                if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                    reserve_tips.setText("匹配成功请不要挂断，心灵师1分钟内未响应请至匹配结果页重新选择心灵师");
                } else {

                    reserve_tips.setText("恭喜您，抢单成功！"+chatToUser.dnNickName+ "预约了您"+name );
                }
            } else {
                if (MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId) {
                    reserve_tips.setText("付款成功请不要挂断，心灵师1分钟内未响应订单将自动取消并退款");
                } else {
                    if (TextUtils.isEmpty(chatTo.dnDesc)) {
                        reserve_tips.setText(chatToUser.dnNickName+ "预约了你"+name+"，如拒绝将自动退款！" );
                    } else {
                        reserve_tips.setText(chatToUser.dnNickName+ "预约了你"+name+"，如拒绝将自动退款！\n对方给你留言：" + chatTo.dnDesc);
                    }
                }
            }
        } else {
            reserve_tips.setVisibility(View.GONE);
        }

        initStates();

        model = new ChatVoiceModle(this);
        iv_shousuo.setOnClickListener(model);
        iv_guaduan.setOnClickListener(model);
        iv_jingying.setOnClickListener(model);
        iv_jieting.setOnClickListener(model);
        iv_mianti.setOnClickListener(model);
        tv_record.setOnClickListener(model);
        report.setOnClickListener(model);
        ((ChatVoiceModle) model).isStart = this.getIntent().getBooleanExtra("intent_is_recorder", false);

        // Runs after every click listener and isStart are set; initData follows so the header is
        // filled once the views are bound.
        model.uiCreated();

        initData();
    }

    /**
     * 倾听页面三态初始化
     * 1：发起方等待对方应答
     * 2：被邀请方等待接听
     * 3：已在频道中，进入通话状态
     */
    public void initStates() {
        // A channelId of 0 means no channel has been joined yet, so one of the two waiting states
        // applies; any other value goes straight to the in-call layout.
        if (MyApplication.channelId == 0) {
            if (MyApplication.sMediaObject.firstLine.getDnHostUserId() ==AppConfig.userBean.dnUserId) {//发起方正在等待接收方应答
                tv_guaduan.setVisibility(View.VISIBLE);
                tv_guaduan.setText("取消");
                // While the host waits on an order with a positive serviceType, the hang-up icon
                // is grey and disabled; calls with no service type keep it active.
                iv_guaduan.setImageResource(chatTo.serviceType > 0 ?
                        R.mipmap.icon_chat_guaduangray : R.drawable.icon_chat_guaduan);
                iv_guaduan.setEnabled(chatTo.serviceType > 0 ? false : true);
                show_invite.setText("正在等待对方接受邀请...");
            } else {//被邀请方等待接听
                tv_guaduan.setText("拒绝");
                ll_jingyin.setVisibility(View.GONE);
                ll_jieting.setVisibility(View.VISIBLE);
                show_invite.setText("邀请你进行语音聊天...");
            }
        } else {
            UpdateActivity();
        }
    }


    /**
     * 回到待接听状态并重新开始计时
     */
    public void initHasSecondCloseFirstStates() {
        // Expects mVoiceChatTimeHelper to exist already, created by an earlier switch to the
        // in-call state; the counter then restarts from zero.
        tv_guaduan.setText("拒绝");
        ll_jingyin.setVisibility(View.GONE);
        ll_mianti.setVisibility(View.GONE);
        show_time.setVisibility(View.INVISIBLE);
        ll_jieting.setVisibility(View.VISIBLE);
        show_invite.setVisibility(View.VISIBLE);
        show_invite.setText("邀请你进行语音聊天...");
        time = 0;
        mVoiceChatTimeHelper.stopCountTime();
        mVoiceChatTimeHelper.startCountTime(time);
    }

    /**
     * 已在频道中时切换到通话界面并开始计时
     */
    private void UpdateActivity() {
        ll_jingyin.setVisibility(View.VISIBLE);
        ll_mianti.setVisibility(View.VISIBLE);
        show_time.setVisibility(View.VISIBLE);
        ll_guaduan.setVisibility(View.VISIBLE);
        iv_guaduan.setImageResource(R.drawable.icon_chat_guaduan);
        iv_guaduan.setEnabled(true);

        reserve_tips.setVisibility(View.GONE);

        // Drops every pending message on mHandler, including queued ticks and a pending
        // user-loaded message, before a fresh helper starts counting from the current time.
        mHandler.removeCallbacksAndMessages(null);
        if (mVoiceChatTimeHelper != null) {
            mVoiceChatTimeHelper.stopCountTime();
        }
        // A new helper is created each time rather than the old one being restarted; the handler
        // expects its ticks as Long values with what set to TIME_TYPE_CHAT.
        mVoiceChatTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
        mVoiceChatTimeHelper.startCountTime(time);

        show_invite.setVisibility(View.INVISIBLE);
        tv_guaduan.setText("挂断");
    }

    /**
     * 点击接听后需要更改的View
     */
    public void UpdatejietingState() {
        ll_jingyin.setVisibility(View.VISIBLE);
        ll_mianti.setVisibility(View.VISIBLE);
        show_time.setVisibility(View.VISIBLE);
        ll_jieting.setVisibility(View.GONE);
        ll_guaduan.setVisibility(View.VISIBLE);
        iv_guaduan.setImageResource(R.drawable.icon_chat_guaduan);
        iv_guaduan.setEnabled(true);

        reserve_tips.setVisibility(View.GONE);

        mHandler.removeCallbacksAndMessages(null);
        if (mVoiceChatTimeHelper != null) {
            mVoiceChatTimeHelper.stopCountTime();
        }
        mVoiceChatTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
        mVoiceChatTimeHelper.startCountTime(time);

        show_invite.setVisibility(View.INVISIBLE);
        tv_guaduan.setText("挂断");

        // The model is null after onDestroy, so the recorder display is refreshed only while the
        // model still exists.
        if (null != model) {
            ((ChatVoiceModle) model).displayRecorder();
        }
    }


    /**
     * 免提声音的开启与关闭
     */
    public void UpdateMiantiUi(Boolean bl) {
        // true selects the active icon and VOICE_CHANNEL_CHANGE_YSQ, and false selects the normal
        // icon and VOICE_CHANNEL_CHANGE_TT; the broadcast carries the choice to whatever listens
        // for that action.
        if (bl) {
            iv_mianti.setBackground(getResources().getDrawable(R.drawable.icon_chat_miantiactive));

        } else {
            iv_mianti.setBackground(getResources().getDrawable(R.drawable.icon_chat_miantinormal));

        }
        final Intent intent = new Intent("com.quanomex.voice_channel_change");
        intent.putExtra("intent_voice_channel_change", bl ? VoiceChatService.VOICE_CHANNEL_CHANGE_YSQ : VoiceChatService.VOICE_CHANNEL_CHANGE_TT);
        sendBroadcast(intent);
    }


    private volatile boolean mAudioMuted = false;
    /**
     * 静音声音的开启与关闭
     */
    public void Updatejingyin() {
        // Starts unmuted and flips on each call, so the icon and the JY or NOT_JY broadcast follow
        // the number of taps rather than any queried audio state.
        mAudioMuted = !mAudioMuted;

        if (mAudioMuted) {
            iv_jingying.setBackground(getResources().getDrawable(R.drawable.icon_chat_jinyinactive));
        } else {
            iv_jingying.setBackground(getResources().getDrawable(R.drawable.icon_chat_jinyinnormal));
        }

        final Intent intent = new Intent("com.quanomex.voice_channel_change");
        intent.putExtra("intent_voice_channel_change", mAudioMuted ? VoiceChatService.VOICE_CHANNEL_CHANGE_JY : VoiceChatService.VOICE_CHANNEL_CHANGE_NOT_JY);
        sendBroadcast(intent);
    }

    /***
     * 通知对方正忙显示
     */
    public void UpdateQingqiu() {
        show_invite.setText("对方正忙，暂时无法接通");
    }

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());


    public void initData() {
        if (null != chatToUser) {
            // The name display is given true when chatTo's dnAgainstIdentity is 1. The avatar
            // display is given true when either the partner's dnHeadSwitch or firstLine's
            // dnAgainstIdentity is 1.
            chatToUser.displayUserName(heart_name,chatTo.dnAgainstIdentity == 1);

            chatToUser.displayAvatar(chatUserAvatar, this,
                    chatToUser.dnHeadSwitch == 1 || MyApplication.sMediaObject.firstLine.getDnAgainstIdentity() == 1);

            chatToUser.displayMoodRing(chatUserMood);

            chatToUser.displayAvatarBg(chatUserAvatarBg);

            chatToUser.displayLevel(chatUserLevel);

        }
    }


    /**
     * Created on the main thread during field initialisation, so it handles messages on the main
     * looper and may touch views. Message 1 signals that the user is loaded, and the two timer
     * types carry a Long elapsed time in msg.obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mDestroyed) {
                        break;
                    }

                    // Takes the user from the cache rather than from the message, then builds the
                    // whole screen.
                    chatToUser = UserCache.getInstance().getUser(chatTo.withWho);

                    initView();

                    break;
                case VoiceChatTimeHelper.TIME_TYPE_CHAT:
                    time = (Long) msg.obj;
                    show_time.setText(DateUtils.convertTime(time));
                    // 通话满两小时由发起方自动挂断
                    if (time >= 7200000) {
                        if (MyApplication.sMediaObject.firstLine != null
                                && MyApplication.sMediaObject.firstLine.getDnHostUserId() == AppConfig.userBean.dnUserId
                                && model != null) {
                            ((ChatVoiceModle) model).doHangUp();
                        }
                    }
                    break;
                case VoiceChatTimeHelper.TIME_TYPE_RECORDER:
                    recouderTime = (Long) msg.obj;
                    // Milliseconds are turned into whole seconds before formatting; for example,
                    // 65,400 ms becomes 65.
                    tv_record.setText(DateUtils.converTime2HHmmss(recouderTime / 1000));

                    break;
                default:
                    break;
            }
        }

    };

    public void updateImage(int type) {
        // Reloads the partner from the cache and redraws the header. It then drops pending
        // messages and restarts the call counter from zero with a new helper.
        chatToUser = UserCache.getInstance().getUser(chatTo.withWho);

        initData();

        mHandler.removeCallbacksAndMessages(null);
        if (mVoiceChatTimeHelper != null) {
            mVoiceChatTimeHelper.stopCountTime();
        }
        time = 0;
        mVoiceChatTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
        mVoiceChatTimeHelper.startCountTime(time);

    }


    public void closeActivity(){
        finish();
    }


    /**
     * Left empty so the back key does not leave the call screen; the screen closes through
     * finish(), as in closeActivity or the denied-permission path.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ((ChatVoiceModle) model).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // From here the handler ignores message 1, and the model reference is cleared.
        mDestroyed = true;

        model = null;
    }
}
