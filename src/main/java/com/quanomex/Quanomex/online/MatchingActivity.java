/*
 * Runs the random voice-matching screen, which has two states: waiting, with a countdown, a
 * cycling random avatar and an animated background, and connected, with the peer's avatar, a
 * running chat timer and hang-up controls. onCreate reads the launch extras and asks for
 * permissions, and initView runs only once they are granted. While the screen is in the
 * foreground, MatchingReceiver listens on the local broadcast manager for match and hang-up
 * events. For each event it updates the MyApplication globals, rebroadcasts system-wide to the
 * voice side, and switches state through changeMatchStatus. Background timers post to mHandler so
 * that all view updates happen on the main thread.
 */
package com.quanomex.Quanomex.online;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.agora.manager.VoiceChatTimeHelper;
import com.quanomex.Quanomex.agora.model.MediaChatTo;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.socket.request.CancelMatching;
import com.quanomex.Quanomex.bean.socket.response.ResHangupMatching;
import com.quanomex.Quanomex.bean.socket.response.RespAudioChat;
import com.quanomex.Quanomex.bean.socket.response.RespMatching;
import com.quanomex.Quanomex.cache.UserCache;
import com.quanomex.Quanomex.utils.ChatUtils;
import com.quanomex.Quanomex.utils.CountDownButtonHelper;
import com.quanomex.Quanomex.utils.DateUtils;
import com.quanomex.Quanomex.utils.MatchingBackgroundUtil;
import com.quanomex.Quanomex.views.floatwindow.MyWindowManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing ViewFactory lets the ImageSwitcher build its child views through makeView.
 */
public class MatchingActivity extends BaseActivity implements ViewSwitcher.ViewFactory {

    public static final String INTENT_MATCHING_ID = "intent_matching_id";
    public static final String INTENT_MATCHING_IS_ANSWER = "intent_matching_is_answer";
    public static final String INTENT_MATCHING_RESULT = "intent_matching_result";
    /**
     * Local broadcast action for a found match; it carries a RespMatching under
     * INTENT_MATCHING_RESULT.
     */
    public static final String REEIVER_MATCHING_RESULT = "com.quanomex.receiver.matching_result";
    public static final String INTENT_MATCHING_HANG_UP = "intent_matching_hang_up";
    /**
     * Local broadcast action for a hang-up; its INTENT_IS_THIRD_VOICE flag decides whether the
     * screen closes or goes back to waiting.
     */
    public static final String REEIVER_MATCHING_HANG_UP = "com.quanomex.receiver.matching_hang_up";
    public static final String INTENT_IS_THIRD_VOICE = "intent_is_third_voice";
    private MatchingReceiver receiver;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Message code posted by the avatar timer thread and handled on the main thread.
     */
    public static final int UPDATE_RANDOM_AVATAR = 100;
    /**
     * Milliseconds; the countdown shows it in seconds, so 600000 gives 600.
     */
    private long matchingWaitTime;//设定匹配等待时间默认

    private RelativeLayout matching_switch;
    private RelativeLayout matching_cancel;
    private RelativeLayout matching_hangup;
    private TextView matching_time;
    private TextView matching_tip;
    private ImageSwitcher random_avatar;
    private ImageView avatar;
    private PopuAddFriend mPopuAddFriend;
    private View rootView;
    /**
     * True only in the waiting state; the timer task checks it before posting an avatar update.
     */
    private boolean isRandomAvatar;
    private TextView report;
    /**
     * Last elapsed value reported by the chat timer; startVoiceTime resumes counting from it.
     */
    public long chatTime;
    private MatchingBackgroundUtil mBackgroundUtil;
    private List<Integer> randomAvatars;
    private MatchingModel mMatchingModel;
    /**
     * Peer user id; the peer profile is fetched only when it is greater than 0.
     */
    public int matchingId;
    /**
     * Decides the starting state in initView and becomes true once a match connects.
     */
    public boolean isAnswer;
    public VoiceChatTimeHelper mVoiceChatTimeHelper;
    private Timer randomAvatarTimer;

    private TimerTask mTimerTask;

    private Random mRandom;
    private ImageView page_scale;

