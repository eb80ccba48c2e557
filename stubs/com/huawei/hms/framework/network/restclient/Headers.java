/* Stand-in for the HMS network framework class restclient.Headers (not served by any registry): an ordered list of
   header names and values. */
package com.huawei.hms.framework.network.restclient;

import java.util.ArrayList;
import java.util.List;

public final class Headers {
    private final List<String> namesAndValues;

    private Headers(Builder builder) {
        namesAndValues = new ArrayList<>(builder.namesAndValues);
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.namesAndValues.addAll(namesAndValues);
        return builder;
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
