/* Stand-in for the DNS backup SDK class com.huawei.dnsbackup.model.Address (not served by any registry): one
   answer record, its type ("A" or "AAAA") and address text. */
package com.huawei.dnsbackup.model;

public class Address {
    private final String type;

    private final String address;

    public Address(String type, String address) {
        this.type = type;
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return type + " " + address;
    }
}
