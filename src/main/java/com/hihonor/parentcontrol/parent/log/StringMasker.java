package com.hihonor.parentcontrol.parent.log;

import android.text.TextUtils;

/**
 * Masks account ids and names before they reach the log, and picks the name shown for an account.
 */
public final class StringMasker {
    private static final String MASK = "****";

    private StringMasker() {
    }

    /**
     * Keeps the first and the last character, e.g. "abcdef" gives "a****f"; two characters or fewer give the mask alone.
     */
    public static String mask(String value) {
        if (isEmpty(value)) {
            return value;
        }
        if (value.length() <= 2) {
            return MASK;
        }
        return value.charAt(0) + MASK + value.charAt(value.length() - 1);
    }

    public static String maskString(String value) {
        return mask(value);
    }

    /**
     * Keeps the last four characters of an id, e.g. "1234567890" gives "****7890".
     */
    public static String maskId(String id) {
        if (isEmpty(id)) {
            return id;
        }
        return id.length() <= 4 ? MASK : MASK + id.substring(id.length() - 4);
    }

    public static String maskUserId(String userId) {
        return maskId(userId);
    }

    /**
     * Keeps the first character of a name.
     */
    public static String maskName(String name) {
        if (isEmpty(name)) {
            return name;
        }
        return name.charAt(0) + MASK;
    }

    public static String maskUserName(String userName) {
        return maskName(userName);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * The nick name when there is one, else the user name.
     */
    public static String displayName(String nickName, String userName) {
        return isEmpty(nickName) ? userName : nickName;
    }

    public static String selectDisplayName(String displayName, String userName) {
        return displayName(displayName, userName);
    }

    /**
     * The non-empty parts joined by a space.
     */
    public static String join(String first, String second) {
        if (isEmpty(first)) {
            return isEmpty(second) ? "" : second;
        }
        return isEmpty(second) ? first : first + " " + second;
    }
}
