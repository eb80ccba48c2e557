/* Stand-in for the HMS network framework class restclient.hwhttp.ResponseBody (not served by any registry): the
   response stream with its declared length, type and encoding. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class ResponseBody implements Closeable {
    private final InputStream inputStream;

    private final long contentLength;

    private final String contentType;

    private final String charSet;

    ResponseBody(Builder builder) {
        inputStream = builder.inputStream;
        contentLength = builder.contentLength;
        contentType = builder.contentType;
        charSet = builder.charSet;
    }

    public long getContentLength() {
        return contentLength;
    }

    /** Reads the rest of the stream; an absent stream gives no bytes. */
    public byte[] bytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        IoUtils.closeSecure(inputStream);
    }

    public static class Builder {
        private InputStream inputStream;

        private long contentLength = -1L;

        private String contentType;

        private String charSet;

        public Builder inputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder charSet(String charSet) {
            this.charSet = charSet;
            return this;
        }

        public ResponseBody build() {
            return new ResponseBody(this);
        }
    }
}