    /**
     * Created as a field with no looper argument, so it is bound to the thread that builds the
     * activity; every UI change from timers and callbacks goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Reads the peer from UserCache, so the user must already be cached when this
                    // message arrives; it then sets the avatar, the background colour parsed from
                    // the user's colour string, and a tip chosen by the guider flag.
                    UserBean matchingUser = UserCache.getInstance().getUser(matchingId);
                    matchingUser.displayBigAvatar(avatar, null);
                    rootView.setBackgroundColor(Color.parseColor(matchingUser.getUserAvatarBgColor()));
                    Log.i("display", "" + avatar.getVisibility());
                    if (matchingUser.isGuider()) {
                        matching_tip.setText("对方是心灵师");
                    } else {
                        matching_tip.setText("对方是普通用户");
                    }
                    break;
                case VoiceChatTimeHelper.TIME_TYPE_CHAT:
                    //电话接听计时
                    chatTime = (long) msg.obj;
                    matching_time.setText(DateUtils.convertTime(chatTime));
                    // Matches only a tick that lands exactly on 300000. The null check on
                    // mPopuAddFriend keeps the prompt to one showing until a hang-up clears it.
                    if (chatTime == 300000) {
                        if (MyApplication.sMediaObject.firstLine != null
                                && MyApplication.sMediaObject.firstLine.isMatching
                                && !ChatUtils.isFriend(MyApplication.sMediaObject.firstLine.getDnDirUserId())
                                && mPopuAddFriend == null) {
                            mPopuAddFriend = new PopuAddFriend(MyApplication.currentActivity);
                            mPopuAddFriend.show();
                        }
                    }
                    break;
                case UPDATE_RANDOM_AVATAR:
                    // Picks a uniformly random index; an empty avatar list would make nextInt(0)
                    // throw IllegalArgumentException.
                    random_avatar.setImageResource(randomAvatars.get(mRandom.nextInt(randomAvatars.size())));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Static, so it holds no implicit outer reference; the constructor dereferences the weak
     * reference once and keeps the activity in a field.
     */
    static class MatchingReceiver extends BroadcastReceiver {

        private MatchingActivity activity;

