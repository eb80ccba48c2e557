package com.huawei.hms.framework.network.http2adapter.emuiext.internal;

import e.e_2;
import e.f_2;
import e.p;
import e.u;

import java.io.IOException;

import okhttp3.internal.http.UnrepeatableRequestBody;

/**
 * Request body whose data is written through an in-memory pipe and streamed to the sink in 8 KB reads.
*/
final class StreamedRequestBody extends OutputStreamRequestBody implements UnrepeatableRequestBody {
    private final u pipe = new u(8192L);
 
    StreamedRequestBody(long chunkSize) {
        initOutputStream(p.a(pipe.i()), chunkSize);
    }
 
    /**
     * Blocks until the writing side of the pipe closes. Because the body is marked unrepeatable,
     * OkHttp will not call this again to retry the request.
     */
    @Override
    public void writeTo(f_2 sink) throws IOException {
        e_2 buffer = new e_2();
        // Drain the pipe into the sink until the writing side is closed.
        while (pipe.j().g(buffer, 8192L) != -1L) {
            sink.a(buffer, buffer.X());
        }
    }
}
