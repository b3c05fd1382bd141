/*
 * Runs a greeting screen that sends one first message to another user, either typed text or a
 * short recorded voice clip, and then closes. The constructor asks the server whether a greeting
 * is allowed and fetches the other user's profile; each reply arrives in a callback that either
 * closes the screen or fills the profile views. onClick routes the buttons: recording starts
 * through recordHandler, a 100 ms Timer sends ticks back to that handler to move the countdown and
 * stop at the maximum length, and a MediaPlayer polled by a background thread plays the clip back.
 * startSubmit fills the shared ChatListBean, uploading a new clip first, and submitHello sends the
 * bean over the socket, saves it and finishes. filePath, bean and the AppConfig.ChatHi cache are
 * the state these steps share.
 */
package com.quanomex.Quanomex.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.SocketCommandType;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseSocketModel;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.UploadBean;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.bean.chat.ChatListBean;
import com.quanomex.Quanomex.bean.socket.request.ReqUserCard;
import com.quanomex.Quanomex.cache.UserCache;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.ErrorCode;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

/**
 * 打招呼界面
 */
public class ChatHiModel extends BaseSocketModel {
    /**
     * Id of the user the greeting goes to; it becomes bean.to and is sent as otherUserId in the
     * profile request.
     */
    public int chatTo;
    /**
     * Path of the current clip after stopRecord has copied it into the audio cache folder; the
     * empty string means no clip, and showPlay(false) sets it back to that.
     */
    private String filePath = "";

    private ChatHiActivity activity;

    /**
     * Timer and task that tick every 100 ms while recording and drive updateRecordProgress through
     * recordHandler; stopTimerRecord cancels and clears both.
     */
    private Timer mTimerRecord;
    private TimerTask mTimerRecordTask;
    private MediaPlayer mPlayer;
    /**
     * beginRecord cancels and clears these. While timer is non-null, the stop button discards the
     * take as too short instead of stopping the recorder.
     */
    private Timer timer;
    private TimerTask mTimerTask;

    /**
     * The greeting being built. Sender, receiver and identities are set in the constructor, and
     * startSubmit later fills type, content, length and time before the bean is sent and saved.
     */
    private ChatListBean bean;


    //语音录制开始时间
    private long audioStartTime = 0;
    //语音录制结束时间
    private long audioStopTime = 0;
    private Thread mPlayThread;

    /**
     * Written by onPrepared and playHandler on the UI side and read by the ProcessBarRefresh
     * thread, which keeps polling only while it is true.
     */
    protected boolean isPlaying;
private String recordLenText = "10";
    private String chatToNickName;
    private boolean canChatHi = true;