        public MatchingReceiver(WeakReference<MatchingActivity> activityWeakReference) {
            activity = activityWeakReference.get();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts when no activity was available at construction.
            if (activity == null) {
                return;
            }
            String action = intent.getAction();
            if (REEIVER_MATCHING_RESULT.equals(action)) {
                RespMatching matching = (RespMatching) intent.getSerializableExtra(INTENT_MATCHING_RESULT);
                // Records the peer and rebuilds the global first-line and chat-to state as a
                // matching call, then forwards the match to the voice side with a context
                // broadcast rather than a local one.
                activity.matchingId = matching.dnAgUserId;
                MyApplication.sMediaObject.firstLine = new RespAudioChat();
                MyApplication.sMediaObject.firstLine.isMatching = true;
                MyApplication.sMediaObject.firstLine.setDnDirUserId(matching.dnAgUserId);
                MyApplication.channelId = matching.dnAudioChatId;
                MyApplication.sMediaChatTo = new MediaChatTo();
                MyApplication.sMediaChatTo.withWho = matching.dnAgUserId;
                MyApplication.sMediaChatTo.isMatching = true;
                Intent intent1 = new Intent("com.quanomex.voice.matching_on_answer");
                intent1.putExtra(INTENT_MATCHING_RESULT, matching);
                activity.sendBroadcast(intent1);

                // changeMatchStatus(true) already starts the timer from the old chatTime;
                // resetting chatTime afterwards and calling startVoiceTime again stops that helper
                // and restarts it from 0.
                activity.matchingWaitTime = 600000;
                activity.changeMatchStatus(true);
                activity.chatTime = 0;
                activity.startVoiceTime();
                activity.isAnswer = true;
            } else if (REEIVER_MATCHING_HANG_UP.equals(action)) {
                ResHangupMatching serializableExtra = (ResHangupMatching) intent.getSerializableExtra(INTENT_MATCHING_HANG_UP);
                boolean isThirdVoice = intent.getBooleanExtra(INTENT_IS_THIRD_VOICE, false);
                // Forwards the hang-up with the third-voice flag and the elapsed chatTime before
                // the UI goes back to waiting.
                Intent intent1 = new Intent("com.quanomex.voice.matching_hang_up");
                intent1.putExtra(INTENT_IS_THIRD_VOICE, isThirdVoice);
                intent1.putExtra("intent_is_matching_wait_time", activity.chatTime);
                activity.sendBroadcast(intent1);
                activity.changeMatchStatus(false);
                MyApplication.channelId = 0;
                activity.matchingWaitTime = 600000;
                // For a third voice the screen closes; otherwise the first line is cleared and the
                // friend popup is dropped so the next match can show it again.
                if (isThirdVoice) {
                    activity.finish();
                } else {
                    MyApplication.sMediaObject.firstLine = null;
                    activity.isAnswer = false;
                    if (activity.mPopuAddFriend != null && activity.mPopuAddFriend.isPopup()) {
                        activity.mPopuAddFriend.dismiss();
                    }
                    activity.mPopuAddFriend = null;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);
        // A missing match id gives 0, and intent_show_time lets a reopened call resume its
        // displayed time.
        this.matchingId = getIntent().getIntExtra(INTENT_MATCHING_ID, 0);
        this.isAnswer = getIntent().getBooleanExtra(INTENT_MATCHING_IS_ANSWER, false);
        this.chatTime = getIntent().getLongExtra("intent_show_time", 0L);
        this.matchingWaitTime = getIntent().getLongExtra("intent_is_matching_wait_time", 0L);
        // Zero or negative wait times fall back to 600000.
        if (matchingWaitTime <= 0) {
            this.matchingWaitTime = 600000;
        }

        // Must be set before onResume registers the receiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Views are wired only after permissions are granted, here or in
        // onRequestPermissionsResult.
        initVoicePermission();
    }

    @Override
    protected void initView() {
        // One MatchingModel handles every click on the screen.
        mMatchingModel = new MatchingModel(this);
        rootView = findViewById(R.id.root_view);
        page_scale = (ImageView) findViewById(R.id.page_scale);
        page_scale.setOnClickListener(mMatchingModel);
        random_avatar = (ImageSwitcher) findViewById(R.id.random_avatar);
        avatar = (ImageView) findViewById(R.id.avatar);

        matching_time = (TextView) findViewById(R.id.matching_time);
        matching_tip = (TextView) findViewById(R.id.matching_tip);
        matching_switch = (RelativeLayout) findViewById(R.id.matching_switch);
        matching_switch.setOnClickListener(mMatchingModel);
        matching_cancel = (RelativeLayout) findViewById(R.id.matching_cancel);
        matching_cancel.setOnClickListener(mMatchingModel);
        matching_hangup = (RelativeLayout) findViewById(R.id.matching_hangup);
        matching_hangup.setOnClickListener(mMatchingModel);
        report = (TextView) findViewById(R.id.report);
        report.setOnClickListener(mMatchingModel);

        // Must run before changeMatchStatus, because the waiting state posts avatar updates that
        // read randomAvatars and mRandom and need the switcher factory set.
        initRandomAvatars();
        changeMatchStatus(isAnswer);
        // When starting a new match, tells the model the UI is ready, then resets the globals and
        // broadcasts the wait request with the fresh first line.
        if (!isAnswer) {
            mMatchingModel.uiCreated();
            Intent intent = new Intent("com.quanomex.matching.wait");
            MyApplication.sMediaObject.firstLine = new RespAudioChat();
            MyApplication.sMediaObject.firstLine.isMatching = true;
            MyApplication.sMediaChatTo = new MediaChatTo();
            MyApplication.sMediaChatTo.isMatching = true;
            intent.putExtra("intent_first_line", MyApplication.sMediaObject.firstLine);
            sendBroadcast(intent);
        }
    }

    public CountDownButtonHelper mCountDownButtonHelper;

    /**
     * Replaces any running countdown and avatar timer so that repeated calls never leave two
     * running.
     */
    private void startRandomAvatars() {
        if (mCountDownButtonHelper != null) {
            mCountDownButtonHelper.stop();
            mCountDownButtonHelper = null;
        }
        // The cast binds before the division, so 600000 becomes 600 seconds counted down in steps
        // of 1.
        mCountDownButtonHelper = new CountDownButtonHelper(matching_time, (int) matchingWaitTime / 1000, 1);
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                // On timeout, cancels matching over the socket, broadcasts a sound release, closes
                // the screen and clears the first line.
                makeShortToast("未匹配到合适的对象，请稍后再试！");
                CancelMatching cancelMatching = new CancelMatching();
                ChatUtils.sendMessage(cancelMatching, SocketCommandType.CANCEL_MATCHING);
                Intent i = new Intent("com.quanomex.release_sound");
                sendBroadcast(i);
                MatchingActivity.this.finish();
                MyApplication.sMediaObject.firstLine = null;
            }
        });
        mCountDownButtonHelper.start();

