/* Stand-in for the secure-networking SDK class SecureSslSocketFactory (not served by any registry): TLS sockets that
 * trust only the cloud stand-in server's certificate. getInstance reads that certificate (alias "cloud", password
 * "standin") from the PKCS12 keystore named by system property standin.cloud.keystore (default
 * ${java.io.tmpdir}/parentcontrol-cloud-standin.p12), again whenever the file changes. A server is trusted when
 * the certificate it presents first is that one and is currently valid. HOSTNAME_VERIFIER accepts only the hosts
 * 127.0.0.1 and localhost. */
package com.hihonor.secure.android.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureSslSocketFactory extends SSLSocketFactory {
    public static final HostnameVerifier HOSTNAME_VERIFIER =
        (host, session) -> "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host);

    private static SecureSslSocketFactory instance;
    private static String loadedFrom;

    private final SSLSocketFactory delegate;

    private SecureSslSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public static synchronized SecureSslSocketFactory getInstance(Context context) throws NoSuchAlgorithmException,
            KeyManagementException, IOException, CertificateException, IllegalAccessException, KeyStoreException {
        File file = new File(System.getProperty("standin.cloud.keystore",
                new File(System.getProperty("java.io.tmpdir"), "parentcontrol-cloud-standin.p12").getPath()));
        String stamp = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        if (instance == null || !stamp.equals(loadedFrom)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, "standin".toCharArray());
            }
            Certificate cert = keyStore.getCertificate("cloud");
            if (!(cert instanceof X509Certificate)) {
                throw new KeyStoreException("no certificate under alias cloud in " + file);
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {new PinnedTrustManager((X509Certificate) cert)}, null);
            instance = new SecureSslSocketFactory(sslContext.getSocketFactory());
            loadedFrom = stamp;
        }
        return instance;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    /** Trusts a server whose certificate is the pinned one. */
    private static final class PinnedTrustManager implements X509TrustManager {
        private final X509Certificate pinned;

        PinnedTrustManager(X509Certificate pinned) {
            this.pinned = pinned;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not accepted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0 || !pinned.equals(chain[0])) {
                throw new CertificateException("server certificate is not the cloud stand-in's");
            }
            chain[0].checkValidity();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[] {pinned};
        }
    }
}
