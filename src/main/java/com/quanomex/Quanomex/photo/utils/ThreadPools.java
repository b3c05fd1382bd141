/*
 * One process-wide pool of five threads; further tasks wait in its unbounded queue.
 */
package com.quanomex.Quanomex.photo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    static  ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
    /**
     * The lock only serializes submission; tasks still run in parallel.
     */
    public synchronized  static void execute(Runnable runnable) {
        mExecutorService.execute(runnable);
    }
}
