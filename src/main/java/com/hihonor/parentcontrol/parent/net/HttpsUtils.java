/*
 * Sends a JSON string as an HTTPS POST and returns the response body as a string, or null on
 * failure. post checks the arguments, encodes the body as UTF-8 and calls openPostConnection. That
 * method parses the URL, opens a connection with the app's SSL socket factory, sets the method,
 * timeouts and content headers, then adds trace headers. readResponse then writes the body, reads
 * the reply and adds the traceId to it. The application context from AppContextHolder must be
 * available, or no connection is opened and post returns null.
 */
package com.hihonor.parentcontrol.parent.net;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.datastructure.Header;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;
import com.hihonor.secure.android.common.SecureSslSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsUtils {

    /**
     * add headers to connection, including traceId, magicVersion, appVersion, scene, and brand
     * @param conn the connection
     * @param header regarded headers
     */
    private static void addRequestHeaders(HttpsURLConnection conn, Header header) {
        if (header == null) {
            Logger2.warn("HttpsUtils", "addRequestHeader -> header null");
            return;
        }
        // Each value is copied from the Header object; x-brand is the same fixed value on every
        // request.
        conn.setRequestProperty("traceId", header.getTraceId());
        conn.setRequestProperty("scene", header.getScene());
        conn.setRequestProperty("x-brand", "examplebrand");
        conn.setRequestProperty("magicVersion", header.getMagicVersion());
        conn.setRequestProperty("appVersion", header.getAppVersion());
    }

    /**
     * verify url and parameter used for post method
     * @param url The server's url
     * @param parameter The string delivered to the server
     * @return true if both url and parameter are non-null
     */
    private static boolean checkParams(String url, String parameter) {
        if (url == null) {
            Logger2.error("HttpsUtils", "url is error");
            return false;
        }
        if (parameter == null) {
            Logger2.error("HttpsUtils", "parameter is error");
            return false;
        }
        return true;
    }

    /**
     * combine traceId with certain response
     * @param response response
     * @param traceId trace id
     * @return combined response
     */
    private static String combineWithTraceId(String response, String traceId) {
        // An empty body or a missing traceId leaves the response unchanged, so a null response
        // stays null.
        if (TextUtils.isEmpty(response) || TextUtils.isEmpty(traceId)) {
            Logger2.warn("HttpsUtils", "combineResponseWithTraceId -> null para. traceId:" + traceId);
            return response;
        }

        try {
            // Only a JSON object body is extended: {"code":0} with traceId abc becomes
            // {"code":0,"traceId":"abc"}. An existing traceId key is overwritten. An array or
            // non-JSON body throws JSONException, and the original string is returned.
            JSONObject jsonResponse = new JSONObject(response);
            jsonResponse.put("traceId", traceId); // add traceId to response
            response = jsonResponse.toString();
        } catch (JSONException e) {
            Logger2.error("HttpsUtils", "combineResponseWithTraceId -> JSONException. traceId:" + traceId);
        }

        return response;
    }

    /**
     * open post connection and set its params and headers
     * @param url The server's url
     * @param postData The data to be delivered to the server
     * @param header The header to be delivered to the server
     * @return The url connection delivered to the server
     */
    private static HttpsURLConnection openPostConnection(String url, byte[] postData, Header header) {
        formatUrl(url);
        URL domain;

        try {
            // A malformed URL gives null, which post passes on as a null response.
            domain = new URL(url);
        } catch (MalformedURLException e) {
            Logger2.error("HttpsUtils",
                    "doPostRequest ->> get MalformedURLException");
            return null;
        }

        HttpsURLConnection urlConnection = openHttpsConnection(domain);
        if (urlConnection == null) {
            return null;
        }

        // setPostParams returns true on failure, so true here abandons the request.
        if (setPostParams(postData, urlConnection)) {
            return null;
        }
        // Headers are added after the POST settings and before readResponse calls connect, since
        // URLConnection request properties can only be set before connecting.
        addRequestHeaders(urlConnection, header);
        return urlConnection;
    }

    private static byte[] encodeUtf8(String parameter) {
        byte[] postBytes = null;
        try {
            // The byte array, not the string, is what readResponse writes and what Content-Length
            // counts.
            postBytes = parameter.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.error("HttpsUtils", "UnsupportedEncodingException");
        }

        if (postBytes == null) {
            Logger2.error("HttpsUtils", "Get null post data!");
        }
        return postBytes;
    }

    public static String post(String url, String parameter, Header header) {
        if (!checkParams(url, parameter)) {
            return null;
        }
        byte[] postData = encodeUtf8(parameter);
        if (postData == null) {
            return null;
        }
        HttpsURLConnection urlConnection = openPostConnection(url, postData, header);
        if (urlConnection == null) {
            return null;
        }
        // From here readResponse owns the connection and disconnects it whether or not the
        // exchange succeeds.
        return readResponse(urlConnection, postData);
    }

    private static HttpsURLConnection openHttpsConnection(URL domain) {
        HttpsURLConnection httpsURLConnection = null;
        try {
            URLConnection conn = domain.openConnection();
            if (conn instanceof HttpsURLConnection) {
                httpsURLConnection = (HttpsURLConnection) conn;
            }

            // Without an application context no socket factory can be built, so null is returned
            // and post gives up.
            Context context = AppContextHolder.getAppContext();
            if(context == null) {
                Logger2.error("HttpsUtils", "getHttpsUrlConnection: null app context");
                return null;
            }
            // When getInstance returns null, the connection keeps the platform's default socket
            // factory and hostname verifier.
            SecureSslSocketFactory sslFactory = SecureSslSocketFactory.getInstance(context);
            if (sslFactory != null) {
                httpsURLConnection.setSSLSocketFactory(sslFactory);
                httpsURLConnection.setHostnameVerifier(SecureSslSocketFactory.HOSTNAME_VERIFIER);
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("HttpsUtils", "NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            Logger2.error("HttpsUtils", "KeyManagementException");
        } catch (IOException e) {
            Logger2.error("HttpsUtils", "openConnection failed io exception");
        } catch (CertificateException e) {
            Logger2.error("HttpsUtils", "openConnection failed CertificateException");
        } catch (IllegalAccessException e) {
            Logger2.error("HttpsUtils", "openConnection failed IllegalAccessException");
        } catch (KeyStoreException e) {
            Logger2.error("HttpsUtils", "openConnection failed KeyStoreException");
        }
        // Also reached after any caught exception, so the result may be null or may lack the
        // custom socket factory; callers only check for null.
        return httpsURLConnection;
    }

    private static String readResponse(HttpsURLConnection urlConnection, byte[] postData){
        BufferedReader reader = null;
        OutputStream outputStm = null;
        InputStream inStm = null;
        String responseString = null;
        String traceId = null;

        try {
            // send request and read response
            urlConnection.connect();
            // The body is written before getInputStream, which completes the request and waits for
            // the reply.
            outputStm = urlConnection.getOutputStream();
            outputStm.write(postData);

            // getInputStream waits up to the 10-second read timeout and throws IOException for an
            // HTTP error status, which ends in the catch below with a null result.
            inStm = urlConnection.getInputStream();

            Logger2.debug("HttpsUtils",
                    "post response code is :" + urlConnection.getResponseCode());
            // Looks up the traceId request property that addRequestHeaders set, for use by
            // combineWithTraceId and in the error logs.
            traceId = urlConnection.getRequestProperty("traceId"); // get traceId which has been set.
            reader = new BufferedReader(new InputStreamReader(inStm, "UTF-8"));
            // The 16 is only the starting capacity; the buffer grows as characters are appended
            // one at a time until read returns -1 at end of stream.
            StringBuffer sb = new StringBuffer(16);
            int ch;
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            responseString = sb.toString();
            responseString = combineWithTraceId(responseString, traceId);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("HttpsUtils", "parseResponse -> unSupportedEncodingException. traceId:" + traceId);
        } catch (IOException e) {
            Logger2.error("HttpsUtils", "parseResponse -> IOException. traceId:" + traceId);
        } finally {
            // These run on every path, including after exceptions, so the streams, the reader and
            // the connection are all released before returning.
            CursorUtils.closeQuietly(inStm);
            CursorUtils.closeQuietly(outputStm);
            CursorUtils.closeQuietly(reader);
            CursorUtils.disconnect(urlConnection);
        }
        // Stays null after any IOException, so callers cannot tell a network error from a failed
        // URL, encoding or context check.
        return responseString;
    }

    private static boolean setPostParams(byte[] postData, HttpsURLConnection urlConnection) {
        try {
            // 设置请求方式
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Logger2.error("HttpsUtils", "setRequestMethod failed protocol exception");
            return true;
        }
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // The connect and read phases each wait at most 10 * 1000 = 10000 ms, i.e. 10 seconds.
        urlConnection.setConnectTimeout(10 * 1000);
        urlConnection.setReadTimeout(10 * 1000);
        // 设置请求头信息
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // The header holds the byte count, not the character count: a body of é is one char but
        // two UTF-8 bytes, so the header says 2.
        urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
        // false means the settings were applied; openPostConnection treats true as failure.
        return false;
    }

    /**
     * returns the given url unchanged
     * @param url the url
     * @return the same url
     */
    public static String formatUrl(String url) {
        return url;
    }
}
