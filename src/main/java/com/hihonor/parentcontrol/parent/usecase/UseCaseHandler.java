package com.hihonor.parentcontrol.parent.usecase;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * Runs use cases on the scheduler and delivers their results through it.
 */
public class UseCaseHandler {
    private static final String TAG = "UseCaseHandler";

    private static volatile UseCaseHandler instance;

    private final UseCaseScheduler scheduler;

    /**
     * Lets a caller supply another scheduler instead of the shared default.
     */
    public UseCaseHandler(UseCaseScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Returns the shared handler backed by the default scheduler.
     *
     * @return use cases schedule manager
     */
    public static synchronized UseCaseHandler getInstance() {
        // The default scheduler builds a Handler on the calling thread's Looper, so the first call
        // decides where results are delivered. It throws on a thread without a Looper.
        if (instance == null) {
            instance = new UseCaseHandler(new DefaultUseCaseScheduler());
        }
        return instance;
    }

    /**
     * Execute the specific use case;
     *
     * @param useCase        use case
     * @param requestValues  request values
     * @param useCaseCallback callback of use case handler
     * @param <T>            RequestValues
     * @param <V>            ResponseValue
     */
    public <T extends UseCase.RequestValues, V extends UseCase.ResponseValue> void execute(
            final UseCase<T, V> useCase, T requestValues, UseCase.UseCaseCallback<V> useCaseCallback) {
        // A call with any null argument is dropped after a log, and the callback is never invoked.
        if (useCase == null || requestValues == null || useCaseCallback == null) {
            Logger2.warn(TAG, "<T extends UseCase.RequestValues, R extends UseCase.ResponseValue>"
                    + "-> get null parameters.");
            return;
        }
        // Values and callback must be set before scheduling so the worker thread sees them when
        // run starts.
        useCase.setRequestValues(requestValues);
        // The wrapper sends results through the scheduler, so the caller's callback runs on the
        // scheduler's delivery thread rather than the worker thread.
        UseCase.UseCaseCallback localCallback = new UiCallbackWrapper<V>(useCaseCallback, this);
        useCase.setCallback(localCallback);
        scheduler.execute(new UseCaseRunnable(useCase));
    }

    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
            UseCase.UseCaseCallback<V> useCaseCallback) {
        scheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(UseCase.UseCaseCallback<V> useCaseCallback) {
        scheduler.notifyError(useCaseCallback);
    }

    /**
     * Runs a use case on the scheduler's worker thread.
     */
    private static class UseCaseRunnable implements Runnable {
        private UseCase useCase;

        UseCaseRunnable(UseCase useCase) {
            this.useCase = useCase;
        }

        @Override
        public void run() {
            useCase.run();
        }
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue>
            implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> callback;

        private final UseCaseHandler handler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void onSuccess(V response) {
            handler.notifyResponse(response, callback);
        }

        @Override
        public void onError() {
            handler.notifyError(callback);
        }
    }
}
