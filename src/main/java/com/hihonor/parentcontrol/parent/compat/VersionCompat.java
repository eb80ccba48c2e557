/*
 * Detects once whether the Honor Magic SDK classes are present and routes system property,
 * version, URL-pattern and transliteration calls to either the Honor or the Huawei platform APIs.
 * isUseNewApi caches the result of initApiFlags in two static fields, and the static block uses it
 * to choose the property key names. The other methods check it again on each call, so they all
 * follow the same detection result.
 */
package com.hihonor.parentcontrol.parent.compat;

import android.text.TextUtils;

import com.hihonor.android.icu.text.TransliteratorEx;
import com.hihonor.android.os.Build;
import com.hihonor.android.util.PatternsEx;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.huawei.android.os.BuildEx;

/**
 * 版本兼容工具类
 * <p>
 * 根据是否可用Magic SDK，在Honor与Huawei系统接口之间切换
 */
public class VersionCompat {

    public static int sdkVersionCode = -1;

    /**
     * "No theme" sentinel that screens compare with getFlagOne..Four() before calling setTheme;
     * resource id 0 names no resource. One value under the names the screens use.
     */
    public static final int INVALID_THEME = 0;

    public static final int INVALID_THEME_ID = INVALID_THEME;

    public static final int SDK_VERSION_CODE = INVALID_THEME;

    public static final int VERSION_CODE = INVALID_THEME;

    public static final int VERSION_EMUI_10_1 = INVALID_THEME;

    /** OptB key */
    public static String optBKey;

    /** Tint key */
    public static String tintKey;

    /**
     * Together with useNewApi, this forms a lazy cache. It is declared before the static block, so
     * it is already false when that block calls isUseNewApi and starts detection.
     */
    private static boolean initialized = false;

    private static boolean useNewApi;

    static {
        // This runs at class load and is the first caller of isUseNewApi, so the keys use the
        // Honor property names or the Huawei ones depending on the result.
        if (isUseNewApi()) {
            optBKey = "msc.config.optb";
            tintKey = "msc.config.tint";
        } else {
            optBKey = "ro.config.hw_optb";
            tintKey = "ro.config.hw_tint";
        }
    }

    /**
     * 获取SDK版本号（用于API比较）
     *
     * @return Magic版本返回MAGIC_SDK_INT，否则返回EMUI_SDK_INT
     */
    public static String getSdkVersion() {
        if (isUseNewApi()) {
            // Both branches return the integer as a decimal string.
            return Integer.toString(com.hihonor.android.os.Build.VERSION.MAGIC_SDK_INT);
        }
        return Integer.toString(com.huawei.android.os.BuildEx.VERSION.EMUI_SDK_INT);
    }

    /**
     * 获取系统属性字符串值
     *
     * @param key 系统属性键
     * @param defValue 默认值
     * @return 系统属性值
     */
    public static String getProperty(String key, String defValue) {
        if (isUseNewApi()) {
            return com.hihonor.android.os.SystemPropertiesEx.get(key, defValue);
        }
        return com.huawei.android.os.SystemPropertiesEx.get(key, defValue);
    }

    /**
     * 获取系统属性布尔值
     * 使用Magic SDK时读取Honor接口，否则读取Huawei接口
     *
     * @param key 系统属性键
     * @param defValue 默认值
     * @return 系统属性值
     */
    public static boolean getBoolean(String key, boolean defValue) {
        if (isUseNewApi()) {
            return com.hihonor.android.os.SystemPropertiesEx.getBoolean(key, defValue);
        }
        return com.huawei.android.os.SystemPropertiesEx.getBoolean(key, defValue);
    }

    /**
     * 获取第一个资源标识
     *
     * @return 资源标识
     */
    public static int getFlagOne() {
        if (isUseNewApi()) {
            // The resource id does not depend on the SDK check, since both branches return the
            // same number.
            return 33947656;
        }
        return 33947656;
    }

    /**
     * 获取第二个资源标识
     *
     * @return 资源标识
     */
    public static int getFlagTwo() {
        if (isUseNewApi()) {
            return 33947657;
        }
        return 33947657;
    }

