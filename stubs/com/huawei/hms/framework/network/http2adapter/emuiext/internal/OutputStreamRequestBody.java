/* Stand-in for the HMS network framework class http2adapter.emuiext.internal.OutputStreamRequestBody (not served
   by any registry): an OkHttp request body whose content is written through a sink; keeps the sink and length it
   is given. */
package com.huawei.hms.framework.network.http2adapter.emuiext.internal;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

abstract class OutputStreamRequestBody extends RequestBody {
    private BufferedSink sink;

    private long expectedContentLength;

    void initOutputStream(BufferedSink sink, long expectedContentLength) {
        this.sink = sink;
        this.expectedContentLength = expectedContentLength;
    }

    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public long contentLength() {
        return expectedContentLength;
    }
}
