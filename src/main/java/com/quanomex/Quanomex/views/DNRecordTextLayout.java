/*
 * Compound view that switches between a text message box with a live character count and an audio
 * recorder panel, keeping the active mode in isAudio. Recording is handed to RecordUtils, which
 * initRecordUtil must create before any record, play, reset or query call. Its finish callback
 * switches the buttons to the play state. Each play builds a fresh MediaPlayer. A background
 * thread polls the playback position into two main-thread handlers, one for the progress bar and
 * one for the seconds label, and stopPlaying releases the player.
 */
package com.quanomex.Quanomex.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanomex.Quanomex.R;
import com.gardeno.core.record.RecordUtils;

import java.io.IOException;

public class DNRecordTextLayout extends FrameLayout implements View.OnClickListener{

    /**
     * Kept for the Activity cast in initRecordUtil, so this view must be built with an Activity
     * context.
     */
    private Context mContext;
    private LinearLayout ll_record;
    private LinearLayout ll_word;
    private XWEditText et_leave_message;
    private TextView tv_number_words;
    private ImageView iv_record_toggle;
    private TextView record_tip;
    private ProgressBar pb_record;
    private TextView tv_len;
    private ImageView record_audio;
    private ImageView record_play;
    private ImageView record_stop;
    private ImageView audio_reset;
    private ImageView switch_text;

    /**
     * Null until initRecordUtil runs; every method that delegates to it needs that call first.
     */
    private RecordUtils mRecordUtils;
    /**
     * Non-null only between playAudio and stopPlaying; each play creates a new instance.
     */
    private MediaPlayer mPlayer;

    /**
     * Set by the two mode buttons and setAudio, and read through isAudio().
     */
    private boolean isAudio = false;//默认显示文字输入

