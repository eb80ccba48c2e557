/*
 * Resolves host names to IPv4 addresses through the DNSOpenPort backup query and caches each
 * host's address list in a map shared by all instances. getDNS goes through the cache and only
 * queries the network for a host not yet in the map; the result is stored even when it is empty.
 */
package com.huawei.hms.framework.network.restclient.hwhttp;

import android.content.Context;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.DNSRequest;
import com.huawei.dnsbackup.openapi.DNSOpenPort;
import com.huawei.hms.framework.network.util.HttpUtils;
import com.huawei.hms.framework.network.util.Logger;
import com.huawei.hms.framework.network.util.StringUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDnsKeeper implements DnsKeeper {
    private static final String TAG = "DnsKeeper";

    /**
     * Shared across instances and keyed by host. Entries are never removed here, so the first
     * answer for a host is reused for the life of the process.
     */
    private static ConcurrentHashMap<String, List<String>> backDnsMap = new ConcurrentHashMap<String, List<String>>(16);

    private Context context;

    public DefaultDnsKeeper(Context context) {
        this.context = context;
    }

    private String getIpByDNSBackup(Context context, String host) {
        return getIpsByDNSBackup(context, host).get(0);
    }

    private List<String> getIpsByDNSBackup(Context context, String host) {
        List<String> ips = null;
        if (backDnsMap.containsKey(host)) {
            ips = backDnsMap.get(host);
        } else {
            ips = getIpsByDNSBackup(host);
            backDnsMap.put(host, ips);
        }

        return ips;
    }

    @Override
    public List<String> getDNS(String domain) {
        return getIpsByDNSBackup(context, domain);
    }

    public List<String> getIpsByDNSBackup(String host) {
        DNSRequest dnsRequest = new DNSRequest();
        dnsRequest.setDomain(host);
        dnsRequest.setTimeout(3 * 1000);
        long startTime = System.currentTimeMillis();
        DNSQueryResult result = DNSOpenPort.syncQueryDNS(context, dnsRequest);
        Logger.i(TAG, "dns query take time:" + (System.currentTimeMillis() - startTime)+" result = "+((result!= null)?result.toString():"null"));
        List<Address> addresses = null;
        // Only a zero return code counts as success. A null result or any other code leaves
        // addresses null, and the method returns an empty list.
        if (result != null && result.getRet() == 0) {
            addresses = result.getAddressList();
        }

        List<String> ips = new ArrayList<>();
        if (addresses == null || addresses.isEmpty()) {
            return ips;
        }

        int size = addresses.size();
        Logger.i(TAG, " ip size" + size);

        // walk the list starting at a random offset
        int start = new SecureRandom().nextInt(size);
        for (int i = start; i < (start + size); i++) {
            Address entry = addresses.get(i % size);

            // Keeps only A records whose address is non-blank and a valid IPv4 literal; other
            // record types are skipped.
            if (entry.getType().equalsIgnoreCase("A") && !StringUtils.isBlank(entry.getAddress()) && HttpUtils.isIPV4Adress(entry.getAddress())) {
                ips.add(entry.getAddress());
            }
        }

        return ips;
    }

}
