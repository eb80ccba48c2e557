/*
 * Stores and reads one set of rating settings through the inherited provider helper.
 * toContentValues maps nine rating and support-rating fields to columns of the same names, and
 * fromCursor maps a row back the other way. toValues and toUpdateValues both return that same map,
 * so inserts and updates write identical columns. getRatingInfo returns the first row of an
 * unfiltered query or null, and saveRatingInfo uses that result to choose between insert and
 * update. One shared instance comes from getInstance.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.List;

/**
 * 评分模式配置
 */
public class RatingInfoDbHelper extends BaseProviderHelper<RatingInfo> {
    private static final String TAG = "RatingInfoDbHelper";

    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile RatingInfoDbHelper mInstance;

    /**
     * 单例model
     */
    public static RatingInfoDbHelper getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (RatingInfoDbHelper.class) {
                if (mInstance == null) {
                    mInstance = new RatingInfoDbHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each key must match the name fromCursor reads, so renaming a column means changing both
     * methods.
     */
    private ContentValues toContentValues(RatingInfo info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("marketRating", info.getMarketRating());
        contentValues.put("videoRating", info.getVideoRating());
        contentValues.put("installRating", info.getInstallRating());
        contentValues.put("readerRating", info.getReaderRating());
        contentValues.put("musicRating", info.getMusicRating());
        contentValues.put("marketSupportRating", info.getMarketSupportRating());
        contentValues.put("videoSupportRating", info.getVideoSupportRating());
        contentValues.put("musicSupportRating", info.getMusicSupportRating());
        contentValues.put("readerSupportRating", info.getReaderSupportRating());
        return contentValues;
    }

    @Override
    protected ContentValues toValues(RatingInfo data) {
        return toContentValues(data);
    }

    @Override
    protected ContentValues toUpdateValues(RatingInfo data) {
        return toContentValues(data);
    }

    @Override
    protected RatingInfo fromCursor(Cursor cursor) {
        RatingInfo info = new RatingInfo();
        // A null cursor yields an empty RatingInfo rather than null, so callers get an object with
        // unset fields.
        if (cursor == null) {
            Logger2.warn(TAG, "parseCursor -> query not found");
            return info;
        }
        // Every column is read as a string, matching the string getters used in toContentValues.
        String marketRating = cursor.getString(cursor.getColumnIndex("marketRating"));
        String videoRating = cursor.getString(cursor.getColumnIndex("videoRating"));
        String installRating = cursor.getString(cursor.getColumnIndex("installRating"));
        String readerRating = cursor.getString(cursor.getColumnIndex("readerRating"));
        String musicRating = cursor.getString(cursor.getColumnIndex("musicRating"));
        String marketSupport = cursor.getString(cursor.getColumnIndex("marketSupportRating"));
        String videoSupport = cursor.getString(cursor.getColumnIndex("videoSupportRating"));
        String musicSupport = cursor.getString(cursor.getColumnIndex("musicSupportRating"));
        String readerSupport = cursor.getString(cursor.getColumnIndex("readerSupportRating"));
        info.setMarketRating(marketRating);
        info.setVideoRating(videoRating);
        info.setInstallRating(installRating);
        info.setReaderRating(readerRating);
        info.setMusicRating(musicRating);
        info.setMarketSupportRating(marketSupport);
        info.setVideoSupportRating(videoSupport);
        info.setMusicSupportRating(musicSupport);
        info.setReaderSupportRating(readerSupport);
        return info;
    }

    /**
     * 删除
     */
    public boolean deleteRatingInfo(RatingInfo data) {
        // Null is rejected before the inherited delete is called. SQLiteException and
        // IllegalStateException from the delete are logged and reported as false instead of
        // thrown.
        if (null == data) {
            Logger2.warn(TAG, "deleteRatingDb data is null");
            return false;
        }
        try {
            return delete(data);
        } catch (SQLiteException e) {
            Logger2.error(TAG, "delete -> SQLiteException");
            return false;
        } catch (IllegalStateException e) {
            Logger2.error(TAG, "delete -> IllegalStateException");
            return false;
        }
    }

    /**
     * 查询
     */
    public RatingInfo getRatingInfo(){
        // Null selection and args leave the query unfiltered, so if several rows exist only the
        // first returned is used. An empty list yields null, which saveRatingInfo reads as
        // "nothing stored yet".
        List<RatingInfo> list = query(new RatingInfo(), null, null);
        if (list.size() == 0) {
            Logger2.warn(TAG, "getRatingInfo -> query not exist data");
            return null;
        }
        return list.get(0);
    }

    /**
     * 插入或更新
     */
    public boolean saveRatingInfo(RatingInfo data) {
        // Inserts only when no row is found. An existing row sends the data to update instead of
        // adding a second row.
        RatingInfo ratingInfo = getRatingInfo();
        // This branch relies on getRatingInfo returning null only when the query finds no rows.
        if (ratingInfo == null) {
            Logger2.warn(TAG, "insert(data) " + getRatingInfo());
            return insert(data);
        }
        Logger2.warn(TAG, "updateAll(data)");
        return update(data);
    }
}
