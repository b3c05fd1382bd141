/*
 * Drives the profile edit screen: it fills UpdateInfoActivity's widgets from the global
 * AppConfig.userBean, reacts to clicks, sex changes and nickname edits, then writes the edits into
 * that bean and posts them to the server's subinfo endpoint. The mood block is either text or
 * audio; audio mode records through RecordUtil for about ten seconds, plays back through a
 * MediaPlayer, and on submit a new recording is uploaded through QiNiuUtils before the profile
 * request. Widget changes are applied to both the user and the guider copy of each control, while
 * reads pick the copy for the current role.
 */
package com.quanomex.Quanomex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.Constants.UserInfo;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.ReqRandomNickname;
import com.quanomex.Quanomex.bean.ReqSubinfo;
import com.quanomex.Quanomex.bean.RespRandomNickname;
import com.quanomex.Quanomex.bean.UserBean;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.login.LoginActivity;
import com.quanomex.Quanomex.main.MainFragmentActivity;
import com.quanomex.Quanomex.web.WebX5Activity;
import com.gardeno.QiNiuUtils;
import com.gardeno.base.BaseModel;
import com.gardeno.core.record.ErrorCode;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;
import com.gardeno.weight.picture.coverflow.CoverFlowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

/**
 * Listens to the avatar cover flow, the sex RadioGroup and the nickname text watcher as well as
 * clicks; all state sits in fields shared by the click handling, the three Handlers and the
 * playback thread, and every widget is reached through the activity reference.
 */
