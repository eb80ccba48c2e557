/* Stand-in for the HMS network framework class restclient.hwhttp.RealInterceptorChain (not served by any
   registry): hands the request to the interceptor at its index, with a chain for the ones after it. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;
import java.util.List;

public class RealInterceptorChain {
    private final HttpClient client;

    private final RealConnection connection;

    private final Request request;

    private final List<Interceptor> interceptors;

    private final int index;

    public RealInterceptorChain(HttpClient client, RealConnection connection, Request request,
        List<Interceptor> interceptors, int index) {
        this.client = client;
        this.connection = connection;
        this.request = request;
        this.interceptors = interceptors;
        this.index = index;
    }

    public Request request() {
        return request;
    }

    public RealConnection connection() {
        return connection;
    }

    public Response proceed(Request request, RealConnection connection) throws IOException {
        if (index >= interceptors.size()) {
            throw new IllegalStateException("no interceptor left to answer " + request);
        }
        RealInterceptorChain next = new RealInterceptorChain(client, connection, request, interceptors, index + 1);
        return interceptors.get(index).intercept(next);
    }
}
