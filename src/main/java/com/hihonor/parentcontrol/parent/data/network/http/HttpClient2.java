/*
 * Performs one HTTP request described by an HttpRequest and returns the response body as a string,
 * or null on any failure. execute first calls buildUrl to assemble the URL from the request's
 * parts. It then opens an HttpURLConnection with the request's headers, its method and the fixed
 * HttpTimeouts values, and reads the whole body as UTF-8. parseAppIcon does not use the
 * connection: it turns a JSON string into an AppIconInfo2. The request and timeouts are set once
 * in the constructor and shared by every execute call.
 */
package com.hihonor.parentcontrol.parent.data.network.http;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.AppIconInfo2;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CursorUtils;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (家长)支持http请求的client
 */
public class HttpClient2 {
    private static final String TAG = "HttpClient";

    private HttpRequest request;

    private HttpTimeouts timeouts;

    public HttpClient2(HttpRequest request) {
        this.request = request;
        timeouts = new HttpTimeouts();
    }

    /**
     * Concatenates the scheme, "://" and the host, then ":" and the port only when the port is
     * non-empty, then the path as stored. It then adds "?" plus the built query and "#" plus the
     * fragment, each only when non-empty. A malformed result is logged and returned as null, which
     * execute treats as failure.
     */
    private URL buildUrl() {
        StringBuilder bd = new StringBuilder();
        bd.append(request.getScheme());
        bd.append("://");
        bd.append(request.getHost());
        if (!StringMasker.isEmpty(request.getPort())) {
            bd.append(":");
            bd.append(request.getPort());
        }
        bd.append(request.getPath());

        String query = request.getQuery();
        if (!StringMasker.isEmpty(query)) {
            bd.append("?").append(query);
        }
        if (!StringMasker.isEmpty(request.getFragment())) {
            bd.append("#").append(request.getFragment());
        }
        URL url;
        try {
            url = new URL(bd.toString());
        } catch (MalformedURLException ex) {
            url = null;
            Logger2.error(TAG, "find MalformedURLException");
        }
        return url;
    }

    /**
     * Reads the "app" object's "logo" string into the package name and its "releaseDate",
     * converted by TimeUtils, into the id. The setters run only after all lookups succeed. So a
     * missing key or bad JSON leaves the returned object in its default state rather than null,
     * and empty input does the same.
     */
    public AppIconInfo2 parseAppIcon(String json) {
        AppIconInfo2 appIcon = new AppIconInfo2();
        if (TextUtils.isEmpty(json)) {
            Logger2.warn(TAG, "json == null");
            return appIcon;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject object = jsonObject.getJSONObject("app");
            String name = object.getString("logo");
            String date = object.getString("releaseDate");
            long time = TimeUtils.dateToTimestamp(date);
            appIcon.setId(time);
            appIcon.setPackageName(name);
        } catch (JSONException ex) {
            Logger2.error(TAG, "parseAppIcon JSONException");
        }
        return appIcon;
    }

    public String execute() {
        URL url = buildUrl();
        if (url==null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream input = null;
        BufferedReader br = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            for (HttpRequest.KeyValue kv : request.getHeaders()) {
                conn.setRequestProperty(kv.getName(), kv.getValue());
            }
            conn.setConnectTimeout(timeouts.getConnectTimeout());
            conn.setReadTimeout(timeouts.getReadTimeout());
            conn.setRequestMethod(request.getMethod());
            conn.connect();
            Logger2.debug(TAG, "run -> connect finished");
            // getInputStream is called before the status check; for error statuses
            // HttpURLConnection throws IOException here, which lands in the catch and yields null.
            input = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            Logger2.debug(TAG, "run -> responseCode:" + responseCode);
            // Any status other than exactly 200, including other 2xx codes, returns null without
            // reading the body.
            if (responseCode != 200) {
                return null;
            }
            br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            int c;
            StringBuilder builder = new StringBuilder();
            // Reads one char at a time until end of stream, with the BufferedReader buffering the
            // underlying stream.
            while ((c = br.read()) != -1) {
                builder.append((char) c);
            }
            Logger2.debug(TAG, "run -> builder:" + builder.toString());
            return builder.toString();
        } catch (IOException ex) {
            Logger2.error(TAG,"http IOException");
            return null;
        } finally {
            CursorUtils.closeStream(input);
            CursorUtils.closeConnection(conn);
            CursorUtils.closeStream(br);
        }
    }
}
