/* Stand-in for the HMS network framework's interceptor type in restclient.hwhttp (not served by any registry): the
   element type of HttpClient's interceptor lists, which RealInterceptorChain runs in order. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;

public interface Interceptor {
    Response intercept(RealInterceptorChain chain) throws IOException;
}
