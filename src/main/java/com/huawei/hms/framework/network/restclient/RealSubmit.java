/*
 * Runs one REST call described by a ServiceMethod and its argument array over an HttpClient.
 * request() builds the low-level Request through the ServiceMethod.
 * getResponseWithInterceptorChain resolves GRS-scheme URLs through the client's Grs, then passes
 * the request through the client interceptors, a RetryInterceptor, the network interceptors and
 * finally CallServerInterceptor. execute does this on the calling thread. enqueue wraps the same
 * work in AsyncSubmit, runs it on the RequestThreadPoolManager pool and reports to a
 * ResultCallback. parseResponse maps the raw response to a restclient Response.
 */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hwhttp.CallServerInterceptor;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpClient;
import com.huawei.hms.framework.network.restclient.hwhttp.HttpUrlCallback;
import com.huawei.hms.framework.network.restclient.hwhttp.RealInterceptorChain;
import com.huawei.hms.framework.network.restclient.hwhttp.Request;
import com.huawei.hms.framework.network.restclient.hwhttp.RequestThreadPoolManager;
import com.huawei.hms.framework.network.restclient.hwhttp.RetryInterceptor;
import com.huawei.hms.framework.network.restclient.hwhttp.grs.GrsManager;
import com.huawei.hms.framework.network.restclient.hwhttp.url.HttpUrl;
import com.huawei.hms.framework.network.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RealSubmit<T> implements Submit {
    private static final String TAG = "RealSubmit";

    private final Object[] args;

    private boolean executed;

    private volatile boolean canceled;

    private HttpClient client;

    private final ServiceMethod<T, ?> serviceMethod;

    public RealSubmit(HttpClient client, ServiceMethod<T, ?> serviceMethod, Object[] args) {
        this.client = client;
        this.serviceMethod = serviceMethod;
        this.args = args;
    }

    /**
     * Code, message and headers are always copied. Only an OK response gets a body converted by
     * serviceMethod.toResponse. A code of 400 or above gets its raw bytes as errorBody. A response
     * that is neither OK nor 400 or above gets neither.
     */
    private Response parseResponse(com.huawei.hms.framework.network.restclient.hwhttp.Response response)
        throws IOException {
        Response.Builder builder = new Response.Builder();
        builder.code(response.getCode()).message(response.getMessage()).headers(response.getHeaders());

        // Set the response body to the data converted by T based on the url
        // callback
        if (response.isOK()) {
            builder.body(this.serviceMethod.toResponse(response.getBody()));
        } else if (response.getCode() >= 400) {
            // Save the response exception content.
            builder.errorBody(response.getBody().bytes());

            // Release the stream only when the error occurs. Otherwise, pay
            // attention to releasing the stream.
            response.getBody().close();
        }

        return builder.build();
    }

    /**
     * The request is rebuilt on every call because request() runs serviceMethod.toRequest again. A
     * GRS-scheme URL is rewritten in place through setUrl and then copied into a new Request.
     * Without a configured Grs, the call fails with NullPointerException before any interceptor
     * runs.
     */
    private com.huawei.hms.framework.network.restclient.hwhttp.Response getResponseWithInterceptorChain()
        throws IOException {
        Request request = request();
        HttpUrl httpUrl = request.getUrl();
        if (GrsManager.isGRSSchema(httpUrl.getUrl())) {
            if (this.client.getGrs() != null) {
                httpUrl.setUrl(this.client.getGrs().getUrl(httpUrl.getUrl()));
                Request.Builder builder = request.newBuilder().url(httpUrl);
                request = builder.build();
            } else {
                throw new NullPointerException("use grs address but not set grs. new HttpClient.Builder().grs()");
            }
        }
        // The chain starts at index 0, so interceptors see the request in list order, and
        // CallServerInterceptor is added last.
        List interceptors = new ArrayList<>(client.getInterceptors());
        interceptors.add(new RetryInterceptor());
        interceptors.addAll(client.getNetworkInterceptors());
        interceptors.add(new CallServerInterceptor());
        return new RealInterceptorChain(client, null, request, interceptors, 0).proceed(request, null);
    }

    /**
     * A null callback is rejected before executed is set. The adapter below turns an IOException
     * thrown while parsing the response, such as one from reading the error body, into onFailure.
     * Both callbacks run on the pool thread.
     */
    @Override
    public void enqueue(final ResultCallback responseCallback) {
        if (responseCallback == null) {
            throw new NullPointerException("ResultCallback cannot be null");
        }
        executed = true;

        // construct callback object
        HttpUrlCallback callback = new HttpUrlCallback() {
            @Override
            public void onFailure(Submit submit, Throwable e) {
                responseCallback.onFailure(e);
            }

            @Override
            public void onResponse(Submit submit, com.huawei.hms.framework.network.restclient.hwhttp.Response response) {
                try {
                    responseCallback.onResponse(parseResponse(response));
                } catch (IOException e) {
                    responseCallback.onFailure(e);
                }
            }
        };

        AsyncSubmit asyncSubmit = new AsyncSubmit(callback);

        RequestThreadPoolManager.getInstance().execute(asyncSubmit);
    }

    /**
     * Blocks the calling thread. An IOException from the chain or from parseResponse propagates to
     * the caller.
     */
    @Override
    public Response execute() throws IOException {
        executed = true;
        com.huawei.hms.framework.network.restclient.hwhttp.Response response = getResponseWithInterceptorChain();
        return parseResponse(response);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        return;
    }

    /**
     * Builds a new Request from the stored args on each call, so repeated calls return distinct
     * objects.
     */
    @Override
    public Request request() throws IOException {
        return this.serviceMethod.toRequest(this.client, this.args);
    }

    /**
     * The copy shares the client, the ServiceMethod and the same args array. Its executed flag
     * starts false because it is a new instance.
     */
    @Override
    public Submit clone() {
        return new RealSubmit<>(this.client, this.serviceMethod, this.args);
    }

    /**
     * Inner, non-static class, so get() can hand the enclosing RealSubmit to the callback. Only
     * IOException is routed to onFailure and logged.
     */
    public class AsyncSubmit implements Runnable {

        private HttpUrlCallback callBack;

        AsyncSubmit(HttpUrlCallback callBack) {
            this.callBack = callBack;
        }

        public Submit get() {
            return RealSubmit.this;
        }

        @Override
        public void run() {
            try {
                com.huawei.hms.framework.network.restclient.hwhttp.Response response = getResponseWithInterceptorChain();
                callBack.onResponse(get(), response);
            } catch (IOException e) {
                callBack.onFailure(get(), e);
                Logger.e(TAG, "catch IOException", e);
            }
        }
    }
}
