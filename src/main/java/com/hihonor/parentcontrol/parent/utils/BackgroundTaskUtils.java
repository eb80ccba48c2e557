/*
 * Runs Runnables on a static background executor created when the class loads; the same static
 * block also starts HANDLER_THREAD.
 */
package com.hihonor.parentcontrol.parent.utils;

import android.os.HandlerThread;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程工具类, 用来跑后台逻辑.
 */
public final class BackgroundTaskUtils {

    private static final String TAG = "BackgroundTaskUtils";

    private static final HandlerThread HANDLER_THREAD = new HandlerThread("BackgroundTaskUtils");

    private static final ThreadPoolExecutor BACKGROUND_EXECUTOR;

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 3;

    static {
        HANDLER_THREAD.start();
        // With an unbounded queue, the pool keeps at most CORE_POOL_SIZE (2) threads;
        // MAXIMUM_POOL_SIZE is never reached.
        BACKGROUND_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            10,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    }

    /**
     * run task in background thread
     *
     * @param task task to run
     */
    public static void runInBackground(Runnable task) {
        // Because submit is used, any exception thrown by the task is held in this Future, which
        // is not kept, so the exception is never reported.
        Future<?> future = BACKGROUND_EXECUTOR.submit(task);
        if (future.isCancelled()) {
            Logger2.warn(TAG, "submit task,  Future is cancelled");
        }
    }
}
