/*
 * Wraps RecordUtil for one screen: it starts an AMR recording through a Handler, drives a
 * ProgressBar and a countdown TextView from a 10 ms timer, and stops once limitTime milliseconds
 * have passed. On stop the file is copied into the cache audio folder with its duration in seconds
 * in the name, or deleted on reset, and then the listener's showPlay is called. Timer ticks are
 * posted to the Handler, so view updates run on the thread that created this object.
 */
package com.gardeno.core.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanomex.Quanomex.MyApplication;
import com.gardeno.io.FileUtil;
import com.gardeno.tool.TextUtils;
import com.gardeno.tool.ToolUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音工具类
 */
public class RecordUtils {

	private String filePath;

	private TimerTask mTimerTask;

	@SuppressLint("HandlerLeak")
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				audioStartTime = System.currentTimeMillis();
				beginRecord();
				break;
			case 2:
				updateRecordProgress((int) (System.currentTimeMillis() - audioStartTime));
				break;
			}
		}
	};

	private Activity activity;
	private Timer timer;
	private long audioStartTime;
	private long audioStopTime;

	private Timer mTimerRecord;
	private TimerTask mTimerRecordTask;

	private int limitTime;
	private ProgressBar progressBar;
	private TextView textView;
	private long recTime;
	private OnRecordFinshListener onRecordFinshListener;

	public RecordUtils(Activity activity, int limitTime,
			ProgressBar progressBar, TextView textView) {
		this.activity = activity;
		this.limitTime = limitTime;
		this.progressBar = progressBar;
		this.textView = textView;
		if (this.textView != null) {
			// limitTime is in milliseconds and is shown as whole seconds, e.g. 60000 shows 60.
			this.textView.setText(String.valueOf(this.limitTime / 1000));
		}
	}

	/**
	 * Returns "" when a call is active and null otherwise; a call made while already recording
	 * does nothing. The saved path is read later through getFilePath.
	 */
	public String record() {
		if (!RecordUtil.isRecord()) {
			if (MyApplication.sMediaObject.firstLine != null){
				MyApplication.makeShortToast("正在语音通话中，不能发送语音消息");
				return "";
			}
			Message msg = Message.obtain();
			msg.what = 0;
			recordHandler.sendMessage(msg);
		}
		return null;
	}

	private void updateRecordProgress(int progress) {

		progressBar.setProgress(progress);
		recTime = progress;

		if (textView != null) {
			// Rounds up to whole seconds, so 2999 ms shows 3.
			int p = (int) Math.ceil(progress / 1000.0);
			textView.setText("" + p);
		}

		// onRecordFinshListener must be set before recording starts, because stopRecord calls it
		// with no null check.
		if (progress > limitTime) {
			// Cancelling the timer and dropping queued tick messages first keeps later ticks from
			// reaching this check again.
			stopTimerRecord();
			recordHandler.removeMessages(2);
			stopRecord();
		}
	}

	public void stopTimerRecord() {
		if (mTimerRecordTask != null) {
			mTimerRecordTask.cancel();
			mTimerRecordTask = null;
		}
		if (mTimerRecord != null) {
			mTimerRecord.cancel();
			mTimerRecord = null;
		}
	}
	public boolean stopRecord(){
		audioStopTime = System.currentTimeMillis();
		return stopRecord(true);
	}
	/**
	 * flag only controls the error toast. If nothing is recording, it returns false, unless a reset
	 * is deleting the last recording.
	 */
	public boolean stopRecord(boolean flag) {

		if (RecordUtil.isRecord()) {
			// RecordUtil.stop returns "" when no path was produced, which the check below reports.
			filePath = RecordUtil.stop();
			stopTimerRecord();
		} else if (!isReset) {
			return false;
		}
		if ("".equals(filePath)) {
			if (flag){
				MyApplication.makeShortToast("读取录音文件出错，请重试");
			}
			return false;
		}
		if(!isReset){
			// The name is the copy time, an underscore, whole seconds of recording and the source
			// extension; e.g. 3200 ms of AMR gives <millis>_3.amr.
			filePath = FileUtil.copyFile(filePath, MyApplication.BASE_CACHE_DIR
					+ "audio" + "/" + System.currentTimeMillis() + "_"
					+ (int) (RecordUtil.getRecordTime() / 1000)
					+ ToolUtils.getExt(filePath));
		}else{
			// Reached only through resetRecord. The recorded file is deleted instead of copied,
			// and isReset is cleared.
			if(TextUtils.isNotEmpty(filePath)){
				File file = new File(filePath);
				file.delete();
				filePath = null;
				isReset = false;
			}
		}
		onRecordFinshListener.showPlay();
		return true;
	}

	public boolean isRecord() {
		return RecordUtil.isRecord();
	}

	public void beginRecord() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = null;

		if (timer != null) {
			timer.cancel();
		}
		timer = null;

		// Always records AMR. A result of 0 from ErrorCode.getErrorInfo counts as success; any
		// other value is shown with makeShortToast.
		int result = ErrorCode.getErrorInfo(RecordUtil.record(
				RecordUtil.FLAG_AMR, activity));
		if (result != 0) {
			MyApplication.makeShortToast(result);
		} else {
			progressBar.setMax(limitTime);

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
			// Ticks every 10 ms from time 0 on the Timer thread; the bar's max equals limitTime,
			// so progress is elapsed milliseconds.
			mTimerRecord.schedule(mTimerRecordTask, 0, 10);//时间越长update次数越小
		}
	}

	public void setOnRecordFinshListener(
			OnRecordFinshListener onRecordFinshListener) {
		this.onRecordFinshListener = onRecordFinshListener;
	}

	public String getFilePath() {
		return filePath;
	}

	private boolean isReset;
	
	public void deleteRecordFile(){
		
	}
	/**
	 * isReset sends stopRecord into its delete branch and is cleared afterward even if no file was
	 * deleted; progress and countdown then return to their starting values.
	 */
	public void resetRecord() {
		isReset = true;
		stopRecord();
		isReset = false;
		progressBar.setProgress(0);
		if (textView != null) {
			textView.setText("" + limitTime / 1000);
		}
	}

	public interface OnRecordFinshListener {
		public void showPlay();
	}

	public void removeAllMessage() {
		recordHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Elapsed milliseconds from the last progress tick, not from RecordUtil's timestamps.
	 */
	public long getLength() {
		return recTime;
	}

}
