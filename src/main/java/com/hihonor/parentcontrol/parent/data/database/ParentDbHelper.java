/*
 * Builds and migrates the app's local SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when no database file exists and onUpgrade when the stored schema version is
 * below 10. onCreate creates the full current schema in one pass. onUpgrade brings an older file
 * forward with cumulative blocks keyed on oldVersion, so a very old database passes through every
 * later block in order. The private column helpers let upgrades add columns only when they are
 * missing, so running a step twice, or on a table that was already created with those columns,
 * does nothing. Both entry points catch and log any exception instead of rethrowing it.
 */
package com.hihonor.parentcontrol.parent.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;
import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;
import com.hihonor.parentcontrol.parent.util2.SfpUtils;

/**
 * Parent DbHelper.
 *
 */
public class ParentDbHelper extends SQLiteOpenHelper {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "DbHelper";

    /**
     * Kept from the constructor only so onCreate can pass it to SfpUtils.setSecurityLevel once the
     * tables are built.
     */
    private Context context;

    /**
     * Construction.
     *
     * @param context
     */
    public ParentDbHelper(Context context) {
        // The version 10 given here is what SQLiteOpenHelper compares with the version stored in
        // the file, and it is the newVersion that onUpgrade receives. Raising it is what makes a
        // new upgrade block run on existing installs.
        super(context, "parentcontrol.parent.db", null, 10);
        this.context = context;
    }

    /**
     * Returns whether tableName currently has columnName. This is the guard that keeps each ALTER
     * TABLE ADD COLUMN from running twice. The table name is concatenated into the SQL, so callers
     * pass fixed literals.
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        // LIMIT 0 returns no rows but the cursor still carries the table's column names, so the
        // check costs almost nothing whatever the table size.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        // getColumnIndex returns -1 for an unknown name, and a null cursor counts as "not
        // present". For example, app_list created before v10 has no status column, so this yields
        // false and the caller adds the column.
        boolean exists = cursor != null && cursor.getColumnIndex(columnName) != -1;
        // The cursor is closed before returning, so no query cursor stays open while the caller
        // runs the ALTER statement that may follow.
        CursorUtils.closeCursor(cursor);
        return exists;
    }

    /**
     * v10 step: adds app_list.status only when it is absent. Rows that already exist take the
     * declared default.
     */
    private void addStatusColumn(SQLiteDatabase db) {
        if (!columnExists(db, "app_list", "status")) {
            String sql = "ALTER TABLE app_list ADD COLUMN status INTEGER DEFAULT \"0\"";
            db.execSQL(sql);
        }
    }

    /**
     * v10 step: adds updateTime and then icon to app_list. Each column is checked on its own, so a
     * table that already has one of them still gets the other.
     */
    private void addAppListColumns(SQLiteDatabase db) {
        if (!columnExists(db, "app_list", "updateTime")) {
            String sql = "ALTER TABLE app_list ADD COLUMN updateTime BIGINT DEFAULT \"0\"";
            db.execSQL(sql);
        }
        if (!columnExists(db, "app_list", "icon")) {
            String sql = "ALTER TABLE app_list ADD COLUMN icon BLOB DEFAULT \"0\"";
            db.execSQL(sql);
        }
    }

    /**
     * Adds each of the five newer BindingAccountDB columns that is missing. onUpgrade calls this
     * at both the v8 and the v9 step, so an upgrade from version 7 runs it twice. The second call
     * finds every column present and executes nothing.
     */
    private void addBindingAccountColumns(SQLiteDatabase db) {
        if (!columnExists(db, "BindingAccountDB", "iconUrl")) {
            String sql = "ALTER TABLE BindingAccountDB ADD COLUMN iconUrl TEXT";
            db.execSQL(sql);
        }
        if (!columnExists(db, "BindingAccountDB", "icon")) {
            String sql = "ALTER TABLE BindingAccountDB ADD COLUMN icon BLOB";
            db.execSQL(sql);
        }
        if (!columnExists(db, "BindingAccountDB", "appVersion")) {
            String sql = "ALTER TABLE BindingAccountDB ADD COLUMN appVersion TEXT";
            db.execSQL(sql);
        }
        if (!columnExists(db, "BindingAccountDB", "deviceName")) {
            String sql = "ALTER TABLE BindingAccountDB ADD COLUMN deviceName TEXT";
            db.execSQL(sql);
        }
        if (!columnExists(db, "BindingAccountDB", "statusKey")) {
            String sql = "ALTER TABLE BindingAccountDB ADD COLUMN statusKey TEXT";
            db.execSQL(sql);
        }
    }

