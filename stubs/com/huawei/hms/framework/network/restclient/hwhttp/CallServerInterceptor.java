/* Stand-in for the HMS network framework class restclient.hwhttp.CallServerInterceptor (not served by any
   registry): the last interceptor; sends the request over the chain's connection, or a new one with the platform's
   default TLS settings. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

public class CallServerInterceptor implements Interceptor {
    @Override
    public Response intercept(RealInterceptorChain chain) throws IOException {
        RealConnection connection = chain.connection();
        if (connection == null) {
            connection = new RealConnection.Builder()
                .sslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory())
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build();
        }
        return connection.execute(chain.request());
    }
}
