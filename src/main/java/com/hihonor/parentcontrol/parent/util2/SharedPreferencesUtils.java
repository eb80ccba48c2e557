/*
 * Stores app settings in the default SharedPreferences file, either under a plain key or under a
 * per-child key formed by appending the child's user id to the key name. Every setter writes
 * through its own editor and calls commit(), so each write reaches storage before the method
 * returns. Getters return a fixed fallback (false, -1, an empty string or the caller's default)
 * when the context is null, and most do so when the key is null too. The clear...ForAll methods
 * walk the bound members from AccountLoginClient and remove each member's keys;
 * clearGeofenceSettings also deletes stored geofences.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;
import java.util.Locale;

/**
 * DESC 临时配置记录工具类. Note: 复杂数据应当使用Key-Value存储在数据库或文件中
 */
public final class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";

    /**
     * 重置用户没有响应的提醒约定设置
     *
     * @param context context
     * @param userId 被监护成员Id
     */
    public static void clearNoResponseSettings(Context context, String userId) {
        // The empty-id guard matters because concatUserId falls back to the bare key, so without
        // it these calls would remove the global unsuffixed settings.
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        // Each removeValue call opens its own editor and commits, so these five keys are deleted
        // in five separate synchronous writes rather than one batch.
        removeValue(context, userId, "no_response_switch");
        removeValue(context, userId, "no_response_time_hour");
        removeValue(context, userId, "no_response_time_minute");
        removeValue(context, userId, "no_response_enforce_remind_switch");
        removeValue(context, userId, "no_response_default_flag");
    }

    /**
     * 删除指定用户的SharedPreference值
     *
     * @param context context
     * @param userId 被监护成员Id
     * @param key key
     */
    public static void removeValue(Context context, String userId, String key) {
        final SharedPreferences prefs = getSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The key is suffixed with the id exactly as the ...ForUser setters build it, so removal
        // hits the same slot; with an empty id it removes the bare global key.
        editor.remove(concatUserId(key, userId));
        // commit() writes synchronously and returns whether it succeeded; that result is dropped
        // here, as in every other setter in this class.
        editor.commit();
    }

    /**
     * Writes a boolean under the exact key given; a null context or key only logs and writes
     * nothing.
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        if (context == null || key == null) {
            Logger2.error(TAG, "setStringValue ->> get invalid parameters.");
        } else {
            final SharedPreferences prefs = getSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Per-child form: for key "strategy_loaded" and id "42" the stored key becomes
     * "strategy_loaded42".
     */
    public static void setBooleanValueForUser(Context context, String userId, String key, boolean value) {
        setBooleanValue(context, concatUserId(key, userId), value);
    }

    /**
     * Records, per child, that all of the child's strategies have been fetched and applied.
     */
    public static void setStrategyLoaded(Context context, String childId, boolean loaded) {
        // Stored under "strategy_loaded" plus the child id; getBooleanValueForUser with the same
        // pair reads false until this has been called with true.
        setBooleanValueForUser(context, childId, "strategy_loaded", loaded);
    }

    /**
     * Writes an int under the exact key given; a null context or key only logs and writes nothing.
     */
    public static void setIntValue(Context context, String key, int value) {
        if (context == null || key == null) {
            Logger2.error(TAG, "setIntValue ->> get invalid parameters.");
        } else {
            final SharedPreferences prefs = getSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void setIntValueForUser(Context context, String userId, String key, int value) {
        setIntValue(context, concatUserId(key, userId), value);
    }

    /**
     * Stores exactly as setIntValue does, into the same file, so a value written here can be read
     * back with getIntValue.
     */
    public static void setIntPreference(Context context, String key, int value) {
        if (context == null || key == null) {
            Logger2.error(TAG, "setStringValue ->> get invalid parameters.");
        } else {
            final SharedPreferences prefs = getSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 设置整数类型SharedPreference值
     *
     * @param context context
     * @param userId 被监护成员Id
     * @param key key
     * @param value value
     */
    public static void setIntPreferenceForUser(Context context, String userId, String key, int value) {
        setIntPreference(context, concatUserId(key, userId), value);
    }

    /**
     * 设置长整数类型的SharedPreference值
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void setLongValue(Context context, String key, long value) {
        if (context == null || key == null) {
            Logger2.error(TAG, "setStringValue ->> get invalid parameters.");
        } else {
            final SharedPreferences preference = getSharedPreferences(context);
            final SharedPreferences.Editor editor = preference.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 设置字符串类型的SharedPreference值
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void setStringValue(Context context, String key, String value) {
        // A null value is rejected along with a null context or key, so a string cannot be cleared
        // by writing null; removeValue does that.
        if (context == null || key == null || value == null) {
            Logger2.error(TAG, "setStringValue ->> get invalid parameters.");
        } else {
            final SharedPreferences prefs = getSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 设置字符串类型的SharedPreference值
     *
     * @param context context
     * @param userId 被监护成员Id
     * @param key key
     * @param value value
     */
    public static void setStringValueForUser(Context context, String userId, String key, String value) {
        setStringValue(context, concatUserId(key, userId), value);
    }

    /**
     * Appends the id straight onto the key with no separator. A null or empty id returns the key
     * unchanged, so the per-child call then reads or writes the global slot of that name.
     */
    private static String concatUserId(String key, String userId) {
        if (TextUtils.isEmpty(userId)) {
            Logger2.error(TAG, "concatUserId userId is null or empty");
            return key;
        }
        return key.concat(userId);
    }

    /**
     * 获取布尔类型SharedPreference值
     *
     * @param context context
     * @param key key
     * @return 存储的值，未设置时为false
     */
    public static boolean getBooleanValue(Context context, String key) {
        if (context == null || key == null) {
            return false;
        }
        final SharedPreferences preference = getSharedPreferences(context);
        // A key that was never written reads as false.
        return preference.getBoolean(key, false);
    }

    /**
     * 获取布尔类型SharedPreference值
     *
     * @param context context
     * @param key key
     * @param defValue defValue
     * @return 存储的值，未设置时为defValue
     */
    public static boolean getBooleanValueOrDefault(Context context, String key, boolean defValue) {
        if (context == null || key == null) {
            return defValue;
        }
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getBoolean(key, defValue);
    }

    /**
     * getBooleanValueForUser
     *
     * @param context context
     * @param userId userId
     * @param key key
     * @return 存储的值，未设置时为false
     */
    public static boolean getBooleanValueForUser(Context context, String userId, String key) {
        return getBooleanValue(context, concatUserId(key, userId));
    }

    /**
     * getBooleanValueForUserOrDefault
     *
     * @param context context
     * @param userId userId
     * @param key key
     * @param defValue defValue
     * @return 存储的值，未设置时为defValue
     */
    public static boolean getBooleanValueForUserOrDefault(Context context, String userId,
        String key, boolean defValue) {
        return getBooleanValueOrDefault(context, concatUserId(key, userId), defValue);
    }

    /**
     * 获取英文的String资源
     *
     * @param context context
     * @param stringId stringId
     * @return 字符串
     */
    public static String getEnglishString(Context context, int stringId) {
        // The configuration is copied first so that setting the locale does not change the
        // context's own configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        // The derived context resolves resources in English whatever the device language, which
        // gives clearUsageSettings key names that stay the same across UI languages.
        Context englishContext = context.createConfigurationContext(configuration);
        return englishContext.getResources().getString(stringId);
    }

    /**
     * Returns defValue both for a key that is absent and for a null context or key.
     */
    public static int getIntValue(Context context, String key, int defValue) {
        if (context == null || key == null) {
            Logger2.error(TAG, "getIntValue ->> get invalid parameters.");
            return defValue;
        }
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getInt(key, defValue);
    }

    /**
     * getIntValueForUser
     *
     * @param context context
     * @param userId userId
     * @param key key
     * @param defValue defValue
     * @return 存储的值，未设置时为defValue
     */
    public static int getIntValueForUser(Context context, String userId, String key, int defValue) {
        return getIntValue(context, concatUserId(key, userId), defValue);
    }

    /**
     * getIntValueOrMinusOne
     *
     * @param context context
     * @param key key
     * @return 存储的值，未设置时为-1
     */
    public static int getIntValueOrMinusOne(Context context, String key) {
        // Only the context is checked here; the -1 fallback also means a stored -1 reads the same
        // as an absent key.
        if (context == null) {
            return -1;
        }
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getInt(key, -1);
    }

    /**
     * getIntValueForUserOrMinusOne
     *
     * @param context context
     * @param userId userId
     * @param key key
     * @return getIntValueOrMinusOne
     */
    public static int getIntValueForUserOrMinusOne(Context context, String userId, String key) {
        return getIntValueOrMinusOne(context, concatUserId(key, userId));
    }

    /**
     * 获取长整数类型SharedPreference值(如果未设置，则返回-1)
     *
     * @param context context
     * @param key key
     * @return 存储的值，未设置时为-1
     */
    public static long getLongValue(Context context, String key) {
        // Same rule as getIntValueOrMinusOne: only the context is checked, and -1 stands for both
        // "absent" and a stored -1.
        if (context == null) {
            return -1;
        }
        final SharedPreferences preference = getSharedPreferences(context);
        return preference.getLong(key, -1);
    }

    /**
     * Every read and write in this class goes through here, so all of them share the single
     * default preferences file for the package.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            Logger2.error(TAG, "got null context return");
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获取字符串类型SharedPreference值
     *
     * @param context context
     * @param key key
     * @return 字符串
     */
    public static String getStringValue(Context context, String key) {
        // A null context or key, or an absent key, gives an empty string.
        if (context == null || key == null) {
            return "";
        }
        final SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(key, "");
    }

    /**
     * 获取字符串类型SharedPreference值
     *
     * @param context context
     * @param userId userId
     * @param key key
     * @return 字符串
     */
    public static String getStringValueForUser(Context context, String userId, String key) {
        return getStringValue(context, concatUserId(key, userId));
    }

    /**
     * 重置所有成员的防诈骗设置信息
     * @param context context
     */
    public static void clearPreventFraudForAll(Context context) {
        // getMembers() may return null; null and an empty list both leave everything untouched.
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        if (members != null && !members.isEmpty()) {
            members.forEach(member -> {
                // Only the binding user id is passed; clearPreventFraudSettings itself skips
                // members whose id is empty.
                clearPreventFraudSettings(context, member.getBindingUserId());
            });
        }
    }

    /**
     * 重置防诈骗设置信息
     * @param context context
     * @param userId userId
     */
    public static void clearPreventFraudSettings(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }
        removeValue(context, userId, "prevent_fraud_switch");
        removeValue(context, userId, "prevent_fraud_enforce_remind_switch");
    }

    /**
     * 重置围栏信息
     * @param context context
     */
    public static void clearGeofenceForAll(Context context) {
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        if (members != null && !members.isEmpty()) {
            members.forEach(member -> {
                // Both ids are passed because the geofence rows are deleted per parent-and-child
                // pair.
                clearGeofenceSettings(context, member.getParentUserId(), member.getBindingUserId());
            });
        }
    }

    /**
     * 重置围栏信息
     * @param context context
     * @param parentUserId parentUserId
     * @param userId userId
     */
    public static void clearGeofenceSettings(Context context, String parentUserId, String userId) {
        // Both ids are required; if either is empty, neither the switches nor the geofences are
        // touched.
        if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(parentUserId)) {
            return;
        }
        removeValue(context, userId, "geofenceAlertSwitch");
        removeValue(context, userId, "geofence_enforce_remind_switch");
        // Besides the two preference keys, the stored geofences for this parent and child pair are
        // deleted through GeofenceDbHelper.
        GeofenceDbHelper.getInstance().deleteGeofenceByUsrName(context, parentUserId, userId);
    }

    /**
     * 重置没有相应信息
     * @param context context
     */
    public static void clearNoResponseForAll(Context context) {
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        if (members != null && !members.isEmpty()) {
            members.forEach(member -> {
                // Each member goes through clearNoResponseSettings, which skips empty ids.
                clearNoResponseSettings(context, member.getBindingUserId());
            });
        }
    }

    /**
     * 重置用户使用信息
     * @param context context
     */
    public static void clearUsageForAll(Context context) {
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        if (members != null && !members.isEmpty()) {
            members.forEach(member -> {
                clearUsageSettings(context, member.getBindingUserId());
            });
        }
    }

    /**
     * 重置用户使用设置记录信息
     * @param context context
     * @param userId userId
     */
    public static void clearUsageSettings(Context context, String userId) {
        // The keys are the English text of these string resources followed by the user id; there
        // is no null or empty check here, so an empty id removes the bare English keys.
        removeValue(context, userId, getEnglishString(context, R.string.usage_statistics));
        removeValue(context, userId, getEnglishString(context, R.string.app_usage_title));
        removeValue(context, userId, getEnglishString(context, R.string.location_share));
    }

    /**
     * 重置所有成员的应用排序信息
     *
     * @param context context
     */
    public static void clearAppsOrder(Context context) {
        List<BindingAccount> members = AccountLoginClient.getInstance().getMembers();
        if (members == null || members.isEmpty()) {
            return;
        }
        // One editor and one commit per member, so if an exception occurs partway the members
        // already processed stay cleared.
        for (int i = 0; i < members.size(); i++) {
            String userId = members.get(i).getBindingUserId();
            final SharedPreferences preference = getSharedPreferences(context);
            final SharedPreferences.Editor editor = preference.edit();
            // Keys are built directly here rather than through concatUserId, but with the same
            // shape: a fixed prefix followed by the user id.
            editor.remove("APPSORDER" + userId);
            editor.remove("ALLSORDER" + userId);
            editor.commit();
        }
    }
}