    /**
     * Runs only when no database file exists yet. It writes every table with its current columns,
     * so none of the upgrade-only column helpers are needed on a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null database creates nothing, and the security-level call below is skipped as well.
        if (db == null) {
            return;
        }

        // Statements run in sequence inside one try. If one throws, the statements after it are
        // skipped, while tables already created stay in place. onCreate still returns normally, so
        // the helper goes on to record the file as version 10.
        try {
            // table "PlaceAlarmDB" create
            db.execSQL("CREATE TABLE PlaceAlarmDB (_id  INTEGER PRIMARY KEY,usrId TEXT,usrName TEXT,ruleId TEXT,"
                    + "placeName TEXT,simpleAddress TEXT,repeatDay TEXT,skipHoliday INTEGER,startTime INTEGER,"
                    + "lng DOUBLE,lat DOUBLE,placeAddress TEXT,alertSwitch INTEGER,parentId TEXT,version INTEGER,"
                    + "deleteState INTEGER );");

            // table "BindingAccountDB" create begin.
            db.execSQL("CREATE TABLE IF NOT EXISTS BindingAccountDB (id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "parentUserId TEXT,bindingUserId TEXT,usrName TEXT,nickName TEXT,bindStatus INTEGER,"
                    + "iconUrl TEXT,icon BLOB,appVersion TEXT,deviceName TEXT,statusKey TEXT );");
            // table "BindingAccountDB" create end.

            // table "SignRecordDB" create
            SignRecordDbUtil.createSignRecordTable(db);

            // table "ChildrenLocationData" create begin.
            db.execSQL("CREATE TABLE IF NOT EXISTS children_location_data (_id  INTEGER PRIMARY KEY,parentId TEXT,"
                    + "usrId TEXT,usrName TEXT,lng REAL,lat REAL,address TEXT,timeStamp INTEGER );");
            // table "ChildrenLocationData" create end.

            // account信息表
            db.execSQL("CREATE TABLE IF NOT EXISTS account_info (_id  INTEGER PRIMARY KEY,userId TEXT,"
                    + "userName TEXT,nickName TEXT,iconUrl TEXT );");

            // 时间规则表
            db.execSQL("CREATE TABLE IF NOT EXISTS time_rules (id INTEGER PRIMARY KEY AUTOINCREMENT ,parent_id TEXT,"
                    + "student_id TEXT,device_id TEXT,rule_name TEXT,total_time INTEGER NOT NULL,"
                    + "days TEXTDEFAULT '1,2,3,4,5,6,7' );");
            // 手机使用时长表
            db.execSQL("CREATE TABLE IF NOT EXISTS phone_usage (_id  INTEGER PRIMARY KEY,studentId TEXT,"
                    + "deviceId TEXT,granularity INTEGER,cycleTime BIGINT,dataType TEXT,timeString TEXT );");
            // 保存各个模块的数据库保存结果表
            db.execSQL("CREATE TABLE IF NOT EXISTS strategy_result (_id  INTEGER PRIMARY KEY,parentId TEXT,"
                    + "studentId TEXT,deviceId TEXT,strategyType TEXT,saveResult INTEGER );");
            // create table app use
            db.execSQL("CREATE TABLE IF NOT EXISTS app_usage (_id  INTEGER PRIMARY KEY,studentId TEXT,deviceId TEXT,"
                    + "granularity INTEGER,cycleTime BIGINT,package TEXT,packageName TEXT,packageDesc TEXT,"
                    + "timeString TEXT );");
            // app列表表
            db.execSQL("CREATE TABLE IF NOT EXISTS app_list (_id  INTEGER PRIMARY KEY,studentId TEXT,deviceId TEXT,"
                    + "package TEXT,packageName TEXT,packageDesc TEXT,updateTime BIGINT,icon BLOB,status INTEGER );");
            // web blacklist
            db.execSQL("CREATE TABLE IF NOT EXISTS web_blacklist (id INTEGER PRIMARY KEY AUTOINCREMENT ,parentId TEXT,"
                    + "studentId TEXT,deviceId TEXT,domain TEXT,"
                    + "createTime TIMESTAMP NOT NULL DEFAULT (date('now','localtime'))  );");
            // 禁用时段
            db.execSQL("CREATE TABLE IF NOT EXISTS deactivation_time (id INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "parent_id TEXT , student_id TEXT , device_id TEXT , start_time INTEGER NOT NULL , "
                    + "end_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
            // 自定义分组
            db.execSQL("CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER,studentId TEXT,deviceId TEXT,"
                    + "group_name TEXT NOT NULL,type INTEGER DEFAULT 0,time INTEGER DEFAULT 30  );");
            // app使用时长
            db.execSQL("CREATE TABLE IF NOT EXISTS app_time (_id  INTEGER PRIMARY KEY,studentId TEXT,deviceId TEXT,"
                    + "package_name TEXT,usage_date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) ,"
                    + "time_usage INTEGER,day TEXT,time_total INTEGER,status INTEGER,"
                    + "type INTEGER NOT NULL DEFAULT 1 ,group_id INTEGER NOT NULL DEFAULT 0  );");
            // bedtime
            db.execSQL("CREATE TABLE IF NOT EXISTS bedtime_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "parent_id TEXT , student_id TEXT , device_id TEXT , switch_status INTEGER , "
                    + "start_time INTEGER , end_time INTEGER , saturation_status INTEGER , applimit_status INTEGER , "
                    + "has_remind_dialog INTEGER , is_showing_dialog INTEGER );");
            // switch info
            db.execSQL("CREATE TABLE IF NOT EXISTS switch_info (_id  INTEGER PRIMARY KEY,parentId TEXT,studentId TEXT,"
                    + "deviceId TEXT,switchType TEXT,switchOption TEXT );");
            // rating info
            db.execSQL("CREATE TABLE IF NOT EXISTS rating_info (_id  INTEGER PRIMARY KEY,marketRating TEXT,"
                    + "videoRating TEXT,installRating TEXT,readerRating TEXT,musicRating TEXT,"
                    + "marketSupportRating TEXT,videoSupportRating TEXT,musicSupportRating TEXT,"
                    + "readerSupportRating TEXT );");
            // geofence  table
            db.execSQL("CREATE TABLE GeofenceDB (_id  INTEGER PRIMARY KEY AUTOINCREMENT,usrId TEXT,usrName TEXT,"
                    + "ruleId TEXT,placeName TEXT,geofenceId TEXT,simpleAddress TEXT,repeatDay TEXT,"
                    + "skipHoliday INTEGER,startTime INTEGER,endTime INTEGER,lng DOUBLE,lat DOUBLE,"
                    + "placeAddress TEXT,alertSwitch INTEGER,parentId TEXT,radius INTEGER );");
            // 消息通道消息表
            db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY,dstUserId TEXT,"
                    + "messageCommand INTEGER,instanceId INTEGER,message TEXT,updateTime INTEGER,userId TEXT )");
        } catch (SQLException e) {
            // Exceptions are only logged by type, with no message or stack trace, and none is
            // rethrown to the caller opening the database.
            Logger2.error(TAG, "onCreate -> SQLException");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "onCreate -> IllegalStateException");
        } catch (Exception e) {
            Logger2.error(TAG, "onCreate -> Exception");
        }

        // Called after the try block whatever its outcome. It runs only on first creation and
        // never from onUpgrade.
        SfpUtils.setSecurityLevel(context);

        Logger2.info(TAG, "onCreate finished");
    }

    /**
     * Called for an existing file whose stored version is below 10. Blocks are independent
     * if-statements tested from oldest to newest, so each one applies to every oldVersion under
     * its bound. For example, oldVersion 8 skips the blocks bounded by 3 through 8 and runs the v9
     * and v10 blocks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A null database is left unchanged and nothing is logged.
        if (db == null) {
            return;
        }
        // Records both versions so the log shows which of the blocks below should have run.
        Logger2.info(TAG, "onUpgrade ->> oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // All steps share one try. A throw in an earlier step skips every later step, and the
        // exception is only logged.
        try {
            // table "BindingAccountDB" create begin.
            if (oldVersion < 3) {
                // BindingAccountDB is created here with its complete current column set, so the
                // later addBindingAccountColumns calls find every column and add nothing for
                // databases that started below version 3.
                String createTableSql = "CREATE TABLE IF NOT EXISTS BindingAccountDB ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "parentUserId TEXT,"
                        + "bindingUserId TEXT,"
                        + "usrName TEXT,"
                        + "nickName TEXT,"
                        + "bindStatus INTEGER,"
                        + "iconUrl TEXT,"
                        + "icon BLOB,"
                        + "appVersion TEXT,"
                        + "deviceName TEXT,"
                        + "statusKey TEXT"
                        + " );";
                db.execSQL(createTableSql);
            }
            // table "BindingAccountDB" create end.

            // table "SignRecordDB" create
            if (oldVersion < 5) {
                // The SignRecordDB table is created through the same SignRecordDbUtil call that
                // onCreate uses, so both paths share one definition.
                SignRecordDbUtil.createSignRecordTable(db);
            }

            // Creates the group of tables introduced at version 6, all with IF NOT EXISTS so
            // existing tables are left untouched. app_list is created here already holding
            // updateTime, icon and status. For example, an upgrade from version 5 creates that
            // table, and the v10 column checks then find the columns present and skip their ALTER
            // statements.
            if (oldVersion < 6) {
                // table "ChildrenLocationData" create
                db.execSQL("CREATE TABLE IF NOT EXISTS children_location_data (_id  INTEGER PRIMARY KEY,parentId TEXT,"
                        + "usrId TEXT,usrName TEXT,lng REAL,lat REAL,address TEXT,timeStamp INTEGER );");
                // account信息表
                db.execSQL("CREATE TABLE IF NOT EXISTS account_info (_id  INTEGER PRIMARY KEY,userId TEXT,"
                        + "userName TEXT,nickName TEXT,iconUrl TEXT );");

                // 时间规则表
                db.execSQL("CREATE TABLE IF NOT EXISTS time_rules (id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "parent_id TEXT,student_id TEXT,device_id TEXT,rule_name TEXT,total_time INTEGER NOT NULL,"
                        + "days TEXTDEFAULT '1,2,3,4,5,6,7' );");
                // 手机使用时长表
                db.execSQL("CREATE TABLE IF NOT EXISTS phone_usage (_id  INTEGER PRIMARY KEY,studentId TEXT,"
                        + "deviceId TEXT,granularity INTEGER,cycleTime BIGINT,dataType TEXT,timeString TEXT );");
                // 保存各个模块的数据库保存结果表
                db.execSQL("CREATE TABLE IF NOT EXISTS strategy_result (_id  INTEGER PRIMARY KEY,parentId TEXT,"
                        + "studentId TEXT,deviceId TEXT,strategyType TEXT,saveResult INTEGER );");
                // create table app use
                db.execSQL("CREATE TABLE IF NOT EXISTS app_usage (_id  INTEGER PRIMARY KEY,studentId TEXT,"
                        + "deviceId TEXT,granularity INTEGER,cycleTime BIGINT,package TEXT,packageName TEXT,"
                        + "packageDesc TEXT,timeString TEXT );");
                // app列表表
                db.execSQL("CREATE TABLE IF NOT EXISTS app_list (_id  INTEGER PRIMARY KEY,studentId TEXT,"
                        + "deviceId TEXT,package TEXT,packageName TEXT,packageDesc TEXT,updateTime BIGINT,"
                        + "icon BLOB,status INTEGER );");
                // web blacklist
                db.execSQL("CREATE TABLE IF NOT EXISTS web_blacklist (id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "parentId TEXT,studentId TEXT,deviceId TEXT,domain TEXT,"
                        + "createTime TIMESTAMP NOT NULL DEFAULT (date('now','localtime'))  );");
                // 禁用时段
                db.execSQL("CREATE TABLE IF NOT EXISTS deactivation_time (id INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + "parent_id TEXT , student_id TEXT , device_id TEXT , start_time INTEGER NOT NULL , "
                        + "end_time INTEGER NOT NULL , days TEXT DEFAULT '1,2,3,4,5,6,7');");
                // 自定义分组
                db.execSQL("CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER,studentId TEXT,deviceId TEXT,"
                        + "group_name TEXT NOT NULL,type INTEGER DEFAULT 0,time INTEGER DEFAULT 30  );");
                // app使用s时长
                db.execSQL("CREATE TABLE IF NOT EXISTS app_time (_id  INTEGER PRIMARY KEY,studentId TEXT,"
                        + "deviceId TEXT,package_name TEXT,"
                        + "usage_date TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) ,time_usage INTEGER,"
                        + "day TEXT,time_total INTEGER,status INTEGER,type INTEGER NOT NULL DEFAULT 1 ,"
                        + "group_id INTEGER NOT NULL DEFAULT 0  );");
                // bedtime
                db.execSQL("CREATE TABLE IF NOT EXISTS bedtime_table (_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + "parent_id TEXT , student_id TEXT , device_id TEXT , switch_status INTEGER , "
                        + "start_time INTEGER , end_time INTEGER , saturation_status INTEGER , "
                        + "applimit_status INTEGER , has_remind_dialog INTEGER , is_showing_dialog INTEGER );");
                // switch info
                db.execSQL("CREATE TABLE IF NOT EXISTS switch_info (_id  INTEGER PRIMARY KEY,parentId TEXT,"
                        + "studentId TEXT,deviceId TEXT,switchType TEXT,switchOption TEXT );");
                // 自定义分组
                db.execSQL("CREATE TABLE IF NOT EXISTS group_info (group_id INTEGER,studentId TEXT,deviceId TEXT,"
                        + "group_name TEXT NOT NULL,type INTEGER DEFAULT 0,time INTEGER DEFAULT 30  );");
            }

            // rating_info first appears at version 7. It is created with IF NOT EXISTS, so a
            // database that already has the table is unaffected.
            if (oldVersion < 7) {
                // rating info
                db.execSQL("CREATE TABLE IF NOT EXISTS rating_info (_id  INTEGER PRIMARY KEY,marketRating TEXT,"
                        + "videoRating TEXT,installRating TEXT,readerRating TEXT,musicRating TEXT,"
                        + "marketSupportRating TEXT,videoSupportRating TEXT,musicSupportRating TEXT,"
                        + "readerSupportRating TEXT );");
            }

            // newVersion is always the constructor's 10 for this helper, so this step runs
            // whenever oldVersion is below 8.
            if (oldVersion < 8 & newVersion >= 8) {
                addBindingAccountColumns(db);
            }

            // Version 9 step: creates the geofence and message tables and then makes sure
            // BindingAccountDB has its newer columns.
            if (oldVersion < 9 && newVersion >= 9) {
                // geofence表、消息表以及BindingAccountDB新增字段
                db.execSQL("CREATE TABLE GeofenceDB (_id  INTEGER PRIMARY KEY AUTOINCREMENT,usrId TEXT,usrName TEXT,"
                        + "ruleId TEXT,placeName TEXT,geofenceId TEXT,simpleAddress TEXT,repeatDay TEXT,"
                        + "skipHoliday INTEGER,startTime INTEGER,endTime INTEGER,lng DOUBLE,lat DOUBLE,"
                        + "placeAddress TEXT,alertSwitch INTEGER,parentId TEXT,radius INTEGER );");
                // The message table is created with IF NOT EXISTS, so an existing message table is
                // left as it is.
                db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY,dstUserId TEXT,"
                        + "messageCommand INTEGER,instanceId INTEGER,message TEXT,updateTime INTEGER,userId TEXT )");
                // Repeated here so that a database at exactly version 8, which skipped the
                // previous step, still gets any missing BindingAccountDB columns. For a database
                // at version 7 or below, this call finds every column already added.
                addBindingAccountColumns(db);
            }

            // Both v10 steps share the same condition and run one after the other. Splitting them
            // leaves addAppListColumns and addStatusColumn as separate, individually guarded
            // calls.
            if (oldVersion < 10 && newVersion >= 10) {
                addAppListColumns(db); // v10 app_list增加updateTime和icon
            }

            // Runs after addAppListColumns. Each helper checks only its own columns, so the order
            // of these two steps does not change the final app_list layout.
            if (oldVersion < 10 && newVersion >= 10) {
                addStatusColumn(db);//v10增加app status
            }
        } catch (SQLException e) {
            // As in onCreate, a failed upgrade step is logged and swallowed, so onUpgrade returns
            // normally and the helper records the new version.
            Logger2.error(TAG, "onUpgrade -> SQLException");
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "onUpgrade -> IllegalStateException");
        } catch (Exception e) {
            Logger2.error(TAG, "onUpgrade -> Exception");
        }
    }
}
