/* Stand-in for the AMap search SDK class com.amap.api.services.core.ServiceSettings (not served by any registry): the
 * shared search settings; keeps the protocol the app chooses (nothing is sent anywhere). */
package com.amap.api.services.core;

public class ServiceSettings {
    public static final int HTTP = 1;
    public static final int HTTPS = 2;

    private static final ServiceSettings INSTANCE = new ServiceSettings();

    private volatile int protocol = HTTP;

    private ServiceSettings() {
    }

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
}
