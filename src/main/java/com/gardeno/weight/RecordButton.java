/*
 * Press-and-hold voice recording button. A press opens a dialog with a spinning image and a
 * 60-second countdown, then starts the supplied RecordInterface and a background thread that adds
 * 0.1 s to recodeTime every 100 ms and posts ticks to a main-thread Handler, which updates the
 * countdown and stops at zero. Sliding up over 50 px marks the take cancelled, and release calls
 * stopRecord, which deletes the file or hands its path to the RecordListener. Without
 * setAudioRecord a press shows the dialog but records nothing.
 */
package com.gardeno.weight;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardeno.RecordInterface;
import com.gardeno.lplib.R;

/**
 * 在线录音Button
 */
public class RecordButton extends Button {
    private final String TAG = "RecordButton";

    private Context mContext;
    private Dialog mRecordDialog;
    private ImageView dialogImg;
    private TextView recordTimeText;
    private RecordInterface mAudioRecorder;
    private Thread mRecordThread;

    private ObjectAnimator recordObjAnim;

    private final int MAX_RECORD_TIME = 60;// 最长录制时间，单位秒
    private static final int RECORD_OFF = 0; // 不录音
    private static final int RECORD_ON = 1; // 录音
    private static final int MIN_RECORD_TIME = 1; // 最短录音时间
    /**
     * Read by the timer thread as well as the UI thread; the timer loop runs only while this is
     * RECORD_ON.
     */
    private int recordState = RECORD_OFF; // 录音状态
    /**
     * Seconds recorded, rising in 0.1 s steps on the timer thread and reset to 0 at each start.
     */
    private float recodeTime = 0.0f; // 录音的时间
    private float downY; // touch按下时y轴的位置
    private boolean isCanceled = false; // 取消录音

    private RecordListener listener;

    /**
     * 录音时长，单位秒（四舍五入）
     *
     * @return 录音时长
     */
    public int getRecodeTime() {
        // Rounds to the nearest second, so 1.4 s gives 1 and 1.6 s gives 2.
        return Math.round(recodeTime);
    }

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 保存上下文，设置text
     *
     * @param context
     */
    private void init(Context context) {
        this.mContext = context;
        this.setText("按住 说话");
    }

    public void setAudioRecord(RecordInterface record) {
        this.mAudioRecorder = record;
    }


    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * 根据录音的状态进行设置提示文字
     *
     * @param stateType 状态类型 0 录音中，1 取消录音
     */
    private void showVoiceDialog(int stateType) {
        // The dialog, its views and the animator are built on the first press and reused after
        // that.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            dialogImg = (ImageView) mRecordDialog
                    .findViewById(R.id.record_dialog_img);
            recordTimeText = (TextView) mRecordDialog
                    .findViewById(R.id.record_dialog_time);

            recordObjAnim = ObjectAnimator.ofFloat(dialogImg, "rotation", 0f, 360f);
            recordObjAnim.setDuration(60000L);
            // One repeat plays the minute-long turn twice, 120 s in all.
            recordObjAnim.setRepeatCount(1);
            recordObjAnim.setRepeatMode(ValueAnimator.RESTART);
            recordObjAnim.setInterpolator(new LinearInterpolator());
        }
        switch (stateType) {
            case 1: // 取消录音
                this.setText("松开手指 取消录音");
                recordObjAnim.cancel();
                break;
            case 0: // 录音中
            default:
                this.setText("松开手指 完成录音");
                recordObjAnim.start();
                // Only the recording case resets the label to the full 60 s.
                recordTimeText.setText(MAX_RECORD_TIME + "s");
        }
        mRecordDialog.show();
    }

    /**
     * 录音时间倒计时
     */
    private void callRecordTimeThread() {
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }


    private Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            // Ticks are posted only while not cancelled, so the label stops changing after an
            // upward slide. The loop ends at its first check after stopRecord sets RECORD_OFF; the
            // interrupt only cuts the current sleep short.
            recodeTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    recodeTime += 0.1;
                    if (!isCanceled) {
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Elapsed time is truncated: after 1.9 s the label reads 59s, and once recodeTime
            // reaches 60 it reads 0s and recording stops by itself.
            int sec = MAX_RECORD_TIME - (int) recodeTime;
            recordTimeText.setText(sec + "s");
            if (sec == 0) {
                stopRecord();
                Toast.makeText(mContext, "录音超过" + MAX_RECORD_TIME + "s", Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float moveY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 手指按下录音事件
                // 检测媒体状态
                if (listener != null && listener.checkMediaStatus()) {
                    // True means media is playing; returning false on the down event declines the
                    // gesture, so its move and up events do not reach this view.
                    return false;
                }
                // A press during a running take is ignored. recordState is set before the timer
                // thread starts so that its loop runs.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY();
                    if (mAudioRecorder != null) {
                        mAudioRecorder.ready();
                        recordState = RECORD_ON;
                        mAudioRecorder.start();
                        callRecordTimeThread();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动事件
                moveY = event.getY();
                // 取消录音
                if (recordState == RECORD_ON && downY - moveY > 50) {
                    // Screen y grows downward, so downY - moveY above 50 means an upward slide;
                    // moving back down does not undo the cancel.
                    isCanceled = true;
                    showVoiceDialog(1);
                }
                break;
            case MotionEvent.ACTION_UP: // 录音松开事件
            case MotionEvent.ACTION_CANCEL:
                stopRecord();
                break;
        }
        return true;
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // The state check lets release and the timer's zero tick both call this while the teardown
        // runs once; when the state is on, the dialog, recorder and thread have all been set.
        if (recordState == RECORD_ON) {
            recordState = RECORD_OFF;
            if (mRecordDialog.isShowing()) {
                mRecordDialog.dismiss();
            }
            mAudioRecorder.stop();
            mRecordThread.interrupt();
            if (isCanceled) {
                mAudioRecorder.deleteOldFile();
            } else if (recodeTime < MIN_RECORD_TIME) {
                // Under 1 s means fewer than ten timer ticks; the file is deleted and the listener
                // is not called.
                Toast.makeText(mContext, "时间太短  录音失败", Toast.LENGTH_SHORT).show();
                mAudioRecorder.deleteOldFile();
            } else if (listener != null) {
                listener.recordEnd(mAudioRecorder.getFilePath());
            }
            // Cleared here so the next press starts uncancelled.
            isCanceled = false;
            this.setText("按住 说话");
        }
    }

    /**
     * 录音事件监听
     */
    public interface RecordListener {
        /**
         * 录音结束回调
         *
         * @param filePath 音频的地址
         */
        void recordEnd(String filePath);

        /**
         * 检测媒体播放状态
         *
         * @return true:正在播放中， false： 未播放
         */
        boolean checkMediaStatus();
    }

}
