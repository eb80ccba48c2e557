/* Stand-in for the HMS network framework interface http2adapter.RCDns (not served by any registry): resolves a
   host name to addresses. */
package com.huawei.hms.framework.network.http2adapter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface RCDns {
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
