package com.hihonor.parentcontrol.parent.task;

/**
 * task to execute in thread pool
 */
public abstract class BaseTask<T> implements ThreadPoolManager.Job<T>, ThreadPoolManager.ResultCallback<T> {
    /**
     * A subclass is both the job and its own result callback.
     */
    protected String taskName;
}
