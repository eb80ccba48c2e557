/* Stand-in for the EMUI framework class com.huawei.android.util.PatternsEx (not served by any registry): the web
   URL pattern is android.util.Patterns.WEB_URL. */
package com.huawei.android.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class PatternsEx {
    public static final Pattern AUTOLINK_WEB_URL_EMUI = Patterns.WEB_URL;
}
