/* Stand-in for the DNS backup SDK class com.huawei.dnsbackup.openapi.DNSOpenPort (not served by any registry): no
   backup DNS service is reachable here, so the query goes to the platform resolver, bounded by the request's
   timeout; ret is 0 with the addresses, or -1 when nothing was resolved in time. */
package com.huawei.dnsbackup.openapi;

import android.content.Context;

import com.huawei.dnsbackup.model.Address;
import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.DNSRequest;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DNSOpenPort {
    private static final int RET_OK = 0;

    private static final int RET_FAILED = -1;

    private DNSOpenPort() {
    }

    public static DNSQueryResult syncQueryDNS(Context context, final DNSRequest request) {
        List<Address> empty = Collections.emptyList();
        if (request == null || request.getDomain() == null) {
            return new DNSQueryResult(RET_FAILED, empty);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<InetAddress[]> lookup = executor.submit(new Callable<InetAddress[]>() {
                @Override
                public InetAddress[] call() throws Exception {
                    return InetAddress.getAllByName(request.getDomain());
                }
            });
            InetAddress[] found = request.getTimeout() > 0
                ? lookup.get(request.getTimeout(), TimeUnit.MILLISECONDS) : lookup.get();
            List<Address> addresses = new ArrayList<>(found.length);
            for (InetAddress address : found) {
                addresses.add(new Address(address instanceof Inet4Address ? "A" : "AAAA", address.getHostAddress()));
            }
            return new DNSQueryResult(RET_OK, addresses);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new DNSQueryResult(RET_FAILED, empty);
        } catch (Exception e) {
            return new DNSQueryResult(RET_FAILED, empty);
        } finally {
            executor.shutdownNow();
        }
    }
}
