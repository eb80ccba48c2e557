/*
 * Exposes the app's SQLite database to other components through Android's ContentProvider API. A
 * static UriMatcher maps each URI path under the authority to a code from 1 to 18, and
 * getTableByCode maps that code back to a table name, so query, insert, update and delete act on
 * whichever table the path names. An unmatched URI gives a null table, and the operation returns
 * null or 0 without touching the database. The call method adds raw SQL execution, as one
 * statement or as a transaction, and then notifies observers of the URIs the caller lists in
 * extras. All operations share the one SQLiteOpenHelper created in onCreate.
 */
package com.hihonor.parentcontrol.parent.data.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

// 应用数据库的ContentProvider接口，外部通过它对数据表执行操作
public class ParentContentProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.hihonor.parentcontrol.parent");

    private static final UriMatcher URI_MATCHER;

    /**
     * Set in onCreate; every other method assumes onCreate has already run.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Runs sql as one statement, with extras used only to find the URIs to notify. It returns a
     * new empty Bundle whether the statement ran, was empty or failed, so a failure shows only in
     * the log.
     */
    private Bundle execSql(String sql, Bundle extras) {
        if (TextUtils.isEmpty(sql)) {
            return new Bundle();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "setAppBelongToGroup -> Failed to getWritableDatabase");
            return new Bundle();
        }
        try {
            db.execSQL(sql);
            // Observers are notified only when execSQL returned without throwing.
            notifyDataChanged(extras);
        } catch (SQLiteException e) {
            Logger2.error("ParentContentProvider", "setAppBelongToGroup -> SQLiteException");
        }
        return new Bundle();
    }

    /**
     * Runs every statement in extras' "sql_list" inside one transaction and returns null on every
     * path. A null or empty list ends the call before the database is opened.
     */
    private Bundle execTransaction(Bundle extras) {
        if (extras == null) {
            return null;
        }
        List<String> sqlList;
        try {
            // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so it
            // must be caught first for both handlers to compile.
            sqlList = extras.getStringArrayList("sql_list");
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error("ParentContentProvider", "execTransaction -> extras getStringArrayList catch an ArrayIndexOutOfBoundsException");
            return null;
        } catch (IndexOutOfBoundsException indexOutofBoundsError) {
            Logger2.error("ParentContentProvider", "execTransaction -> extras getStringArrayList catch an IndexOutOfBoundsException");
            return null;
        }
        if (sqlList == null || sqlList.size() == 0) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "setAppBelongToGroup -> Failed to getWritableDatabase");
            return null;
        }
        try {
            // If any statement throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls back every statement in the list, including those that already ran.
            db.beginTransaction();
            for (String sql : sqlList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
            // Notification runs after the transaction is marked successful, so an exception thrown
            // here is caught below but endTransaction still commits.
            notifyDataChanged(extras);
        } catch (SQLiteException e) {
            Logger2.error("ParentContentProvider", "setAppBelongToGroup -> SQLiteException");
        } catch (Exception e) {
            Logger2.error("ParentContentProvider", "setAppBelongToGroup -> Exception");
        } finally {
            db.endTransaction();
        }
        return null;
    }

    /**
     * Inverse of the URI_MATCHER registrations: each code from 1 to 18 gives the table name that
     * was registered as its path. Any other code, including -1 for an unmatched URI, logs a
     * warning and returns null.
     */
    private String getTableByCode(int code) {
        String table = null;
        switch (code) {
            case 1:
                table = "PlaceAlarmDB"; break;
            case 2:
                table = "children_location_data"; break;
            case 3:
                table = "BindingAccountDB"; break;
            case 4:
                table = "account_info"; break;
            case 5:
                table = "time_rules"; break;
            case 6:
                table = "phone_usage"; break;
            case 7:
                table = "strategy_result"; break;
            case 8:
                table = "app_usage"; break;
            case 9:
                table = "app_list"; break;
            case 10:
                table = "deactivation_time"; break;
            case 11:
                table = "web_blacklist"; break;
            case 12:
                table = "app_time"; break;
            case 13:
                table = "group_info"; break;
            case 14:
                table = "switch_info"; break;
            case 15:
                table = "bedtime_table"; break;
            case 16:
                table = "rating_info"; break;
            case 17:
                table = "GeofenceDB"; break;
            case 18:
                table = "message"; break;
            default:
                Logger2.warn("ParentContentProvider", "getTableByCode ->> get unknow match code: " + code);
        }
        return table;
    }

    /**
     * Reads "need_notify_uri_path" from extras and calls notifyChange for each entry, skipping
     * empty strings. A null Bundle, a failed read or an empty list means no notifications are
     * sent.
     */
    private void notifyDataChanged(Bundle extras) {
        if (extras == null) {
            Logger2.warn("ParentContentProvider", "notifyDataChangedFromCallMethod -> extras is null");
            return;
        }
        List<String> needNotifyUriList;
        try {
            needNotifyUriList = extras.getStringArrayList("need_notify_uri_path");
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error("ParentContentProvider", "notifyDataChangedFromCallMethod -> extras getStringArrayList catch an ArrayIndexOutOfBoundsException");
            return;
        } catch (IndexOutOfBoundsException indexOutofBoundsError) {
            Logger2.error("ParentContentProvider", "notifyDataChangedFromCallMethod -> extras getStringArrayList catch an IndexOutOfBoundsException");
            return;
        }
        if (needNotifyUriList == null || needNotifyUriList.size() == 0) {
            Logger2.warn("ParentContentProvider", "notifyDataChangedFromCallMethod -> empty uri path list");
            return;
        }
        for (String uriPath : needNotifyUriList) {
            if (TextUtils.isEmpty(uriPath)) {
                continue;
            }
            Uri needNotifyUri = Uri.parse(uriPath);
            if (needNotifyUri == null) {
                continue;
            }
            getContext().getContentResolver().notifyChange(needNotifyUri, null);
        }
    }

    // 支持exec_sql与exec_transaction两种方法，其余交给父类处理
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger2.warn("ParentContentProvider", "call : " + method);
        if (method == null) {
            Logger2.error("ParentContentProvider", "call method null");
            return null;
        }
        // The hashCode switch narrows the match and equals confirms it, so only the exact strings
        // "exec_sql" (0) and "exec_transaction" (1) set methodIndex; any other string stays at -1.
        byte methodIndex = -1;
        switch (method.hashCode()) {
            case -786458576:
                if (method.equals("exec_transaction")) {
                    methodIndex = 1;
                }
                break;
            case 2042361120:
                if (method.equals("exec_sql")) {
                    methodIndex = 0;
                }
                break;
        }
        // -1 falls to default and is passed to ContentProvider.call, 1 returns the transaction
        // result, and 0 breaks out so that arg runs as a single statement.
        switch (methodIndex) {
            default:
                Logger2.warn("ParentContentProvider", "unkown method :" + method);
                return super.call(method, arg, extras);
            case 1:
                return execTransaction(extras);
            case 0:
                break;
        }
        return execSql(arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI.
        return null;
    }

    // 对应数据表的删除
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The path must equal a registered table name exactly: .../app_list gives code 9 and table
        // "app_list", while .../app_list/3 matches nothing and gives 0.
        String table = getTableByCode(URI_MATCHER.match(uri));
        if (table == null) {
            Logger2.warn("ParentContentProvider", "delete: Invalid uri = " + uri);
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "delete: Failed to getWritableDatabase, uri = " + uri);
            return 0;
        }
        int affectedRows = db.delete(table, selection, selectionArgs);
        // Observers of the table URI are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Empty values are rejected before the URI is even matched, so no blank row can be
        // inserted.
        if (values == null || values.size() <= 0) {
            Logger2.error("ParentContentProvider", "insert: Invalid values");
            return null;
        }
        if (uri == null) {
            Logger2.error("ParentContentProvider", "insert: Invalid uri");
            return null;
        }
        String table = getTableByCode(URI_MATCHER.match(uri));
        if (table == null) {
            Logger2.warn("ParentContentProvider", "insert: Invalid uri = " + uri);
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "insert: Failed to getWritableDatabase, uri = " + uri);
            return null;
        }
        // SQLiteDatabase.insert returns -1 on failure and otherwise the new row id.
        long id = db.insert(table, null, values);
        if (id == -1) {
            Logger2.error("ParentContentProvider", "insert: Failed to insert, uri = " + uri);
            return null;
        }
        // A row id of 42 on .../switch_info returns .../switch_info/42, but observers are notified
        // on the table URI rather than the row URI.
        Uri insertUri = Uri.withAppendedPath(uri, String.valueOf(id));
        getContext().getContentResolver().notifyChange(uri, null);
        return insertUri;
    }

    // 初始化数据库
    @Override
    public boolean onCreate() {
        // Only creates the helper; the database itself is opened later, on the first
        // getWritableDatabase call.
        dbHelper = new ParentDbHelper(getContext());
        return true;
    }

    // 对应数据表的查询
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableByCode(URI_MATCHER.match(uri));
        if (table == null) {
            Logger2.warn("ParentContentProvider", "query: Invalid uri = " + uri);
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "query: Failed to getWritableDatabase, uri = " + uri);
            return null;
        }
        // Grouping and having are always null, so callers can filter, project and sort but cannot
        // aggregate through this path.
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableByCode(URI_MATCHER.match(uri));
        if (table == null) {
            Logger2.warn("ParentContentProvider", "update: Invalid uri = " + uri);
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            Logger2.error("ParentContentProvider", "update: Failed to getWritableDatabase, uri = " + uri);
            return 0;
        }
        // As with delete, notifyChange runs whatever the number of affected rows, including zero.
        int affectedRow = db.update(table, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRow;
    }

    static {
        // -1 is the code match returns for any URI that was not registered, which getTableByCode
        // turns into a null table.
        URI_MATCHER = new UriMatcher(-1);
        // Each table path gets a distinct code, and getTableByCode must map the same code back to
        // the same name; adding a table means changing both places.
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "PlaceAlarmDB", 1);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "children_location_data", 2);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "BindingAccountDB", 3);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "account_info", 4);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "time_rules", 5);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "phone_usage", 6);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "strategy_result", 7);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "app_usage", 8);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "app_list", 9);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "deactivation_time", 10);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "web_blacklist", 11);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "app_time", 12);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "group_info", 13);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "switch_info", 14);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "bedtime_table", 15);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "rating_info", 16);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "GeofenceDB", 17);
        URI_MATCHER.addURI("com.hihonor.parentcontrol.parent", "message", 18);
    }
}
