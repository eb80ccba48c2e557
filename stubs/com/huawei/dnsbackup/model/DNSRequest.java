/* Stand-in for the DNS backup SDK class com.huawei.dnsbackup.model.DNSRequest (not served by any registry): the
   domain to resolve and the time allowed in milliseconds. */
package com.huawei.dnsbackup.model;

public class DNSRequest {
    private String domain;

    private int timeout;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
