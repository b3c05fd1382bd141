// Stand-in for the project's modified mp3recorder (com.czt.mp3recorder.MP3Recorder, not served by
// any registry; the original encodes with a native LAME build). This one records the microphone
// with android.media.MediaRecorder as AAC audio into a new "<millis>.mp3" file under the
// directory given to getInstance(dir); the file keeps the .mp3 name the callers expect, but its
// content is AAC in an MPEG-4 container.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private static MP3Recorder instance;

    private String dir;
    private String filePath;
    private MediaRecorder recorder;

    private MP3Recorder(String dir) {
        this.dir = dir;
    }

    /** The recorder, now saving into dir. */
    public static synchronized MP3Recorder getInstance(String dir) {
        if (instance == null) {
            instance = new MP3Recorder(dir);
        } else {
            instance.dir = dir;
        }
        return instance;
    }

    /** The recorder; before any getInstance(dir) it has no directory and start() fails. */
    public static synchronized MP3Recorder getInstance() {
        if (instance == null) {
            instance = new MP3Recorder(null);
        }
        return instance;
    }

    public synchronized void start() throws IOException {
        if (recorder != null) {
            return;
        }
        if (dir == null) {
            throw new IOException("no directory to record into");
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, System.currentTimeMillis() + ".mp3");
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setAudioSamplingRate(44100);
            r.setAudioEncodingBitRate(64000);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            file.delete();
            throw e instanceof IOException ? (IOException) e : new IOException("cannot start recording", e);
        }
        recorder = r;
        filePath = file.getAbsolutePath();
    }

    /** Stops and finishes the file; does nothing when not recording. */
    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: no audio was captured, so the file is unusable.
            new File(filePath).delete();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public synchronized boolean isRecording() {
        return recorder != null;
    }

    /** The file of the current or last recording, or null before the first one. */
    public synchronized String getMP3FilePath() {
        return filePath;
    }
}
