/*
 * Builds a locale string from the default Locale, in the form language_script_country,
 * language_country or en_US.
 */
package com.hihonor.parentcontrol.parent.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言工具类
 */
public class LocaleUtils {
    /**
     * 获取 备用语言样式
     *
     * @return 备用语言样式
     */
    private static String getFallbackLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Both parts must be non-empty; for example a default of "fr" with no country returns
        // "en_US".
        if (!"".equals(language) && !"".equals(country)) {
            return language + "_" + country;
        } else {
            return "en_US";
        }
    }

    /**
     * 获取 语言样式
     *
     * @return 语言样式
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        String localeScript = "";
        // Locale.getScript exists only from API 21, so older devices always take the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localeScript = locale.getScript();
        }
        if (TextUtils.isEmpty(localeScript)) {
            return getFallbackLocale();
        }
        // Example: zh-Hans-CN gives "zh_Hans_CN". An empty country still adds the trailing
        // underscore, as in "sr_Latn_". Locale.ROOT keeps the formatting the same whatever the
        // default locale is.
        return String.format(Locale.ROOT, "%s_%s_%s", locale.getLanguage(), localeScript, locale.getCountry());
    }
}
