/*
 * Fetches a list of video ratings by sending a form-encoded POST over HTTPS to
 * UrlConfig.getVideoRatingUrl and hands the "videoRatings" JSON array to a JsonCallback.
 * queryVideoRatings posts the work to the thread pool, then queryVideoRating builds the body and
 * calls doPostRequest. doPostRequest encodes the body, then createConnection opens the connection
 * and sets its options, and parseResponse sends the body and reads the reply. Each step logs a
 * failure and returns "" or null, and that makes the callback receive onStart instead of
 * onJsonLoaded. UrlConfig.init must have run first: with an empty URL, new URL throws
 * MalformedURLException and no request is made.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.callback.JsonCallback;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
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
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRatingUtils {
    private static final String TAG = "VideoRatingUtils";
    private static final String HIMOVIE_PACKAGE_NAME = "com.huawei.himovie";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String CONTENT_LENGTH = "Content-Length";
    /**
     * Both timeouts are in milliseconds, so 10 seconds each, applied in setUrlConnectionParams.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 10000;

    /**
     * callback must be non-null, and it is called on the pool thread, not the caller's thread.
     */
    public static void queryVideoRatings(JsonCallback callback) {
        ThreadPoolManager.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                String response = queryVideoRating();
                if (TextUtils.isEmpty(response)) {
                    Logger2.warn(TAG, "getVideoRatingArray response is null");
                    // An empty or null response, which includes any network failure along the way,
                    // is reported through onStart.
                    callback.onStart();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray throws JSONException if the key is missing or is not an array,
                    // which also leads to onStart.
                    JSONArray jsonArray = jsonObject.getJSONArray("videoRatings");
                    callback.onJsonLoaded(jsonArray);
                } catch (JSONException e) {
                    Logger2.error(TAG, "getVideoRatingArray JSONException");
                    callback.onStart();
                }
                Logger2.debug(TAG, "getVideoRatingArray end");
            }
        });
    }

    private static String queryVideoRating() {
        String params = buildParams();
        String businessUrl = UrlConfig.getVideoRatingUrl();
        String response = doPostRequest(businessUrl, params);
        Logger2.info(TAG, "query video rating string get response.");
        return response;
    }

    /**
     * 拼接请求参数
     *
     * @return 返回请求参数
     */
    private static String buildParams() {
        String deviceTypeStr = getDeviceType();
        String locale = getLocale();
        String deviceModel = getDeviceModel();

        // If any part is empty, for example when no account is logged in, the body becomes "".
        // toPostBytes then returns an empty array, not null, so the POST is still sent with
        // Content-Length 0.
        if (TextUtils.isEmpty(deviceTypeStr) || TextUtils.isEmpty(locale) || TextUtils.isEmpty(deviceModel)) {
            Logger2.error(TAG, "getParams is null");
            return "";
        }
        // The parameters are joined as key=value pairs separated by "&", for example i18n=en_US,
        // terminalType set to Build.MODEL and ts set to the current milliseconds.
        return "deviceType=" + deviceTypeStr + "&deviceIdType=0&deviceId=000000000000000" + "&i18n=" + locale + "&terminalType=" + deviceModel + "&packageName=" + HIMOVIE_PACKAGE_NAME + "&ts=" + getTimestamp();
    }

    private static String getDeviceType() {
        AccountLoginClient client = AccountLoginClient.getInstance();
        // A null account info means the user is not logged in. This returns "", which makes
        // buildParams return "".
        if (client.getAccountInfo() == null) {
            Logger2.error(TAG, "getDeviceType client is not login status");
            return "";
        }
        return client.getAccountInfo().getDeviceType();
    }

    private static String getLocale() {
        // Joins language and country with "_", for example "en" and "US" give "en_US". An empty
        // country gives "en_", which is still non-empty and passes the check in buildParams.
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getTimestamp() {
        // Milliseconds since the epoch as a decimal string.
        return String.valueOf(new Date().getTime());
    }

    private static String doPostRequest(String urlStr, String params) {
        byte[] postData = toPostBytes(params);
        if (postData == null) {
            Logger2.warn(TAG, "doPostRequest data is null");
            return "";
        }
        // A null here covers a malformed URL, a connection that could not be opened, and a failure
        // to set the request method.
        HttpsURLConnection urlConnection = createConnection(urlStr, postData);
        if (urlConnection == null) {
            Logger2.warn(TAG, "doPostRequest urlConnection is null");
            return "";
        }
        return parseResponse(urlConnection, postData);
    }

    private static HttpsURLConnection createConnection(String urlStr, byte[] postData) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            Logger2.error(TAG, "doPostRequest ->> get MalformedURLException");
            return null;
        }
        HttpsURLConnection urlConnection = openHttpsConnection(url);
        if (urlConnection == null) {
            Logger2.warn(TAG, "createHttpsUrlConnection urlConnection is null");
            return null;
        }
        // setUrlConnectionParams returns true on failure, so a true result here means the
        // connection is dropped.
        boolean isSetParamFailed = setUrlConnectionParams(postData, urlConnection);
        if (isSetParamFailed) {
            Logger2.warn(TAG, "setUrlConnectionParams is true");
            return null;
        }
        return urlConnection;
    }

    private static byte[] toPostBytes(String payload) {
        byte[] postData = null;
        try {
            postData = payload.getBytes(CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "UnsupportedEncodingException");
        }
        if (postData == null) {
            Logger2.error(TAG, "Get null post data!");
        }
        return postData;
    }

    private static HttpsURLConnection openHttpsConnection(URL url) {
        HttpsURLConnection httpsUrlConnection = null;
        try {
            URLConnection openConnection = url.openConnection();
            // Only an HTTPS connection is kept. The SecureSslSocketFactory and its hostname
            // verifier are applied only when the factory instance is non-null.
            if (openConnection instanceof HttpsURLConnection) {
                httpsUrlConnection = (HttpsURLConnection) openConnection;
            }
            Context context = AppContextHolder.getAppContext();
            // With no application context, null is returned even though a connection was already
            // opened.
            if (context == null) {
                Logger2.warn(TAG, "getHttpsUrlConnection: null app context");
                return null;
            }
            SecureSslSocketFactory factory = SecureSslSocketFactory.getInstance(context);
            if (factory != null) {
                httpsUrlConnection.setSSLSocketFactory(factory);
                httpsUrlConnection.setHostnameVerifier(SecureSslSocketFactory.HOSTNAME_VERIFIER);
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(TAG, "NoSuchAlgorithmException");
        } catch (KeyManagementException e) {
            Logger2.error(TAG, "KeyManagementException");
        } catch (IOException e) {
            Logger2.error(TAG, "openConnection failed io exception");
        } catch (CertificateException e) {
            Logger2.error(TAG, "openConnection failed CertificateException");
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "openConnection failed IllegalAccessException");
        } catch (KeyStoreException e) {
            Logger2.error(TAG, "openConnection failed KeyStoreException");
        }
        return httpsUrlConnection;
    }

    /**
     * Returns true only when setRequestMethod throws ProtocolException. Every later setting cannot
     * fail here.
     */
    private static boolean setUrlConnectionParams(byte[] postData, HttpsURLConnection urlConnection) {
        try {
            urlConnection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Logger2.error(TAG, "setRequestMethod failed protocol exception");
            return true;
        }
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIME_OUT);
        urlConnection.setRequestProperty(CONTENT_TYPE, APPLICATION_FORM);
        // The length is taken from the encoded bytes, not from the string, so characters that need
        // several UTF-8 bytes are counted correctly.
        urlConnection.setRequestProperty(CONTENT_LENGTH, String.valueOf(postData.length));
        return false;
    }

    private static String parseResponse(HttpsURLConnection urlConnection, byte[] postData) {
        String result = null;
        InputStream instream = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            // The steps must run in this order: connect, write the body, then getInputStream.
            // getInputStream is what completes the request, and getResponseCode is read only after
            // it.
            urlConnection.connect();
            os = urlConnection.getOutputStream();
            os.write(postData);
            // For an HTTP error status, getInputStream throws IOException, so result stays null
            // and the caller reports onStart.
            instream = urlConnection.getInputStream();
            Logger2.info(TAG, "post response code is :" + urlConnection.getResponseCode());
            reader = new BufferedReader(new InputStreamReader(instream, CHARSET_UTF8));
            int ch;
            StringBuffer sb = new StringBuffer(16);
            // The reply is read one character at a time into a buffer that starts with room for 16
            // characters and grows as needed.
            while ((ch = reader.read()) != -1) {
                sb.append((char)ch);
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "un supported encoding exception");
        } catch (IOException e) {
            Logger2.error(TAG, "parseResponse get IOException error");
        } finally {
            // Every stream and the connection are closed in finally, whether reading succeeded or
            // failed.
            CursorUtils.close(instream);
            CursorUtils.close(os);
            CursorUtils.close(reader);
            CursorUtils.closeConnection(urlConnection);
        }
        return result;
    }
}
