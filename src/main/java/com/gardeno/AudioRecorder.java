package com.gardeno;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.gardeno.core.record.AudioFileFunc;
import com.gardeno.weight.RecordButton;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-talk recorder behind a RecordButton: records AMR with MediaRecorder into the record
 * directory set by RecordUtil.initFilePath (the app's files dir when it is unset).
 */
public class AudioRecorder implements RecordInterface {
    private static final String TAG = "AudioRecorder";

    private final Context mContext;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private boolean mRecording;

    /** button is the hold-to-talk button that drives this recorder through RecordInterface. */
    public AudioRecorder(Context context, RecordButton button) {
        this.mContext = context;
    }

    @Override
    public void ready() {
        String dir = AudioFileFunc.BASE_FILE_DIR + AudioFileFunc.DIR_RECORD;
        if (AudioFileFunc.BASE_FILE_DIR.length() == 0) {
            dir = mContext.getFilesDir().getAbsolutePath() + "/audio/";
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mFilePath = new File(folder, System.currentTimeMillis() + AudioFileFunc.AUDIO_AMR_FILENAME).getAbsolutePath();
        release();
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFilePath);
        try {
            mRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed", e);
            release();
        }
    }

    @Override
    public void start() {
        if (mRecorder == null || mRecording) {
            return;
        }
        try {
            mRecorder.start();
            mRecording = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "start failed", e);
            release();
        }
    }

    @Override
    public void stop() {
        if (mRecorder != null && mRecording) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start throws; the file is unusable then.
                Log.w(TAG, "stop failed", e);
                deleteOldFile();
            }
        }
        release();
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mRecording = false;
    }

    @Override
    public void deleteOldFile() {
        if (mFilePath != null) {
            new File(mFilePath).delete();
        }
    }

    /** The peak amplitude since the last call (0 to 32767), 0 when not recording. */
    @Override
    public double getAmplitude() {
        if (mRecorder == null || !mRecording) {
            return 0;
        }
        try {
            return mRecorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }
}
