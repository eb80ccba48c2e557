/*
 * Holds four service addresses read from string resources by init and serves them through static
 * getters, so the values are shared across the whole process. Until init runs with a non-null
 * context, each getter returns an empty string. VideoRatingUtils reads getVideoRatingUrl, so init
 * has to run before a rating query can reach a valid URL.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.content.res.Resources;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class UrlConfig {
    private static final String TAG = "UrlConfig";

    /**
     * The fields start as empty strings, so a getter called before init returns "" rather than
     * null.
     */
    private static String locationShareHost = "";
    private static String privacyTmsHost = "";
    private static String videoRatingUrl = "";
    private static String messageDispatchHost = "";

    public static String getMessageDispatchHost() {
        return messageDispatchHost;
    }

    public static String getLocationShareHost() {
        return locationShareHost;
    }

    public static String getPrivacyTmsHost() {
        return privacyTmsHost;
    }

    public static String getVideoRatingUrl() {
        return videoRatingUrl;
    }

    public static void init(Context context) {
        // With a null context, every field keeps its previous value, or "" if init never
        // succeeded.
        if (context == null) {
            Logger2.error(TAG, "init url values failed.");
            return;
        }
        Resources resources = context.getResources();

        // 以下部分配置只读取，不保存
        String PROTECT_WEB_HOST = resources.getString(R.string.protection_web_host);
        String PROTECT_WEB_REDIRECT_URL = resources.getString(R.string.protection_web_redirect_url);
        String PROTECT_WEB_SCOPE = resources.getString(R.string.protection_web_scope);
        String PROTECT_WEB_VMALL_LOGIN_PAGE = resources.getString(R.string.protection_web_vmall_login_page);
        String PROTECT_WEB_UID_HOST = resources.getString(R.string.protection_web_uid_host);
        String PROTECT_WEB_USER_HOST = resources.getString(R.string.protection_web_user_host);

        // Only these four values are stored in the static fields. The other resource strings in
        // this method stay in local variables.
        locationShareHost = resources.getString(R.string.location_share_host);
        String LOCATION_SHARE_DOMAIN = resources.getString(R.string.location_share_domain);

        privacyTmsHost = resources.getString(R.string.privacy_tms_host);
        String PRIVACY_BASE_URL = resources.getString(R.string.privacy_base_url);

        videoRatingUrl = resources.getString(R.string.video_rating_url);

        messageDispatchHost = resources.getString(R.string.message_dispatch_host);
    }
}
