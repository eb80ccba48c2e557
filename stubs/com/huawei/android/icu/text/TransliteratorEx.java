/* Stand-in for the EMUI framework class com.huawei.android.icu.text.TransliteratorEx (not served by any
   registry): the Honor stand-in under its EMUI name; it hands each call to a Honor TransliteratorEx. */
package com.huawei.android.icu.text;

public class TransliteratorEx {
    private final com.hihonor.android.icu.text.TransliteratorEx transliterator;

    private TransliteratorEx(com.hihonor.android.icu.text.TransliteratorEx transliterator) {
        this.transliterator = transliterator;
    }

    public static TransliteratorEx getInstance(String id) {
        return new TransliteratorEx(com.hihonor.android.icu.text.TransliteratorEx.getInstance(id));
    }

    public String transliterate(String source) {
        return transliterator.transliterate(source);
    }
}
