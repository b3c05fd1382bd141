/*
 * Lets the user write a text message or record audio and send it, free or paid, to the guide whose
 * id arrives as the "guiderId" extra. onClick drives everything: it switches between the text and
 * record panels, starts, stops and resets recording through RecordUtils, plays audio back through
 * a MediaPlayer, and sends. Text goes straight to commitMessage. Audio first gets a QiNiu token
 * and uploads the file, then commits the returned file name. commitMessage posts a ReqMessageBoard
 * as JSON to msg/leave. The send button is disabled on click and made clickable again on each
 * failure path, so only one send runs at a time.
 */
package com.quanomex.Quanomex.allaysorrow;

import android.Manifest;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanomex.Quanomex.Constants.AppConfig;
import com.quanomex.Quanomex.Constants.Services;
import com.quanomex.Quanomex.R;
import com.quanomex.Quanomex.base.BaseActivity;
import com.quanomex.Quanomex.bean.ReqQiniuToken;
import com.quanomex.Quanomex.bean.base.TransToJson;
import com.quanomex.Quanomex.mine.RechargeActivity;
import com.quanomex.Quanomex.views.XWEditText;
import com.gardeno.QiNiuUtils;
import com.gardeno.core.record.RecordUtils;
import com.gardeno.fastjson.RespTrans;
import com.gardeno.okhttputils.callback.OkHttpUtils;
import com.gardeno.okhttputils.callback.StringCallback;
import com.gardeno.tool.TextUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * 留言板界面
 */
