/*
 * Builds and caches the output file paths for one recording session in raw, WAV and AMR form, plus
 * a storage check and a file size helper. Each path joins the base directory, the record
 * directory, the current time in milliseconds and an extension with no separator added, so the two
 * directory strings must carry their own trailing separators. A path is built on first request and
 * reused until resetFileName clears all three and builds new ones.
 */
package com.gardeno.record;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AudioFileFunc {

    // 音频源：音频输入-麦克风
    public final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
    // 采样率
    public final static int AUDIO_SAMPLE_RATE = 44100;

    public final static String AUDIO_AMR_FILENAME = ".amr";
    private final static String AUDIO_RAW_FILENAME = ".raw";
    private final static String AUDIO_WAV_FILENAME = ".wav";
    public static String BASE_FILE_DIR = "";


    public static String DIR_RECORD = "";
    public static String mAudioRawPath = "";
    public static String mAudioWavPath = "";
    public static String mAudioAMRPath = "";


    // 判断是否有外部存储设备sdcard
    public static boolean isSdcardExit() {
        // True only for the read-write mounted state; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getRawFilePath() {

        // Each getter reads the clock on its own, so the three names of one session may differ by
        // a millisecond or more.
        if (mAudioRawPath.length() == 0) {
            mAudioRawPath = BASE_FILE_DIR + DIR_RECORD + System.currentTimeMillis() + AUDIO_RAW_FILENAME;
        }

        return mAudioRawPath;
    }

    public static String getWavFilePath() {
        if (mAudioWavPath.length() == 0) {
            mAudioWavPath = BASE_FILE_DIR + DIR_RECORD + System.currentTimeMillis() + AUDIO_WAV_FILENAME;
        }
        return mAudioWavPath;
    }

    public static String getAMRFilePath() {
        if (mAudioAMRPath.length() == 0) {
            mAudioAMRPath = BASE_FILE_DIR + DIR_RECORD + System.currentTimeMillis() + AUDIO_AMR_FILENAME;
        }
        return mAudioAMRPath;
    }

    public static long getFileSize(String path) {
        File mFile = new File(path);
        // -1 marks a missing file, which keeps it apart from an existing empty file of length 0.
        if (!mFile.exists())
            return -1;
        return mFile.length();
    }


    // 清除掉之前的缓存文件的名字，以便于再次时间生成新的文件名
    public static void resetFileName() {
        Log.i("AudioFileFunc", "resetFileName: ");
        mAudioRawPath = "";
        mAudioWavPath = "";
        mAudioAMRPath = "";
        // renew
        getRawFilePath();
        getWavFilePath();
        getAMRFilePath();
        Log.i("AudioFileFunc", "getRawFilePath: " + mAudioRawPath);
        Log.i("AudioFileFunc", "getWavFilePath: " + mAudioWavPath);
        Log.i("AudioFileFunc", "getAMRFilePath: " + mAudioAMRPath);
    }


}
