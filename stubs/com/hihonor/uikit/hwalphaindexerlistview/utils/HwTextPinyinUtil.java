/* Stand-in for the UI kit class com.hihonor.uikit.hwalphaindexerlistview.utils.HwTextPinyinUtil (not served by any
   registry): spells Han characters in Latin letters with the platform's "Han-Latin; Latin-ASCII" transliterator
   (Android 10 and up); on older systems, which have no transliterator, the text comes back as given. */
package com.hihonor.uikit.hwalphaindexerlistview.utils;

import android.icu.text.Transliterator;
import android.os.Build;

public final class HwTextPinyinUtil {
    private static HwTextPinyinUtil instance;

    private final Transliterator transliterator;

    private HwTextPinyinUtil() {
        transliterator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? Transliterator.getInstance("Han-Latin; Latin-ASCII") : null;
    }

    public static synchronized HwTextPinyinUtil getInstance() {
        if (instance == null) {
            instance = new HwTextPinyinUtil();
        }
        return instance;
    }

    public String convert(String text) {
        if (text == null || transliterator == null) {
            return text;
        }
        return transliterator.transliterate(text);
    }
}
