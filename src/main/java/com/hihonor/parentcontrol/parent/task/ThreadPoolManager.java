/*
 * Provides one lazily created process-wide executor and runs Jobs on it, passing each Job's return
 * value to an optional ResultCallback on the same worker thread. submitTask wraps the pair in a
 * TaskRunnable and hands it to execute; postRunnable submits plain Runnables. Threads come from
 * NamedThreadFactory with numbered names and a fixed priority. Because the LinkedBlockingQueue is
 * unbounded, the pool never grows past its 4 core threads; extra work waits in the queue.
 */
package com.hihonor.parentcontrol.parent.task;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * thread pool manager for parent module
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance = null;
    private ThreadPoolExecutor executor = null;

    private ThreadPoolManager() {
        int corePoolSize = 4;
        int maximumPoolSize = 8;
        long keepAliveTime = 10L;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        String threadName = "MyThreadPool";
        // Ten is Thread.MAX_PRIORITY, so pool threads ask for the highest scheduling priority.
        int threadPriority = 10;
        ThreadFactory threadFactory = new NamedThreadFactory(threadName, threadPriority);
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, threadFactory);
    }

    /**
     * 获取单例，用于唯一获取该类的实例对象
     *
     * @return 该类实例
     */
    public static synchronized ThreadPoolManager getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single executor.
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * submit a task to thread pool
     *
     * @param job work to do
     * @param callback job finished callback
     * @param <T> job result type
     */
    public <T> void submitTask(Job<T> job, ResultCallback<T> callback) {
        // A null job is logged and dropped; a null callback is allowed and simply skipped.
        if (job == null) {
            Logger2.error("MyThreadPool", "submit ->> can not pass null job.");
            return;
        }
        try {
            // If execute rejects the task, it is logged and dropped, and the callback never runs.
            executor.execute(new TaskRunnable<>(job, callback));
        } catch (RejectedExecutionException e) {
            Logger2.error("MyThreadPool", "submit ->> get rejected exception");
        }
    }

    /**
     * 将一个耗时操作放入线程池
     *
     * @param command 耗时任务
     */
    public void postRunnable(Runnable command) {
        if (executor != null) {
            // submit wraps the command in a Future that is discarded, so an exception thrown by
            // the command stays in that Future and never reaches the thread's uncaught handler.
            executor.submit(command);
        }
    }

    /**
     * job to be executed in thread pool
     */
    public interface Job<T> {
        /**
         * do the job, run in work thread
         *
         * @return return value will be deliver to callback
         */
        T run();
    }

    /**
     * callback for job finished
     */
    public interface ResultCallback<T> {
        /**
         * job finished callback
         *
         * @param result the return value of job
         */
        void onResult(T result);
    }

    private static class TaskRunnable<T> implements Runnable {
        private ResultCallback<T> callback;
        private Job<T> job;

        TaskRunnable(Job<T> job, ResultCallback<T> callback) {
            this.job = job;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The callback runs only after job.run returns. If the job throws, the callback is
            // skipped and the exception goes to the uncaught handler set in newThread.
            T result = job.run();
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * 自定义的线程工厂类
     */
    private static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadCounter = new AtomicInteger();

        private String threadName = null;

        private int priority;

        NamedThreadFactory(String threadName, int priority) {
            this.priority = priority;
            this.threadName = threadName;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Names run MyThreadPool-0, MyThreadPool-1 and upward, from a counter that is safe to
            // use across threads.
            String name = threadName + "-" + threadCounter.getAndIncrement();

            Thread thread = new Thread(runnable, name);
            // The handler logs a fixed message only and does not rethrow.
            thread.setUncaughtExceptionHandler((t, e) -> {
                Logger2.error("MyThreadPool", "newThread -> UncaughtExceptionHandler");
            });
            thread.setPriority(priority);
            return thread;
        }
    }
}