    public ChatHiModel(ChatHiActivity context, int chatTo, String nickname) {
        super(context);

        this.chatTo = chatTo;

        this.chatToNickName = nickname;

        this.activity = context;

        // Asks the server whether a greeting to chatTo may be sent now. A refusal shows a dialog
        // that cannot be cancelled, and its only button closes the screen; a response that is not
        // ok leaves the screen usable.
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "relation/cansayhi", new TransToJson(new ReqCanRepeatHello(chatTo)), new StringCallback() {
            @Override
            public void onSuccessL(String data, RespTrans respTrans, int id, Response response) {
                if (respTrans.isOk()) {
                    RespCanRepeatHello bean = respTrans.toJavaObj(RespCanRepeatHello.class);
                    if (!bean.canRepeatHello()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("请勿频繁打招呼")
                                .setCancelable(false)
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                dialog.cancel();
                                                mContext.finish();
                                            }
                                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        // The profile request runs alongside the check above, and its reply fills the header views
        // through updateUserInfo.
        getUserInfo(chatTo);

        bean = new ChatListBean();
        bean.from = AppConfig.userBean.dnUserId;
        bean.to = chatTo;

        // Identities are copied here and again in startSubmit, so the bean carries the values
        // current at send time.
        bean.myIdentity = MyApplication.getInstance().myIdentity;
        bean.otherIdentity = MyApplication.getInstance().otherIdentity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_hi_btn_close:
                // The recorder is stopped first, so a take in progress ends before the tick timer
                // and any playback are torn down and the screen finishes.
                if(RecordUtil.isRecord()){
                    RecordUtil.stop();
                }
                stopTimerRecord();
                stopPlaying();
                finish();
                break;
            case R.id.chat_hi_audio_reset:
                // Reset acts only once a clip exists. showPlay(false) clears filePath, so the
                // stopRecord(false) inside resetRecord finds no file and shows no toast;
                // resetRecord then writes "10" over the "00" that showPlay set.
                if (!TextUtils.isEmpty(filePath)) {
                    stopPlaying();
                    isPlaying = false;
                    showPlay(false);

                    resetRecord();
                }
                break;
            case R.id.chat_hi_audio:
                activity.chatHiAudio.setVisibility(View.GONE);
                activity.chatHiAudioStop.setVisibility(View.VISIBLE);

                // recordLenText holds the countdown start in seconds and matches the 10 s limit that
                // beginRecord sets.
                activity.recodeLen.setText(recordLenText);
                activity.recodeLen.setTextColor(ContextCompat.getColor(mContext,R.color.chromeColor));
                // A tap while the recorder is already running only swaps the buttons and does not
                // restart recording.
                if (!RecordUtil.isRecord()) {

                    // Recording is refused during a voice call, and the buttons stay swapped in
                    // that case.
                    if (MyApplication.sMediaObject.firstLine != null) {
                        makeShortToast("正在语音通话中，不能发送语音消息");
                        break;
                    }

                    // The start time is taken before the message is posted, so each tick's elapsed
                    // value also includes the delay before beginRecord runs.
                    audioStartTime = System.currentTimeMillis();
                    // Recording starts through recordHandler rather than by a direct call, so
                    // beginRecord runs on the handler's thread after this click returns.
                    Message msg = new Message();
                    msg.what = 0;
                    recordHandler.sendMessage(msg);
                }
                break;
            case R.id.chat_hi_audio_play:
                if (TextUtils.isEmpty(filePath)) {
                    makeShortToast("你还没录制音频呢");
                } else {
                    // A non-null mPlayer is what marks playback as running for this toggle. It
                    // stays set from playAudio until stopPlaying, which the completion listener
                    // also calls.
                    if (mPlayer == null) {
                        playAudio(filePath);
                        Log.i(TAG, "onClick: playAudio" + filePath);
                    } else {
                        stopPlaying();
                        Log.i(TAG, "onClick: stopPlaying");
                    }
                }
                break;
            case R.id.chat_hi_audio_stop:
                activity.chatHiAudioStop.setVisibility(View.GONE);
                activity.chatHiAudioPlay.setVisibility(View.VISIBLE);
                if (timer == null) {
                    Log.i(TAG, "record: 停止录制");
                    // Together with audioStartTime this gives the clip length that startSubmit
                    // sends with the greeting.
                    audioStopTime = System.currentTimeMillis();
                    stopRecord();
                    showPlay(true);
                } else {
                    mTimerTask.cancel();
                    mTimerTask = null;
                    timer.cancel();
                    timer = null;
                    Log.i(TAG, "record: 终止timer");
                    makeShortToast("按下的时间太短啦");
                }
                stopTimerRecord();

                break;
            case R.id.chat_hi_show_text:
                activity.chatHiGroupAudio.setVisibility(View.GONE);
                activity.chatHiGroupTxt.setVisibility(View.VISIBLE);
                activity.chatHiTxt.requestFocus();

                InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.chat_hi_show_audio:
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
                activity.chatHiGroupTxt.setVisibility(View.GONE);
                activity.chatHiGroupAudio.setVisibility(View.VISIBLE);

                break;
            case R.id.chat_hi_btn:
                startSubmit();
                break;
        }
    }

    /**
     * 重置录制
     */
    private void resetRecord() {
        // With showToast false a missing file is silent. If the recorder is still running, its
        // file is taken into filePath and copied.
        stopRecord(false);
        stopTimerRecord();

        activity.audioProgress.setProgress(0);
        activity.recodeLen.setText("10");
        activity.recodeLen.setTextColor(Color.parseColor("#50b4ff"));
    }

    @Override
    public void uiCreated() {
        activity.chatTitle.setText(chatToNickName);
    }

    /**
     * true shows the play state after a take; false returns to the idle record state and forgets
     * the clip by clearing filePath.
     */
    private void showPlay(boolean value) {
        if (value) {
            activity.chatHiAudio.setVisibility(View.GONE);
            activity.chatHiAudioStop.setVisibility(View.GONE);
            activity.chatHiAudioPlay.setVisibility(View.VISIBLE);
            activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh_);
        } else {
            activity.chatHiAudio.setVisibility(View.VISIBLE);
            activity.chatHiAudioStop.setVisibility(View.GONE);
            activity.chatHiAudioPlay.setVisibility(View.GONE);
            activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh);
            activity.audioProgress.setProgress(0);
            filePath = "";
            activity.recodeLen.setText("00");
        }
    }

