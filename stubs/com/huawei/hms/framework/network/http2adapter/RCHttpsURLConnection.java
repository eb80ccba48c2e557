/* Stand-in for the HMS network framework class http2adapter.RCHttpsURLConnection (not served by any registry): an
   HttpsURLConnection that takes its own DNS resolver and trust manager; keeps what it is given. */
package com.huawei.hms.framework.network.http2adapter;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public abstract class RCHttpsURLConnection extends HttpsURLConnection {
    protected RCDns dns;

    protected X509TrustManager trustManager;

    protected RCHttpsURLConnection(URL url) {
        super(url);
    }

    public void sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        if (sslSocketFactory != null) {
            setSSLSocketFactory(sslSocketFactory);
        }
        this.trustManager = trustManager;
    }

    public void setDns(RCDns dns) {
        this.dns = dns;
    }
}
