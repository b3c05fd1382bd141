/*
 * Starts and stops a single recording in WAV, AMR or MP3 format by handing off to the matching
 * recorder singleton. initFilePath sets the directories that AudioFileFunc uses, so it must run
 * before any recording starts. record fixes new file names, starts the chosen recorder and, on a
 * 1000 result, stores the format in shared static state. stop uses that stored format to stop the
 * same recorder, returns its file path, then clears the state.
 */
package com.gardeno.record;

import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;

import java.io.IOException;

public class RecordUtil {
    public static final int FLAG_WAV = 0;
    public static final int FLAG_AMR = 1;
    public static final int FLAG_MP3 = 2;
    /**
     * -1 means idle; any other value is the FLAG_ constant of the active recording.
     */
    private static int mState = -1;// 默认无状态
    private static boolean _isRecord = false;


    public static void initFilePath(String dir1, String dir2) {
        AudioFileFunc.BASE_FILE_DIR = dir1;
        AudioFileFunc.DIR_RECORD = dir2;
        MP3Recorder.getInstance(dir1 + dir2);
    }

    // 开始录制 参数是结果类型  1000成功  1001失败  1002已经在录制中
    public static int record(int flag) {
        int iRet = -1;
        // 规定同一时间内只允许有一种格式的录音
        if (mState != -1) {
            iRet = 1002;
            return iRet;
        }

        // New timestamped names are fixed before starting, and the cached WAV and AMR paths made
        // here are the ones stop later returns.
        AudioFileFunc.resetFileName();
        // An unknown flag matches no case, so -1 is returned and the state stays idle.
        switch (flag) {
            case FLAG_WAV:
                // 初始化WAV录音对象
                AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
                iRet = mRecord_1.startRecordAndFile();//开始录制
                break;
            case FLAG_AMR:
                // 初始化AMR录音对象
                MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
                iRet = mRecord_2.startRecordAndFile();
                break;
            case FLAG_MP3:
                MP3Recorder mMp3Recorder = MP3Recorder.getInstance();
                try {
                    mMp3Recorder.start();
                    Log.i("mRecorder start", "onClick: " + mMp3Recorder.isRecording());
                    iRet = 1000;
                } catch (IOException e) {
                    e.printStackTrace();
                    iRet = 1001;
                }
                break;
        }

        // Any other result, including 1001 from the MP3 branch, leaves the state idle so a later
        // call can retry.
        if (iRet == 1000) {
            // 保存当前录音格式
            mState = flag;
            _isRecord = true;
        }
        return iRet;
    }

    public static boolean isRecord() {
        return _isRecord;
    }

    public static String stop() {
        String filePath = "";
        long fileSize = 0;
        // When idle, nothing is stopped and an empty path is returned.
        if (mState != -1) {
            switch (mState) {
                case FLAG_WAV: // wav
                    AudioRecordFunc mRecord_1 = AudioRecordFunc.getInstance();
                    mRecord_1.stopRecordAndFile();
                    fileSize = mRecord_1.getRecordFileSize();
                    filePath = AudioFileFunc.getWavFilePath();
                    break;
                case FLAG_AMR: // amr
                    MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
                    mRecord_2.stopRecordAndFile();
                    fileSize = mRecord_2.getRecordFileSize();
                    filePath = AudioFileFunc.getAMRFilePath();
                    break;
                case FLAG_MP3: // mp3
                    MP3Recorder mMp3Recorder = MP3Recorder.getInstance();
                    mMp3Recorder.stop();
                    // The MP3 size is not measured here and is always reported as 0.
                    fileSize = 0;
                    filePath = mMp3Recorder.getMP3FilePath();
                    break;
            }
            Log.i("handleMessage", "录音已停止.录音文件:" + filePath
                    + "\n文件大小：" + fileSize);
        }
        mState = -1;
        _isRecord = false;
        return filePath;
    }

}
