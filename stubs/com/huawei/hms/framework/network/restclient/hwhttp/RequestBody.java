/* Stand-in for the HMS network framework class restclient.hwhttp.RequestBody (not served by any registry): the
   bytes of a request body with their content type. */
package com.huawei.hms.framework.network.restclient.hwhttp;

public abstract class RequestBody {
    public abstract String contentType();

    public abstract long contentLength();

    public abstract byte[] body();

    public static RequestBody create(final String contentType, final byte[] content) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public byte[] body() {
                return content;
            }
        };
    }
}
