package com.huawei.hms.framework.network.http2adapter.emuiext.internal;

import java.io.IOException;

import okhttp3.internal.http.UnrepeatableRequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Pipe;

/**
 * Request body whose data is written through an in-memory pipe and streamed to the sink in 8 KB reads.
*/
final class StreamedRequestBody extends OutputStreamRequestBody implements UnrepeatableRequestBody {
    private final Pipe pipe = new Pipe(8192L);
 
    StreamedRequestBody(long chunkSize) {
        initOutputStream(Okio.buffer(pipe.sink()), chunkSize);
    }
 
    /**
     * Blocks until the writing side of the pipe closes. Because the body is marked unrepeatable,
     * OkHttp will not call this again to retry the request.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Buffer buffer = new Buffer();
        // Drain the pipe into the sink until the writing side is closed.
        while (pipe.source().read(buffer, 8192L) != -1L) {
            sink.write(buffer, buffer.size());
        }
    }
}
