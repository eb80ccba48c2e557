/* Stand-in for the DNS backup SDK class com.huawei.dnsbackup.model.DNSQueryResult (not served by any registry): a
   return code (0 = answered) and the addresses found. */
package com.huawei.dnsbackup.model;

import java.util.ArrayList;
import java.util.List;

public class DNSQueryResult {
    private final int ret;

    private final List<Address> addressList;

    public DNSQueryResult(int ret, List<Address> addressList) {
        this.ret = ret;
        this.addressList = new ArrayList<>(addressList);
    }

    public int getRet() {
        return ret;
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    @Override
    public String toString() {
        return "DNSQueryResult{ret=" + ret + ", addressList=" + addressList + '}';
    }
}
