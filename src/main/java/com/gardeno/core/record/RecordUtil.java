/*
 * Starts and stops one recording at a time in WAV, AMR or MP3 form, handing off to
 * AudioRecordFunc, MediaRecordFunc or MP3Recorder singletons. Static mState holds the active
 * format flag, or -1 when idle, and _isRecord follows it; record must succeed before stop can
 * return a path. The start and end timestamps give the duration read by getRecordTime.
 */
package com.gardeno.core.record;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.czt.mp3recorder.MP3Recorder;
import com.quanomex.Quanomex.MyApplication;

import java.io.IOException;

public class RecordUtil {
	private static final String TAG = "RecordUtil";
	private static long startTimestamp = 0;
	private static long endTimestamp = 0;

	/**
	 * 初始化语音文件路径
	 * 
	 * @param baseFileDir
	 * @param recordDir
	 */
	public static void initFilePath(String baseFileDir, String recordDir) {
		AudioFileFunc.BASE_FILE_DIR = baseFileDir;
		AudioFileFunc.DIR_RECORD = recordDir;
	}

	public static final int FLAG_WAV = 0x00;
	public static final int FLAG_AMR = 0x01;
	public static final int FLAG_MP3 = 0x02;
	/**
	 * -1 means idle; otherwise it holds the FLAG_ value of the running recorder, which stop and
	 * isCancel use to pick what to stop.
	 */
	private static int mState = -1;
	private static boolean _isRecord;

	/**
	 * Returns an ErrorCode value, and the state changes only on ErrorCode.SUCCESS. An unknown flag
	 * still resets the file names but leaves result at -1 and starts nothing.
	 */
	public static int record(int flag, Activity context) {
		// When permission is missing, it only asks for it and returns; the user's answer arrives
		// later, so recording starts only on a later call.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// 申请RECORD_AUDIO权限
			ActivityCompat.requestPermissions(context,
					new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			return ErrorCode.E_NO_PERMISSION;
		}
		if (mState != -1) {
			// 正在录音中
			return ErrorCode.E_STATE_RECODING;
		}

		int result = -1;
		// 重设文件名称.
		AudioFileFunc.resetFileName();

		switch (flag) {
		case FLAG_WAV:
			AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
			result = mRecord_1.startRecordAndFile();
			break;

		case FLAG_AMR:
			MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
			result = mRecord_2.startRecordAndFile();
			break;

		case FLAG_MP3:
			// This recorder is given MyApplication.BASE_FILE_DIR plus audio/ rather than a path
			// from AudioFileFunc.
			MP3Recorder recorder = MP3Recorder
					.getInstance(MyApplication.BASE_FILE_DIR + "audio/");
			try {
				recorder.start();
				result = ErrorCode.SUCCESS;
			} catch (IOException e) {
				e.printStackTrace();
				result = ErrorCode.E_START_FAILED;
			}
			break;

		default:
			break;
		}

		// 1000 表示开始录音成功
		if (result == ErrorCode.SUCCESS) {
			// Only a successful start marks the state busy, so after a failed start record can be
			// called again without calling stop.
			mState = flag;
			_isRecord = true;
			startTimestamp = System.currentTimeMillis();
		}

		return result;
	}

	public static boolean isRecord() {
		return _isRecord;
	}
	/**
	 * Stops the MP3 recorder whatever mState holds, stops the active WAV or AMR recorder, then
	 * marks the state idle.
	 */
	public static void isCancel(){
		MP3Recorder recorder = MP3Recorder.getInstance();
		recorder.stop();
		if (mState == FLAG_WAV) {
			AudioRecordFunc.getInstance().stopRecordAndFile();
		} else if (mState == FLAG_AMR) {
			MediaRecordFunc.getInstance().stopRecordAndFile();
		}
		mState=-1;
		_isRecord = false;
	}

	public static String stop() {
		String path = "";

		// When idle, the path stays "", but the state is still cleared and endTimestamp is set
		// equal to startTimestamp.
		if (mState != -1) {
			switch (mState) {
			case FLAG_WAV:
				AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
				mRecord_1.stopRecordAndFile();
				mRecord_1.getRecordFileSize();
				path = AudioFileFunc.getWavFilePath();
				break;

			case FLAG_AMR:
				MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
				mRecord_2.stopRecordAndFile();
				mRecord_2.getRecordFileSize();
				path = AudioFileFunc.getAMRFilePath();
				break;

			case FLAG_MP3:
				MP3Recorder recorder = MP3Recorder.getInstance();
				recorder.stop();
				path = recorder.getMP3FilePath();
				break;

			default:
				break;
			}
		}

		endTimestamp = mState != -1 ? System.currentTimeMillis() : startTimestamp;
		mState = -1;
		_isRecord = false;
		return path;
	}

	public static long getRecordTime() {
		// A difference that is not positive yields 0, so a stop while idle reports zero length;
		// e.g. start 5000 and end 8200 give 3200.
		return endTimestamp > startTimestamp ? endTimestamp - startTimestamp
				: 0;
	}

}
