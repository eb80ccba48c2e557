/* Stand-in for the HMS network framework class restclient.hwhttp.RequestThreadPoolManager (not served by any
   registry): one shared pool that runs requests off the caller's thread. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestThreadPoolManager {
    private static final RequestThreadPoolManager INSTANCE = new RequestThreadPoolManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private RequestThreadPoolManager() {
    }

    public static RequestThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
