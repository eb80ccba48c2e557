/*
 * Picks an SSL socket factory wrapper for the current SDK: the constructor wraps the given base
 * factory in one of two wrapper types, and getSslSocketFactory returns the OpenSSL factory exposed
 * by that wrapper through the matching platform type.
 */
package com.hihonor.parentcontrol.parent.compat;

import com.hihonor.android.org.conscrypt.HwOpenSSLSocketFactoryImpl;
import com.hihonor.parentcontrol.parent.net.ConscryptSocketFactory;
import com.hihonor.parentcontrol.parent.net.SkynetSslSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL Socket工厂兼容类
 * <p>
 * 封装ConscryptSocketFactory/SkynetSslSocketFactory的选择逻辑
 */
public class SslSocketFactoryCompat {
    /**
     * 使用Magic SDK时使用
     */
    private ConscryptSocketFactory modernSocketFactory;

    /**
     * 未使用Magic SDK时使用
     */
    private SkynetSslSocketFactory legacySocketFactory;

    /**
     * 构造函数
     *
     * @param base SSL Socket工厂
     */
    public SslSocketFactoryCompat(SSLSocketFactory base) {
        // Only the wrapper for the detected SDK is created, and the other field stays null.
        if (VersionCompat.isUseNewApi()) {
            modernSocketFactory = new ConscryptSocketFactory(base);
        } else {
            legacySocketFactory = new SkynetSslSocketFactory(base);
        }
    }

    /**
     * 获取SSL Socket工厂实例
     *
     * @return SSLSocketFactory实例
     */
    public SSLSocketFactory getSslSocketFactory() {
        if (VersionCompat.isUseNewApi()) {
            // The wrapper is cast to the platform OpenSSL factory type for its vendor, and the
            // factory that type exposes is returned instead of the wrapper.
            return ((HwOpenSSLSocketFactoryImpl) modernSocketFactory).getOpenSSLSocketFactory();
        } else {
            return ((com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl) legacySocketFactory)
                    .getOpenSSLSocketFactory();
        }
    }
}
