/*
 * Manages blocked web domains for each parent and student pair. insertItem adds one row per
 * domain, and insertList calls it for each domain in a set. deleteAll removes all rows for a pair,
 * and deleteList removes only rows whose domain is in a given set. queryWebBlacklist returns a
 * pair's domains with their creation times as StatusRecord objects. deleteList builds an IN clause
 * with one placeholder per domain via buildPlaceholders and passes the two ids followed by the
 * domains, so argument order must follow placeholder order. One shared instance comes from
 * getInstance.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.StatusRecord;
import com.hihonor.parentcontrol.parent.data.WebBlacklist;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网页黑名单
 */
public class WebBlacklistDbHelper extends BaseProviderHelper<WebBlacklist> {
    private static final String TAG = "WebBlacklistDbHelper";

    private static volatile WebBlacklistDbHelper instance = null;

    /**
     * For len 3 the loop writes "(?,?,?," and the trailing comma is then removed, giving
     * "(?,?,?)". deleteList calls this only with a positive size, because it returns early on an
     * empty set.
     */
    private static String buildPlaceholders(int len) {
        StringBuilder str = new StringBuilder(0);
        str.append("(");
        for (int i = 0; i < len; i++) {
            str.append("?,");
        }
        str.deleteCharAt(str.length() - 1);
        str.append(")");
        return str.toString();
    }

    /**
     * 单例
     */
    public static WebBlacklistDbHelper getInstance() {
        // Double-checked locking on a volatile field, so only one helper is created even under
        // concurrent first calls.
        if (instance == null) {
            synchronized (WebBlacklistDbHelper.class) {
                if (instance == null) {
                    instance = new WebBlacklistDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 删除全部
     */
    public boolean deleteAll(String parentId, String studentId) {
        // Both ids are required; if either is empty, false is returned and nothing is deleted.
        if (TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "deleteAllWebBlack -> null parameter");
            return false;
        }
        WebBlacklist data = new WebBlacklist();
        String selection = "parentId=? and studentId=?";
        String[] selectionArgs = new String[]{parentId, studentId};
        return deleteWhere(data, selection, selectionArgs);
    }

    /**
     * 删除列表
     */
    public boolean deleteList(String parentId, String studentId, Set<String> domains) {
        if (TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)
                || domains == null) {
            Logger2.warn(TAG, "deleteListWebBlack -> null parameter");
            return false;
        }
        int size = domains.size();
        Logger2.debug(TAG, "deleteListWebBlack() size: " + size);
        // An empty set counts as success with nothing deleted, which also keeps buildPlaceholders
        // from receiving zero.
        if (size == 0) {
            return true;
        }

        WebBlacklist item = new WebBlacklist();
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("parentId=? and ");
        selectionBuilder.append("studentId=? and ");
        selectionBuilder.append("domain in ");
        selectionBuilder.append(buildPlaceholders(size));

        // Example for domains {a, b}: the selection is "parentId=? and studentId=? and domain in
        // (?,?)" with args [parentId, studentId, a, b]. Domain order within the IN list does not
        // affect which rows match.
        String[] selectionBase = new String[]{parentId, studentId};
        String[] selectionDomains = domains.toArray(new String[size]);
        List<String> selectionArgs = new ArrayList<>(Arrays.asList(selectionBase));
        selectionArgs.addAll(Arrays.asList(selectionDomains));
        String[] allSelectArgs = new String[selectionArgs.size()];
        selectionArgs.toArray(allSelectArgs);
        return deleteWhere(item, selectionBuilder.toString(), allSelectArgs);
    }

    /**
     * 插入列表
     */
    public void insertList(String parentId, String studentId, HashSet<String> domains) {
        if (TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "insertListWebBlack -> null parameter");
            return;
        }
        // A null or empty set is a logged no-op.
        if (domains == null || domains.isEmpty()) {
            Logger2.warn(TAG, "insertListWebBlack -> null domain");
            return;
        }
        // Each domain is inserted separately and its boolean result is discarded, so one failed
        // insert does not stop the rest.
        for (String item : domains) {
            insertItem(parentId, studentId, item);
        }
    }

    /**
     * 插入
     */
    public boolean insertItem(String parentId, String studentId, String domain) {
        if (TextUtils.isEmpty(parentId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.warn(TAG, "insertWebBlack -> null parameter");
            return false;
        }
        // Empty domains are rejected individually, so insertList skips them without aborting.
        if (TextUtils.isEmpty(domain)) {
            Logger2.warn(TAG, "insertWebBlack -> null domain");
            return false;
        }
        WebBlacklist data = new WebBlacklist(parentId, studentId, domain);
        return insert(data);
    }

    @Override
    protected ContentValues toValues(WebBlacklist data) {
        ContentValues values = new ContentValues();
        // Null data yields an empty ContentValues rather than an exception.
        if (data != null) {
            values.put("parentId", data.getParentId());
            values.put("studentId", data.getStudentId());
            values.put("domain", data.getDomain());
        }
        return values;
    }

    @Override
    protected WebBlacklist fromCursor(Cursor cursor) {
        WebBlacklist data = new WebBlacklist();
        if (null == cursor) {
            Logger2.error(TAG, "parseCursor cursor is null");
            return data;
        }
        // id, deviceId and createTime are read here even though toValues never writes them.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String domain = cursor.getString(cursor.getColumnIndex("domain"));
        String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        data.setId(id);
        data.setParentId(parentId);
        data.setStudentId(studentId);
        data.setDeviceId(deviceId);
        data.setDomain(domain);
        data.setCreateTime(createTime);
        return data;
    }

    /**
     * 查询黑名单
     */
    public ArrayList<StatusRecord> queryWebBlacklist(String parentId, String studentId) {
        Logger2.debug("WebBlacklistDbHelper", "queryWebBlacklist begin");
        ArrayList<StatusRecord> listResult = new ArrayList<>(0);
        // Empty ids return an empty list, never null, the same result as a pair with no rows.
        if (!TextUtils.isEmpty(parentId) && !TextUtils.isEmpty(studentId)) {
            String whereStr = "parentId=? and studentId=?";
            String[] whereArgs = new String[]{parentId, studentId};
            List<WebBlacklist> tempList = query(new WebBlacklist(), whereStr, whereArgs);
            for (WebBlacklist tempItem : tempList) {
                // Only the domain and createTime of each row are kept in the returned records.
                listResult.add(new StatusRecord(tempItem.getDomain(), tempItem.getCreateTime()));
            }
            return listResult;
        } else {
            Logger2.warn(TAG, "queryWebBlacklist -> null parameter");
            return listResult;
        }
    }

}
