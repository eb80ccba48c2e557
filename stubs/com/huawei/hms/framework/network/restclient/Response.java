/* Stand-in for the HMS network framework class restclient.Response (not served by any registry): a finished call's
   code, message, headers and converted body or raw error body. */
package com.huawei.hms.framework.network.restclient;

public class Response<T> {
    private final int code;

    private final String message;

    private final Headers headers;

    private final T body;

    private final byte[] errorBody;

    Response(Builder<T> builder) {
        code = builder.code;
        message = builder.message;
        headers = builder.headers;
        body = builder.body;
        errorBody = builder.errorBody;
    }

    public static class Builder<T> {
        private int code;

        private String message;

        private Headers headers;

        private T body;

        private byte[] errorBody;

        public Builder<T> code(int code) {
            this.code = code;
            return this;
        }

        public Builder<T> message(String message) {
            this.message = message;
            return this;
        }

        public Builder<T> headers(Headers headers) {
            this.headers = headers;
            return this;
        }

        public Builder<T> body(T body) {
            this.body = body;
            return this;
        }

        public Builder<T> errorBody(byte[] errorBody) {
            this.errorBody = errorBody;
            return this;
        }

        public Response<T> build() {
            return new Response<>(this);
        }
    }
}
