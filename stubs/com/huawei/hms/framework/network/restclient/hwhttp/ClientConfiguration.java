/* Stand-in for the HMS network framework class restclient.hwhttp.ClientConfiguration (not served by any registry):
   timeouts in milliseconds and the retry count. */
package com.huawei.hms.framework.network.restclient.hwhttp;

public class ClientConfiguration {
    private final int connectTimeout;

    private final int readTimeout;

    private final int retryTimeOnConnectionFailure;

    public ClientConfiguration(int connectTimeout, int readTimeout, int retryTimeOnConnectionFailure) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryTimeOnConnectionFailure = retryTimeOnConnectionFailure;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryTimeOnConnectionFailure() {
        return retryTimeOnConnectionFailure;
    }
}
