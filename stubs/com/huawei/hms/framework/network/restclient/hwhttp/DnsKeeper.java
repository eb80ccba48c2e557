/* Stand-in for the HMS network framework interface restclient.hwhttp.DnsKeeper (not served by any registry):
   gives the IP addresses kept for a domain. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.util.List;

public interface DnsKeeper {
    List<String> getDNS(String domain);
}