public class MessageBoardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of messageType for the free leave-message option, sent as dnMsgTp 0.
     */
    private static final int FREE_MESSAGE = 0;

    /**
     * Value of messageType for the paid option, sent as dnMsgTp 1.
     */
    private static final int PAY_MESSAGE = 1;

    private RadioGroup mRgMessageBoardType;

    private RadioButton mRbLeaveMessage;

    private RadioButton mRbAllaySorrow;

    private TextView mTvFree;

    private LinearLayout mLlCharge;

    private ImageView mIvShowText;

    private ImageView mIvRecordToggle;

    private LinearLayout mLLRecord;

    private LinearLayout mLlWord;

    private ImageView mIvStartRecord;

    private ImageView mIvPlaySound;

    private ImageView mIvStopRecord;

    private ImageView mIvResetRecord;

    private XWEditText mEtLeaveMessage;

    private TextView mTvNumberWords;

    private ProgressBar mPbRecordRate;

    private TextView mTvLen;

    private TextView mTvSend;

    private TextView mtvCancel;

    private SharedPreferences sharedPreferences;

    private RecordUtils utils;

    private boolean isReset;

    /**
     * Guide id string from the intent; commitMessage parses it into dnDirId.
     */
    private String dirId;

    /**
     * Audio path used for both playback and upload whenever the recorder reports an empty file
     * path.
     */
    private String audio_message ;


    /**
     * Switched by the radio group listener; starts as free to match the free label shown in
     * initView.
     */
    private int messageType = FREE_MESSAGE;

    /**
     * True while the record panel is shown; it picks the text or audio branch in sendMessage and
     * sets dnTp and dnAudioLength in commitMessage.
     */
    private boolean isAudio = false;

    /**
     * Current playback instance, or null when nothing is playing; stopPlaying releases and nulls
     * it, so each playAudio call builds a new one.
     */
    private MediaPlayer mPlayer;


    /**
     * Created on the UI thread, so positions posted by the polling thread in playAudio update the
     * progress bar there; msg.what holds the position in milliseconds, against a max set to the
     * duration.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            mPbRecordRate.setProgress(what);
        }
    };


    /**
     * Turns a millisecond position into whole seconds by integer division, e.g. 2999 shows "2" and
     * 3000 shows "3".
     */
    private Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int value = msg.what;
            mTvLen.setText("" + (value / 1000));

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_board);
        dirId = getIntent().getStringExtra("guiderId");
        // initView must run first because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();

    }

    private void initData() {
        // Reset stays disabled until doRec starts a recording.
        mIvResetRecord.setEnabled(false);
        utils = new RecordUtils(this, 120 * 1000, mPbRecordRate, mTvLen);
        // When the recorder reports it has finished, the UI moves to the same play state the stop
        // button produces.
        utils.setOnRecordFinshListener(new RecordUtils.OnRecordFinshListener() {
            @Override
            public void showPlay() {
                showPlayUI();
            }
        });
    }

    private void showPlayUI() {
        mIvPlaySound.setVisibility(View.VISIBLE);
        mIvStopRecord.setVisibility(View.GONE);
        mIvStartRecord.setVisibility(View.GONE);
    }

    private void initListener() {
        mRgMessageBoardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_leave_message:
                        // INVISIBLE rather than GONE keeps the layout from shifting as the free
                        // and charge labels swap.
                        mLlCharge.setVisibility(View.INVISIBLE);
                        mTvFree.setVisibility(View.VISIBLE);
                        messageType = FREE_MESSAGE;
                        break;
                    case R.id.rb_allay_sorrow:
                        mTvFree.setVisibility(View.INVISIBLE);
                        mLlCharge.setVisibility(View.VISIBLE);
                        messageType = PAY_MESSAGE;
                        break;

                    default:
                        break;
                }
            }
        });

        mEtLeaveMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the character count after every edit.
                mTvNumberWords.setText("" + s.length());
            }
        });
        mIvShowText.setOnClickListener(this);
        mIvRecordToggle.setOnClickListener(this);
        mIvStartRecord.setOnClickListener(this);
        mIvPlaySound.setOnClickListener(this);
        mIvStopRecord.setOnClickListener(this);
        mIvResetRecord.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mtvCancel.setOnClickListener(this);
    }


    @Override
    protected void initView() {
        mRgMessageBoardType = (RadioGroup) findViewById(R.id.rg_message_board_type);
        mRbLeaveMessage = (RadioButton) findViewById(R.id.rb_leave_message);
        mRbAllaySorrow = (RadioButton) findViewById(R.id.rb_allay_sorrow);
        mTvFree = (TextView) findViewById(R.id.tv_free);
        mTvFree.setVisibility(View.VISIBLE);
        mLlCharge = (LinearLayout) findViewById(R.id.ll_charge);
        mIvShowText = (ImageView) findViewById(R.id.chat_hi_show_text);
        mIvRecordToggle = (ImageView) findViewById(R.id.iv_record_toggle);
        mLLRecord = (LinearLayout) findViewById(R.id.ll_record);
        mLlWord = (LinearLayout) findViewById(R.id.ll_word);
        mIvStartRecord = (ImageView) findViewById(R.id.chat_hi_audio);
        mIvPlaySound = (ImageView) findViewById(R.id.chat_hi_audio_play);
        mIvStopRecord = (ImageView) findViewById(R.id.chat_hi_audio_stop);
        mIvResetRecord = (ImageView) findViewById(R.id.chat_hi_audio_reset);
        mEtLeaveMessage = (XWEditText) findViewById(R.id.et_leave_message);
        mTvNumberWords = (TextView) findViewById(R.id.tv_number_words);
        mPbRecordRate = (ProgressBar) findViewById(R.id.pb_message_board);
        mTvLen = (TextView) findViewById(R.id.tv_len);
        mTvSend = (TextView) findViewById(R.id.tv_mrssage_board_send);
        mtvCancel = (TextView) findViewById(R.id.tv_message_cancle);
        mLLRecord.setVisibility(View.GONE);
        mLlWord.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops any playback, clears the recording and returns to the start-record state, with
            // reset disabled until the next recording.
            case R.id.chat_hi_audio_reset:
                mIvResetRecord.setImageResource(R.mipmap.btn_refresh);
                mIvResetRecord.setEnabled(false);
                stopPlaying();
                utils.resetRecord();
                mIvPlaySound.setVisibility(View.GONE);
                mIvStopRecord.setVisibility(View.GONE);
                mIvStartRecord.setVisibility(View.VISIBLE);
                isReset = true;
                break;

            case R.id.chat_hi_audio:
                // Both permissions are needed; if either is missing, both are requested with code
                // 1 and this click does not start recording.
                if (!checkPermission(Manifest.permission.RECORD_AUDIO)
                        || !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    requestPermission(new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                else
                    doRec();
                break;

            case R.id.chat_hi_audio_play:

                // Plays the fresh recording when there is one, otherwise audio_message.
                String filePath = utils.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    playAudio(audio_message);
                } else {
                    playAudio(filePath);

                }

                break;

            // Ends recording and leaves only the play button visible.
            case R.id.chat_hi_audio_stop:
                mIvStopRecord.setVisibility(View.GONE);
                mIvStartRecord.setVisibility(View.GONE);
                mIvPlaySound.setVisibility(View.VISIBLE);
                utils.stopRecord();
                isReset = false;
                break;

            // Back to text mode, so sendMessage will send the typed text.
            case R.id.chat_hi_show_text:
                mLLRecord.setVisibility(View.GONE);
                mLlWord.setVisibility(View.VISIBLE);
                isAudio = false;
                break;

            // Audio mode, so sendMessage will upload a recording instead of the text.
            case R.id.iv_record_toggle:
                mLlWord.setVisibility(View.GONE);
                mLLRecord.setVisibility(View.VISIBLE);
                isAudio = true;
                break;
            case R.id.tv_message_cancle:
                finish();
                break;
            case R.id.tv_mrssage_board_send:
                // Stops playback before sending; sendMessage and its callbacks make the button
                // clickable again on validation failure, upload failure or server reply.
                stopPlaying();
                mTvSend.setClickable(false);//防止多次点击发送按钮
                sendMessage();
                break;
            default:
        }
    }

    /**
     * Enables reset with its active icon, shows only the stop button and starts recording.
     */
    private void doRec() {
        mIvResetRecord.setImageResource(R.mipmap.btn_refresh_);
        mIvResetRecord.setEnabled(true);
        mIvStartRecord.setVisibility(View.GONE);
        mIvPlaySound.setVisibility(View.GONE);
        mIvStopRecord.setVisibility(View.VISIBLE);
        utils.record();
    }

    /**
     * Checks that there is content for the current mode; on empty input it shows a toast and frees
     * the send button instead of sending.
     */
    private void sendMessage() {

        if (!isAudio) {
            String content = String.valueOf(mEtLeaveMessage.getText());
            if (TextUtils.isEmpty(content)) {
                makeShortToast("请输入内容");
                mTvSend.setClickable(true);
            } else {
                commitMessage(content);
            }
        } else {
            // Audio mode needs either a recorded file or audio_message.
            if (TextUtils.isEmpty(utils.getFilePath()) && TextUtils.isEmpty(audio_message)) {
                makeShortToast("请录音");
                mTvSend.setClickable(true);

            } else {
                uploadAudio();
            }
        }
    }

    /**
     * Uploads with type 2 and the same path choice as playback; when the upload returns, the
     * uploaded file name, not the local path, becomes the message content.
     */
    private void uploadAudio() {
        ReqQiniuToken reqQiniuToken = new ReqQiniuToken(2, TextUtils.isEmpty(utils.getFilePath()) ? audio_message : utils.getFilePath());
        QiNiuUtils.getInstance().getUploadToken(reqQiniuToken, new QiNiuUtils.OnTokenHandler() {
            @Override
            public void onResult(String token, QiNiuUtils utils) {
                // This utils is the QiNiuUtils handed to the callback; it hides the RecordUtils
                // field inside this block.
                utils.upload(new QiNiuUtils.OnUploadHandler() {
                    @Override
                    public void onResult(boolean success, String fileName, int requestCode, QiNiuUtils utils) {
                        commitMessage(fileName);
                    }

                    @Override
                    public void onError(int requestCode) {
                        makeShortToast("录音上传失败");
                        mTvSend.setClickable(true);
                    }
                });
            }

            @Override
            public void onTokenError() {
                makeShortToast("录音上传失败");
                mTvSend.setClickable(true);
            }
        });
    }

    /**
     * dnTp and dnAudioLength follow isAudio, so text messages always send length 0.
     */
    private void commitMessage(String content) {
        ReqMessageBoard req = new ReqMessageBoard();
        req.dnUserId = AppConfig.userBean.dnUserId;
        req.dnToken = AppConfig.userBean.dnToken;
        req.dnMsg = content;
        req.dnMsgTp = messageType;
        req.dnTp = isAudio ? 1 : 0;
        req.dnAudioLength = isAudio ? Math.round(utils.getLength() / 1000L) : 0;
        // With no guide id the request carries 0; Integer.valueOf throws NumberFormatException on
        // text that is not a number.
        req.dnDirId = TextUtils.isEmpty(dirId) ? 0 : Integer.valueOf(dirId);
        OkHttpUtils.getInstance().postJson(Services.SERVER_URL + "msg/leave", new TransToJson(req), new StringCallback() {
            @Override
            public void onSuccessL(String s, RespTrans trans, int requestCode, Response response) {
                // Success closes the screen; error code -47 opens RechargeActivity, and any other
                // error shows the server's errMsg.
                if (trans.isOk()) {
                    makeShortToast("发送成功");
                    finish();
                } else {
                    if (trans.errCode == -47)
                        openActivity(RechargeActivity.class);
                    else
                        makeShortToast(trans.errMsg);
                }
                // Runs for every server reply, so a failed send can be retried.
                mTvSend.setClickable(true);
            }

            @Override
            public void onErrorL(int requestCode, Response response) {
                super.onErrorL(requestCode, response);
                mTvSend.setClickable(true);
                makeShortToast("服务器连接失败");
            }
        });

    }
    private void playAudio(String src) {

        // Releases any earlier player so only one plays at a time.
        stopPlaying();

        mPlayer = new MediaPlayer();

        mPlayer.setVolume(1, 1);

        try {
            mPlayer.setDataSource(src);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mPlayer.start();
                    mPbRecordRate.setMax(mPlayer.getDuration());
                    // Polls while the player exists and is playing, posting each position to both
                    // handlers; the loop ends once stopPlaying nulls mPlayer or playback stops,
                    // and exceptions from a released player are caught and printed.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                while (mPlayer != null && mPlayer.isPlaying()) {
                                    Message m = Message.obtain();
                                    m.what = mPlayer.getCurrentPosition();
                                    playHandler.sendMessage(m);
                                    Message msg = Message.obtain();
                                    msg.what = mPlayer.getCurrentPosition();
                                    textHandler.sendMessage(msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Drops queued position updates so that the last label shown is the full
                    // duration in seconds, then releases the player.
                    textHandler.removeCallbacksAndMessages(null);
                    Message m = Message.obtain();
                    m.what = mPlayer.getDuration();
                    textHandler.sendMessage(m);
                    stopPlaying();
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    makeShortToast("发生了错误");
                    return true;
                }
            });
        } catch (IOException e) {
            // Reached when setDataSource or prepare cannot open the path.
            makeShortToast("mp3 not found");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when mPlayer is null, so callers can call it without checking; stop is called
     * only while playing, then the player is reset, released and cleared.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Closes the screen the same way the cancel button does.
     */
    public void goBack(View view) {
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and clears pending handler and recorder messages so nothing updates
        // views after the activity is gone.
        stopPlaying();
        textHandler.removeCallbacksAndMessages(null);
        playHandler.removeCallbacksAndMessages(null);
        utils.removeAllMessage();
    }
}
