/*
 * Maps the device's default locale onto an entry of a fixed list of language-country pairs.
 * getSupportedLocale reads the language and the lowercased country and passes them to pickLocale.
 * pickLocale returns an exact match, or else groups the list by language and lets
 * pickFallbackLocale choose within the matching language. Chinese is resolved by script, and any
 * language not in the list becomes en-gb. Results are LangCountry values compared by both fields.
 */
package com.hihonor.parentcontrol.parent.util2;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LocaleUtils {
    /**
     * Entries are lowercase "language-country" tags. They are rebuilt into a HashSet and split on
     * '-' on every call to pickLocale.
     */
    private static final String[] SUPPORTED_LOCALES = {
            "am-et", "ar-eg", "as-in", "az-az", "be-by", "bg-bg", "bn-bd", "bo-cn",
            "bs-ba", "ca-es", "cs-cz", "da-dk", "de-de", "el-gr", "en-gb", "en-us",
            "es-es", "es-us", "et-ee", "eu-es", "fa-ir", "fi-fi", "fr-fr", "gl-es",
            "gu-in", "hi-in", "hr-hr", "hu-hu", "in-id", "it-it", "iw-il", "ja-jp",
            "jv-id", "ka-ge", "kk-kz", "km-kh", "kn-in", "ko-kr", "lo-la", "lt-lt",
            "lv-lv", "mai-in", "mi-nz", "mk-mk", "ml-in", "mn-mn", "mr-in", "ms-my",
            "my-mm", "my-zg", "nb-no", "ne-np", "nl-nl", "or-in", "pa-in", "pl-pl",
            "pt-br", "pt-pt", "ro-ro", "ru-ru", "si-lk", "sk-sk", "sl-si", "sr-rs",
            "sv-se", "sw-tz", "ta-in", "te-in", "th-th", "tl-ph", "tr-tr", "ug-cn",
            "uk-ua", "ur-pk", "uz-uz", "vi-vn", "zh-cn", "zh-hk", "zh-tw"
    };

    /**
     * For Chinese, the script in the default locale's language tag decides: Hans gives zh-cn, Hant
     * gives zh-hk, and no script gives zh-cn. For example, the tag "zh-CN" holds neither script,
     * so it yields zh-cn. For any other language, one member of the given set is returned.
     */
    private static LangCountry pickFallbackLocale(Set<LangCountry> localeSet) {
        String lang = Locale.getDefault().getLanguage();
        String tag = Locale.getDefault().toLanguageTag();

        if ("zh".equals(lang)) {
            if (tag.contains("Hans")) {
                // 简体中文
                return new LangCountry("zh", "cn");
            } else if (tag.contains("Hant")) {
                // 繁体中文
                return new LangCountry("zh", "hk");
            } else {
                return new LangCountry("zh", "cn");
            }
        }

        // The sets built by pickLocale are never empty, so this branch only matters for other
        // callers.
        if (localeSet.isEmpty()) {
            return new LangCountry("en", "gb");
        }

        // 默认使用集合中的第一个LangCountry
        Iterator<LangCountry> iterator = localeSet.iterator();
        // A HashSet's iteration order is not tied to the order of SUPPORTED_LOCALES. When a
        // language has several countries, which one comes first is whatever the iterator yields.
        return iterator.next();
    }

    public static LangCountry getSupportedLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry().toLowerCase();

        return pickLocale(language, country);
    }

    private static LangCountry pickLocale(String lang, String country) {
        Set<String> localeSet = new HashSet<>();
        Collections.addAll(localeSet, SUPPORTED_LOCALES);
        // "cn" is kept out of exact matching so that zh-CN goes through the script check. zh-TW
        // matches "zh-tw" directly. fr-CA has no entry and falls through to the fr group, which
        // gives fr-fr.
        if (localeSet.contains(lang + "-" + country) && !"cn".equals(country)) {
            return new LangCountry(lang, country);
        } else {
            // Builds language -> set of LangCountry from every tag. For example, "es" collects
            // es-es and es-us, and "mai" works because the split is on '-' and not on a fixed
            // length.
            Map<String, Set<LangCountry>> langMap = new HashMap<>(0);

            for (String localTag : localeSet) {
                String[] array = localTag.split("-");
                if (array.length > 1) {
                    String langInMap = array[0];
                    String countryInMap = array[1];

                    Set<LangCountry> countrySet = langMap.get(langInMap);
                    if (countrySet == null) {
                        countrySet = new HashSet<>();
                    }
                    countrySet.add(new LangCountry(langInMap, countryInMap));
                    langMap.put(langInMap, countrySet);
                }
            }

            Set<LangCountry> supportedLocaleSet = langMap.get(lang);
            // A language with no entry at all, such as one absent from SUPPORTED_LOCALES, falls
            // back to en-gb.
            if (supportedLocaleSet == null) {
                return new LangCountry("en", "gb");
            }

            return pickFallbackLocale(supportedLocaleSet);
        }
    }

    /**
     * Immutable pair whose equals and hashCode both use language and country, so equal pairs
     * collapse in the HashSets above. Both fields must be non-null for equals to work.
     */
    public static class LangCountry {
        private String language;
        private String country;

        public LangCountry(String language, String country) {
            this.language = language;
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public String getLanguage() {
            return language;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (LangCountry.class != obj.getClass()) {
                return false;
            }

            if (!(obj instanceof LangCountry)) {
                return false;
            }

            LangCountry other = (LangCountry) obj;
            return this.language.equals(other.language) && this.country.equals(other.country);
        }

        @Override
        public int hashCode() {
            return Objects.hash(language, country);
        }

        @Override
        public String toString() {
            return "LangCountry{" + "lang='" + language + '\'' + ", country='" + country + '\'' + '}';
        }
    }

}