    /**
     * 获取第三个资源标识
     *
     * @return 资源标识
     */
    public static int getFlagThree() {
        if (isUseNewApi()) {
            return 33947684;
        }
        return 33947684;
    }

    /**
     * 获取第四个资源标识
     *
     * @return 资源标识
     */
    public static int getFlagFour() {
        if (isUseNewApi()) {
            return 33947675;
        }
        return 33947675;
    }

    /**
     * 获取透明主题资源标识
     *
     * @return 资源标识：框架的透明状态栏与导航栏主题
     */
    public static int getTranslucentThemeId() {
        // This uses the framework's own theme, with no vendor check.
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor;
    }

    /**
     * 判断是否使用新API
     * MAGIC = true, EMUI => false
     *
     * @return true表示使用MagicOS SDK
     */
    public static boolean isUseNewApi() {
        // Only the first call does detection, and later calls return the cached flag.
        if (!initialized) {
            initApiFlags();
        }
        return useNewApi;
    }

    /**
     * 初始化所有API版本标志
     */
    private static void initApiFlags() {
        try {
            // Reading MAGIC_SDK_INT loads the Honor Build class. Where that class is absent, the
            // NoClassDefFoundError means the new API is not used.
            Logger2.info("MagicSDKServiceApis", "MAGIC_SDK_INT: " + Build.VERSION.MAGIC_SDK_INT);
            useNewApi = true;
        } catch (NoClassDefFoundError e) {
            useNewApi = false;
            Logger2.info("MagicSDKServiceApis", "isUseNewApi: " + e.getMessage());
        }
        // This is set on both paths, so a failed lookup is not retried on later calls.
        initialized = true;
    }

    /**
     * 判断SDK版本是否足够新
     * 使用Magic SDK时要求MAGIC_SDK_INT不低于26，否则要求EMUI_SDK_INT不低于25
     *
     * @return true表示版本满足要求
     */
    public static boolean isApi26OrLater() {
        if (isUseNewApi()) {
            // The two SDKs use different thresholds, for example MAGIC_SDK_INT 25 gives false,
            // while EMUI_SDK_INT 25 gives true.
            return Build.VERSION.MAGIC_SDK_INT >= 26;
        }
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * 判断是否是网页网址
     * 使用Magic SDK时用Honor的匹配规则，否则用Huawei的匹配规则
     *
     * @return true表示是网页网址
     */
    public static boolean isWebUrl(String url) {
        // Null or empty input returns false before any pattern is used.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isUseNewApi()) {
            // matches() requires the whole string to be a web URL, not just part of it.
            return PatternsEx.AUTOLINK_WEB_URL_MAGIC.matcher(url).matches();
        }
        return com.huawei.android.util.PatternsEx.AUTOLINK_WEB_URL_EMUI.matcher(url).matches();
    }

    /**
     * 转换为拼音
     * 使用Magic SDK时用Honor的转写接口，否则用Huawei的转写接口
     *
     * @return 拼音，失败时返回null
     */
    public static String toPinyin(String srcString) {
        // Null or empty input returns null without creating a transliterator.
        if (srcString == null || TextUtils.isEmpty(srcString)) {
            return null;
        }
        try {
            if (isUseNewApi()) {
                // This ICU transform chain converts Han characters using the name readings,
                // reduces Latin to ASCII, then uppercases the result.
                TransliteratorEx workTrans =
                    TransliteratorEx.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
                return workTrans.transliterate(srcString);
            }
            com.huawei.android.icu.text.TransliteratorEx transliterator =
                com.huawei.android.icu.text.TransliteratorEx.getInstance(
                    "Han-Latin/Names; Latin-Ascii; Any-Upper");
            return transliterator.transliterate(srcString);
        } catch (Exception e) {
            Logger2.warn("MagicSDKServiceApis",
                "Han-Latin/Names transliterator data is missing, HanziToPinyin is disabled");
            return null;
        }
    }
}
