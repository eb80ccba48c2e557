package com.hihonor.parentcontrol.parent.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParentContentProviderTest {
    private static final Uri TIME_RULES = Uri.parse("content://com.hihonor.parentcontrol.parent/time_rules");
    private static final Uri GROUP_INFO = Uri.parse("content://com.hihonor.parentcontrol.parent/group_info");
    private static final Uri APP_TIME = Uri.parse("content://com.hihonor.parentcontrol.parent/app_time");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        ContentValues values = new ContentValues();
        values.put("student_id", "child1");
        values.put("rule_name", "School days");
        values.put("total_time", 90);
        Uri row = resolver.insert(TIME_RULES, values);
        assertTrue(row.toString().startsWith(TIME_RULES.toString() + "/"));

        ContentValues change = new ContentValues();
        change.put("total_time", 120);
        assertEquals(1, resolver.update(TIME_RULES, change, "student_id=?", new String[] {"child1"}));
        try (Cursor cursor = resolver.query(TIME_RULES, new String[] {"total_time", "days"}, "student_id=?",
                new String[] {"child1"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(120, cursor.getInt(0));
        }
        assertEquals(1, resolver.delete(TIME_RULES, "student_id=?", new String[] {"child1"}));
        assertEquals(0, count(TIME_RULES, "student_id=?", "child1"));

        // An unknown table and empty values are refused.
        Uri unknown = Uri.parse("content://com.hihonor.parentcontrol.parent/nothing");
        assertNull(resolver.insert(unknown, values));
        assertNull(resolver.insert(TIME_RULES, new ContentValues()));
        assertEquals(0, resolver.delete(unknown, null, null));
    }

    @Test
    public void transactionAppliesAllStatementsOrNone() {
        final boolean[] notified = {false};
        resolver.registerContentObserver(GROUP_INFO, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        Bundle extras = new Bundle();
        extras.putStringArrayList("sql_list", new ArrayList<>(Arrays.asList(
                "INSERT INTO group_info (group_id, studentId, group_name, time) VALUES (1, 'c1', 'Games', 45)",
                "UPDATE app_time SET group_id = 1 WHERE studentId = 'c1'")));
        extras.putStringArrayList("need_notify_uri_path", new ArrayList<>(Arrays.asList(GROUP_INFO.toString())));
        resolver.call(ParentContentProvider.CONTENT_URI, "exec_transaction", null, extras);
        assertEquals(1, count(GROUP_INFO, "studentId=?", "c1"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(notified[0]);

        // A failing statement rolls back the ones before it.
        Bundle failing = new Bundle();
        failing.putStringArrayList("sql_list", new ArrayList<>(Arrays.asList(
                "INSERT INTO group_info (group_id, studentId, group_name) VALUES (2, 'c1', 'Video')",
                "INSERT INTO no_such_table VALUES (1)")));
        resolver.call(ParentContentProvider.CONTENT_URI, "exec_transaction", null, failing);
        assertEquals(1, count(GROUP_INFO, "studentId=?", "c1"));

        resolver.call(ParentContentProvider.CONTENT_URI, "exec_sql",
                "DELETE FROM group_info WHERE studentId = 'c1'", new Bundle());
        assertEquals(0, count(GROUP_INFO, "studentId=?", "c1"));
        assertEquals(0, count(APP_TIME, null));
    }

    @Test
    public void upgradeFromVersion8AddsTheNewTablesAndColumns() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("parentcontrol.parent.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE BindingAccountDB (id INTEGER PRIMARY KEY AUTOINCREMENT, parentUserId TEXT,"
                + " bindingUserId TEXT, usrName TEXT, nickName TEXT, bindStatus INTEGER)");
        old.execSQL("CREATE TABLE app_list (_id INTEGER PRIMARY KEY, studentId TEXT, deviceId TEXT, package TEXT,"
                + " packageName TEXT, packageDesc TEXT)");
        old.execSQL("INSERT INTO app_list (studentId, package) VALUES ('c1', 'com.example.game')");
        old.setVersion(8);
        old.close();

        SQLiteDatabase db = new ParentDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(10, db.getVersion());
        try (Cursor cursor = db.rawQuery("SELECT status, updateTime FROM app_list WHERE studentId = 'c1'", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
        db.execSQL("INSERT INTO BindingAccountDB (bindingUserId, statusKey, appVersion) VALUES ('c1', 'k', '1')");
        db.execSQL("INSERT INTO GeofenceDB (usrId, radius) VALUES ('c1', 500)");
        db.execSQL("INSERT INTO message (id, dstUserId) VALUES (1, 'c1')");
        db.close();
    }
}
