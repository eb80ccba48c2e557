/* Stand-in for the UI kit class com.hihonor.uikit.hwalphaindexerlistview.utils.HwSectionLocaleUtils (not served by
   any registry): the alphabetic-index bucket label of a text in the default locale (android.icu AlphabeticIndex,
   English letters added); text outside every letter bucket gets the "…" overflow/underflow label. */
package com.hihonor.uikit.hwalphaindexerlistview.utils;

import android.icu.text.AlphabeticIndex;

import java.util.Locale;

public final class HwSectionLocaleUtils {
    private static HwSectionLocaleUtils instance;

    private final AlphabeticIndex.ImmutableIndex index;

    private HwSectionLocaleUtils() {
        index = new AlphabeticIndex<String>(Locale.getDefault()).addLabels(Locale.ENGLISH).buildImmutableIndex();
    }

    public static synchronized HwSectionLocaleUtils getInstance() {
        if (instance == null) {
            instance = new HwSectionLocaleUtils();
        }
        return instance;
    }

    public String getLabel(String text) {
        return index.getBucket(index.getBucketIndex(text)).getLabel();
    }
}
