/* Stand-in for the EMUI framework class com.huawei.android.org.conscrypt.HwOpenSSLSocketFactoryImpl (not served
   by any registry): an SSLSocketFactory over the given one (the platform default when null); each socket it makes
   goes through onCreateSocket, which subclasses override to adjust it. */
package com.huawei.android.org.conscrypt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class HwOpenSSLSocketFactoryImpl extends SSLSocketFactory {
    private final SSLSocketFactory openSslFactory;

    public HwOpenSSLSocketFactoryImpl(SSLSocketFactory factory) {
        openSslFactory = factory != null ? factory : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public SSLSocketFactory getOpenSSLSocketFactory() {
        return openSslFactory;
    }

    protected void onCreateSocket(Socket socket) {
    }

    private Socket made(Socket socket) {
        onCreateSocket(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return openSslFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return openSslFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return made(openSslFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return made(openSslFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return made(openSslFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return made(openSslFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return made(openSslFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return made(openSslFactory.createSocket(address, port, localAddress, localPort));
    }
}
