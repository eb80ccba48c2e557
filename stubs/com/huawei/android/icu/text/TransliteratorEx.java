/* Stand-in for the EMUI framework class com.huawei.android.icu.text.TransliteratorEx (not served by any
   registry): wraps android.icu.text.Transliterator. */
package com.huawei.android.icu.text;

import android.icu.text.Transliterator;

public class TransliteratorEx {
    private final Transliterator transliterator;

    private TransliteratorEx(Transliterator transliterator) {
        this.transliterator = transliterator;
    }

    public static TransliteratorEx getInstance(String id) {
        return new TransliteratorEx(Transliterator.getInstance(id));
    }

    public String transliterate(String source) {
        return transliterator.transliterate(source);
    }
}
