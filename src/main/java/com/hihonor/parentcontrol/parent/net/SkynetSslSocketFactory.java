/*
 * Creates TLS sockets by forwarding every createSocket variant to the superclass's OpenSSL socket
 * factory, which is built from the SSLSocketFactory given to the constructor. It also overrides
 * onCreateSocket to narrow the enabled cipher suites of an SSLSocket by name.
 */
package com.hihonor.parentcontrol.parent.net;

import com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SkynetSslSocketFactory extends HwOpenSSLSocketFactoryImpl {
    public SkynetSslSocketFactory(SSLSocketFactory delegate) {
        super(delegate);
    }

    /**
     * Each createSocket overload passes its arguments unchanged to getOpenSSLSocketFactory(); none
     * of them calls onCreateSocket itself.
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress clientHost, int clientPort)
            throws IOException {
        return this.getOpenSSLSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.getOpenSSLSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return this.getOpenSSLSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
            throws IOException {
        return this.getOpenSSLSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return this.getOpenSSLSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket() throws IOException {
        return getOpenSSLSocketFactory().createSocket();
    }

    /**
     * Overrides the superclass hook; a socket that is not an SSLSocket is only logged and left as
     * it is.
     */
    @Override
    protected void onCreateSocket(Socket socket) {
        Logger2.debug("SkynetSslSocketFactory", "enter setEnableSafeCipherSuites");
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] enabledCipherSuites = sslSocket.getEnabledCipherSuites();
            // A socket reporting no enabled suites is left unchanged rather than being given an
            // empty list.
            if (enabledCipherSuites == null || enabledCipherSuites.length == 0) {
                Logger2.warn("SkynetSslSocketFactory", "Current enabled cipherSuites is invalid!");
                return;
            }
            List<String> safeCipherSuiteList = new ArrayList(0);
            for (String cipherSuite : enabledCipherSuites) {
                // Names are upper-cased with Locale.ENGLISH, so neither letter case nor the device
                // locale changes which suites match.
                String upperCaseCipherSuite = cipherSuite.toUpperCase(Locale.ENGLISH);
                // A suite is kept only if its name contains none of RC4, DES, MD5, NULL or ANON as
                // a substring. For example, TLS_RSA_WITH_3DES_EDE_CBC_SHA is dropped because 3DES
                // contains DES, while TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 is kept.
                if ((!upperCaseCipherSuite.contains("RC4"))
                        && (!upperCaseCipherSuite.contains("DES"))
                        && (!upperCaseCipherSuite.contains("MD5"))
                        && (!upperCaseCipherSuite.contains("NULL"))
                        && (!upperCaseCipherSuite.contains("ANON"))) {
                    safeCipherSuiteList.add(cipherSuite);
                }
            }
            String[] safeCipherSuites = safeCipherSuiteList
                    .toArray(new String[safeCipherSuiteList.size()]);
            // The filtered array keeps the suites in their original enabled order, minus the
            // removed names.
            sslSocket.setEnabledCipherSuites(safeCipherSuites);
        } else {
            Logger2.error("SkynetSslSocketFactory", "socket is not instanceof SSLSocket");
        }
    }
}
