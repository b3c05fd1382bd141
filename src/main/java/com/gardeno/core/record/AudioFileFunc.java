/*
 * Builds and caches one recording path per format, made from BASE_FILE_DIR, DIR_RECORD, the
 * current time in milliseconds and an extension, and reports file sizes. The three paths are
 * static shared state: each getter builds its path only while it is empty, and resetFileName
 * clears and rebuilds all three.
 */
package com.gardeno.core.record;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * 音频文件路径及文件大小工具类
 * 
 */
public class AudioFileFunc {
	private static final String AUDIO_RAW_FILENAME = ".raw";
	private static final String AUDIO_WAV_FILENAME = ".wav";
	public static final String AUDIO_AMR_FILENAME = ".amr";

	/**
	 * Both prefixes are joined with no separator added, so any slash must already be part of them;
	 * RecordUtil.initFilePath sets them.
	 */
	public static String BASE_FILE_DIR = "";
	public static String DIR_RECORD = "";

	public static final int AUDIO_SAMPLE_RATE = 44100; // 44.1KHz,普遍使用的频率
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC; // 从麦克风采集声音数据

	public static String mAudioRawPath = "";
	public static String mAudioWavPath = "";
	public static String mAudioAMRPath = "";

	public static boolean isSdcardExit() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/*
	 * 取得RawAudio文件路径
	 */
	public static String getRawFilePath() {

		// The path is built once and then reused until resetFileName clears it, so repeated calls
		// return the same name.
		if (mAudioRawPath.length() == 0) {
			mAudioRawPath = BASE_FILE_DIR + DIR_RECORD
					+ System.currentTimeMillis() + AUDIO_RAW_FILENAME;
		}
		return mAudioRawPath;
	}

	/*
	 * 取得WAV文件路径
	 */
	public static String getWavFilePath() {

		if (mAudioWavPath.length() == 0) {
			mAudioWavPath = BASE_FILE_DIR + DIR_RECORD
					+ System.currentTimeMillis() + AUDIO_WAV_FILENAME;
		}
		return mAudioWavPath;
	}

	/*
	 * 获得AMR文件的路径
	 */
	public static String getAMRFilePath() {

		if (mAudioAMRPath.length() == 0) {
			mAudioAMRPath = BASE_FILE_DIR + DIR_RECORD
					+ System.currentTimeMillis() + AUDIO_AMR_FILENAME;
		}
		return mAudioAMRPath;
	}

	/**
	 * 获得文件大小，文件不存在时返回-1
	 */
	public static long getFileSize(final String path) {
		File mFile = new File(path);
		// Returning -1 keeps a missing file apart from an empty one, whose length is 0.
		if (!mFile.exists())
			return -1;
		return mFile.length();

	}

	/**
	 * The three getters can read the same millisecond, giving e.g. 12345.raw, 12345.wav and
	 * 12345.amr with one shared stem.
	 */
	public static void resetFileName() {
		mAudioRawPath = "";
		mAudioWavPath = "";
		mAudioAMRPath = "";

		// 重新生成文件路径.
		getRawFilePath();
		getWavFilePath();
		getAMRFilePath();

	}

}
