/*
 * Supplies the fixed timeouts, in milliseconds, that HttpClient2 applies to each connection.
 */
package com.hihonor.parentcontrol.parent.data.network.http;

public class HttpTimeouts {
    /**
     * 下载读取的最大超时时间为60秒
     */
    public int getReadTimeout() {
        return 60000;
    }

    /**
     * 下载连接的最大超时时间为30秒
     */
    public int getConnectTimeout() {
        return 30000;
    }
}