public class UpdateInfoModel extends BaseModel implements CoverFlowView.CoverFlowListener, RadioGroup
        .OnCheckedChangeListener, TextWatcher {

    /**
     * Server-supplied nicknames not yet shown; showNickname pops them from the front, and
     * randomNickname only asks the server again once the list is empty.
     */
    private List<String> randomNicknameList;
    /**
     * True until the first showNickname call after construction or after a sex change; that call
     * keeps an existing nickname instead of replacing it.
     */
    private boolean firstRandom;

    private UpdateInfoActivity activity;
    /**
     * When true, a successful submit hands RESULT_OK back to the opening screen and finishes
     * instead of navigating onward.
     */
    private boolean openByOther;
    /**
     * Selects first-login behaviour: the saved mood is shown only as a hint, and the close button
     * goes to LoginActivity instead of finishing.
     */
    private boolean isFirstLogin;

    /**
     * Starts with an empty nickname list, so the first randomNickname call always sends a request.
     */
    public UpdateInfoModel(UpdateInfoActivity activity, boolean openByOther, boolean isFirstLogin) {
        super(activity);
        this.activity = activity;
        this.openByOther = openByOther;
        this.isFirstLogin = isFirstLogin;
        this.firstRandom = true;
        randomNicknameList = new ArrayList<>();

    }

    /**
     * Copies AppConfig.userBean into the widgets; a negative dnHeadImg is written back into the
     * bean as 0, so the avatar selection always gets an index of 0 or more.
     */
    public void updateInfo() {
        UserBean bean = AppConfig.userBean;

        if (bean.dnHeadImg < 0) {
            bean.dnHeadImg = 0;
        }
        activity.userUpdateAvatar.setSelection(bean.dnHeadImg >= 0 ? bean.dnHeadImg : 0);

        // A dnSex of 1 checks the boy button; any other value checks the girl button, the same
        // rule onCheckedChanged uses when it reverts a guider's choice.
        if (bean.dnSex == 1) {
            activity.userUpdateSex.check(activity.userUpdateSexBoy.getId());
        } else {
            activity.userUpdateSex.check(activity.userUpdateSexGirl.getId());
        }

        activity.ageWheelView.selectIndex(bean.dnAge);

        // The bean's mood is turned into a wheel position by UserInfo; submit turns the wheel
        // position back with getUserMoodByIndex.
        activity.moodWheelView.selectIndex(UserInfo.getInstance().getUserMoodIndex(bean));

        //心情区块
        if (bean.isUser()) {//用户
            // On first login the saved mood goes into the hint, so the field stays empty and
            // submit falls back to the hint when the user types nothing.
            if (isFirstLogin) {
                activity.userHeart.setHint(bean.dnHeart);
            } else {
                activity.userHeart.setText(bean.dnHeart);
            }
        } else {//咨询师
            if (!TextUtils.isEmpty(bean.dnHeart)) {
                if (isFirstLogin) {
                    activity.etMood.setHint(bean.dnHeart);
                } else {
                    activity.etMood.setText(bean.dnHeart);
                }
            } else {
                // Guiders with no saved text get a default prompt as hint; in audio mode an empty
                // field makes submit send this hint as dnHeart, while text mode rejects the empty
                // field.
                activity.etMood.setHint("请说点什么介绍自己");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to audio mode; if the bean already holds a saved audio URL, the play
            // controls replace the record button.
            case R.id.iv_record_toggle://用户-说说，编辑
            case R.id.iv_record_toggle_guider://咨询师-说说，编辑
                //编辑
                showRecord(true);
                if (!TextUtils.isEmpty(AppConfig.userBean.dnHeartAudio)) {//已经录制了语音。
                    showPlay(true);
                }
                break;
            // On first login skipping leads to the login screen via jumpActivity; otherwise the
            // activity just finishes and nothing is saved.
            case R.id.user_update_close://跳过
                //关闭
                if (isFirstLogin) {
                    jumpActivity(LoginActivity.class);
                } else {
                    activity.finish();
                }
                break;
            // Shows the next buffered nickname, or fetches a new batch when the buffer is empty.
            case R.id.user_update_random_nickname://换一批
            case R.id.guider_update_random_nickname:
                //昵称列表
                randomNickname();
                break;
            // The submit button is disabled here; each toast-and-break below re-enables it, and
            // otherwise the upload or request callbacks do.
            case R.id.user_update_submit://提交数据
                activity.userUpdateSubmit.setEnabled(false);
                //停止播放
                if (mPlayer != null) {
                    stopPlaying();
                }
                // The cover flow's top position, treated as 0 when negative, is mapped through the
                // adapter and then raised by 6 when the girl button is checked; for example
                // adapter index 2 with girl checked stores 8 in dnHeadImg.
                int index = activity.userUpdateAvatar.getTopImageIndex();
                if (index < 0) {
                    index = 0;
                }
                index = activity.adapter.getIndexBySelect(activity.adapter.getImage(index));
                if (activity.userUpdateSexGirl.isChecked()) {
                    index = index + 6;
                }
                //昵称
                if (TextUtils.isEmpty(activity.userUpdateNickName.getText().toString().trim())) {
                    // The nickname must be non-blank after trimming and must pass
                    // TextUtils.isName; either failure stops here before the bean is changed.
                    makeShortToast("昵称不能为空");
                    activity.userUpdateSubmit.setEnabled(true);
                    break;
                } else if (!TextUtils.isName(String.valueOf(activity.userUpdateNickName.getText()))) {
                    makeShortToast("昵称只能由中文、字母或数字组成");
                    activity.userUpdateSubmit.setEnabled(true);
                    break;
                }

                // From here the global bean is edited in place before any request is made, so
                // these values stay in AppConfig.userBean even if the request later fails.
                AppConfig.userBean.dnHeadImg = index;
                AppConfig.userBean.dnNickName = activity.userUpdateNickName.getText().toString().trim();
                AppConfig.userBean.dnSex = activity.userUpdateSexBoy.isChecked() ? 1 : 0;
                AppConfig.userBean.dnAge = activity.ageWheelView.getSelectedPosition();
                AppConfig.userBean.dnEmotion = UserInfo.getInstance().getUserMoodByIndex(activity.
                        moodWheelView.getSelectedPosition());

                if (isReset) {//重置
                    // A reset since the last kept recording drops the saved audio URL; since reset
                    // also cleared filePath, audio mode then needs a fresh recording to pass the
                    // check below.
                    AppConfig.userBean.dnHeartAudio = "";
                }
                if (!AppConfig.userBean.isGuider()) {//用户
                    // Users fall back to the hint when the text is empty, which is how a
                    // first-login mood shown only as a hint is sent back unchanged.
                    AppConfig.userBean.dnHeart = TextUtils.isEmpty(String.valueOf(activity.userHeart.getText())) ?
                            String.valueOf(activity.userHeart.getHint()) : String.valueOf
                            (activity.userHeart.getText());
                    //心情区块
                    if (activity.chatHiGroupAduio.getVisibility() == View.VISIBLE) {//显示语音
                        // Audio mode (the audio group is visible) needs either a new local file or
                        // a saved URL and submits with dnHeartSwitch 1.
                        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(AppConfig.userBean
                                .dnHeartAudio)) {
                            makeShortToast("请录制心情");
                            activity.userUpdateSubmit.setEnabled(true);
                            break;
                        }
                        upUserInfo(1);

                    } else {//不显示语音
                        //判断是否录制
                        if (activity.chatHiAudioStop.getVisibility() == View.GONE) {//不在录制中
                            //判断是否有文字
                            if (TextUtils.isEmpty(String.valueOf(activity.userHeart.getText()))
                                    && TextUtils.isEmpty(String.valueOf(activity.userHeart
                                    .getHint()))) {
                                makeShortToast("请输入心情");
                                activity.userUpdateSubmit.setEnabled(true);
                                break;
                            }
                            // Reached only while the stop button is hidden, meaning no recording
                            // is running; with text or a hint present the mood is submitted with
                            // dnHeartSwitch 0.
                            upUserInfo(0);
                        }
                    }
                } else {//咨询师
                    // Guiders read etMood with the same text-or-hint fallback, but their text-mode
                    // check below looks at the text only, so a hint alone is not enough there.
                    AppConfig.userBean.dnHeart = TextUtils.isEmpty(activity.etMood.getText()
                            .toString()) ? activity.etMood.getHint().toString() : activity
                            .etMood.getText().toString();
                    //心情区块
                    if (activity.chatHiGroupAduioGuider.getVisibility() == View.VISIBLE) {//显示语音
                        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(AppConfig.userBean
                                .dnHeartAudio)) {
                            makeShortToast("请录制说说");
                            activity.userUpdateSubmit.setEnabled(true);
                            break;
                        }
                        upUserInfo(1);

                    } else {//不显示语音
                        //判断是否录制
                        if (activity.chatHiAudioStopGuider.getVisibility() == View.GONE) {//不在录制中
                            //判断是否有文字
                            if (TextUtils.isEmpty(activity.etMood.getText())) {
                                makeShortToast("请输入说说");
                                activity.userUpdateSubmit.setEnabled(true);
                                break;
                            }
                            upUserInfo(0);
                        }
                    }
                }
                break;
            //播放录音
            case R.id.chat_hi_audio_play:
            case R.id.chat_hi_audio_play_guider:
                // Both play buttons are locked so that a second tap cannot start another player.
                // They unlock on completion or a playback error, or right away when there is
                // nothing to play.
                activity.chatHiAudioPlay.setClickable(false);
                activity.chatHiAudioPlayGuider.setClickable(false);
                // A fresh local recording takes priority over the URL saved on the server.
                if (!TextUtils.isEmpty(filePath)) {//刚录音，文件路径
                    playAudio(filePath);
                } else if (!TextUtils.isEmpty(AppConfig.userBean.dnHeartAudio)) {//服务器上的语音
                    playAudio(AppConfig.userBean.dnHeartAudio);
                } else {
                    if (AppConfig.userBean.isGuider()) {
                        makeShortToast("请录制说说");
                    } else {
                        makeShortToast("请录制心情");
                    }
                    activity.chatHiAudioPlay.setClickable(true);
                    activity.chatHiAudioPlayGuider.setClickable(true);
                }
                Log.i(TAG, "onClick: playAudio" + filePath);

                break;
            //重置录制
            case R.id.chat_hi_audio_reset:
            // Reset stops playback, puts both rings back to 0 of 10000 and the label to 10, drops
            // queued progress messages so a late one cannot move the ring, unlocks play and
            // returns to the record button; showPlay(false) also clears filePath.
            case R.id.chat_hi_audio_reset_guider:
                //播放从头开始
                resetRecord();
                //移除进度
                UpdateInfoModel.this.textHandler.removeCallbacksAndMessages(null);
                this.playHandler.removeCallbacksAndMessages(null);
                //重置各种按钮。
                this.activity.chatHiAudioPlay.setClickable(true);
                this.activity.chatHiAudioPlayGuider.setClickable(true);
                //停止播放。
                this.isPlaying = false;
                //恢复默认状态。
                showPlay(false);
                //标志
                this.isReset = true;
                break;
            // Leaving audio mode while a recording runs stops it with the same steps as the stop
            // button, then marks the state as reset so submit drops the saved URL; when nothing is
            // recording it only switches back to the text field.
            case R.id.chat_hi_show_text://用户-输入心情，按钮
            case R.id.chat_hi_show_text_guider://咨询师-输入说说，按钮
                //判断是否处于录制状态，如果是，则停止录制。然后显示心情输入界面
                if (RecordUtil.isRecord()) {//正在录制，则停止录制
                    //停止录制
                    this.activity.chatHiAudioStop.setVisibility(View.GONE);
                    this.activity.chatHiAudioPlay.setVisibility(View.VISIBLE);
                    this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh_);
                    this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh_);
                    if (this.timer == null) {
                        Log.i(TAG, "record: 停止录制");
                        this.audioStopTime = System.currentTimeMillis();
                        stopRecord();
                        showPlay(true);
                        this.isReset = false;
                    } else {
                        //按下时间太短，取消计时
                        this.mTimerTask.cancel();
                        this.mTimerTask = null;
                        timer.cancel();
                        timer = null;
                        Log.i(TAG, "record: 终止timer");
                        makeShortToast("按下的时间太短啦");
                    }
                    //停止录制进度的timer
                    stopTimerRecord();
                    //重置
                    this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh_);
                    this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh_);
                    //关键在这里，上面showPlay也有播放的按钮状态。
                    this.activity.chatHiAudioPlay.setClickable(true);
                    this.activity.chatHiAudioPlayGuider.setClickable(true);
                    this.isPlaying = false;
                    this.isReset = true;
                }
                showRecord(false);
                break;
            //开始录制
            case R.id.chat_hi_audio://用户-录制按钮
            case R.id.chat_hi_audio_guider://咨询师-录制按钮
                // Both role copies switch to the stop button and lock reset; the countdown label
                // starts from the date field's value.
                this.activity.chatHiAudio.setVisibility(View.GONE);
                this.activity.chatHiAudioStop.setVisibility(View.VISIBLE);
                this.activity.chatHiAudioReset.setClickable(false);
                //显示文字
                this.activity.recodeLen.setText(date);
                this.activity.recodeLen.setTextColor(ContextCompat.getColor(this.mContext, R.color
                        .chromeColor));

                //咨询师的录制按钮
                this.activity.chatHiAudioGuider.setVisibility(View.GONE);
                this.activity.chatHiAudioStopGuider.setVisibility(View.VISIBLE);
                this.activity.chatHiAudioResetGuider.setClickable(false);
                //显示文字
                this.activity.recodeLenGuider.setText(date);
                this.activity.recodeLenGuider.setTextColor(ContextCompat.getColor(this.mContext,
                        R.color.chromeColor));

                this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh);
                this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh);

                //开始录制
                if (!RecordUtil.isRecord()) {
                    //如果正在语音通话中，则不触发录制
                    if (MyApplication.sMediaObject.firstLine != null) {
                        // While sMediaObject.firstLine is set, recording is refused and the
                        // controls return to the default record state.
                        makeShortToast("正在语音通话中，不能发送语音消息");
                        showPlay(false);
                    } else {//不在语音通话中，开始录制
                        // The start time is stored before message 0 is sent, because beginRecord's
                        // progress ticks measure elapsed time from audioStartTime.
                        this.audioStartTime = System.currentTimeMillis();
                        //开始录制
                        Message msg = Message.obtain();
                        msg.what = 0;
                        this.recordHandler.sendMessage(msg);
                    }
                }
                break;
            //停止录音
            case R.id.chat_hi_audio_stop:
            case R.id.chat_hi_audio_stop_guider:
                this.activity.chatHiAudioStop.setVisibility(View.GONE);
                this.activity.chatHiAudioPlay.setVisibility(View.VISIBLE);
                this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh_);
                this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh_);
                // With timer null the recorder is stopped, the file kept and the play controls
                // shown, and isReset is cleared so the saved URL is not dropped; a non-null timer
                // and its task are cancelled instead and the press is reported as too short.
                // Either way the 10 ms progress tick is stopped below.
                if (this.timer == null) {
                    Log.i(TAG, "record: 停止录制");
                    this.audioStopTime = System.currentTimeMillis();
                    stopRecord();
                    showPlay(true);
                    this.isReset = false;
                } else {
                    //按下时间太短，取消计时
                    this.mTimerTask.cancel();
                    this.mTimerTask = null;
                    timer.cancel();
                    timer = null;
                    Log.i(TAG, "record: 终止timer");
                    makeShortToast("按下的时间太短啦");
                }
                //停止录制进度的timer
                stopTimerRecord();
                break;
        }
    }

    //提交数据
    private void upUserInfo(final int dnHeartSwitch) {
        // Chooses the audio sent with the profile: with neither a new file nor a saved URL no
        // audio and switch 0 are sent, whatever dnHeartSwitch says; a new file is uploaded first
        // and its returned key is sent; otherwise the saved URL is resent. For example, audio mode
        // with only a saved URL sends that URL with switch 1.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(AppConfig.userBean.dnHeartAudio)) {//没有音频。

            //没有音频，不上传七牛，直接更新。
            upLoadUserInfo(null, 0);

        } else {
            //新录制的音频先上传七牛，再更新用户信息。
            if (!TextUtils.isEmpty(filePath)) {
                // Two asynchronous steps, token then upload; a failure at either step re-enables
                // submit and no profile request is made.
                QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, filePath),
                        new QiNiuUtils.OnTokenHandler() {
                            @Override
                            public void onResult(String token, QiNiuUtils qiNiuUtils) {
                                qiNiuUtils.upload(new QiNiuUtils.OnUploadHandler() {
                                    @Override
                                    public void onResult(boolean isSuccess, String key,
                                                         int errorRequestCode, QiNiuUtils
                                                                 qiNiuUtils) {
                                        //更新用户。
                                        upLoadUserInfo(key, dnHeartSwitch);
                                    }

                                    @Override
                                    public void onError(int code) {
                                        makeShortToast("上传失败");
                                        activity.userUpdateSubmit.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onTokenError() {
                                activity.userUpdateSubmit.setEnabled(true);
                            }
                        });

            } else if (!TextUtils.isEmpty(AppConfig.userBean.dnHeartAudio)) {//已有的语音
                upLoadUserInfo(AppConfig.userBean.dnHeartAudio, dnHeartSwitch);
            }
        }

    }

    //更新服务器
    private void upLoadUserInfo(String key, final int dnHeartSwitch) {
        //以下是更新用户信息。dnHeartAudio:七牛路径或已有的语音地址
        ReqSubinfo reqSubinfo = new ReqSubinfo();
        // Builds the request from the bean as already edited in onClick, plus the chosen audio key
        // and switch; key is null when there is no audio.
        reqSubinfo.dnHeadImg = AppConfig.userBean.dnHeadImg;
        reqSubinfo.dnNickName = AppConfig.userBean.dnNickName;
        reqSubinfo.dnSex = AppConfig.userBean.dnSex;
        reqSubinfo.dnAge = AppConfig.userBean.dnAge;
        reqSubinfo.dnEmotion = AppConfig.userBean.dnEmotion;
        reqSubinfo.dnAccountId = AppConfig.userBean.dnAccountId;
        reqSubinfo.dnRole = AppConfig.userBean.dnRole;
        reqSubinfo.dnHeart = AppConfig.userBean.dnHeart;
        reqSubinfo.dnHeadSwitch = AppConfig.userBean.dnHeadSwitch;
        reqSubinfo.dnHeartSwitch = dnHeartSwitch;
        reqSubinfo.dnHeartAudio = key;

        TransToJson transToJson = new TransToJson(reqSubinfo);
        // The request is wrapped in TransToJson with dnPlatType 0 and posted as JSON to SERVER_URL
        // plus subinfo; the reply goes to UpdateInfoStringCallback.
        transToJson.dnPlatType = 0;
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "subinfo", transToJson, new
                UpdateInfoStringCallback());
    }

    /**
     * Handles the subinfo reply; both the success and error paths re-enable submit first, so a
     * rejected reply can be retried.
     */
    private class UpdateInfoStringCallback extends StringCallback {
        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            activity.userUpdateSubmit.setEnabled(true);
            activity.userUpdateSubmit.setClickable(true);
            if (trans.isOk()) {
                UserBean user = trans.toJavaObj(UserBean.class);
                // A reply is used only when it holds a user with an account id above 0; that bean
                // replaces the global one, keeping the previous dnDiscount, and is passed to
                // setSocketIpPort.
                if (user != null && user.dnAccountId > 0) {
                    user.updateLoginRole();
                    user.dnDiscount = AppConfig.userBean.dnDiscount;
                    AppConfig.userBean = user;
                    AppConfig.setSocketIpPort(user);

                    // 跳回到要跳转的Activity界面
                    if (openByOther) {
                        // Screens opened by another screen get RESULT_OK back. Otherwise guiders
                        // go to the main screen, users with an empty dnMbtiStr get WebX5Activity
                        // on an H5 page whose query carries their user id, token and sex with
                        // intent_from_type 3, and other users go to the main screen.
                        activity.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (user.isGuider()) {
                            jumpActivity(MainFragmentActivity.class);
                        } else {
                            if (TextUtils.isEmpty(user.dnMbtiStr)) {
                                String url = Services.SERVER_URL_H5 + "MBTItest/MBTIlead" +
                                        ".html?dnUserId=" + user.dnUserId + "&dnToken=" + user.dnToken + "&sex=" + user.dnSex;
                                Intent intent = new Intent(activity, WebX5Activity.class);
                                intent.putExtra("intent_url", url);
                                intent.putExtra("intent_from_type", 3);
                                activity.startActivity(intent);
                                finish();
                            } else {
                                jumpActivity(MainFragmentActivity.class);
                            }
                        }
                    }
                } else {
                    // An OK reply without a usable user leaves the global bean as edited locally
                    // and shows an error toast.
                    makeShortToast("接收数据出错！dId:-1");
                }
            } else {
                makeShortToast(trans.errMsg);
            }
        }

        @Override
        public void onErrorL(int requestCode, Response response) {
            activity.userUpdateSubmit.setEnabled(true);
            activity.userUpdateSubmit.setClickable(true);
        }
    }

    ///////////           头像选择回调

    @Override
    public void imageOnTop(CoverFlowView coverFlowView, int position, float left, float top, float right,
                           float bottom) {

    }

    @Override
    public void topImageClicked(CoverFlowView coverFlowView, int position) {

    }

    @Override
    public void invalidationCompleted() {

    }

    //切换性别。
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //咨询师不能修改性别
        if (AppConfig.userBean.isGuider()) {
            // Guiders cannot change sex: the group is checked back to the button that matches the
            // bean's dnSex.
            makeShortToast("咨询师不能修改性别");
            if (AppConfig.userBean.dnSex == 1) {
                activity.userUpdateSex.check(activity.userUpdateSexBoy.getId());
            } else {
                activity.userUpdateSex.check(activity.userUpdateSexGirl.getId());
            }
        } else {
            //获取是否选中。
            randomNicknameList.clear();
            // For users a sex change discards the buffered names, resets firstRandom, switches the
            // adapter to the matching image set and fetches names for the new sex; because
            // firstRandom is set, a saved nickname survives that first fetch.
            firstRandom = true;

            if (activity.userUpdateSexBoy.isChecked()) {
                activity.adapter.showUserBoy();
            } else {
                activity.adapter.showUserGirl();
            }
            //随机昵称
            randomNickname();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears MyApplication.needUpdate, releases any player and stops the record progress tick
        // before the base teardown.
        MyApplication.needUpdate = false;
        stopPlaying();
        stopTimerRecord();
        super.onDestroy();
    }

    @Override
    public void uiCreated() {
        // needUpdate only triggers a reminder toast. dnHeartSwitch 0 opens text mode and 1 opens
        // playback of the saved audio; any other value leaves the layout as it was.
        if (MyApplication.needUpdate) {
            makeShortToast("您还未填写个人信息，完善一下吧！");
        }

        //判断当前模式，和切换按钮状态
        if (AppConfig.userBean.dnHeartSwitch == 0) {//内容里面还不是可以播放的状态。
            //打字状态
            showRecord(false);
        } else if (AppConfig.userBean.dnHeartSwitch == 1) {//播放心情
            showPlayAudio(true);
            //停止播放
            if (mPlayer != null) {//存在，则停止播放。
                stopPlaying();
            }
        }
    }

    /////////        昵称随机
    public void randomNickname() {
        // An empty buffer triggers a dnamelist request with sex 1 for boy, 0 for girl, or -1 when
        // the boy button does not exist yet; a reply without nameList is ignored. With names
        // buffered, the next one is shown without a request.
        if (randomNicknameList.size() == 0) {
            int sex = -1;
            if (activity.userUpdateSexBoy != null) {
                if (activity.userUpdateSexBoy.isChecked()) {
                    sex = 1;
                } else {
                    sex = 0;
                }
            }

            OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "dnamelist", new
                    TransToJson(new ReqRandomNickname
                            (sex)), new StringCallback() {

                @Override
                public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                    RespRandomNickname nicknameBean = trans.toJavaObj(RespRandomNickname.class);
                    if (nicknameBean != null && nicknameBean.nameList != null) {
                        randomNicknameList = nicknameBean.nameList;
                        showNickname();
                    }
                }
            });
        } else {
            showNickname();
        }
    }

    private void showNickname() {
        //选中，设置cursor
        if (firstRandom) {
            // The first call after construction or a sex change keeps a non-empty saved nickname
            // and only moves the cursor to its end.
            firstRandom = false;
            if (TextUtils.isNotEmpty(AppConfig.userBean.dnNickName)) {
                activity.userUpdateNickName.setSelection(activity.userUpdateNickName.getText()
                        .length());
                return;
            }
        }

        // Each later call uses up one name from the front; the cursor goes to the end of the name
        // but no further than 5, so a 7-character name puts it at 5 and a 3-character name at 3.
        String nick = randomNicknameList.remove(0);
        activity.userUpdateNickName.setText(nick);
        activity.userUpdateNickName.setSelection(nick.length() <= 5 ? nick.length() : 5);
    }

    //输入事件，显示随机昵称
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit of the watched text makes userRandomName visible.
        activity.userRandomName.setVisibility(View.VISIBLE);
    }




    //////////////////        录音功能
    private String date = "10";
    private boolean isPlaying;//是否正在播放
    /**
     * Set by reset and by leaving audio mode during a recording, cleared when a stopped recording
     * is kept; submit empties dnHeartAudio while it is set.
     */
    private boolean isReset;//是否点击重置
    //录制语音的时间长度
    private long audioStartTime = 0, audioStopTime;
    /**
     * Local path of the latest kept recording, already copied into the cache; empty when there is
     * none, and cleared whenever showPlay returns to the record state.
     */
    private String filePath;
    //录制进度计时
    private Timer mTimerRecord;
    /**
     * Together with mTimerRecord, posts message 2 every 10 ms while recording; stopTimerRecord
     * cancels both.
     */
    private TimerTask mTimerRecordTask;

    /**
     * Message 0 starts recording and message 2 advances the progress by the milliseconds since
     * audioStartTime, so Timer ticks are turned into widget updates on this handler's thread
     * rather than the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    beginRecord();
                    break;
                case 2:
                    //更新圆环
                    updateRecordProgress((int) (System.currentTimeMillis() - audioStartTime));
                    break;
            }
        }
    };

    /**
     * Cancels any leftover press timer, then starts an AMR recording; a non-zero ErrorCode result
     * is shown as a toast and no tick is scheduled. On success both rings get a max of 10000 ms
     * and a tick every 10 ms starts at once.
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

        //开始录制，非0为错误提示
        int info = ErrorCode.getErrorInfo(RecordUtil.record(RecordUtil.FLAG_AMR, this.activity));
        if (info != 0) {
            makeShortToast(info);
        } else {
            this.activity.audioProgress.setMax(10000);
            this.activity.audioProgressGuider.setMax(10000);

            if (mTimerRecordTask != null) {
                mTimerRecordTask.cancel();
            }
            mTimerRecordTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    recordHandler.sendMessage(msg);
                }
            };
            mTimerRecord = new Timer();
            mTimerRecord.schedule(mTimerRecordTask, 0, 10);
        }
    }

    /**
     * progress is elapsed milliseconds and the label shows whole seconds, so 3450 shows 3. Past
     * 10000 ms the recording is stopped and kept, the play controls are shown and the tick is
     * stopped, so a recording ends shortly after ten seconds.
     */
    private void updateRecordProgress(int progress) {
        this.activity.audioProgress.setProgress(progress);
        this.activity.audioProgressGuider.setProgress(progress);
        this.activity.recodeLen.setText("" + (int) Math.ceil(progress / 1000));
        this.activity.recodeLenGuider.setText("" + (int) Math.ceil(progress / 1000));
        if (progress > 10 * 1000) {
            stopRecord();
            showPlay(true);
            stopTimerRecord();
            this.audioStopTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops with the error toast enabled.
     */
    private boolean stopRecord() {
        return stopRecord(true);
    }

    /**
     * Returns false, toasting if asked, when no file path results. Otherwise filePath becomes a
     * copy under BASE_CACHE_DIR/audio named from the current time, the recorded whole seconds and
     * the original extension; 7300 ms of recording gives a name ending in _7 plus the extension.
     * When nothing is recording, an existing filePath is copied again.
     */
    private boolean stopRecord(boolean toast) {
        if (RecordUtil.isRecord()) {
            this.filePath = RecordUtil.stop();
        }
        if (TextUtils.isEmpty(this.filePath)) {
            if (toast) {
                makeShortToast("读取录音文件出错，请重试");
            }
            return false;
        }

        //增加一份拷贝文件
        this.filePath = FileUtil.copyFile(this.filePath, MyApplication.BASE_CACHE_DIR +
                "audio/" + System.currentTimeMillis() + "_" + ((int) (RecordUtil
                .getRecordTime() / 1000)) + ToolUtils.getExt(this.filePath));
        return true;
    }

    /**
     * Press timer pair; beginRecord cancels and clears both, and the stop handlers treat a
     * non-null timer as a press that was too short.
     */
    private TimerTask mTimerTask;
    private Timer timer;

    /**
     * Cancels the 10 ms tick and removes queued message 2, so no progress update arrives after a
     * stop; calling it with nothing running does nothing.
     */
    private void stopTimerRecord() {
        if (mTimerRecordTask != null) {
            mTimerRecordTask.cancel();
            mTimerRecordTask = null;
        }
        if (mTimerRecord != null) {
            mTimerRecord.cancel();
            mTimerRecord = null;
        }
        recordHandler.removeMessages(2);
    }

    /**
     * true shows play and a clickable reset for both roles; false returns both to the record
     * button and clears filePath, which drops the local recording.
     */
    private void showPlay(boolean value) {

        if (value) {//true，需要播放。
            //Play
            this.activity.chatHiAudio.setVisibility(View.GONE);//录制按钮隐藏
            this.activity.chatHiAudioStop.setVisibility(View.GONE);//停止按键
            this.activity.chatHiAudioPlay.setVisibility(View.VISIBLE);//播放按钮显示
            this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh_);//重置按钮
            this.activity.chatHiAudioReset.setClickable(true);

            this.activity.chatHiAudioGuider.setVisibility(View.GONE);//录制按钮隐藏
            this.activity.chatHiAudioStopGuider.setVisibility(View.GONE);//停止按键
            this.activity.chatHiAudioPlayGuider.setVisibility(View.VISIBLE);//播放按钮显示
            this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh_);//重置按钮
            this.activity.chatHiAudioResetGuider.setClickable(true);

        } else {//录音默认状态。
            this.activity.chatHiAudio.setVisibility(View.VISIBLE);//录制按钮显示
            this.activity.chatHiAudioStop.setVisibility(View.GONE);//停止按键
            this.activity.chatHiAudioPlay.setVisibility(View.GONE);//播放按钮隐藏
            this.activity.chatHiAudioReset.setImageResource(R.mipmap.btn_refresh);//重置按钮

            this.activity.chatHiAudioGuider.setVisibility(View.VISIBLE);//录制按钮显示
            this.activity.chatHiAudioStopGuider.setVisibility(View.GONE);//停止按键
            this.activity.chatHiAudioPlayGuider.setVisibility(View.GONE);//播放按钮隐藏
            this.activity.chatHiAudioResetGuider.setImageResource(R.mipmap.btn_refresh);//重置按钮
            this.filePath = "";
        }
    }

    /**
     * Current playback instance or null; it is read from the progress thread while playing, and
     * stopPlaying nulls it, which ends that thread's loop.
     */
    public MediaPlayer mPlayer;
    private Thread mPlayThread;

    //播放音频
    private void playAudio(String src) {
        // Any earlier player is released first so only one plays; src is a local file path or the
        // saved URL and is prepared asynchronously before start.
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1, 1);
        try {
            mPlayer.setDataSource(src);// 设置数据源
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    //Max
                    UpdateInfoModel.this.activity.audioProgress.setMax(mPlayer.getDuration());
                    UpdateInfoModel.this.activity.audioProgressGuider.setMax(mPlayer.getDuration
                            ());
                    // While playing, a background thread posts the current position in
                    // milliseconds as the message what, to playHandler for the ring and to
                    // textHandler for the label, looping until the player stops or mPlayer is
                    // cleared.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                while (mPlayer != null && mPlayer.isPlaying()) {
                                    //进度条
                                    Message msg = Message.obtain();
                                    msg.what = mPlayer.getCurrentPosition();
                                    UpdateInfoModel.this.playHandler.sendMessage(msg);

                                    //Text
                                    Message msg2 = Message.obtain();
                                    msg2.what = mPlayer.getCurrentPosition();
                                    UpdateInfoModel.this.textHandler.sendMessage(msg2);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //移除进度
                    UpdateInfoModel.this.textHandler.removeCallbacksAndMessages(null);
                    //同步Text
                    Message msg2 = Message.obtain();
                    // Queued label updates were just dropped, and the full duration is posted so
                    // the label ends on the total seconds; 6200 ms shows 6.
                    msg2.what = mPlayer.getDuration();
                    UpdateInfoModel.this.textHandler.sendMessage(msg2);

                    //停止播放。
                    stopPlaying();
                    //重置各种按钮。

                    activity.chatHiAudioPlay.setClickable(true);
                    activity.chatHiAudioPlayGuider.setClickable(true);

                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    makeShortToast("发生了错误");
                    activity.chatHiAudioPlay.setClickable(true);
                    activity.chatHiAudioPlayGuider.setClickable(true);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener; the play buttons are unlocked here instead.
                    return true;
                }
            });
        } catch (IOException e) {
            // setDataSource failed, so playback never starts and the buttons locked by the click
            // are unlocked.
            makeShortToast("mp3 not found");
            activity.chatHiAudioPlay.setClickable(true);
            activity.chatHiAudioPlayGuider.setClickable(true);
            e.printStackTrace();
        }
    }

    //播放进度
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the ring for the current role moves, measured against the max set from the
            // player's duration.
            int progress = msg.what;
            if (AppConfig.userBean.isGuider()) {
                activity.audioProgressGuider.setProgress(progress);
            } else {
                activity.audioProgress.setProgress(progress);
            }
        }
    };

    //Text
    private Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = msg.what;
            // Shows whole seconds played: 4200 ms shows 4.
            int sec = progress / 1000;
            if (AppConfig.userBean.isGuider()) {
                activity.recodeLenGuider.setText(sec + "");
            } else {
                activity.recodeLen.setText(sec + "");
            }
        }
    };


    //重置
    private void resetRecord() {
        //停止播放
        stopPlaying();
        //进度条从头。
        this.activity.audioProgress.setMax(10000);
        // With the surrounding lines, restores the recording look for both roles: max 10000 ms,
        // empty ring and label 10 in a fixed colour.
        this.activity.audioProgress.setProgress(0);
        //用户
        this.activity.recodeLen.setText("10");
        this.activity.recodeLen.setTextColor(Color.parseColor("#50b4ff"));

        this.activity.audioProgressGuider.setMax(10000);
        this.activity.audioProgressGuider.setProgress(0);
        //咨询师
        this.activity.recodeLenGuider.setText("10");
        this.activity.recodeLenGuider.setTextColor(Color.parseColor("#50b4ff"));
    }

    //停止播放
    public void stopPlaying() {
        // stop is called only while playing; reset and release always follow and mPlayer is
        // cleared, so a second call does nothing.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    //显示输入心情还是录音。显示心情，就隐藏录音输入，显示录音就隐藏文本。
    private void showRecord(boolean value) {
        // true shows the audio group and hides the text field and mode toggle for both roles,
        // giving flCommit a solid background; false brings back text mode and removes that
        // background. Submit checks the audio group's visibility to choose switch 1 or 0.
        if (value) {
            //用户
            this.activity.userHeart.setVisibility(View.GONE);
            this.activity.ivRecordToggle.setVisibility(View.GONE);
            this.activity.chatHiGroupAduio.setVisibility(View.VISIBLE);

            //咨询师
            this.activity.etMood.setVisibility(View.GONE);
            this.activity.ivRecordToggleGuider.setVisibility(View.GONE);
            this.activity.chatHiGroupAduioGuider.setVisibility(View.VISIBLE);

            this.activity.flCommit.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
            //用户
            this.activity.userHeart.setVisibility(View.VISIBLE);
            this.activity.ivRecordToggle.setVisibility(View.VISIBLE);
            this.activity.chatHiGroupAduio.setVisibility(View.GONE);

            //咨询师
            this.activity.etMood.setVisibility(View.VISIBLE);
            this.activity.ivRecordToggleGuider.setVisibility(View.VISIBLE);
            this.activity.chatHiGroupAduioGuider.setVisibility(View.GONE);
            this.activity.flCommit.setBackground(null);
        }
    }

    //显示播放音频
    private void showPlayAudio(boolean value) {
        // Only true has an effect: the saved recording is offered for playback with reset visible,
        // the ring at 0 and the label at 10, while the text field and record button are hidden.
        if (value) {//true，需要播放。
            //用户-显示播放控件
            //关闭输入文字，录音
            this.activity.userHeart.setVisibility(View.GONE);
            this.activity.ivRecordToggle.setVisibility(View.GONE);
            //显示内容
            this.activity.chatHiGroupAduio.setVisibility(View.VISIBLE);
            this.activity.chatHiAudioReset.setVisibility(View.VISIBLE);//refresh
            this.activity.chatHiAudioPlay.setVisibility(View.VISIBLE);//播放,
            this.activity.chatHiAudioStop.setVisibility(View.GONE);//停止，隐藏
            this.activity.chatHiAudio.setVisibility(View.GONE);//录制，隐藏
            //重置进度0
            this.activity.audioProgress.setProgress(0);
            this.activity.recodeLen.setText("10");

            //咨询师
            this.activity.etMood.setVisibility(View.GONE);
            this.activity.ivRecordToggleGuider.setVisibility(View.GONE);
            //显示内容
            this.activity.chatHiGroupAduioGuider.setVisibility(View.VISIBLE);
            this.activity.chatHiAudioResetGuider.setVisibility(View.VISIBLE);//refresh
            this.activity.chatHiAudioPlayGuider.setVisibility(View.VISIBLE);//播放,
            this.activity.chatHiAudioStopGuider.setVisibility(View.GONE);//停止，隐藏
            this.activity.chatHiAudioGuider.setVisibility(View.GONE);//录制，隐藏
            //重置进度0
            this.activity.audioProgressGuider.setProgress(0);
            this.activity.recodeLenGuider.setText("10");
        }
    }

}
