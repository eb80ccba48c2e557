/* Stand-in for the HMS network framework class restclient.ServiceMethod (not served by any registry): builds the
   request for one service call and converts its response body; a subclass supplies both. */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hwhttp.HttpClient;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody;

import java.io.IOException;

public abstract class ServiceMethod<R, T> {
    public abstract Request toRequest(HttpClient client, Object[] args) throws IOException;

    public abstract R toResponse(ResponseBody body) throws IOException;
}
