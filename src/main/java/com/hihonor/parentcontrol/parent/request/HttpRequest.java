/*
 * Posts a request body over HTTPS and turns the reply text into a typed result: subclasses supply
 * the URL, the body and the parser, and execute ties them together. The body first passes through
 * resolveBody, which may append a version parameter, and is then stored in requestBody and sent by
 * DefaultTransport. The transport builds a TLS context that trusts the Android system CA store,
 * limits hostname checks to the URL's host, writes the body and reads the whole reply as one
 * string. Each failure along that path is logged and ends in null.
 */
package com.hihonor.parentcontrol.parent.request;

import com.hihonor.parentcontrol.parent.compat.SslSocketFactoryCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class HttpRequest<T> {
    private static final String TAG = "HttpRequest";
    /**
     * Overwritten by each execute, and SignHttpRequest's buildBody also writes it, so calls that
     * share one instance share this field.
     */
    protected String requestBody = null;

    protected abstract String buildBody();

    public abstract String getUrl();

    public abstract T parseResponse(String json);

    /**
     * The address from getUrl goes to post as the URL. The field requestBody receives the resolved
     * body, which is posted as the parameter. Any transport failure hands null to parseResponse.
     */
    public T execute() {
        String url = getUrl();
        this.requestBody = resolveBody(url, buildBody());
        // A fresh DefaultTransport is created on every call, so no connection or SSL context is
        // reused between requests.
        return parseResponse(new DefaultTransport().post(url, this.requestBody));
    }

    // 请求参数中未带versionCode且不含nspKey时追加versionCode
    private String resolveBody(String url, String body) {
        // A null URL gives an empty body, and post then still returns null because it rejects the
        // null URL.
        if (url == null) {
            return "";
        } else if (body == null) {
            // With no body, the version parameter becomes the whole body, unless the URL already
            // carries it, in which case the body is empty.
            return url.contains("versionCode") ? "" : getVersionCodeParam();
        }
        boolean canAppendVersion = (body.contains("&nspKey=") || url.contains("versionCode"))
                ? false : true;
        return (canAppendVersion && !body.contains("versionCode")) ? body + getVersionCodeParam() : body;
    }

    private String getVersionCodeParam() {
        return "&versionCode";
    }

    public interface Transport {
        String post(String url, String body);
    }

    /**
     * Performs one blocking HTTPS POST per call and returns the reply text or null; each call
     * builds its own SSL context and connection.
     */
    public static class DefaultTransport implements Transport {
        @Override
        public String post(String url, String param) {
            if (url == null || param == null) {
                return null;
            }
            HttpsURLConnection httpsURLConnection = null;
            SslSocketFactoryCompat sslSocketFactory = null;
            byte[] data = new byte[0];
            try {
                URL requestUrl = new URL(url);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // Loading the AndroidCAStore key store with null arguments yields the device's
                // installed CA certificates, and these become the trust anchors for this
                // connection.
                KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
                keyStore.load(null, null);
                trustManagerFactory.init(keyStore);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                SSLSocketFactory factory = sslContext.getSocketFactory();
                if (factory == null) {
                    Logger2.error(TAG, "socketFactory is null error!");
                    return null;
                }
                sslSocketFactory = new SslSocketFactoryCompat(factory);
                URLConnection urlConnection = requestUrl.openConnection();
                // Only HTTPS URLs go on; a plain HTTP URL leaves the connection null, and the
                // method returns null.
                if (urlConnection instanceof HttpsURLConnection) {
                    httpsURLConnection = (HttpsURLConnection) requestUrl.openConnection();
                }
                if (httpsURLConnection == null) {
                    return null;
                }
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSslSocketFactory());
                setHostnameVerifier(httpsURLConnection, requestUrl.getHost());
                httpsURLConnection.setRequestMethod("POST");
                // The body is encoded to UTF-8 bytes before configureConnection, so Content-Length
                // counts bytes and not characters.
                data = param.getBytes("UTF-8");
                configureConnection(httpsURLConnection, data);
            } catch (MalformedURLException e) {
                Logger2.error(TAG, "doPostRequest ->> get MalformedURLException");
                return null;
            } catch (NoSuchAlgorithmException e2) {
                Logger2.error(TAG, "generateJsonData NoSuchAlgorithmException");
                return null;
            } catch (KeyManagementException e3) {
                Logger2.error(TAG, "generateJsonData KeyManagementException ");
                return null;
            } catch (IOException e4) {
                Logger2.error(TAG, "openConnection failed ");
                return null;
            } catch (CertificateException e5) {
                Logger2.error(TAG, "certificate exception.");
                return null;
            } catch (KeyStoreException e6) {
                Logger2.error(TAG, "keyStore exception.");
                return null;
            }
            // By this point the connection is non-null, because every earlier path without one has
            // already returned.
            try {
                return readResponseBody(httpsURLConnection, data);
            } finally {
                // Released once the response has been read.
                httpsURLConnection.disconnect();
            }
        }
    }

    /**
     * Sets 10-second connect and read timeouts; Content-Length is the byte count, e.g. the
     * two-character body é1 is 3 bytes in UTF-8.
     */
    private static void configureConnection(HttpsURLConnection httpsURLConnection, byte[] data) {
        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setDoInput(true);
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setConnectTimeout(10000);
        httpsURLConnection.setReadTimeout(10000);
        httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
    }

    /**
     * Sends the body, then reads the reply in full, returning null if sending, opening or reading
     * fails; the reply is decoded with the platform default charset, not with UTF-8.
     */
    private static String readResponseBody(HttpsURLConnection httpsURLConnection, byte[] data) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = writeAndOpenStream(data, httpsURLConnection);
            if (in == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
            StringBuffer stringBuffer = new StringBuffer(16);
            // Reads in chunks of 4096 chars until read returns -1, and appends only the len chars
            // that were actually filled.
            char[] rec = new char[4096];
            while (true) {
                int len = reader.read(rec);
                if (len == -1) {
                    break;
                }
                stringBuffer.append(rec, 0, len);
            }
            return stringBuffer.toString();
        } catch (IOException ex) {
            Logger2.error(TAG, "getHttpsResponsesStream exception!");
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Logger2.error(TAG, "getHttpsResponsesStream exception!");
                }
            }
            CursorUtils.close(in);
        }
    }

    /**
     * Connects, writes and flushes the whole body, and closes the output stream before the reply
     * is requested, since getInputStream is where the server's response is awaited.
     */
    private static InputStream writeAndOpenStream(byte[] data, HttpsURLConnection httpsURLConnection) {
        OutputStream outputStream = null;
        try {
            httpsURLConnection.connect();
            outputStream = httpsURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Logger2.error(TAG, "getHttpsResponsesStream get IOException");
            return null;
        } finally {
            closeStream(outputStream);
        }
        return openInputStream(httpsURLConnection);
    }

    private static InputStream openInputStream(HttpsURLConnection httpsURLConnection) {
        try {
            // For an HTTP error status, getInputStream throws an IOException, so error replies are
            // never read and the caller gets null.
            return httpsURLConnection.getInputStream();
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "UnsupportedEncodingException");
            return null;
        } catch (IOException e2) {
            Logger2.error(TAG, "IOException");
            return null;
        }
    }

    private static void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "safeClose: IOException");
            }
        }
    }

    /**
     * Accepts a host only if it equals the URL's host under String.equals, which is
     * case-sensitive, and the platform's default verifier also accepts the certificate for it.
     */
    private static void setHostnameVerifier(HttpsURLConnection httpsURLConnection, final String verifierHost) {
        HostnameVerifier verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (hostname == null || !hostname.equals(verifierHost)
                        || !HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                    return false;
                }
                Logger2.debug(HttpRequest.TAG, "sign server hostname verify true");
                return true;
            }
        };
        httpsURLConnection.setHostnameVerifier(verifier);
    }
}
