/* Stand-in for the HMS network framework interface restclient.Submit (not served by any registry): one request
   that can run now or on a worker thread. */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hwhttp.Request;

import java.io.IOException;

public interface Submit<T> extends Cloneable {
    Response<T> execute() throws IOException;

    void enqueue(ResultCallback<T> callback);

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Submit<T> clone();

    Request request() throws IOException;
}
