/*
 * Shows a bottom popup where the user gives a one-sentence intro, either as text of up to 20
 * characters or as a voice clip of up to 10 seconds, and keeps the result in AppConfig.OneWord.
 * initData loads the saved state and downloads the uploaded clip when no local path is known.
 * Recording begins when message 0 is posted to recordHandler; a Timer then posts message 2 every
 * 100 ms to drive the progress bar and countdown until the user stops or the limit is hit.
 * Playback uses a MediaPlayer plus a worker thread that posts positions to playHandler. OK either
 * saves the text or uploads a new clip through QiNiuUtils before commit() notifies mSaveListener
 * and dismisses.
 */
package com.quanomex.Quanomex.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.UploadBean;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.ErrorCode;
import com.gardeno.core.record.RecordUtil;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.io.FileUtil;
import com.gardeno.okhttputils.callback.FileCallback;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;
import com.gardeno.ui.PopupView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

/**
 * 一句话简介
 */
public class PopupOneWordView extends PopupView implements View.OnClickListener {

    /**
     * The OK handler reads which of these two groups is visible to decide between saving the text
     * or the clip.
     */
    private LinearLayout mWordGroupTxt, mWordGroupAudio;
    protected TextView mBtnOk, mBtnCancel;
    private ImageView mWordShowText;
    private ImageView mWordShowAudio;
    private ImageView mWordAudio;
    private ImageView mWordAudioStop;
    private ImageView mWordAudioPlay;
    private EditText mWordTxt;
    private TextView fontsize_txt;//一句话
    private TextView recodeLen;//录音时长
    private ImageView mWordAudioReset;//重录
    private ProgressBar mAudioProgress;

    /**
     * Maximum number of characters; the text watcher trims input past it and the counter shows
     * "n/20字".
     */
    private int num = 20;
    /**
     * An empty value means there is no clip: showPlay(false) clears it, and the OK and play
     * handlers check it before acting.
     */
    private String filePath = "";  //录音文件路径
    private BaseActivity mActivity;
    private MediaPlayer mPlayer;
    private TimerTask mTimerTask;
    private Timer timer;

    private Timer mTimerRecord;   //记录录音时长
    private TimerTask mTimerRecordTask;
    /**
     * In milliseconds; it is both the progress bar maximum and the start of the countdown, so
     * 10000 shows as "10".
     */
    protected static final int RECORD_MAX_LENGTH = 10000;  //最长不得超过10s
    /**
     * Their difference, rounded to seconds, becomes the uploaded clip length; e.g. 6400 ms gives
     * round(6.4) = 6.
     */
    private long audioStartTime = 0, audioStopTime = 0;
    /**
     * Gates playHandler updates and keeps the ProcessBarRefresh loop running.
     */
    protected boolean isPlaying;

    public PopupOneWordView(BaseActivity context) {
        super(context);
        inflate(R.layout.layout_popup_one_word);
        params.gravity = Gravity.BOTTOM;
        mActivity = context;
        initView();
    }

    /**
     * 初始化数据，并判断当前显示什么模式
     */
    public void initData() {
        mWordTxt.setText(AppConfig.OneWord.wordText);
        filePath = AppConfig.OneWord.wordUrl;
        // The download happens only when a server URL exists but no local path does. On success
        // the path goes into both filePath and wordUrl, so a later OK with that same path skips
        // the upload.
        if (TextUtils.isNotEmpty(AppConfig.OneWord.wordUploadUrl) && TextUtils.isEmpty(filePath)) {
            OkHttpUtils.get(AppConfig.OneWord.wordUploadUrl)
                    .execute(new FileCallback(MyApplication.BASE_FILE_DIR, "oneWord.amr") {
                        @Override
                        public void onSuccessL(File file, int requestCode, Response response) {
                            filePath = MyApplication.BASE_FILE_DIR + "oneWord.amr";
                            AppConfig.OneWord.wordUrl = filePath;
                        }
                    });
        }
        // wordLen is in seconds, while the bar counts milliseconds; e.g. wordLen 7 gives progress
        // 7000 of 10000 and the label "07". showPlay(false) in the else branch also empties
        // filePath.
        if (AppConfig.OneWord.wordLen > 0) {
            mAudioProgress.setMax(RECORD_MAX_LENGTH);
            mAudioProgress.setProgress(AppConfig.OneWord.wordLen * 1000);
            recodeLen.setText(addZero(String.valueOf(AppConfig.OneWord.wordLen), 2));
            showPlay(true);
        } else {
            showPlay(false);
        }
    }

