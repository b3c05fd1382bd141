package com.gardeno.core.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WAV recorder: reads PCM (mono, 16 bit, AudioFileFunc.AUDIO_SAMPLE_RATE) from AudioRecord into
 * the raw file, then wraps it with a WAV header into AudioFileFunc.getWavFilePath().
 */
public class AudioRecordFunc {
    private static final String TAG = "AudioRecordFunc";
    private static AudioRecordFunc mInstance;

    private AudioRecord audioRecord;
    private int bufferSizeInBytes;
    private volatile boolean isRecord = false;
    private Thread writer;

    private AudioRecordFunc() {
    }

    public static synchronized AudioRecordFunc getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordFunc();
        }
        return mInstance;
    }

    /** ErrorCode.SUCCESS when recording started, otherwise one of the ErrorCode errors. */
    public int startRecordAndFile() {
        if (isRecord) {
            return ErrorCode.E_STATE_RECODING;
        }
        File parent = new File(AudioFileFunc.getRawFilePath()).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return ErrorCode.E_START_FAILED;
        }
        try {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(AudioFileFunc.AUDIO_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(AudioFileFunc.AUDIO_INPUT, AudioFileFunc.AUDIO_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            close();
            return ErrorCode.E_UNKOWN;
        }
        isRecord = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeRawData();
                copyWaveFile(AudioFileFunc.getRawFilePath(), AudioFileFunc.getWavFilePath());
            }
        }, TAG);
        writer.start();
        return ErrorCode.SUCCESS;
    }

    /** Stops recording and waits until the WAV file is written. */
    public void stopRecordAndFile() {
        isRecord = false;
        if (writer != null) {
            try {
                writer.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        close();
    }

    /** Size in bytes of the WAV file, -1 when it does not exist. */
    public long getRecordFileSize() {
        return AudioFileFunc.getFileSize(AudioFileFunc.getWavFilePath());
    }

    private void close() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        isRecord = false;
    }

    private void writeRawData() {
        byte[] audiodata = new byte[Math.max(bufferSizeInBytes, 1024)];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(AudioFileFunc.getRawFilePath());
            while (isRecord && audioRecord != null) {
                int read = audioRecord.read(audiodata, 0, audiodata.length);
                if (read > 0) {
                    fos.write(audiodata, 0, read);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "write raw failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void copyWaveFile(String inFilename, String outFilename) {
        long sampleRate = AudioFileFunc.AUDIO_SAMPLE_RATE;
        int channels = 1;
        long byteRate = 16 * sampleRate * channels / 8;
        byte[] data = new byte[8192];
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            long totalAudioLen = in.getChannel().size();
            writeWaveFileHeader(out, totalAudioLen, totalAudioLen + 36, sampleRate, channels, byteRate);
            int n;
            while ((n = in.read(data)) != -1) {
                out.write(data, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "write wav failed", e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            new File(inFilename).delete();
        }
    }

    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                     long longSampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';
        putInt(header, 4, totalDataLen);
        header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E';
        header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';
        putInt(header, 16, 16);            // PCM chunk size
        header[20] = 1; header[21] = 0;    // PCM format
        header[22] = (byte) channels; header[23] = 0;
        putInt(header, 24, longSampleRate);
        putInt(header, 28, byteRate);
        header[32] = (byte) (channels * 16 / 8); header[33] = 0; // block align
        header[34] = 16; header[35] = 0;   // bits per sample
        header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a';
        putInt(header, 40, totalAudioLen);
        out.write(header, 0, 44);
    }

    private static void putInt(byte[] b, int off, long v) {
        b[off] = (byte) (v & 0xff);
        b[off + 1] = (byte) ((v >> 8) & 0xff);
        b[off + 2] = (byte) ((v >> 16) & 0xff);
        b[off + 3] = (byte) ((v >> 24) & 0xff);
    }
}
