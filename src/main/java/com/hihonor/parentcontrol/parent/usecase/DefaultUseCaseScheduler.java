/*
 * Runs use-case work on a thread pool and posts each success or error callback to mainHandler.
 * Callbacks therefore run on the thread whose Looper was current when this scheduler was built.
 * UseCaseHandler wraps callbacks, so a use case that reports from a worker thread ends up in these
 * notify methods.
 */
package com.hihonor.parentcontrol.parent.usecase;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a thread pool and posts results to a handler.
 */
public class DefaultUseCaseScheduler implements UseCaseScheduler {
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so that
     * thread must have one.
     */
    private final Handler mainHandler = new Handler();

    /**
     * With an unbounded LinkedBlockingQueue the pool never grows past its 2 core threads. At most
     * two tasks run at once, the rest wait in order, and the maximum size and 30-second keep-alive
     * do not come into play.
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new NotifySuccessRunnable<V>(response, callback));
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyError(final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new NotifyErrorRunnable<V>(callback));
    }

    @Override
    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * Delivers a successful result to the callback.
     *
     * @param <V> ResponseValue
     */
    private static class NotifySuccessRunnable<V> implements Runnable {
        private final V result;
        private final UseCase.UseCaseCallback<V> callback;

        NotifySuccessRunnable(V result, UseCase.UseCaseCallback<V> callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onSuccess(result);
        }
    }

    /**
     * Delivers an error to the callback.
     *
     * @param <V> ResponseValue
     */
    private static class NotifyErrorRunnable<V> implements Runnable {
        private final UseCase.UseCaseCallback<V> callback;

        NotifyErrorRunnable(UseCase.UseCaseCallback<V> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onError();
        }
    }
}
