/* Stand-in for the EMUI framework class com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl (not served
   by any registry): the Honor stand-in under its EMUI name. */
package com.huawei.android.org.conscrypt;

import javax.net.ssl.SSLSocketFactory;

public class HwOpenSSLSocketFactoryImpl extends com.hihonor.android.org.conscrypt.HwOpenSSLSocketFactoryImpl {
    public HwOpenSSLSocketFactoryImpl(SSLSocketFactory factory) {
        super(factory);
    }
}
