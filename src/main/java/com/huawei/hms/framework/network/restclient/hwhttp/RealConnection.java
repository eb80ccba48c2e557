/*
 * Runs one HTTP request over an HttpURLConnection opened through RCURL, writes the body, turns the
 * reply into a Response, and can retry once through a backup resolver. execute opens the
 * connection, sends the request and parses the reply. On a 404, or on a connect, timeout,
 * unknown-host or SSL failure, it swaps in DefaultBackUpDns, which asks the configured DnsKeeper
 * for addresses, and then calls itself again. The fields mConnection, dns, host and retryTime
 * carry state between these calls. Successful replies are reported to analytics when reporting is
 * enabled.
 */
package com.huawei.hms.framework.network.restclient.hwhttp;

import android.text.TextUtils;

import com.huawei.hms.framework.network.http2adapter.RCDns;
import com.huawei.hms.framework.network.http2adapter.RCHttpURLConnection;
import com.huawei.hms.framework.network.http2adapter.RCHttpsURLConnection;
import com.huawei.hms.framework.network.http2adapter.RCURL;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.hianalytics.HianalyticsData;
import com.huawei.hms.framework.network.restclient.hianalytics.HianalyticsHelper;
import com.huawei.hms.framework.network.util.ContextUtil;
import com.huawei.hms.framework.network.util.HttpUtils;
import com.huawei.hms.framework.network.util.IoUtils;
import com.huawei.hms.framework.network.util.Logger;
import com.huawei.hms.framework.network.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class RealConnection {
    private static final String TAG = "RealConnection";

    /**
     * With a limit of 1, each instance retries at most once over its lifetime, since retryTime is
     * never reset.
     */
    private static final int MAX_DNS_RETRY_TIME = 1;

    /**
     * Set by openConnection and cleared by close. While it is non-null, openConnection reuses it
     * instead of opening a new one.
     */
    private HttpURLConnection mConnection;

    private int retryTime = 0;

    // https
    private X509TrustManager trustManager;

    private SSLSocketFactory sslSocketFactory;

    private HostnameVerifier hostnameVerifier;

    private DnsKeeper dnskeeper;

    /**
     * Null until a retry switches it to DefaultBackUpDns; while it is null, openConnection sets no
     * resolver on the connection.
     */
    private RCDns dns;

    /**
     * Host of the last opened URL, reported as the domain on success.
     */
    private String host;

    HianalyticsData hianalyticsData;
    /**
     * 请求头参数
     *
     * @param headers 请求头参数
     */
    private void addPropertiesHeaders(Headers headers) {
        // Returns without doing anything when no connection is open or no headers are given, so in
        // that case no default User-Agent is added either.
        if (this.mConnection == null || headers == null) {
            return;
        }
        boolean hasAgentFlag = false;
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.name(i);
            String value = headers.value(i);
            Logger.v(TAG, String.format("head 数据 %s, %s", key, value));
            this.mConnection.addRequestProperty(key, value);
            // The match is case-insensitive, so a caller header named user-agent or USER-AGENT
            // suppresses the default.
            if (!hasAgentFlag && key.toLowerCase().equals("user-agent")) {
                hasAgentFlag = true;
            }
        }
        if (!hasAgentFlag) {
            this.mConnection.addRequestProperty("User-Agent", HttpUtils.getAgent(ContextUtil.getContext()));
        }
    }

    /**
     * Only drops the reference, so the next openConnection builds a new connection. The underlying
     * connection is not disconnected here, which is why execute keeps a local copy before calling
     * it.
     */
    public void close() {
        if (this.mConnection != null) {
            this.mConnection = null;
        }
    }

    private boolean exceptionDnsIntercept(Request request, IOException e) {
        // Only refused, unreachable, unknown-host, timeout and SSL protocol or handshake failures
        // qualify for the backup DNS retry; execute rethrows any other IOException.
        if (e instanceof PortUnreachableException || e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException || e instanceof SSLProtocolException || e instanceof SSLHandshakeException) {
            Logger.w(TAG, "try to process IOException with dnsKeeper , IOException is: ", e);
            return true;
        }
        return false;
    }

    public Response execute(Request request) throws IOException {
        OutputStream outputStream = null;
        Response response= null;
        try {
            Logger.v(TAG, "request = " + request.toString());
            long startTime = System.currentTimeMillis() ;
            openConnection(request);
            this.mConnection.setRequestMethod(request.getMethod());
            if (request.getBody() != null) {
                this.mConnection.setDoOutput(true);

                // Content-Type is added only when a body exists.
                this.mConnection.addRequestProperty("Content-Type", request.getBody().contentType());
                outputStream = this.mConnection.getOutputStream();
                outputStream.write(request.getBody().body());
                outputStream.flush();
            }

            response = parseResponse(this.mConnection);
            // The reference is saved before close() nulls the field, so the 404 retry path can
            // still disconnect it.
            HttpURLConnection connection = this.mConnection;
            close();

            // Non-OK replies other than a retryable 404 fall through and are returned to the
            // caller as they are.
            if (response.isOK()) {
                if(HianalyticsHelper.getInstance().isEnableReport()) {
                    // The request size is 0 when there is no body, and the server IP is passed as
                    // an empty string.
                    reportSuccessData(host, "", request.getBody() == null ? 0 : request.getBody().contentLength(),
                            response.getBody().getContentLength(), System.currentTimeMillis() - startTime, response.getCode());
                }
                return response;
            }

            // Example: the first attempt returns 404 with retryTime 0, so retryTime becomes 1 and
            // the request runs again through the backup resolver. A second 404 fails the retryTime
            // < 1 check and is returned.
            if (dnskeeper != null && response.getCode() == 404 && retryTime < MAX_DNS_RETRY_TIME) {
                retryTime++;
                connection.disconnect();
                dns = new DefaultBackUpDns();
                return execute(request);
            }
        } catch (IOException ioException) {
            close();
            // 1.remote host refused   2.solve unreachable   3. solve timeout  4.ssl verify failed
            // here to trigger dnsKeeper
            if (dnskeeper != null && exceptionDnsIntercept(request, ioException) && retryTime < MAX_DNS_RETRY_TIME) {
                retryTime++;
                dns = new DefaultBackUpDns();
                return execute(request);
            }
            throw ioException;
        } finally {
            IoUtils.closeSecure(outputStream);
        }
        return response;
    }

    private void openConnection(Request request) throws IOException {
        // After close() the field is null, so a new connection is built; this is what lets the
        // recursive retry pick up the new dns.
        if (this.mConnection != null) {
            return;
        }

        URL javaUrl = new URL(request.getUrl().getUrl());
        host = javaUrl.getHost();
        RCURL url = new RCURL(javaUrl);
        this.mConnection = (HttpURLConnection) url.openConnection();
        Logger.v(TAG, "url数据 = " + request.getUrl());
        addPropertiesHeaders(request.getHeaders());

        this.mConnection.setConnectTimeout(request.getConnectTimeout());
        this.mConnection.setReadTimeout(request.getReadTimeout());
        this.mConnection.setDoInput(true);
        this.mConnection.setUseCaches(true);

        if(mConnection instanceof HttpsURLConnection) {

            // Only RC connections receive the trust manager and the custom resolver. A plain
            // HttpsURLConnection gets just the socket factory, so the backup DNS has no effect on
            // it.
            if (mConnection instanceof RCHttpsURLConnection) {
                ((RCHttpsURLConnection) mConnection).sslSocketFactory(sslSocketFactory, trustManager);
                if (dns != null) {
                    ((RCHttpsURLConnection) mConnection).setDns(dns);
                }
            } else {
                ((HttpsURLConnection) mConnection).setSSLSocketFactory(sslSocketFactory);
            }

            ((HttpsURLConnection) mConnection).setHostnameVerifier(hostnameVerifier);
        }

        // Sets the resolver on RCHttpURLConnection instances as well.
        if (mConnection instanceof RCHttpURLConnection) {
            if (dns != null) {
                ((RCHttpURLConnection) mConnection).setDns(dns);
            }
        }
    }

    private Headers parseRespHeaders(Map<String, List<String>> respHeaders) {
        Headers.Builder headerBuilder = new Headers.Builder();
        Iterator<Map.Entry<String, List<String>>> entryIterator = respHeaders.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<String>> entry = entryIterator.next();
            List<String> values = entry.getValue();
            for (String value : values) {
                // HttpURLConnection reports the status line under a null key. It is stored under
                // the literal name "null" so that it is kept.
                if (TextUtils.isEmpty(entry.getKey())) {
                    headerBuilder.add("null", value);
                    Logger.v(TAG, "value" + value);
                } else {
                    headerBuilder.add(entry.getKey(), value);
                    Logger.v(TAG, entry.getKey() + " " + value);
                }
            }
        }

        return headerBuilder.build();
    }

    private Response parseResponse(HttpURLConnection connection) throws IOException {
        // Example: a 404 or 500 reads getErrorStream, while a 200 or 302 reads getInputStream; the
        // split is at 400.
        int responseCode = connection.getResponseCode();
        ResponseBody.Builder bodyBuilder = new ResponseBody.Builder();
        bodyBuilder
                .inputStream(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection
                        .getInputStream())
                .contentLength(connection.getContentLength())
                .contentType(connection.getContentType())
                .charSet(connection.getContentEncoding());
        Response.Builder builder = new Response.Builder();
        builder.code(responseCode).message(connection.getResponseMessage()).headers(parseRespHeaders(connection.getHeaderFields()))
                .body(bodyBuilder.build());

        return builder.build();
    }

    private void reportSuccessData(String domain, String serverIp, long reqSize, long rspSize, long totalTime, int errorCode) {
        // 构造数据
        hianalyticsData = new HianalyticsData();
        hianalyticsData.put("domain", domain)
                .put("server_ip", serverIp)
                .put("req_size", reqSize + "")
                .put("rsp_size", rspSize + "")
                .put("total_time", totalTime + "")
                .put("error_code", errorCode + "")
                .put("if_name", "http_execute");
        HianalyticsHelper.getInstance().onEvent(hianalyticsData);
    }

    public HianalyticsData getHianalyticsData() {
        return hianalyticsData;
    }

    public String getHost() {
        return host;
    }

    /**
     * Copies only the TLS settings and the DnsKeeper; dns, host and the retry count start fresh in
     * the built instance.
     */
    public Builder newBuilder() {
        return new Builder().hostnameVerifier(hostnameVerifier).sslSocketFactory(sslSocketFactory).trustManager(trustManager)
                .dnskeeper(dnskeeper);
    }

    private RealConnection(Builder builder) {
        trustManager = builder.trustManager;
        sslSocketFactory = builder.sslSocketFactory;
        hostnameVerifier = builder.hostnameVerifier;
        dnskeeper = builder.dnskeeper;
    }

    /**
     * Resolver used for the retry. It asks the DnsKeeper for IP strings and turns each into an
     * InetAddress, throwing UnknownHostException when the list is empty.
     */
    class DefaultBackUpDns implements RCDns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            Utils.checkNotNull(hostname, "hostname == null");
            List<String> ips = dnskeeper.getDNS(hostname);
            if (ips.isEmpty()) {
                throw new UnknownHostException("dnskeeper get no ips " + hostname);
            }
            List<InetAddress> ret = new ArrayList<>(ips.size());
            for (String ip : ips) {
                // When the strings are IP literals, getByName parses them without a network
                // lookup.
                ret.add(InetAddress.getByName(ip));
            }
            return ret;
        }
    }


    /**
     * Every setting is optional; leaving dnskeeper null turns off both retry paths in execute.
     */
    public static final class Builder {
        private X509TrustManager trustManager;

        private SSLSocketFactory sslSocketFactory;

        private HostnameVerifier hostnameVerifier;

        private DnsKeeper dnskeeper;

        public RealConnection build() {
            return new RealConnection(this);
        }

        public Builder dnskeeper(DnsKeeper dnskeeper) {
            this.dnskeeper = dnskeeper;
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder trustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }
    }

}
