/*
 * Stores place-alarm rules for monitored users through the content provider at
 * PLACE_ALARM_CONTENT_URI, and tags each written row with the logged-in parent's id. setRule is
 * the write entry: it validates the rule, checks for a row with the same ruleId and usrId, then
 * updates that row or inserts a new one. An insert assigns a ruleId of 1 or 2 through
 * generateRuleId. Reads go through queryRules, which turns each cursor row into an AlertRule. A
 * static cached parent id, set by getInstance, refreshParentId or a login-success event, backs
 * isParentIdEmpty, while writes, deletes and getAllRules ask the login client through
 * getCurrentParentId on every call.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.data.database.PlaceAlarmDbColumns;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertRuleDbHelper extends BaseProviderHelper<AlertRule>
        implements com.hihonor.parentcontrol.parent.subscriberindex.Subscriber {

    private static final String TAG = "AlertRuleDbHelper";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AlertRuleDbHelper instance;

    /**
     * Static and shared by every instance. It stays null until getInstance finds an account or a
     * login event arrives. In this class it is read only by isParentIdEmpty.
     */
    private static String cachedParentId;

    private boolean insertRule(Context context, AlertRule rule) {
        // isInsert is true, so buildValues generates a fresh ruleId. That needs one extra query
        // before the insert.
        ContentValues data = buildValues(context, rule, true);
        Uri rslt = null;
        try {
            rslt = context.getContentResolver().insert(getContentUri(), data);
        } catch (SQLException exp) {
            Logger2.error(TAG, "insertRules -> SQLException");
        }
        // A SQLException leaves rslt null, so provider errors and a rejected insert both end in
        // false.
        if (rslt == null) {
            Logger2.error(TAG,
                    "insertRules() -> failed. " + "studentId: " + StringMasker.maskString(
                            rule.getUserId()) + " placeName=" + rule.getPlaceName());
            return false;
        } else {
            // The row id is kept on the rule, so the caller can schedule the rule's alarm by it.
            rule.setId((int) ContentUris.parseId(rslt));
            Logger2.debug(TAG,
                    "insertRules() success: " + " studentId: " + StringMasker.maskString(
                            rule.getUserId()) + " placeName:" + rule.getPlaceName());
            return true;
        }
    }

    /**
     * Rejects only a null userId or placeName; empty strings pass and are written as they are.
     */
    private boolean isInvalid(AlertRule alertRule) {
        String userId = alertRule.getUserId();
        String placeName = alertRule.getPlaceName();
        if (userId == null || placeName == null) {
            Logger2.error(TAG, "isAlertRuleInvalid() -> rule is Invalid, studentId:");
            return true;
        }
        return false;
    }

    @SuppressLint("Range")
    private List<AlertRule> parseRules(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String ruleId = cursor.getString(cursor.getColumnIndex("ruleId"));
        String usrId = cursor.getString(cursor.getColumnIndex("usrId"));
        String usrName = cursor.getString(cursor.getColumnIndex("usrName"));
        String placeName = cursor.getString(cursor.getColumnIndex("placeName"));
        String repeatDay = cursor.getString(cursor.getColumnIndex("repeatDay"));
        int skipHoliday = cursor.getInt(cursor.getColumnIndex("skipHoliday"));
        int alarmTime = cursor.getInt(cursor.getColumnIndex("startTime"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
        double longitude = cursor.getDouble(cursor.getColumnIndex("lng"));
        String placeAddress = cursor.getString(
                cursor.getColumnIndex("placeAddress"));
        String alertSwitch = cursor.getString(
                cursor.getColumnIndex("alertSwitch"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));

        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("ruleId", ruleId);
        cv.put("usrId", usrId);
        cv.put("usrName", usrName);
        cv.put("placeName", placeName);
        cv.put("repeatDay", repeatDay);
        cv.put("skipHoliday", skipHoliday);
        cv.put("startTime", alarmTime);
        cv.put("lat", latitude);
        cv.put("lng", longitude);
        cv.put("placeAddress", placeAddress);
        cv.put("alertSwitch", alertSwitch);
        cv.put("parentId", parentId);

        List<AlertRule> rule = new ArrayList<>();
        rule.add(new AlertRule(cv));
        return rule;
    }

    private int generateRuleId(Context context, String userId) {
        // Looks only at the first rule stored for this user, under any parent, because
        // getRulesByUserId filters by usrId alone.
        List<AlertRule> rules = getRulesByUserId(context, userId);
        if ((rules != null) && (!rules.isEmpty())) {
            int oldRuleId = rules.get(0).getRuleId();
            // Example: if the first stored rule has ruleId 1, the new rule gets 2. If it has 2 or
            // any other value, the new rule gets 1. A user with no rules also gets 1.
            return (1 == oldRuleId) ? 2 : 1;
        }
        return 1;
    }

    /**
     * The account lookup runs only when the singleton is first created. Later changes to the
     * cached parent id come from refreshParentId or onLoginSuccess.
     */
    public static AlertRuleDbHelper getInstance() {
        if (instance == null) {
            synchronized (AlertRuleDbHelper.class) {
                if (instance == null) {
                    instance = new AlertRuleDbHelper();

                    AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
                    if (accountInfo != null) {
                        cachedParentId = accountInfo.getUserId();
                    } else {
                        Logger2.error(TAG, "getInstance -> parentId null");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when at least one row matches both ruleId and usrId. A SQLException is logged
     * and reported as false, which sends setRule down the insert path.
     */
    private boolean existsRule(Context context, AlertRule rule) {
        boolean ifExist = false;
        Cursor cursor = null;
        try {
            Logger2.info(TAG,
                    "existAlertRule, ruleId = " + rule.getRuleId() + ", userId = " + StringMasker.maskUserId(
                            rule.getUserId()));
            cursor = context.getContentResolver().query(getContentUri(), null,
                    "ruleId=? and usrId=?",
                    new String[]{String.valueOf(rule.getRuleId()), String.valueOf(rule.getUserId())},
                    null);
            if ((cursor != null) && cursor.moveToFirst()) {
                ifExist = true;
            }
        } catch (SQLException exp) {
            Logger2.error(TAG, "existAlertRule() ->> failed");
        } finally {
            CursorUtils.close(cursor);
        }
        return ifExist;
    }

    private ContentValues buildValues(Context context, AlertRule rule, boolean isInsert) {
        ContentValues cv = new ContentValues();
        // ruleId is put only on insert, so an update never changes a row's ruleId.
        if (isInsert) {
            int ruleId = generateRuleId(context, rule.getUserId());
            Logger2.info(TAG, "generateRuleId, ruleId = " + ruleId);
            cv.put("ruleId", ruleId);
        }
        cv.put("usrId", rule.getUserId());
        cv.put("usrName", rule.getUserName());
        cv.put("placeName", rule.getPlaceName());
        cv.put("repeatDay", rule.getDaySection().toString());
        cv.put("skipHoliday", rule.getSkipHoliday());
        cv.put("startTime", rule.getAlarmTime());
        cv.put("lat", rule.getLatitude());
        cv.put("lng", rule.getLongitude());
        cv.put("placeAddress", rule.getPlaceAddress());
        cv.put("alertSwitch", rule.getAlertSwitch());
        // Taken fresh on every write. An update therefore re-tags the row with the current parent,
        // or with "" when no account is available.
        cv.put("parentId", getCurrentParentId());
        return cv;
    }

    /**
     * Walks every row of the result. On any exception it logs and returns the rules parsed so far,
     * so the result is never null, though it may be partial.
     */
    private List<AlertRule> queryRules(Context context, String where, String[] whereArgs) {
        Cursor cursor = null;
        List<AlertRule> rules = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(getContentUri(), null, where, whereArgs,
                    null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    rules.addAll(parseRules(cursor));
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException exp) {
            Logger2.error(TAG, "getRules() ->> failed . illegal args");
        } catch (Exception exp) {
            Logger2.error(TAG, "getRules() ->> failed . exception");
        } finally {
            CursorUtils.close(cursor);
        }
        return rules;
    }

    private boolean updateRule(Context context, AlertRule rule) {
        ContentValues cv = buildValues(context, rule, false);
        int updateRslt = 0;
        try {
            Logger2.info(TAG,
                    "updateRules, ruleId = " + rule.getRuleId() + ", userId = " + StringMasker.maskUserId(
                            rule.getUserId()));
            // Rows are matched by ruleId and usrId, not by _id, so every row of this user that
            // carries the same ruleId is overwritten.
            updateRslt = context.getContentResolver().update(getContentUri(), cv,
                    "ruleId=? and usrId=?",
                    new String[]{String.valueOf(rule.getRuleId()), String.valueOf(rule.getUserId())});
        } catch (SQLException exp) {
            Logger2.error(TAG, "updateRules -> SQLException");
        }
        // Zero rows updated, including after a SQLException, counts as failure.
        if (updateRslt == 0) {
            Logger2.error(TAG,
                    "updateRules() -> failed. " + "studentId: " + StringMasker.maskString(
                            rule.getUserId()) + " placeName=" + rule.getPlaceName());
            return false;
        } else {
            Logger2.debug(TAG,
                    "updateRules() -> success. " + "studentId: " + StringMasker.maskString(
                            rule.getUserId()) + " placeName=" + rule.getPlaceName());
            return true;
        }
    }

    /**
     * Deletes by database _id, so the rule must carry the row id set by insertRule or read back
     * through fromCursor or parseRules. Nothing else about the rule is matched.
     */
    public boolean deleteRule(Context context, AlertRule rule) {
        if ((context == null) || (rule == null)) {
            return false;
        }
        String usrId = rule.getUserId();
        String placeName = rule.getPlaceName();
        int result = 0;
        try {
            result = context.getContentResolver().delete(getContentUri(),
                    "_id=?",
                    new String[]{String.valueOf(rule.getId())});
        } catch (SQLException exp) {
            Logger2.error(TAG, "deleteAlertRule -> SQLException");
        }
        if (result == 0) {
            Logger2.error(TAG,
                    "deleteAlertRule() -> failed. studentId: " + StringMasker.maskString(usrId)
                            + " placeName=" + placeName);
            return false;
        } else {
            Logger2.debug(TAG,
                    "deleteAlertRule() -> success. studentId: " + StringMasker.maskString(usrId)
                            + " placeName=" + placeName);
            return true;
        }
    }

    public Uri getContentUri() {
        return PlaceAlarmDbColumns.PLACE_ALARM_CONTENT_URI;
    }

    /**
     * 判断id是否为空
     *
     * @return 若id为空返回true，否则返回false
     */
    public boolean isParentIdEmpty() {
        // Reads only the static cache, not the login client, so it can disagree with
        // getCurrentParentId until the cache is refreshed.
        return cachedParentId == null || cachedParentId.equals("");
    }

    @Override
    @SuppressLint("Range")
    protected AlertRule fromCursor(Cursor cursor) {
        AlertRule rule = new AlertRule();
        if (cursor == null) {
            return rule;
        }

        rule.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        rule.setRuleId(cursor.getInt(cursor.getColumnIndex("ruleId")));
        rule.setUserId(cursor.getString(cursor.getColumnIndex("usrId")));
        rule.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        rule.setUserName(cursor.getString(cursor.getColumnIndex("usrName")));
        rule.setPlaceName(cursor.getString(cursor.getColumnIndex("placeName")));
        rule.setRepeatDay(cursor.getString(cursor.getColumnIndex("repeatDay")));
        rule.setSkipHoliday(
                cursor.getInt(cursor.getColumnIndex("skipHoliday")));
        rule.setAlarmTime(cursor.getInt(cursor.getColumnIndex("startTime")));
        rule.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
        rule.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        rule.setPlaceAddress(
                cursor.getString(cursor.getColumnIndex("placeAddress")));
        rule.setAlertSwitch(
                cursor.getInt(cursor.getColumnIndex("alertSwitch")));
        return rule;
    }

    /**
     * 删除指定用户下所有的围栏
     *
     * @param context  context
     * @param userId   用户ID
     * @param isLegacy 是否只删除没有ruleId的旧围栏
     * @return 成功返回true；失败返回false
     */
    public boolean deleteRulesByUserIdMode(Context context, String userId, boolean isLegacy) {
        // Both modes delete only rows tagged with the current parent. Legacy mode also requires
        // ruleId to be NULL, which limits it to rows stored without a generated ruleId.
        Logger2.info(TAG, "deleteAlertRulesByUsrId, isLegacy = " + isLegacy);
        if (context == null || TextUtils.isEmpty(userId)) {
            Logger2.warn(TAG, "deleteAlertRulesByUsrName ->> get invalid parameters.");
            return false;
        }
        int result = 0;
        try {
            if (isLegacy) {
                result = context.getContentResolver().delete(getContentUri(),
                        "usrId=? and parentId=? and ruleId IS NULL",
                        new String[]{userId, getCurrentParentId()});
            } else {
                result = context.getContentResolver().delete(getContentUri(),
                        "usrId=? and parentId=?", new String[]{userId, getCurrentParentId()});
            }
        } catch (SQLException exp) {
            Logger2.error(TAG, "deleteAlertRulesByUsrName -> SQLException");
        }
        // A count of 0, whether from no matching rows or a SQLException, is reported as failure.
        // So clearing a user who has no rules returns false.
        if (result == 0) {
            Logger2.error(TAG,
                    "deleteAlertRulesByUsrName() -> failed." + " studentId: " + StringMasker.maskString(
                            userId));
            return false;
        } else {
            Logger2.debug(TAG,
                    "deleteAlertRulesByUsrName() -> success. studentId: " + StringMasker.maskString(
                            userId));
            return true;
        }
    }

    /**
     * 删除指定用户下所有的围栏
     *
     * @param context context
     * @param userId  用户ID
     * @return boolean
     */
    public boolean deleteRulesByUserId(Context context, String userId) {
        return deleteRulesByUserIdMode(context, userId, false);
    }

    /**
     * getAllRules
     *
     * @param context context
     * @return List<AlertRule>
     */
    public List<AlertRule> getAllRules(Context context) {
        List<AlertRule> rules = new ArrayList<>();
        if (context == null) {
            Logger2.warn(TAG, "getAllRules error, context is null.");
            return rules;
        }
        // Only rows of the current parent are returned. With no account, getCurrentParentId gives
        // "", so only rows whose parentId is "" match.
        return queryRules(context, "parentId=?",
                new String[]{getCurrentParentId()});
    }

    /**
     * 获取当前的家长ID
     *
     * @return 当前家长ID
     */
    public String getCurrentParentId() {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        // Returns "" rather than null when no account is known, so the value can be used directly
        // as a selection argument.
        return accountInfo == null ? "" : accountInfo.getUserId();
    }

    public List<AlertRule> getLocalRules(Context context) {
        List<AlertRule> rules = new ArrayList<>();
        if (context == null) {
            Logger2.warn(TAG, "getLocalRules error, context is null.");
            return rules;
        }
        // "1=1" with no arguments selects every row, whatever its parent or user.
        return queryRules(context, "1=1", new String[]{});
    }

    public List<AlertRule> getRulesByUserId(Context context, String usrId) {
        List<AlertRule> rules = new ArrayList<>();
        // Has no parent filter. A null context or usrId gives an empty list without querying.
        if ((context != null) && (usrId != null)) {
            rules = queryRules(context, "usrId=?",
                    new String[]{usrId});
        }
        return rules;
    }

    /**
     * 根据数据库_id查找
     */
    public synchronized List<AlertRule> getRuleById(Context context, int ruleId) {
        List<AlertRule> rules = new ArrayList<>();
        // Matches the database _id column despite the parameter name. -1 is treated as "no id" and
        // gives an empty list.
        if ((context != null) && (ruleId != -1)) {
            rules = queryRules(context, "_id=?",
                    new String[]{String.valueOf(ruleId)});
        }
        return rules;
    }

    /**
     * 根据usrId和ruleId查找
     */
    public synchronized List<AlertRule> getRuleByIdAndUser(Context context, int ruleId,
            String userId) {
        List<AlertRule> rules = new ArrayList<>();
        // -1 again means "no id". userId is passed through as it is, without its own check.
        if ((context != null) && (ruleId != -1)) {
            rules = queryRules(context,
                    "usrId=? and ruleId=?",
                    new String[]{userId, String.valueOf(ruleId)});
        }
        return rules;
    }

    /**
     * Synchronized, so the existence check and the following write cannot interleave with another
     * synchronized method on this instance. Null arguments or a rule failing isInvalid return
     * false before any query.
     */
    public synchronized boolean setRule(Context context, AlertRule rule) {
        if ((context == null) || (rule == null)) {
            return false;
        }
        if (isInvalid(rule)) {
            return false;
        }
        boolean exist = existsRule(context, rule);
        Logger2.debug(TAG, "setAlertRule " + "existAlertRule :" + exist + " rule:" + rule);
        if (exist) {
            return updateRule(context, rule);
        } else {
            return insertRule(context, rule);
        }
    }

    /**
     * 刷新家长id
     *
     * @return 若id有数据返回true，否则false
     */
    public boolean refreshParentId() {
        // With no account it returns false and leaves the cache unchanged. Otherwise it stores the
        // id and returns true only when that id is non-empty.
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            AlertRuleDbHelper.cachedParentId = accountInfo.getUserId();
        } else {
            return false;
        }
        return !isParentIdEmpty();
    }

    /**
     * 登录时设置用户id
     *
     * @param event AccountStateEvent
     */
    @Subscribe(priority = Integer.MAX_VALUE, threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(AccountStateEvent event) {
        boolean isLoginSuccess = false;
        // Null events and every state other than SUCCESS are ignored. A success event without
        // account info also leaves the cached parent id unchanged.
        if (event != null && event.getState() == AccountStateEvent.LoginState.SUCCESS) {
            isLoginSuccess = true;
        }

        if (isLoginSuccess) {
            AccountInfo accountInfo = event.getAccountInfo();
            if (accountInfo != null) {
                AlertRuleDbHelper.cachedParentId = accountInfo.getUserId();
            }
        }
    }
}
