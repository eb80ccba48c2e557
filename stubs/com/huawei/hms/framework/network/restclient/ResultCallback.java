/* Stand-in for the HMS network framework interface restclient.ResultCallback (not served by any registry). */
package com.huawei.hms.framework.network.restclient;

public interface ResultCallback<T> {
    void onResponse(Response<T> response);

    void onFailure(Throwable throwable);
}