    /**
     * Any pending too-short timer is cancelled first. On success the progress bar is scaled to
     * RECORD_MAX_LENGTH, the value each tick's elapsed milliseconds are compared against.
     */
    private void beginRecord() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        // A nonzero result from ErrorCode.getErrorInfo is passed to makeShortToast, and no ticking
        // starts.
        int result = ErrorCode.getErrorInfo(RecordUtil.record(RecordUtil.FLAG_AMR, activity));

        if (result != 0) {
            makeShortToast(result);
        } else {
            activity.audioProgress.setMax(ChatHiActivity.RECORD_MAX_LENGTH);
            if (mTimerRecordTask != null) {
                mTimerRecordTask.cancel();
            }
            // The task runs on the Timer's own thread, so it only posts message 2 and leaves all
            // view updates to recordHandler.
            mTimerRecordTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 2;
                    recordHandler.sendMessage(msg);
                }
            };
            mTimerRecord = new Timer();
            // Zero delay and a 100 ms period make the first tick come at once, then about ten
            // ticks a second.
            mTimerRecord.schedule(mTimerRecordTask, 0, 100);
        }
    }

    private void stopTimerRecord() {
        if (mTimerRecordTask != null) {
            mTimerRecordTask.cancel();
            mTimerRecordTask = null;
        }
        if (mTimerRecord != null) {
            mTimerRecord.cancel();
            mTimerRecord = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    beginRecord();
                    break;
                case 2:
                    int value = (int) (System.currentTimeMillis() - audioStartTime);
                    updateRecordProgress(value);
            }
        }
    };

    private boolean stopRecord() {
        return stopRecord(true);
    }

    /**
     * Returns true when a clip path exists. A running recorder is stopped and its file path taken.
     * Any non-empty path is copied into the cache's audio folder, named from the current time, the
     * recorder's time divided by 1000 and the source extension, and the copy becomes both filePath
     * and bean.content.
     */
    private boolean stopRecord(boolean showToast) {
        if (RecordUtil.isRecord()) {
            filePath = RecordUtil.stop();
        }
        if (!filePath.equals("")) {
            filePath = FileUtil.copyFile(filePath, MyApplication.BASE_CACHE_DIR + "audio/"
                    + System.currentTimeMillis() + "_"
                    + (int) (RecordUtil.getRecordTime() / 1000) + ToolUtils.getExt(filePath));

            bean.content = filePath;

            return true;
        } else {
            if (showToast) {
                makeShortToast("读取录音文件出错，请重试");
            }
            return false;
        }
    }

    /**
     * 更新声音录制进度
     */
    private void updateRecordProgress(int value) {
        activity.audioProgress.setProgress(value);

        // value is elapsed ms. The remaining time is divided as ints before Math.round, so it is
        // truncated: 7700 ms left gives 7, which is padded to "07".
        String len = addZero(TextUtils.StringValueOf(Math
                .round((ChatHiActivity.RECORD_MAX_LENGTH - value) / 1000)), 2);
        activity.recodeLen.setText(len);

        // Reaching the maximum ends the take the same way the stop button does, records the stop
        // time and forces the label to "00".
        if (value >= ChatHiActivity.RECORD_MAX_LENGTH) {
            stopRecord();
            showPlay(true);
            stopTimerRecord();

            audioStopTime = System.currentTimeMillis();
            activity.recodeLen.setText("00");
        }
    }

    private void startSubmit() {
        bean.myIdentity = MyApplication.getInstance().myIdentity;
        bean.otherIdentity = MyApplication.getInstance().otherIdentity;

        // The visible group decides the message type: the audio group sends mtp 6 with a voice
        // clip, otherwise mtp 5 with text.
        if (activity.chatHiGroupAudio.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(filePath)) {
                makeShortToast("请录制招呼语");
            } else {
                bean.mtp = 6;

                // A clip whose path equals the last uploaded one reuses the cached length and URL
                // and skips the upload.
                if (filePath.equals(AppConfig.ChatHi.hiAudioUrl)) {
                    bean.audioLength = AppConfig.ChatHi.hiAudioLen;
                    bean.content = AppConfig.ChatHi.hiAudioUploadUrl;
                    submitHello();
                } else {
                    // Length in whole seconds, rounded: 7400 ms gives 7 and 7600 ms gives 8.
                    bean.audioLength = Math.round((audioStopTime -
                            audioStartTime) / 1000f);

                    // The local path, length and upload URL are cached only when the upload
                    // succeeds.
                    final String uploadPath = filePath;

                    // The upload has two steps: a token request for this file, then the upload
                    // itself. Every failure shows the same toast, and nothing is sent.
                    QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, filePath), new QiNiuUtils.OnTokenHandler() {
                        @Override
                        public void onResult(String token, QiNiuUtils instance) {
                            instance.upload(new QiNiuUtils.OnUploadHandler() {
                                @Override
                                public void onResult(boolean success, String data, int id, QiNiuUtils instance) {
                                    if (success) {
                                        AppConfig.ChatHi.hiAudioUrl = uploadPath;
                                        AppConfig.ChatHi.hiAudioLen = bean.audioLength;
                                        AppConfig.ChatHi.hiAudioUploadUrl = data;
                                        // The uploaded URL replaces the local path in content
                                        // before the bean is sent.
                                        bean.content = data;

                                        submitHello();
                                    } else {
                                        makeShortToast("上传录音失败");
                                    }
                                }

                                @Override
                                public void onError(int id) {
                                    makeShortToast("上传录音失败");
                                }
                            });
                        }

                        @Override
                        public void onTokenError() {
                            makeShortToast("上传录音失败");
                        }
                    });
                }
            }
        } else {
            // An empty text field sends a default greeting instead.
            String hi = activity.chatHiTxt.getText().toString();
            if (TextUtils.isEmpty(hi)) {
                hi = "你好，可以聊聊吗？";
                AppConfig.ChatHi.hiText = hi;
            }

            AppConfig.ChatHi.hiText = hi;

            bean.mtp = 5;
            bean.content = hi;

            submitHello();
        }
    }

    /**
     * Last step shared by both message types. hiText is taken from the raw field here, so an empty
     * field is saved as empty even when the default greeting went out. Every greeting gets
     * replyAgree 2 and is sent as a USER_CHAT socket command.
     */
    private void submitHello() {
        bean.sendTime = System.currentTimeMillis();

        AppConfig.ChatHi.hiText = activity.chatHiTxt.getText().toString();

        AppConfig.ChatHi.save(mContext);
        bean.replyAgree = 2;
        send(bean, SocketCommandType.USER_CHAT);

        saveAndFinish();
    }

    /**
     * Stores the sent greeting locally, opens the message box unless fromType is 1, then closes
     * this screen and shows the success toast.
     */
    public void saveAndFinish() {
        bean.saveToDB(true);

        if (activity.fromType != 1) {
            Intent intent = new Intent(activity, ChatMessageBoxActivity.class);
            intent.putExtra("intent_from", 100);
            activity.startActivity(intent);
        }


        finish();
        makeShortToast("发送成功");
    }

    /**
     * Fetches the other user's profile card; the constructor is the only caller.
     */
    private void getUserInfo(int userId) {
        ReqUserCard bean = new ReqUserCard();
        bean.otherUserId = userId;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dngetotherinfo", new TransToJson(bean), new UserCardStringCallback());
    }

    private class UserCardStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String data, RespTrans respTrans, int id, Response response) {
            // On success the user is refreshed in UserCache and persisted before the views are
            // filled; on failure only the server's error message is shown.
            if (respTrans.isOk()) {
                UserBean userCardBean = respTrans.toJavaObj(UserBean.class).updateFromInfo();

                UserCache.getInstance().initUserFollow();
                UserCache.getInstance().addUser(userCardBean).deleteAndSaveToDB();

                updateUserInfo(userCardBean);
            } else {
                makeShortToast(respTrans.errMsg);
            }
        }
    }

    private class UploadStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String data, RespTrans respTrans, int id, Response response) {
            UploadBean bean = respTrans.toJavaObj(UploadBean.class);

            if (respTrans.isOk()) {
                AppConfig.ChatHi.hiAudioUploadUrl = bean.dnFileUrl;
                ChatHiModel.this.bean.content = bean.dnFileUrl;

                submitHello();
            } else {
                makeShortToast("上传录音失败");
            }
        }
    }

    private void updateUserInfo(UserBean bean) {
        // An account flagged as abnormal gets a dialog that cannot be cancelled, and its button
        // closes the screen; none of the profile views are filled.
        if (bean.isAccountExcep()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("对方账户异常，暂时无法沟通")
                    .setCancelable(false)
                    .setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    mContext.finish();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // otherIdentity 1 shows the real name and calls displayAvatar with the extra true
            // argument; any other value shows the nickname.
            if(MyApplication.getInstance().otherIdentity == 1){
                activity.chatTitle.setText(bean.dnRealName);
            }else {
                activity.chatTitle.setText(bean.dnNickName);
            }
            if(MyApplication.getInstance().otherIdentity == 1){
                bean.displayAvatar(activity.chatHiUserAvatar,mContext,true);
            }else {
                bean.displayAvatar(activity.chatHiUserAvatar,mContext);
            }

            bean.displayAvatarBg(activity.chatHiUserAvatarBg);

            bean.displayLevel(activity.chatHiUserLevel);
            bean.displayMoodRing(activity.chatHiUserMood);

            bean.displayCity(activity.chat_hi_user_city);
            bean.displayDistance(activity.chat_hi_user_distance);

            activity.chatHiUserSex.setImageResource(UserInfo.getInstance().getUserInfoSex(bean));
            activity.chatHiUserAge.setText(UserInfo.getInstance().getUserAge(bean.dnAge));


            // The certificate icon is shown only for guiders and hidden otherwise.
            if (bean.isGuider()) {
                activity.chatHiUserCertificated.setImageResource(UserInfo.getInstance().getUserCertificated(bean));
                activity.chatHiUserCertificated.setVisibility(View.VISIBLE);
            } else {
                activity.chatHiUserCertificated.setVisibility(View.GONE);
            }

            // Regular users get a single mood tag and others get one tag per skill id. Tags are
            // added to mLayoutMood without clearing it first.
            if (bean.isUser()) {
                TextView view = (TextView) mContext.getLayoutInflater().inflate(R.layout.chat_hi_mood, activity.mLayoutMood, false);
                view.setText(UserInfo.getInstance().getUserMoodDetail(bean));
                activity.mLayoutMood.addView(view);
            } else {
                if (bean.dnSkill != null) {
                    // dnSkill is read as comma-separated integer ids. Empty entries are skipped;
                    // Integer.parseInt throws on any other entry that is not a number.
                    String[] moodIds = bean.dnSkill.split(",");

                    for (String id : moodIds) {
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }
                        TextView view = (TextView) mContext.getLayoutInflater().inflate(R.layout.chat_hi_mood, activity.mLayoutMood, false);
                        view.setText(UserInfo.getInstance().getUserMoodDetail(Integer.parseInt(id)));
                        activity.mLayoutMood.addView(view);
                    }
                }
            }

            if (bean.isUser()) {
                activity.mUserDesc.setText(bean.dnHeart);
            } else {
                activity.mUserDesc.setText(bean.dnHeart);
            }

            // The description is hidden when dnHeart leaves it empty.
            activity.mUserDesc.setVisibility(TextUtils.isEmpty(activity.mUserDesc.getText()) ? View.GONE : View.VISIBLE);

            List<String> list = bean.getSkillDetail();
            LayoutInflater inflater = activity.getLayoutInflater();
            // Unlike mLayoutMood, this row is cleared before it is refilled, and it is hidden when
            // there are no skills.
            activity.mLayoutSecondMood.removeAllViews();
            for (String skill : list) {
                View view = inflater.inflate(R.layout.activity_chat_hi_skill_second, activity.mLayoutSecondMood, false);
                TextView textView = (TextView) view.findViewById(R.id.common_tag_text);
                textView.setText(skill);
                activity.mLayoutSecondMood.addView(view);
            }

            activity.mLayoutSecondMood.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Releases any earlier player first. prepare() runs synchronously, but starting playback,
     * setting the bar's maximum and launching the polling thread all happen in the prepared
     * listener. On IOException the new player is released and mPlayer cleared, so the next tap on
     * play starts fresh.
     */
    private void playAudio(String src) {
        stopPlaying();

        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1f, 1f); // 设置音量
        try {
            mPlayer.setDataSource(src);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    activity.audioProgress.setMax(mp.getDuration()); // 设置进度条长度
                    mp.start(); // 开始播放
                    isPlaying = true;
                    mPlayThread = new Thread(new ProcessBarRefresh());
                    mPlayThread.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion only releases the player. isPlaying is left for playHandler or
                    // the polling loop to end.
                    stopPlaying();
                }
            });
        } catch (IOException e) {
            makeShortToast("mp3 not found");
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Clearing mPlayer ends the ProcessBarRefresh loop and resets the play toggle; a call with no
     * player does nothing.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isPlaying) {
                activity.audioProgress.setProgress(msg.what); // 更新当前播放位置
                String len = addZero(TextUtils.StringValueOf(msg.what / 1000), 2);
                activity.recodeLen.setText(len);
                isPlaying = (msg.what < activity.audioProgress.getMax());
            }
        }
    };

    /**
     * Polls the position without sleeping and posts one message per read. mPlayer is copied to a
     * local on each pass so a stopPlaying on the UI thread cannot null it between the check and
     * the call; a released player throws IllegalStateException, which ends the thread.
     */
    class ProcessBarRefresh implements Runnable {
        @Override
        public void run() {
            MediaPlayer player;
            while (isPlaying && (player = mPlayer) != null) {
                Message message = new Message();
                try {
                    message.what = player.getCurrentPosition();
                } catch (IllegalStateException e) {
                    return;
                }
                playHandler.sendMessage(message);
            }

        }
    }

    private String formatRecordLen(int value) {
        int m = value / 60;
        int s = value % 60;
        return addZero(TextUtils.StringValueOf(m), 2) + ":" +
                addZero(TextUtils.StringValueOf(s), 2);
    }

    /**
     * Pads on the left with zeros, one per recursive call, until the length reaches countLen:
     * ("7", 2) gives "07", and a longer string such as "123" comes back unchanged.
     */
    private String addZero(String value, int countLen) {
        return value.length() < countLen ? addZero("0" + value, countLen) : value;
    }

    /**
     * Releases the player before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        stopPlaying();
        super.onDestroy();
    }

    private void showDialog(String text) {
        AlertDialog dialog = new AlertDialog.Builder(MyApplication.currentActivity).setMessage(text).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create();

        dialog.show();
    }
}
