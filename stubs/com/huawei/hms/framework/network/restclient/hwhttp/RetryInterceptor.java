/* Stand-in for the HMS network framework class restclient.hwhttp.RetryInterceptor (not served by any registry):
   repeats the rest of the chain after an I/O failure, as many times as the request allows. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(RealInterceptorChain chain) throws IOException {
        Request request = chain.request();
        int retries = Math.max(0, request.getRetryTimeOnConnectionFailure());
        IOException failure = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                return chain.proceed(request, chain.connection());
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
