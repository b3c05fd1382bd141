/*
 * Logs at info, debug or error level through android.util.Log and splits long messages into
 * 3000-character pieces.
 */
package com.gardeno.tool;

import android.util.Log;

public class LogUtils {

    public static final int INFO = 0;
    public static final int DEBUG = 1;
    public static final int ERROR = 2;

    public static void i(String TAG, String message) {
        log(TAG, message, INFO);
    }

    public static void d(String TAG, String message) {
        log(TAG, message, DEBUG);
    }

    public static void e(String TAG, String message) {
        log(TAG, message, ERROR);
    }

    private static void log(String TAG, String message, int type) {
        // A 7000-character message becomes three entries tagged TAG0, TAG3000 and TAG6000 holding
        // 3000, 3000 and 1000 characters; a message of exactly 3000 keeps its tag unchanged.
        if (message.length() > 3000) {
            for (int i = 0; i < message.length(); i += 3000) {
                if (i + 3000 < message.length()) {
                    _log(TAG + i, message.substring(i, i + 3000), type);
                } else {
                    _log(TAG + i, message.substring(i, message.length()), type);
                }
            }
        } else {
            _log(TAG, message, type);
        }
    }

    private static void _log(String TAG, String message, int type) {
        // A type other than the three constants logs nothing.
        switch (type) {
            case INFO:
                Log.i(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            case ERROR:
                Log.e(TAG, message);
                break;
        }
    }

}
