/*
 * Collects the parts of an HTTP request (scheme, host, port, path, method, fragment, query
 * parameters and headers) for HttpClient2, which reads them through the package-private getters.
 * The defaults are an http GET with empty host, port, path and fragment. Parameters and headers
 * live in maps keyed by name, so the first value added for a name wins and later ones are ignored.
 * The query string is rebuilt from the params map on each getQuery call, in HashMap iteration
 * order rather than insertion order. The setters can URL-encode their input with UTF-8.
 */
package com.hihonor.parentcontrol.parent.data.network.http;

import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpClient请求参数封装类
 *
 */
public class HttpRequest {
    private static final String TAG = "c";

    /*
     * HTTP协议
     */
    private String scheme;
    /*
     * 请求host
     */
    private String host;
    /*
     * 请求端口
     */
    private String port;
    /*
     * 相对路径
     */
    private String path;
    /*
     * HTTP请求方法
     */
    private String method;
    /*
     * 请求锚点
     */
    private String fragment;
    /*
     * HTTP请求参数
     */
    private Map<String, KeyValue> params = null;
    /*
     * Http请求头设置
     */
    private Map<String, KeyValue> headers = null;

    public HttpRequest() {
        headers = new HashMap<>();
        params = new HashMap<>();
        scheme = "http"; // default http
        host = "";
        port = "";
        path = "";
        // default get
        method = "GET";
        fragment = "";
    }

    /**
     * Keeps the first pair for a key: a repeated key is dropped without notice instead of
     * replacing the stored value.
     */
    private void addEntry(Map<String, KeyValue> source, String key, String value) {
        if (source.containsKey(key)) {
            return;
        }
        KeyValue pair = new KeyValue(key, value);
        source.put(key, pair);
    }

    /**
     * A null map yields an empty list, and null pair values are skipped, so callers can iterate
     * the result without checks.
     */
    private List<KeyValue> toEntryList(Map<String, KeyValue> source) {
        List<KeyValue> entries = new ArrayList<>();
        if (source == null) {
            return entries;
        }
        for (Map.Entry<String, KeyValue> item : source.entrySet()) {
            KeyValue value = item.getValue();
            if (value == null) {
                continue;
            } else {
                entries.add(value);
            }
        }
        return entries;
    }

    /**
     * Strips one leading slash, splits on "/", encodes each segment and prefixes each one with
     * "/". For example "/a b/c" becomes "/a+b/c", since URLEncoder turns spaces into "+". Trailing
     * empty segments are dropped by split, so "a/" gives "/a", and "//" splits to no segments and
     * gives "/". An empty path also gives "/".
     */
    private String encodePath(String path) {
        if (StringMasker.isEmpty(path)) {
            return "/";
        }
        StringBuffer result = new StringBuffer();
        String[] fragments = (path.startsWith("/") ? path.substring(1) : path).split("/");
        if (fragments.length < 1) {
            result.append("/");
            return result.toString();
        }
        try {
            for (String sfrag : fragments) {
                result.append("/");
                result.append(URLEncoder.encode(sfrag, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            Logger2.error(TAG, "UnsupportedEncodingException :" + ex);
            return null;
        }
        return result.toString();
    }

    /**
     * 增加请求URL的参数.
     *
     * @param key           参数名
     * @param value         参数值
     * @param needUrlEncode 是否需要进行 URLEncoder.encode 转码
     */
    public void addParam(String key, String value, boolean needUrlEncode) {
        // Without encoding, the key and value are stored as given and must already be URL-safe,
        // since buildQuery inserts them verbatim. With encoding, an encoding failure is logged and
        // the parameter is left out.
        if (!needUrlEncode) {
            addEntry(this.params, key, value);
        } else {
            try {
                String retKey = URLEncoder.encode(key, "UTF-8");
                String retValue = URLEncoder.encode(value, "UTF-8");
                addEntry(this.params, retKey, retValue);
            } catch (UnsupportedEncodingException ex) {
                Logger2.error(TAG, "addParam error name is " + key + " value is " + value + " :" + ex);
            }
        }
    }

    /**
     * 返回请求路径
     */
    String getPath() {
        return path;
    }

    /**
     * 返回请求Header
     */
    List<KeyValue> getHeaders() {
        return toEntryList(headers);
    }

    /**
     * 返回请求host
     */
    String getHost() {
        return host;
    }

    /**
     * 返回请求方法(GET或者POST)
     */
    String getMethod() {
        return method;
    }

    /**
     * Get http port
     * HTTP地址端口
     * @return string only
     */
    String getPort() {
        return port;
    }

    /**
     * Get http scheme
     * HTTP地址协议
     * @return string only
     */
    String getScheme() {
        return scheme;
    }

    /**
     * Get query
     * HTTP地址请求参数（不包含fragment部分）
     * @return string only
     */
    String getQuery() {
        return buildQuery();
    }

    /**
     * Get fragment
     * HTTP地址锚点
     * @return string only
     */
    String getFragment() {
        return fragment;
    }

    /**
     * 构建HTTP请求参数
     */
    protected String buildQuery() {
        // Writes every pair as name=value followed by "&", then drops the last character when at
        // least one pair was written. Pairs a=1 and b=2 give "a=1&b=2" in no fixed order, and no
        // pairs give "".
        StringBuilder query = new StringBuilder();
        boolean hasValue = false;
        for (KeyValue param : toEntryList(params)) {
            query.append(param.getName()).append("=").append(param.getValue()).append("&");
            hasValue = true;
        }
        if (hasValue) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }

    /**
     * 设置请求路径
     *
     * @param path          路径
     * @param needUrlEncode 是否需要URL编码
     */
    public void setPath(String path, boolean needUrlEncode) {
        if (!needUrlEncode) {
            this.path = path;
        } else {
            this.path = encodePath(path);
        }
    }

    /**
     * 设置请求url
     *
     * @param host          host名
     * @param needUrlEncode 是否需要URL编码
     */
    public void setHost(String host, boolean needUrlEncode) {
        // With encoding, an encoding failure falls back to the raw host rather than keeping the
        // previous value.
        if (!needUrlEncode) {
            this.host = host;
        } else {
            try {
                this.host = URLEncoder.encode(host, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                this.host = host;
            }
        }
    }

    /**
     * 请求头或参数的键值对
     */
    public static class KeyValue {
        /**
         * The fields are package-visible and not final, so code in this package can change a pair
         * after it is stored in a map.
         */
        String name;

        String value;

        KeyValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
