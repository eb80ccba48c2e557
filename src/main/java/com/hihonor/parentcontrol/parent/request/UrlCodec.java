/*
 * URL-encodes single parameter values as UTF-8 form data for request bodies.
 */
package com.hihonor.parentcontrol.parent.request;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络请求参数编码
 *
 */
public class UrlCodec {
    public static String encodeParam(String param) {
        if (param == null) {
            return null;
        }
        String encoded = null;
        try {
            // Form encoding turns spaces into plus signs, e.g. a b&c becomes a+b%26c; a null input
            // or an encoding failure returns null.
            encoded = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("SecurityHelper", "urlEncoderParams UnsupportedEncodingException");
        }
        return encoded;
    }
}
