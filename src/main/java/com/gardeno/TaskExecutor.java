package com.gardeno;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class TaskExecutor {

    private static Handler sMainHandler;

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Runs task on the UI thread after delayMillis. */
    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        mainHandler().postDelayed(task, delayMillis);
    }
}
