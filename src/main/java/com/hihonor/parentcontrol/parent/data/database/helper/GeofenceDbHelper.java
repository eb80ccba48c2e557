/*
 * Persists per-student geofence rules (place, coordinates, radius, time window, repeat days, alert
 * switch) through the ContentResolver at GeofenceDbColumns.GEOFENCE_CONTENT_URI. A lazily created
 * singleton keeps the signed-in parent's id in the static parentId. The constructor seeds it from
 * AccountLoginClient, and onLoginSuccess refreshes it. buildContentValues stamps that id on every
 * written row, and getGeofencesByUser filters by it. saveGeofence is an upsert: existsGeofence
 * looks for a row with the same ruleId and usrId, then updateGeofence or insertGeofence writes.
 * Reads go through getGeofences, which maps each row with parseGeofences, while fromCursor gives
 * BaseProviderHelper a setter-based mapping.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.data.database.GeofenceDbColumns;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.subscriberindex.Subscriber;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeofenceDbHelper
        extends BaseProviderHelper<GeofenceInfo> implements Subscriber {
    private static final String TAG = "GeofenceDbHelper";

    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so no
     * thread sees a partly constructed helper.
     */
    private static volatile GeofenceDbHelper instance = null;

    /**
     * Static and shared by all callers. It stays null if no account existed at construction and no
     * SUCCESS login event has arrived since. In that state, saveGeofence, deleteGeofenceByUsrName
     * and getGeofencesByUser return false or an empty list through isParentIdEmpty.
     */
    private static String parentId;

    /**
     * Reads the account only once. Later account changes reach parentId only through
     * onLoginSuccess.
     */
    private GeofenceDbHelper() {
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            parentId = accountInfo.getUserId();
        } else {
            Logger2.error(TAG, "GeofenceDbHelper init -> parentId null");
        }
    }

    public static GeofenceDbHelper getInstance() {
        if (instance == null) {
            synchronized (GeofenceDbHelper.class) {
                if (instance == null) {
                    instance = new GeofenceDbHelper();
                }
            }
        }
        return instance;
    }

    private boolean isInvalid(GeofenceInfo rule) {
        // A rule without a user id is invalid
        if (rule.getUserId() == null) {
            Logger2.error(TAG, "isGeoFenceInfoInvalid() -> rule is Invalid," + " studentId: ");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized so the existence check and the write that follows cannot interleave with
     * another saveGeofence call. Returns false when preconditions fail, otherwise the result of
     * whichever write ran.
     */
    public synchronized boolean saveGeofence(Context context, GeofenceInfo rule) {
        if (context == null || rule == null || isInvalid(rule) || isParentIdEmpty()) {
            return false;
        }
        boolean isExisted = existsGeofence(context, rule);
        Logger2.debug(TAG, "setGeoFenceInfo existGeoFenceInfo : rule:");
        // Example: a rule whose ruleId and usrId already have a stored row takes the update path,
        // even if that row has a different parentId.
        return isExisted ? updateGeofence(context, rule) : insertGeofence(context, rule);
    }

    /**
     * Matches on student id and rule id only, with no parentId filter and no isParentIdEmpty
     * check. Returns true only when at least one row was removed.
     */
    public boolean deleteGeofence(Context context, GeofenceInfo rule) {
        if (context == null || rule == null) {
            return false;
        }
        Uri url = getTableUri();
        int deleteRows = 0;
        String studentId = rule.getUserId();
        String ruleId = rule.getRuleId();
        try {
            String whereClause = "usrId=? and ruleId=?";
            String[] args = {studentId, ruleId};
            deleteRows = context.getContentResolver().delete(url, whereClause, args);
        } catch (SQLException e) {
            Logger2.error(TAG, "deleteGeoFenceInfo -> SQLException");
        }

        // deleteRows stays 0 when delete threw, so an SQLException is reported the same way as
        // deleting nothing.
        if (deleteRows == 0) {
            Logger2.error(TAG, "deleteGeoFenceInfo() -> failed." + " studentId: " + " placeName=");
            return false;
        }
        Logger2.debug(TAG, "deleteGeoFenceInfo() -> success." + " studentId: " + " placeName=");
        return true;
    }

    /**
     * Runs on the main thread with the highest EventBus priority, so parentId is updated before
     * lower-priority subscribers handle the same event. Events other than SUCCESS, or events
     * without account info, leave parentId unchanged.
     */
    @Subscribe(priority = Integer.MAX_VALUE, threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(AccountStateEvent accountStateEvent) {
        boolean isLoginSuccess =
                (accountStateEvent != null) && (accountStateEvent.getState() == AccountStateEvent.LoginState.SUCCESS);
        if (isLoginSuccess) {
            AccountInfo accountInfo = accountStateEvent.getAccountInfo();
            if (accountInfo != null) {
                parentId = accountInfo.getUserId();
            }
        }
    }

    /**
     * The guard requires a stored parentId, but the delete matches the caller's parentUserId
     * rather than the static field. Returns false when no row matched or the delete threw.
     */
    public boolean deleteGeofenceByUsrName(Context context, String parentUserId, String studentId) {
        int deleteRows = 0;
        if (context == null || studentId == null || TextUtils.isEmpty(studentId) || isParentIdEmpty()) {
            Logger2.warn(TAG, "deleteGeoFenceInfosByUsrName ->> get invalid parameters.");
            return false;
        }
        String whereClause = "usrId=? and parentId=?";
        String[] args = {studentId, parentUserId};
        try {
            deleteRows = context.getContentResolver().delete(getTableUri(), whereClause, args);
        } catch (SQLException e) {
            Logger2.error(TAG, "deleteGeoFenceInfoByUsrName -> SQLException");
        }
        if (deleteRows == 0) {
            Logger2.error(TAG, "deleteGeoFenceInfoByUsrName() -> failed." + " studentId: ");
            return false;
        }
        Logger2.debug(TAG, "deleteGeoFenceInfoByUsrName() -> success." + " studentId: ");
        return true;
    }

    /**
     * Returns rules matching ruleId and the given parentUserId. A ruleId of -1 returns an empty
     * list without querying. Synchronized on the helper, so it waits for any saveGeofence in
     * progress.
     */
    public synchronized List<GeofenceInfo> getGeofencesByRule(Context context, String parentUserId, int ruleId) {
        List<GeofenceInfo> rules = new ArrayList<>();
        if (context == null || ruleId == -1) {
            return rules;
        }
        return getGeofences(context, "ruleId=? AND parentId=?",
                new String[] {String.valueOf(ruleId), parentUserId});
    }

    /**
     * Filters by the static parentId, so results follow the currently signed-in parent. Returns an
     * empty list when studentId is null or no parent id is stored.
     */
    public List<GeofenceInfo> getGeofencesByUser(Context context, String studentId) {
        List<GeofenceInfo> rules = new ArrayList<>();
        if (context == null || studentId == null || isParentIdEmpty()) {
            return rules;
        }
        return getGeofences(context, "usrId=? and parentId=?",
                new String[]{studentId, parentId});
    }

    /**
     * Never returns null. A null or empty cursor gives an empty list, and any exception while
     * reading ends the scan with the rows collected so far.
     */
    private List<GeofenceInfo> getGeofences(Context context, String whereClause, String[] args) {
        List<GeofenceInfo> resList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getTableUri(),
                    null, whereClause, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row adds exactly one GeofenceInfo, built from the cursor's current
                    // position.
                    resList.addAll(parseGeofences(cursor));
                } while (cursor.moveToNext());
            }
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, "getRules() ->> failed . illegal args");
        } catch (Exception e) {
            Logger2.error(TAG, "getRules() ->> failed . exception");
        } finally {
            CursorUtils.close(cursor);
        }

        return resList;
    }

    @SuppressLint("Range")
    private List<GeofenceInfo> parseGeofences(Cursor cursor) {
        cursor.getInt(cursor.getColumnIndex("_id"));
        String usrId = cursor.getString(cursor.getColumnIndex("usrId"));
        String usrName = cursor.getString(cursor.getColumnIndex("usrName"));
        String ruleId = cursor.getString(cursor.getColumnIndex("ruleId"));
        String placeName = cursor.getString(cursor.getColumnIndex("placeName"));
        String geofenceId =
                cursor.getString(cursor.getColumnIndex("geofenceId"));
        String simpleAddress =
                cursor.getString(cursor.getColumnIndex("simpleAddress"));
        String repeatDay = cursor.getString(cursor.getColumnIndex("repeatDay"));
        int skipHoliday = cursor.getInt(cursor.getColumnIndex("skipHoliday"));
        int startTime = cursor.getInt(cursor.getColumnIndex("startTime"));
        int endTime = cursor.getInt(cursor.getColumnIndex("endTime"));
        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        String placeAddress =
                cursor.getString(cursor.getColumnIndex("placeAddress"));
        String alertSwitch =
                cursor.getString(cursor.getColumnIndex("alertSwitch"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        int radius = cursor.getInt(cursor.getColumnIndex("radius"));
        ContentValues contentValues = new ContentValues();
        contentValues.put("usrId", usrId);
        contentValues.put("usrName", usrName);
        contentValues.put("ruleId", ruleId);
        contentValues.put("placeName", placeName);
        contentValues.put("geofenceId", geofenceId);
        contentValues.put("simpleAddress", simpleAddress);
        contentValues.put("repeatDay", repeatDay);
        contentValues.put("skipHoliday", skipHoliday);
        contentValues.put("startTime", startTime);
        contentValues.put("endTime", endTime);
        contentValues.put("lat", lat);
        contentValues.put("lng", lng);
        contentValues.put("placeAddress", placeAddress);
        contentValues.put("alertSwitch", alertSwitch);
        contentValues.put("parentId", parentId);
        contentValues.put("radius", radius);
        List<GeofenceInfo> resList = new ArrayList<>();
        resList.add(new GeofenceInfo(contentValues));
        return resList;
    }

    /**
     * Treats any row with the same ruleId and usrId as existing, whatever its parentId. An
     * SQLException counts as not existing, which sends saveGeofence down the insert path.
     */
    private boolean existsGeofence(Context context, GeofenceInfo rule) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            String whereClause = "ruleId=? and usrId=?";
            String[] whereArgs = {String.valueOf(rule.getRuleId()), rule.getUserId()};
            cursor = context.getContentResolver()
                    .query(getTableUri(), null, whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } catch (SQLException e) {
            Logger2.error(TAG, "existGeoFenceInfo() ->> failed");
        } finally {
            CursorUtils.close(cursor);
        }
        return exists;
    }

    /**
     * Rewrites every mapped column of the matching rows, including parentId taken from the static
     * field. Returns true only when at least one row changed, and an SQLException leaves the count
     * at 0.
     */
    private boolean updateGeofence(Context context, GeofenceInfo rule) {
        ContentValues values = buildContentValues(rule);
        int updateRows = 0;
        try {
            String whereClause = "ruleId=? and usrId=?";
            String[] whereArgs = {String.valueOf(rule.getRuleId()), rule.getUserId()};
            updateRows = context.getContentResolver()
                    .update(getTableUri(), values, whereClause, whereArgs);
        } catch (SQLException e) {
            Logger2.error(TAG, "updateRules -> SQLException");
        }
        if (updateRows == 0) {
            Logger2.error(TAG, "updateRules() -> failed." + " studentId: " + " placeName="
                    + rule.getPlaceName());
            return false;
        }
        Logger2.debug(TAG, "updateRules() success," + " studentId: " + " placeName:" +
                rule.getPlaceName());
        return true;
    }

    /**
     * Success is judged by a non-null Uri from insert. An SQLException leaves url null, so the
     * method returns false.
     */
    private boolean insertGeofence(Context context, GeofenceInfo rule) {
        ContentValues values = buildContentValues(rule);
        Uri url = null;
        try {
            url = context.getContentResolver().insert(getTableUri(), values);
        } catch (SQLException e) {
            Logger2.error(TAG, "insertRules -> SQLException");
        }
        if (url != null) {
            Logger2.debug(TAG, "insertRules() success: " + " studentId: " + " placeName:");
            return true;
        }

        Logger2.error(TAG, "insertRules() -> failed." + " studentId: " + " placeName=");
        return false;
    }

    /**
     * Setter-based counterpart of parseGeofences used by BaseProviderHelper. It reads only the
     * current row, and a null cursor yields a default GeofenceInfo rather than null.
     */
    @Override
    @SuppressLint("Range")
    protected GeofenceInfo fromCursor(Cursor cursor) {
        GeofenceInfo geofenceInfo = new GeofenceInfo();
        if (cursor == null) {
            return geofenceInfo;
        }

        geofenceInfo.setUserId(
                cursor.getString(cursor.getColumnIndex("usrId")));
        geofenceInfo.setParentId(
                cursor.getString(cursor.getColumnIndex("parentId")));
        geofenceInfo.setUserName(
                cursor.getString(cursor.getColumnIndex("usrName")));
        geofenceInfo.setRuleId(
                cursor.getString(cursor.getColumnIndex("ruleId")));
        geofenceInfo.setPlaceName(
                cursor.getString(cursor.getColumnIndex("placeName")));
        geofenceInfo.setGeofenceId(
                cursor.getString(cursor.getColumnIndex("geofenceId")));
        geofenceInfo.setSimpleAddress(
                cursor.getString(cursor.getColumnIndex("simpleAddress")));
        geofenceInfo.setRepeatDay(
                cursor.getString(cursor.getColumnIndex("repeatDay")));
        geofenceInfo.setSkipHoliday(
                cursor.getInt(cursor.getColumnIndex("skipHoliday")));
        geofenceInfo.setStartTime(
                cursor.getInt(cursor.getColumnIndex("startTime")));
        geofenceInfo.setEndTime(
                cursor.getInt(cursor.getColumnIndex("endTime")));
        geofenceInfo.setRadius(
                cursor.getInt(cursor.getColumnIndex("radius")));
        geofenceInfo.setLongitude(
                cursor.getDouble(cursor.getColumnIndex("lng")));
        geofenceInfo
                .setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        geofenceInfo.setPlaceAddress(
                cursor.getString(cursor.getColumnIndex("placeAddress")));
        geofenceInfo.setAlertSwitch(
                cursor.getInt(cursor.getColumnIndex("alertSwitch")));
        return geofenceInfo;
    }

    /**
     * parentId comes from the static field, not from the GeofenceInfo, so each written row carries
     * the signed-in parent's id. repeatDay is stored as getDaySection().toString(), so
     * getDaySection() must not return null here.
     */
    private ContentValues buildContentValues(GeofenceInfo geofenceInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("usrId", geofenceInfo.getUserId());
        contentValues.put("usrName", geofenceInfo.getUserName());
        contentValues.put("ruleId", geofenceInfo.getRuleId());
        contentValues.put("placeName", geofenceInfo.getPlaceName());
        contentValues.put("geofenceId", geofenceInfo.getGeofenceId());
        contentValues.put("simpleAddress", geofenceInfo.getSimpleAddress());
        contentValues.put("repeatDay", geofenceInfo.getDaySection().toString());
        contentValues.put("skipHoliday", geofenceInfo.getSkipHoliday());
        contentValues.put("startTime", geofenceInfo.getStartTime());
        contentValues.put("endTime", geofenceInfo.getEndTime());
        contentValues.put("lat", geofenceInfo.getLatitude());
        contentValues.put("lng", geofenceInfo.getLongitude());
        contentValues.put("placeAddress", geofenceInfo.getPlaceAddress());
        contentValues.put("alertSwitch", geofenceInfo.getAlertSwitch());
        contentValues.put("parentId", parentId);
        contentValues.put("radius", geofenceInfo.getRadius());
        return contentValues;
    }

    public Uri getTableUri() {
        return GeofenceDbColumns.GEOFENCE_CONTENT_URI;
    }

    /**
     * parentId is empty true
     *
     * @return result
     */
    public boolean isParentIdEmpty() {
        return parentId == null || parentId.equals("");
    }
}