    /**
     * Both handlers use the no-argument constructor, so they bind to the looper of the thread that
     * builds this view; that lets the polling thread update widgets through them.
     */
    private Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what carries the playback position in milliseconds, and pb_record's max is the
            // duration, so the bar fills in proportion.
            int progress = msg.what;
            //去设置页面的滚动条
            pb_record.setProgress(progress);
        }
    };

    private Handler textHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Positions are in milliseconds and integer division truncates, e.g. 2500 ms shows as
            // 2.
            int progress = msg.what;
            //更新时长文本
            tv_len.setText(progress / 1000 + "");
        }
    };

    public DNRecordTextLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DNRecordTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children directly to this FrameLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.layout_record_text, this);

        ll_word = (LinearLayout) findViewById(R.id.ll_word);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        et_leave_message = (XWEditText) findViewById(R.id.et_leave_message);
        tv_number_words = (TextView) findViewById(R.id.tv_number_words);
        iv_record_toggle = (ImageView) findViewById(R.id.iv_record_toggle);
        iv_record_toggle.setOnClickListener(this);

        record_tip = (TextView) findViewById(R.id.record_tip);
        pb_record = (ProgressBar) findViewById(R.id.pb_record);
        tv_len = (TextView) findViewById(R.id.tv_len);
        record_audio = (ImageView) findViewById(R.id.record_audio);
        record_audio.setOnClickListener(this);
        record_play = (ImageView) findViewById(R.id.record_play);
        record_play.setOnClickListener(this);
        record_stop = (ImageView) findViewById(R.id.record_stop);
        record_stop.setOnClickListener(this);
        audio_reset = (ImageView) findViewById(R.id.audio_reset);
        audio_reset.setOnClickListener(this);
        switch_text = (ImageView) findViewById(R.id.switch_text);
        switch_text.setOnClickListener(this);

        // Starts in text mode, matching isAudio's default of false.
        ll_record.setVisibility(GONE);
        ll_word.setVisibility(VISIBLE);

        et_leave_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the raw character count after every edit, whitespace and pasted text
                // included.
                tv_number_words.setText(s.length()+"");
            }
        });
    }

    public void initRecordUtil(int totalLength) {
        // RecordUtils is given the same progress bar and length label that playback updates, so
        // both share these widgets.
        mRecordUtils = new RecordUtils((Activity)mContext, totalLength, pb_record, tv_len);
        mRecordUtils.setOnRecordFinshListener(new RecordUtils.OnRecordFinshListener() {
            @Override
            public void showPlay() {
                // Called by RecordUtils when recording finishes, so the UI shows the play button
                // without a stop click.
                showPlayUI();

            }
        });
    }

    private void showPlayUI() {
        record_play.setVisibility(VISIBLE);
        record_stop.setVisibility(GONE);
        record_audio.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record_toggle://点击切换按钮--》切换到录音模式
                ll_record.setVisibility(VISIBLE);
                ll_word.setVisibility(GONE);
                isAudio = true;
                break;
            case R.id.audio_reset:
                // Reset shows the refresh icon and disables itself until the next recording. It
                // stops playback before RecordUtils resets, then returns the buttons to the record
                // state.
                audio_reset.setImageResource(R.mipmap.btn_refresh);
                audio_reset.setEnabled(false);
                //还要停止播放
                stopPlaying();
                mRecordUtils.resetRecord();
                record_play.setVisibility(GONE);
                record_stop.setVisibility(GONE);
                record_audio.setVisibility(VISIBLE);
                break;
            case R.id.record_audio://点击录音按钮
                doRec();
                break;
            case R.id.record_play:
                // playAudio stops any current playback first, so a repeated tap restarts from the
                // beginning.
                String filePath = mRecordUtils.getFilePath();
                playAudio(filePath);
                break;
            case R.id.record_stop:
                record_stop.setVisibility(GONE);//隐藏按钮切换图片
                record_audio.setVisibility(GONE);
                record_play.setVisibility(VISIBLE);
                mRecordUtils.stopRecord();
                break;
            case R.id.switch_text:
                // Switching back to text neither resets RecordUtils nor stops playback, so a
                // recording stays available.
                ll_record.setVisibility(GONE);
                ll_word.setVisibility(VISIBLE);
                isAudio = false;
                break;
        }
    }

    /***
     * 点击录音按钮，开始录音
     */
    private void doRec() {
        //重置按钮的图标需要变化
        audio_reset.setImageResource(R.mipmap.btn_refresh_);
        audio_reset.setEnabled(true);//设置点击事件,要不重置的图标是灰色的

        record_audio.setVisibility(GONE);//隐藏按钮切换图片
        record_play.setVisibility(GONE);
        record_stop.setVisibility(VISIBLE);//点击停止按钮

        //要开始录音
        mRecordUtils.record();



    }

    /**
     * Builds a new player for path, prepares it synchronously and registers start, completion and
     * error listeners. An IOException shows a toast and releases the player.
     */
    private void playAudio(String path) {
        //播放音频
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setVolume(1.0f, 1.0f);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            //需要准备完毕才能播放
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    // The bar's max is the duration in milliseconds, matching the positions the
                    // polling thread sends.
                    pb_record.setMax(mPlayer.getDuration());
                    //开启线程同步进度
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                // The loop runs while a player exists and is playing, sending two
                                // messages per pass with no pause. It ends once stopPlaying nulls
                                // mPlayer or playback ends. An exception from a released player is
                                // caught below.
                                while (mPlayer != null && mPlayer.isPlaying()) {
                                    // A Message can sit in only one queue at a time, so each
                                    // handler gets its own.
                                    Message m = Message.obtain();
                                    m.what = mPlayer.getCurrentPosition();
                                    playHandler.sendMessage(m);

                                    Message msg = Message.obtain();
                                    msg.what = mPlayer.getCurrentPosition();
                                    textHandler.sendMessage(msg);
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
                    // Pending position updates are dropped so none can overwrite the final value;
                    // sending the full duration shows total seconds, e.g. 5300 ms shows 5.
                    textHandler.removeCallbacksAndMessages(null);
                    Message m=Message.obtain();
                    m.what=mPlayer.getDuration();
                    textHandler.sendMessage(m);
                    stopPlaying();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // onCompletion.
                    Toast.makeText(getContext(), "发生了错误", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "发生了错误", Toast.LENGTH_LONG).show();
            stopPlaying();
        }

    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // A null player makes this a no-op, so it can be called repeatedly. It stops only while
        // playing, then resets and releases, and nulls the field so the polling loop and isPlaying
        // see no player.
        if (mPlayer != null) {
            if (mPlayer.isPlaying())
                mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }


    /**
     * Like the other RecordUtils delegates below, this needs initRecordUtil to have run.
     */
    public boolean isRecord() {
        return mRecordUtils.isRecord();
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public String getFilePath() {
        return mRecordUtils.getFilePath();
    }

    public long getLength() {
        return mRecordUtils.getLength();
    }

    public String getMessageText() {
        // Returns the text untrimmed, exactly as typed.
        return String.valueOf(et_leave_message.getText());
    }

    public void stopRecord() {
        mRecordUtils.stopRecord();
    }

    public void setRecordTipText(String text) {
        record_tip.setText(text);
    }

    public void setLeaveMessageHint(String text) {
        et_leave_message.setHint(text);
    }

    public void setRecordTextColor(int color) {
        record_tip.setTextColor(color);
    }

    public void setRecordTextSize(int size) {
        // size is read as sp, so it scales with the user's font setting.
        record_tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }



}
