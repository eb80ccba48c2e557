/* Stand-in for the HMS network framework class restclient.hwhttp.url.HttpUrl (not served by any registry): holds a
   URL string. */
package com.huawei.hms.framework.network.restclient.hwhttp.url;

public class HttpUrl {
    private String url;

    public HttpUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
