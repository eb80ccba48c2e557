package com.hihonor.parentcontrol.parent.usecase;

/**
 * The Father of all use case, which will depend on.
 *
 * @param <Q> request values
 * @param <P> response values
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    /**
     * Request values and callback live on the instance, so a second execute on the same use case
     * replaces them, even for a run still waiting in the queue.
     */
    private Q requestValues;

    private UseCase.UseCaseCallback<P> callback;

    protected abstract void executeUseCase(Q requestValues);

    /**
     * This is null until setCallback is called; UseCaseHandler.execute sets it before scheduling.
     */
    public UseCaseCallback<P> getCallback() {
        return callback;
    }

    /**
     * This is package-private, so it runs only through UseCaseHandler's runnable, using whatever
     * request values were last set.
     */
    void run() {
        executeUseCase(requestValues);
    }

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    public void setCallback(UseCaseCallback<P> useCaseCallback) {
        callback = useCaseCallback;
    }

    /**
     * Marker for the input of a use case.
     */
    public interface RequestValues {
    }

    /**
     * Marker for the result of a use case.
     */
    public interface ResponseValue {
    }

    /**
     * Callback of a use case.
     *
     * @param <R> ResponseValue
     */
    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError();
    }
}
