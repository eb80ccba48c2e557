/* Stand-in for the HMS network framework class http2adapter.RCHttpURLConnection (not served by any registry): an
   HttpURLConnection that takes its own DNS resolver; keeps the resolver it is given. */
package com.huawei.hms.framework.network.http2adapter;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class RCHttpURLConnection extends HttpURLConnection {
    protected RCDns dns;

    protected RCHttpURLConnection(URL url) {
        super(url);
    }

    public void setDns(RCDns dns) {
        this.dns = dns;
    }
}
