/* Stand-in for the HMS network framework class restclient.hwhttp.FormBody (not served by any registry): form fields
   sent as application/x-www-form-urlencoded. */
package com.huawei.hms.framework.network.restclient.hwhttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class FormBody extends RequestBody {
    private final byte[] content;

    private FormBody(String encoded) {
        content = encoded.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public byte[] body() {
        return content;
    }

    public static final class Builder {
        private final StringBuilder encoded = new StringBuilder();

        public Builder add(String name, String value) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(encode(name)).append('=').append(encode(value));
            return this;
        }

        public FormBody build() {
            return new FormBody(encoded.toString());
        }

        private static String encode(String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