        if (randomAvatarTimer != null) {
            randomAvatarTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        randomAvatarTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isRandomAvatar) {
                    // Posting through the handler keeps the image change on the main thread; the
                    // flag stops updates once connected.
                    mHandler.sendEmptyMessage(UPDATE_RANDOM_AVATAR);
                }
            }
        };
        // First tick after 200 ms, then one every 200 ms.
        randomAvatarTimer.scheduleAtFixedRate(mTimerTask, 200, 200);
    }

    /**
     * 权限处理
     */
    private void initVoicePermission() {
        // 已许可权限 -> 直接进行下一步操作
        if (checkPermission(Manifest.permission.RECORD_AUDIO) && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initView();
        } else {
            //否则显示弹窗向用户申请权限
            requestPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * true switches to the connected state and false to the waiting state; each branch stops the
     * other state's timers and animations.
     */
    public void changeMatchStatus(boolean isConnect) {
        if (isConnect) {
            if (randomAvatarTimer != null) {
                randomAvatarTimer.cancel();
                randomAvatarTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mBackgroundUtil != null) {
                mBackgroundUtil.stop();
            }

            if (mCountDownButtonHelper != null) {
                mCountDownButtonHelper.stop();
            }

            isRandomAvatar = false;
            // Drops avatar updates already queued by the timer before it was cancelled.
            mHandler.removeCallbacksAndMessages(null);
            random_avatar.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            matching_cancel.setVisibility(View.INVISIBLE);
            matching_switch.setVisibility(View.VISIBLE);
            matching_hangup.setVisibility(View.VISIBLE);
            // The profile result comes back through mHandler.
            if (matchingId > 0) {
                UserCache.getInstance().getUserByNetwork(matchingId, mHandler);
            }
            startVoiceTime();
        } else {
            isRandomAvatar = true;
            // A new background animator is created on each switch to waiting.
            mBackgroundUtil = new MatchingBackgroundUtil(rootView);
            mBackgroundUtil.startAnimation();
            matching_cancel.setVisibility(View.VISIBLE);
            matching_switch.setVisibility(View.INVISIBLE);
            matching_hangup.setVisibility(View.INVISIBLE);
            random_avatar.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            // Clears stale messages before the new timers start posting.
            mHandler.removeCallbacksAndMessages(null);
            startRandomAvatars();
            matching_tip.setText("等待神秘人接听");

            if (mVoiceChatTimeHelper != null) {
                mVoiceChatTimeHelper.stopCountTime();
            }
        }
    }

    /**
     * Stops any previous helper so only one timer ticks into mHandler, then counts from chatTime.
     */
    private void startVoiceTime() {
        if (mVoiceChatTimeHelper != null) {
            mVoiceChatTimeHelper.stopCountTime();
        }
        mVoiceChatTimeHelper = new VoiceChatTimeHelper(mHandler, VoiceChatTimeHelper.TIME_TYPE_CHAT);
        mVoiceChatTimeHelper.startCountTime(chatTime);
    }

    private void initRandomAvatars() {
        randomAvatars = UserInfo.getInstance().getBigAvatarList();
        mRandom = new Random();
        random_avatar.setFactory(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver exists only while in the foreground, so broadcasts sent while paused are
        // not seen.
        unRegistReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registReceiver();
        // Removes the floating small window when the full screen comes back.
        if (MyWindowManager.isIsRocket()) {
            MyWindowManager.removeSmallWindow(MyApplication.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer also stops its scheduled task.
        if (randomAvatarTimer != null) {
            randomAvatarTimer.cancel();
            randomAvatarTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mPopuAddFriend = null;
        if (mBackgroundUtil != null) {
            mBackgroundUtil.stop();
            mBackgroundUtil = null;
        }
        if (mCountDownButtonHelper != null) {
            mCountDownButtonHelper.stop();
        }
    }

    @Override
    public View makeView() {
        // Each switcher child fills its parent.
        ImageView i = new ImageView(this);

        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

    private void registReceiver() {
        // A new receiver is built on every resume.
        receiver = new MatchingReceiver(new WeakReference<>(this));
        IntentFilter filter = new IntentFilter();
        filter.addAction(REEIVER_MATCHING_RESULT);
        filter.addAction(REEIVER_MATCHING_HANG_UP);
        mBroadcastManager.registerReceiver(receiver, filter);
    }

    private void unRegistReceiver() {
        if (receiver != null) {
            mBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the model, which owns the click flows that start other screens.
        mMatchingModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 权限回调监听
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //语音权限的申请
        if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                makeShortToast("您拒绝了语音权限，将不能进行免费语音通话，请前往应用设置界面开启");
                finish();
            } else {
                initView();
            }
        }
    }
}
