package com.gardeno.core.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * AMR recorder (MediaRecorder) writing to AudioFileFunc.getAMRFilePath().
 */
public class MediaRecordFunc {
    private static final String TAG = "MediaRecordFunc";
    private static MediaRecordFunc mInstance;

    private boolean isRecord = false;
    private MediaRecorder mMediaRecorder;

    private MediaRecordFunc() {
    }

    public static synchronized MediaRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRecordFunc();
        }
        return mInstance;
    }

    /** ErrorCode.SUCCESS when recording started, otherwise one of the ErrorCode errors. */
    public int startRecordAndFile() {
        if (isRecord) {
            return ErrorCode.E_STATE_RECODING;
        }
        String path = AudioFileFunc.getAMRFilePath();
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return ErrorCode.E_START_FAILED;
        }
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(AudioFileFunc.AUDIO_INPUT);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(path);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecord = true;
            return ErrorCode.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            close();
            return ErrorCode.E_START_FAILED;
        }
    }

    public void stopRecordAndFile() {
        if (mMediaRecorder != null && isRecord) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop failed", e);
            }
        }
        close();
    }

    /** Size in bytes of the AMR file, -1 when it does not exist. */
    public long getRecordFileSize() {
        return AudioFileFunc.getFileSize(AudioFileFunc.getAMRFilePath());
    }

    private void close() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        isRecord = false;
    }
}
