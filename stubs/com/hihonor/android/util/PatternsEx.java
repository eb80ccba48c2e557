/* Stand-in for the Honor framework class com.hihonor.android.util.PatternsEx (not served by any registry): the web
   URL pattern is android.util.Patterns.WEB_URL. */
package com.hihonor.android.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class PatternsEx {
    public static final Pattern AUTOLINK_WEB_URL_MAGIC = Patterns.WEB_URL;
}
