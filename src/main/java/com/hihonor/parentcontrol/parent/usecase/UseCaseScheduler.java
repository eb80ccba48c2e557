package com.hihonor.parentcontrol.parent.usecase;

/**
 * Schedules use case work and result delivery.
 */
public interface UseCaseScheduler {
    /**
     * execute runnable.
     *
     * @param runnable execute runnable
     */
    void execute(Runnable runnable);

    /**
     * notify response.
     *
     * @param response useCaseCallback response
     * @param callback use case callback
     * @param <V>      response value
     */
    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> callback);

    /**
     * notify error.
     *
     * @param callback use case error callback
     * @param <V>      response value
     */
    <V extends UseCase.ResponseValue> void notifyError(final UseCase.UseCaseCallback<V> callback);
}