    /**
     * Relies on RecordUtil's own state rather than on any field of this popup.
     */
    public boolean isRecording() {
        return RecordUtil.isRecord();
    }

    /**
     * 重置
     */
    private void resetRecord() {
        // Passes false so that resetting never shows the "read error" toast; the label goes back
        // to a grey "10".
        stopRecord(false);
        stopTimerRecord();
        recodeLen.setText("10");
        recodeLen.setTextColor(Color.parseColor("#dadadb"));
    }

    private void initView() {
        mBtnOk = (TextView) findViewById(R.id.popup_btn_ok);
        mBtnCancel = (TextView) findViewById(R.id.popup_btn_cancel);
        mWordGroupTxt = (LinearLayout) findViewById(R.id.one_word_group_txt);  //文字
        mWordGroupAudio = (LinearLayout) findViewById(R.id.one_word_group_audio);  //语音
        mWordShowText = (ImageView) findViewById(R.id.one_word_show_text);  //文字图标
        mWordShowAudio = (ImageView) findViewById(R.id.one_word_show_audio);  //声音图标
        mWordAudio = (ImageView) findViewById(R.id.one_word_audio);  //开始录音
        mWordAudioStop = (ImageView) findViewById(R.id.one_word_audio_stop); //停止录音
        mWordAudioPlay = (ImageView) findViewById(R.id.one_word_audio_play);  //播放
        mWordTxt = (EditText) findViewById(R.id.one_word_txt);
        fontsize_txt = (TextView) findViewById(R.id.fontsize_txt);
        mAudioProgress = (ProgressBar) findViewById(R.id.one_word_progress);
        recodeLen = (TextView) findViewById(R.id.one_word_record_len);
        mWordAudioReset = (ImageView) findViewById(R.id.one_word_audio_reset);

        // Enforces the num limit on the text field and keeps the character counter current.
        mWordTxt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is written before trimming. The setText call below runs this watcher
                // again, and that second pass rewrites the counter with the trimmed length.
                fontsize_txt.setText(s.length() + "/" + num + "字");
                selectionStart = mWordTxt.getSelectionStart();
                selectionEnd = mWordTxt.getSelectionEnd();
                // temp is the same text received in onTextChanged. When it is over the limit, the
                // characters from just before the cursor up to the selection end are removed; e.g.
                // 21 characters with the cursor at 21 deletes index 20.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText moves the cursor, so the end position captured before the deletion
                    // is applied again.
                    mWordTxt.setText(s);
                    mWordTxt.setSelection(tempSelection);
                }
            }
        });
        //设置监听
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        //切换模式
        mWordShowText.setOnClickListener(this);
        mWordShowAudio.setOnClickListener(this);

        mWordAudio.setOnClickListener(this);  //开始录音
        mWordAudioStop.setOnClickListener(this);  //停止录音
        mWordAudioPlay.setOnClickListener(this); //重新播放录音
        mWordAudioReset.setOnClickListener(this); //重录
    }

    /**
     * 操作事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_btn_cancel:
                dismiss();
                break;
            case R.id.popup_btn_ok:
                // isSave is set even when the checks below fail and the popup stays open.
                AppConfig.OneWord.isSave = true;
                stopPlaying();
                // introPointer records the chosen mode: 1 for voice and 0 for text.
                AppConfig.OneWord.introPointer = (mWordGroupAudio.getVisibility() == View.VISIBLE) ? 1 : 0; //显示的模式
                if (mWordGroupAudio.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(filePath)) {
                        makeShortToast("请录制语音");
                    } else {
                        final int uploadLen;
                        final String uploadPath;
                        // A path equal to the saved wordUrl means this clip was already stored, so
                        // the listener gets the clicked view and the popup closes without
                        // uploading. The break leaves the switch.
                        if (AppConfig.OneWord.wordUrl.equals(filePath)) {
                            if (mSaveListener != null)
                                mSaveListener.onSave(v);
                            dismiss();
                            break;
                        } else {
                            uploadLen = Math.round((float) (audioStopTime - audioStartTime) / 1000F); // 语音时长
                            // Both values are stored only once the upload succeeds.
                            uploadPath = filePath;
                        }
                        // 上传到七牛
                        QiNiuUtils.getInstance().getUploadToken(new ReqQiniuToken(2, filePath, true), new QiNiuUtils.OnTokenHandler() {
                            @Override
                            public void onResult(String token, QiNiuUtils instance) {
                                // Uploads once the token arrives. The success callback then stores
                                // the length, the local path and the returned URL, and commits.
                                instance.upload(new QiNiuUtils.OnUploadHandler() {
                                    @Override
                                    public void onResult(boolean status, String url, int requestCode, QiNiuUtils instance) {
                                        AppConfig.OneWord.wordLen = uploadLen;
                                        AppConfig.OneWord.wordUrl = uploadPath;
                                        AppConfig.OneWord.wordUploadUrl = url;
                                        commit();
                                    }

                                    @Override
                                    public void onError(int requestCode) {
                                        // On an upload or token failure, only a toast is shown;
                                        // AppConfig.OneWord keeps its old clip data and the popup
                                        // stays open.
                                        makeShortToast("上传失败");
                                    }
                                });
                            }

                            @Override
                            public void onTokenError() {
                                makeShortToast("上传失败");
                            }
                        });
                    }
                } else {
                    // Text mode: a non-empty trimmed-to-string value is stored and committed
                    // without any network call.
                    String word = TextUtils.StringValueOf(mWordTxt.getText());
                    if (TextUtils.isEmpty(word)) {
                        makeShortToast("请输入一句话简介");
                    } else {
                        AppConfig.OneWord.wordText = word;
                        commit();
                    }
                }
                break;
            case R.id.one_word_audio_reset:
                // Acts only when a clip exists. isPlaying is cleared first so that the refresh
                // loop ends and playHandler ignores any positions already queued.
                if (!TextUtils.isEmpty(filePath)) {
                    isPlaying = false;
                    if (mPlayThread != null)
                        mPlayThread.interrupt();
                    stopPlaying();  //停止播放
                    resetRecord();  //停止录制并重置数据
                    showPlay(false);
                }
                break;
            case R.id.one_word_audio:  //开始录音
                // Recording starts only if the permission is already granted; otherwise this click
                // only issues the permission request.
                if (mActivity.checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    startAudio();
                } else {
                    mActivity.requestPermission(
                            new String[]{Manifest.permission.RECORD_AUDIO}, GuiderZoneActivity.REQUEST_AUDIO);
                }
                break;
            case R.id.one_word_audio_stop: //停止录音
                // With timer null, this is a normal stop: the end time is taken, the file is
                // stopped and copied, and the view switches to playback. Otherwise the pending
                // timer is cancelled and the press is reported as too short.
                if (RecordUtil.isRecord()) {
                    if (timer == null) {
                        Log.i(TAG, "record: 停止录制");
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
                    // The 100 ms progress timer is stopped in both branches.
                    stopTimerRecord();
                }
                break;
            case R.id.one_word_audio_play: //播放语音
                if (TextUtils.isEmpty(filePath)) {
                    makeShortToast("你还没录制音频呢");
                } else {
                    // The play button toggles: with no player it starts playback, and with a
                    // player it stops it.
                    if (mPlayer == null) {
                        playAudio(filePath);
                        Log.i(TAG, "onClick: playAudio" + filePath);
                    } else {
                        stopPlaying();
                        Log.i(TAG, "onClick: stopPlaying");
                    }
                }
                break;
            case R.id.one_word_show_text: //使用文字
                // Switching to text discards the clip: playback and recording stop, and
                // showPlay(false) empties filePath.
                stopPlaying();
                resetRecord();
                showPlay(false);
                mWordGroupAudio.setVisibility(View.GONE);
                mWordGroupTxt.setVisibility(View.VISIBLE);
                mWordTxt.requestFocus();//获取焦点 光标出现
                InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard so it appears for the focused text field.
                imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换键盘显示
                break;
            case R.id.one_word_show_audio: //使用声音
                InputMethodManager imm2 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the activity window's token; this requires mContext to
                // be a BaseActivity.
                imm2.hideSoftInputFromWindow(((BaseActivity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                mWordGroupTxt.setVisibility(View.GONE);
                mWordGroupAudio.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Passes the popup itself to the listener, whereas the unchanged-clip path in onClick passes
     * the clicked button.
     */
    private void commit() {
        if (mSaveListener != null)
            mSaveListener.onSave(PopupOneWordView.this);
        dismiss();
    }

    //开始录音
    public void startAudio() {
        // The record button is swapped for the stop button and the countdown is reset to "10" in
        // the highlight color.
        mWordAudio.setVisibility(View.GONE);
        mWordAudioStop.setVisibility(View.VISIBLE);
        recodeLen.setText("10");
        recodeLen.setTextColor(ContextCompat.getColor(mContext, R.color.chromeColor));
        // The start time is taken here, before the posted message runs beginRecord, so elapsed
        // time counts from the click.
        if (timer == null || !RecordUtil.isRecord()) {
            //执行record
            audioStartTime = System.currentTimeMillis();
            Message msg = new Message();
            msg.what = 0;
            recordHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onAttached(View view) {
        super.onAttached(view);
        // isSave is reset each time the popup attaches, so it is true only after OK was pressed
        // during this showing.
        AppConfig.OneWord.isSave = false;
    }

    /**
     * 录音和播放切换
     *
     * @param value true 播放状态， false 录音状态
     */
    private void showPlay(boolean value) {
        // The false branch also zeroes the progress bar and empties filePath, so any caller
        // passing false drops the current clip reference.
        if (value) {
            mWordAudio.setVisibility(View.GONE);
            mWordAudioStop.setVisibility(View.GONE);
            mWordAudioPlay.setVisibility(View.VISIBLE);
            mWordAudioReset.setImageResource(R.mipmap.btn_refresh_);
        } else {
            mWordAudio.setVisibility(View.VISIBLE);
            mWordAudioStop.setVisibility(View.GONE);
            mWordAudioPlay.setVisibility(View.GONE);
            mWordAudioReset.setImageResource(R.mipmap.btn_refresh);
            mAudioProgress.setProgress(0);
            filePath = "";
            recodeLen.setText("10");
            recodeLen.setTextColor(Color.parseColor("#dadadb"));
        }
        Log.i(TAG, "showPlay=" + value);
    }

    /**
     * 开始录音
     */
    private void beginRecord() {
        // Any pending timer is cancelled and cleared first, so the stop handler sees timer as null
        // and takes the normal-stop branch.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // The raw result of RecordUtil.record is mapped through ErrorCode. Any non-zero result is
        // shown as a toast and the recorder state is reset.
        int result = ErrorCode.getErrorInfo(RecordUtil.record(RecordUtil.FLAG_AMR, mActivity));
        if (result != 0) {
            makeShortToast(result);
            resetRecord();
        } else {
            mAudioProgress.setMax(RECORD_MAX_LENGTH);
            if (mTimerRecordTask != null)
                mTimerRecordTask.cancel();
            mTimerRecordTask =
                    new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 2;
                            recordHandler.sendMessage(msg);
                        }
                    };
            mTimerRecord = new Timer();
            // The task runs on the Timer's thread every 100 ms starting now. It only posts message
            // 2, so all view updates happen in recordHandler.
            mTimerRecord.schedule(mTimerRecordTask, 0, 100);
        }
    }

    /**
     * The null checks make this a no-op when nothing is scheduled, and it clears both fields so a
     * new recording can schedule again.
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
    }

    /**
     * The default variant shows a toast when no file was produced.
     */
    private boolean stopRecord() {
        return stopRecord(true);
    }

    /**
     * 停止录音并拷贝文件到内存卡
     *
     * @param isremind 如果没有录音是否提示
     */
    private boolean stopRecord(boolean isremind) {
        boolean isok = true;
        // filePath is replaced only while recording; otherwise its existing value is kept, and a
        // non-empty one is copied again below.
        if (RecordUtil.isRecord())
            filePath = RecordUtil.stop();
        if (filePath.equals("")) {
            isok = false;
            if (isremind)
                makeShortToast("读取录音文件出错，请重试");
        } else {
            // The copy is named from the current millis, the whole seconds recorded and the source
            // extension; e.g. 6400 ms recorded gives "…_6" plus the extension, under the cache's
            // audio folder.
            filePath = FileUtil.copyFile(filePath, MyApplication.BASE_CACHE_DIR + "audio/" +
                    System.currentTimeMillis() + "_" + (int) (RecordUtil.getRecordTime() / 1000L) + ToolUtils.getExt(filePath));
        }
        return isok;
    }

    /**
     * @param what 录音时长
     *             这里的数据变化
     */
    private void updateRecordProgress(int what) {
        mAudioProgress.setProgress(what);
        // The countdown uses integer division of the remaining milliseconds; e.g. what = 3450
        // gives 6550 / 1000 = 6, shown as "06".
        recodeLen.setText(addZero(String.valueOf(Math.round((RECORD_MAX_LENGTH - what) / 1000)), 2));
        // At the limit the clip is finished the same way as with the stop button, and the end time
        // is set afterwards.
        if (what >= RECORD_MAX_LENGTH) {
            makeShortToast("超过时间限制啦~");
            stopRecord();
            stopTimerRecord();
            showPlay(true);
            audioStopTime = System.currentTimeMillis();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 0 starts recording; message 2 is a progress tick, which is ignored once
            // recording has stopped.
            switch (msg.what) {
                case 0:
                    beginRecord();
                    break;
                case 2:
                    if (RecordUtil.isRecord())
                        updateRecordProgress((int) (System.currentTimeMillis() - audioStartTime));
                    break;
            }
        }
    };

    // 播放相关
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what carries the playback position in ms. The label shows whole elapsed seconds,
            // e.g. 2300 gives "02". isPlaying is cleared once the position passes maxDuration.
            if (isPlaying) {
                mAudioProgress.setProgress(msg.what);
                recodeLen.setText(addZero(String.valueOf(Math.round(msg.what / 1000)), 2));
                isPlaying = !(msg.what > maxDuration);
            }
        }
    };

    private Thread mPlayThread;
    private int maxDuration;

    //播放音频
    private void playAudio(String src) {
        // Any previous player is released before a new one is created.
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1.0f, 1.0f);
        try {
            mPlayer.setDataSource(src);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Sets the progress bar to the clip's duration in ms, so playback fills the
                    // same bar that recording used.
                    maxDuration = mPlayer.getDuration();
                    mAudioProgress.setMax(maxDuration);
                    mPlayer.start();
                    isPlaying = true;
                    mPlayThread = new Thread(new ProcessBarRefresh());
                    mPlayThread.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and mPlayer becomes null, which also
                    // ends the refresh loop.
                    if (mPlayThread != null)
                        mPlayThread.interrupt();
                    stopPlaying();
                }
            });
        } catch (IOException e) {
            // An IOException from setDataSource or prepare is reported with a toast, and no
            // playback starts.
            makeShortToast("mp3 not found");
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from stop or release are caught, so callers such as dismiss continue their
     * cleanup. A null mPlayer returns the play button to start mode.
     */
    private void stopPlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own thread and posts the current position for as long as playback lasts. The
     * player is read into a local variable so that a concurrent release ends the loop instead of
     * using a null reference.
     */
    class ProcessBarRefresh implements Runnable {
        @Override
        public void run() {
            //当正在播放且mediaPlay存在的时候才涉及进度更改。
            while (isPlaying && mPlayer != null) {
                //假如MediaPlay被销毁的情况下在这个线程被毁前会有一次就可能会出现异常
                Message m = new Message();
                try {
                    MediaPlayer player = mPlayer;
                    if (player == null)
                        return;
                    m.what = player.getCurrentPosition();
                } catch (IllegalStateException e) {
                    return;
                }
                playHandler.sendMessage(m);
            }
        }
    }

    @Override
    public void dismiss() {
        // Cleanup runs in this order: stop recording silently, stop the timer, stop playback, then
        // reset the audio UI (which empties filePath) before the base dismiss.
        stopRecord(false);
        stopTimerRecord();
        stopPlaying();
        showPlay(false);
        super.dismiss();
    }

    private String formatRecordLen(int value) {
        int m = value / 60;
        int s = value % 60;
        return addZero(TextUtils.StringValueOf(m), 2) + ":" + addZero(TextUtils.StringValueOf(s), 2);
    }

    private String formatRecordLen(int what, int _len) {
        int m = what / 60;
        int s = what % 60;
        return addZero(TextUtils.StringValueOf(m), _len) + ":" + addZero(TextUtils.StringValueOf(s), _len);
    }

    /**
     * Left-pads with "0" recursively until the length reaches _len; e.g. ("7", 2) gives "07".
     * Values that are already long enough are returned unchanged.
     */
    private String addZero(String value, int _len) {
        if (value.length() < _len)
            return addZero("0" + value, _len);
        else
            return value;
    }

    private class UploadStringCallback extends StringCallback {

        @Override
        public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
            if (trans.isOk()) {
                UploadBean bean = trans.toJavaObj(UploadBean.class);
                AppConfig.OneWord.wordUploadUrl = bean.dnFileUrl;
                commit();
            } else {
                makeShortToast("上传录音失败");
            }
        }
    }
}
