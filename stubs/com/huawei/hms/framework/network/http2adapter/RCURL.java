/* Stand-in for the HMS network framework class http2adapter.RCURL (not served by any registry): wraps a URL and
   opens the platform's connection for it. */
package com.huawei.hms.framework.network.http2adapter;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class RCURL {
    private final URL url;

    public RCURL(URL url) {
        this.url = url;
    }

    public URLConnection openConnection() throws IOException {
        return url.openConnection();
    }
}
