/*
 * Collects the parts of one HTTP request and assembles them in build(): method, base and relative
 * URL, path and query parameters, headers, form fields or an explicit body, and a content type.
 * The add and set methods may be called in any order before build. Path parameters are substituted
 * textually into relativeUrl. Query parameters are appended by getRequestUrl. A Content-Type
 * header is held aside and applied by wrapping the body. Timeouts and the connection-failure retry
 * setting come from ClientConfiguration at build time.
 */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hwhttp.ClientConfiguration;
import com.huawei.hms.framework.network.restclient.hwhttp.FormBody;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestBody;
import com.huawei.hms.framework.network.restclient.hwhttp.url.HttpUrl;
import com.huawei.hms.framework.network.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * RequestBuilder
 * */
public final class RequestBuilder {
    /**
     * Receives headers as they are added. URL, method, body and timeouts are set on it only in
     * build().
     */
    private final Request.Builder requestBuilder;

    /**
     * Non-null only for form-encoded requests, so addFormField must be called only in that case.
     */
    private FormBody.Builder formBuilder;

    private HttpUrl baseUrl;

    private String relativeUrl;

    /**
     * Created on the first addQueryParam. A repeated name keeps its last value, and HashMap
     * iteration order does not follow insertion order.
     */
    private Map<String, String> queryParamMap;

    private String method;

    private RequestBody body;

    private boolean hasBody;

    private String contentType;

    private ClientConfiguration clientConfig;

    RequestBuilder(String method, HttpUrl baseUrl, String relativeUrl, Headers headers, String contentType,
        boolean hasBody, boolean isFormEncoded, ClientConfiguration clientConfig) {
        this.method = method;
        this.baseUrl = baseUrl;
        this.relativeUrl = relativeUrl;
        this.clientConfig = clientConfig;
        this.contentType = contentType;
        this.hasBody = hasBody;

        requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(headers.newBuilder());
        }

        if (isFormEncoded) {
            formBuilder = new FormBody.Builder();
        }
    }

    /**
     * Joins the entries as key=value pairs separated by &, with no escaping. For example, {a=1,
     * b=2} gives "a=1&b=2" (pair order may vary). Returns an empty string when there are no
     * parameters.
     */
    private String getQueryParam() {
        StringBuilder sb = new StringBuilder();
        if (queryParamMap != null && !queryParamMap.isEmpty()) {
            Iterator<Map.Entry<String, String>> iter = queryParamMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());

                if (iter.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    void addFormField(String name, String value) {
        formBuilder.add(name, value);
    }

    /**
     * The name is matched case-insensitively. A Content-Type value replaces the constructor's
     * contentType and is never added as an ordinary header.
     */
    void addHeader(String name, String value) {
        if ("Content-Type".equalsIgnoreCase(name)) {
            this.contentType = value;
        } else {
            requestBuilder.addHeader(name, value);
        }
    }

    /**
     * Replaces every occurrence of {name}, without encoding. For example, "/users/{id}/x" with
     * id=42 becomes "/users/42/x". It must run before setRelativeUrl would overwrite the template.
     */
    void addPathParam(String name, String value) {
        if (relativeUrl == null) {
            throw new AssertionError();
        }
        relativeUrl = relativeUrl.replace("{" + name + "}", value);
    }

    void addQueryParam(String name, String value) {
        if (queryParamMap == null) {
            queryParamMap = new HashMap<String, String>();
        }
        queryParamMap.put(name, value);
    }

    /**
     * The body is chosen in priority order: an explicit body, then the form body, then an empty
     * byte array when hasBody is set, otherwise null. A stored content type is applied only when a
     * body exists.
     */
    Request build() {
        RequestBody requestBody;
        if (body != null) {
            requestBody = body;
        } else if (formBuilder != null) {
            requestBody = formBuilder.build();
        } else if (hasBody()) {
            requestBody = RequestBody.create(null, new byte[0]);
        } else {
            requestBody = null;
        }

        // 设置了content type 则已用户设置的为准
        if (this.contentType != null && requestBody != null) {
            requestBody = new ContentTypeOverridingRequestBody(requestBody, this.contentType);
        }

        return requestBuilder.url(getRequestUrl())
            .method(method)
            .requestBody(requestBody)
            .connectTimeout(clientConfig.getConnectTimeout())
            .readTimeout(clientConfig.getReadTimeout())
            .retryTimeOnConnectionFailure(clientConfig.getRetryTimeOnConnectionFailure()).build();
    }

    public String getMethod() {
        return method;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public HttpUrl getRequestUrl() {
        StringBuilder url = new StringBuilder();
        if (HttpUtils.isHttpOrGrsUrl(this.relativeUrl)) {
            url.append(this.relativeUrl);
        } else {
            if (this.baseUrl == null) {
                throw new NullPointerException("baseUrl == null");
            }
            url.append(this.baseUrl.getUrl());
            url.append(this.relativeUrl);
        }

        String queryParamsEncoded = getQueryParam();
        if (queryParamsEncoded != null && !queryParamsEncoded.isEmpty()) {
            int index = url.lastIndexOf("?");
            int length = url.length();

            if (index < 0) {
                url.append("?");
                url.append(queryParamsEncoded);
            } else if (index == --length) {
                url.append(queryParamsEncoded);
            } else {
                url.append("&");
                url.append(queryParamsEncoded);
            }
        }

        return new HttpUrl(url.toString());
    }

    public boolean hasBody() {
        return hasBody;
    }

    void setBody(RequestBody body) {
        this.body = body;
    }

    public void setClientConfig(ClientConfiguration clientConfig) {
        this.clientConfig = clientConfig;
    }

    /**
     * Uses toString of the given object and discards any path substitutions made so far.
     */
    void setRelativeUrl(Object relativeUrl) {
        this.relativeUrl = relativeUrl.toString();
    }

    /**
     * Forwards length and bytes to the wrapped body and replaces only the content type.
     */
    private static class ContentTypeOverridingRequestBody extends RequestBody {
        private final RequestBody delegate;

        private final String overrideContentType;

        ContentTypeOverridingRequestBody(RequestBody delegate, String overrideContentType) {
            this.delegate = delegate;
            this.overrideContentType = overrideContentType;
        }

        @Override
        public String contentType() {
            return overrideContentType;
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public byte[] body() {
            return delegate.body();
        }
    }

}
