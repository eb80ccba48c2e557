/* Stand-in for the HMS network framework class restclient.hwhttp.HttpClient (not served by any registry): keeps the
   GRS resolver and the interceptor lists it is given. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.restclient.hwhttp.grs.GrsManager;

import java.util.ArrayList;
import java.util.List;

public class HttpClient {
    private final GrsManager grs;

    private final List<Interceptor> interceptors;

    private final List<Interceptor> networkInterceptors;

    public HttpClient(GrsManager grs, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        this.grs = grs;
        this.interceptors = new ArrayList<>(interceptors);
        this.networkInterceptors = new ArrayList<>(networkInterceptors);
    }

    public GrsManager getGrs() {
        return grs;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public List<Interceptor> getNetworkInterceptors() {
        return networkInterceptors;
    }
}
