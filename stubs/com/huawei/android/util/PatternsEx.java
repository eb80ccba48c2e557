/* Stand-in for the EMUI framework class com.huawei.android.util.PatternsEx (not served by any registry): the web
   URL pattern of the Honor stand-in under its EMUI name. */
package com.huawei.android.util;

import java.util.regex.Pattern;

public class PatternsEx {
    public static final Pattern AUTOLINK_WEB_URL_EMUI = com.hihonor.android.util.PatternsEx.AUTOLINK_WEB_URL_MAGIC;
}
