/*
 * Wraps VersionCompat.toPinyin behind a lazily created singleton. getInstance builds the instance
 * under the class lock, and toPinyin returns null for null or empty text instead of delegating.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;

/**
 * 封装获取String的拼音信息方法
 *
 */
public class PinyinHelper {
    private static PinyinHelper instance = null;

    private PinyinHelper() {
    }

    public static PinyinHelper getInstance() {
        synchronized (PinyinHelper.class) {
            if (instance == null) {
                instance = new PinyinHelper();
            }
            return instance;
        }
    }

    public String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return VersionCompat.toPinyin(text);
    }
}
