package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationDataDbHelper
 *
 */
public class LocationDbHelper extends BaseProviderHelper<LocationData> {
    /**
     * Used as the log tag for every message from this helper.
     */
    private static String TAG = "LocationDataDbHelper";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a half-built
     * helper to another thread.
     */
    private static volatile LocationDbHelper instance = null;

    /**
     * The Bitmap cache.
     */
    private Map<String, Bitmap> bitmapCache;

    /**
     * The Address cache.
     */
    private Map<String, String> addressCache;

    /**
     * The backup address cache.
     */
    private Map<String, String> addressAltCache;

    /**
     * The Time out cache.
     */
    private Map<String, Boolean> timeOutCache;

    /**
     * The Cache time stamps.
     */
    private Map<String, Long> cacheTimeStamps;

    /**
     * The constructor is public, so an instance made here keeps its own caches, separate from the
     * one getInstance returns.
     */
    public LocationDbHelper() {
        bitmapCache = new HashMap<String, Bitmap>();
        addressCache = new HashMap<String, String>();
        addressAltCache = new HashMap<String, String>();
        timeOutCache = new HashMap<String, Boolean>();
        cacheTimeStamps = new HashMap<>();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static LocationDbHelper getInstance() {
        if (instance == null) {
            synchronized (LocationDbHelper.class) {
                if (instance == null) {
                    instance = new LocationDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Insert and update share this mapping, so the column names must stay in step with fromCursor.
     */
    private ContentValues toContentValues(LocationData model) {
        ContentValues values = new ContentValues();

        values.put("usrId", model.getUsrId());
        values.put("address", model.getAddress());
        values.put("lat", model.getLatitude());
        values.put("lng", model.getLongitude());
        values.put("parentId", model.getParentId());
        values.put("timeStamp", model.getTimeStamp());
        values.put("usrName", model.getUserName());
        return values;
    }

    /**
     * Query list.
     *
     * @param parentId the parent id
     * @param usrId the user id
     * @return the list
     */
    public List<LocationData> queryByParentAndUser(String parentId, String usrId) {
        String[] selectionArgs = new String[]{parentId, usrId};
        // A row matches only when both parentId and usrId are equal.
        return super.query(new LocationData(), "parentId=? and usrId=?", selectionArgs);
    }

    /**
     * Save address in cache.
     *
     * @param usrId the user id
     * @param address the address
     */
    public void saveCacheAddress(String usrId, String address) {
        // Empty ids or addresses are dropped, so this path never stores an empty address.
        if (TextUtils.isEmpty(usrId) || TextUtils.isEmpty(address)) {
            Logger2.error(TAG, "saveCacheAddress -> null para");
            return;
        }
        if (addressCache == null) {
            addressCache = new HashMap<>();
        }
        addressCache.put(usrId, address);
    }

    /**
     * Save backup address in cache.
     *
     * @param usrId the user id
     * @param address the address
     */
    public void saveCacheAddressAlt(String usrId, String address) {
        if (TextUtils.isEmpty(usrId) || TextUtils.isEmpty(address)) {
            Logger2.error(TAG, "saveCacheAddress -> null para");
            return;
        }
        if (addressAltCache == null) {
            addressAltCache = new HashMap<>();
        }
        addressAltCache.put(usrId, address);
    }

    /**
     * Save bitmap in cache.
     *
     * @param usrId the user id
     * @param bitmap the bitmap
     */
    public void saveCacheBitmap(String usrId, Bitmap bitmap) {
        if (TextUtils.isEmpty(usrId) || bitmap == null) {
            Logger2.error(TAG, "saveCacheMap -> null para");
            return;
        }
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        bitmapCache.put(usrId, bitmap);
    }

    /**
     * Save cache location time out boolean.
     *
     * @param usrId the user id
     * @return the boolean
     */
    public boolean markCacheTimedOut(String usrId) {
        // Marks the user as timed out only when neither address has arrived and more than 59
        // seconds have passed. It never sets the flag back to false.
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(TAG, "saveCacheLocationTimeOut -> null para");
            return false;
        }
        if (timeOutCache == null) {
            timeOutCache = new HashMap<>();
        }
        long diffTime;
        Long cacheTimeStamp = cacheTimeStamps.get(usrId);
        // Without a reset timestamp the difference is the whole epoch time, so a user never reset
        // counts as past the limit at once.
        if (cacheTimeStamp == null) {
            diffTime = System.currentTimeMillis();
        } else {
            diffTime = System.currentTimeMillis() - cacheTimeStamp;
        }
        // Worked example: reset at 10,000 ms. A check at 70,000 ms gives 60,000 > 59,000, so it
        // times out. A check at 69,000 ms gives exactly 59,000, so it does not.
        if (TextUtils.isEmpty(addressCache.get(usrId))
                && TextUtils.isEmpty(addressAltCache.get(usrId))
                && diffTime > 59 * 1000) {
            timeOutCache.put(usrId, true);
            return true;
        }
        return false;
    }

    /**
     * Reset cache entry.
     *
     * @param usrId the user id
     * @param shouldRemove the should remove
     */
    public void resetCacheEntry(String usrId, boolean shouldRemove) {
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(TAG, "saveCacheAddress -> null para");
            return;
        }
        // Removing drops every trace of the user. Otherwise the entries stay with null values and
        // a fresh timestamp, which restarts the 59-second window.
        if (shouldRemove) {
            bitmapCache.remove(usrId);
            addressCache.remove(usrId);
            addressAltCache.remove(usrId);
            timeOutCache.remove(usrId);
            cacheTimeStamps.remove(usrId);
        } else {
            bitmapCache.put(usrId, null);
            addressCache.put(usrId, null);
            addressAltCache.put(usrId, null);
            timeOutCache.put(usrId, false);
            cacheTimeStamps.put(usrId, System.currentTimeMillis());
        }
    }

    /**
     * Delete location data by parent and user.
     *
     * @param parentId the parent id
     * @param usrId the user id
     * @return the boolean
     */
    public boolean deleteByParentAndUser(String parentId, String usrId) {
        String[] whereArgs = new String[]{parentId, usrId};
        return super.deleteWhere(new LocationData(), "parentId=? and usrId=?", whereArgs);
    }

    /**
     * Fetch address from cache.
     *
     * @param usrId the user id
     * @return the cache address
     */
    public String getCacheAddress(String usrId) {
        // Returns null both for an empty id and for a user with no entry or a null entry.
        if (!TextUtils.isEmpty(usrId) && addressCache != null) {
            return addressCache.get(usrId);
        }
        Logger2.warn(TAG, "getCacheAddress -> null para");
        return null;
    }

    /**
     * Fetch backup address from cache.
     *
     * @param usrId the user id
     * @return the cache address
     */
    public String getCacheAddressAlt(String usrId) {
        if (!TextUtils.isEmpty(usrId) && addressAltCache != null) {
            return addressAltCache.get(usrId);
        }
        Logger2.warn(TAG, "getCacheAddress -> null para");
        return null;
    }

    /**
     * Fetch bitmap from cache.
     *
     * @param usrId the user id
     * @return the cache map
     */
    public Bitmap getCacheBitmap(String usrId) {
        if (!TextUtils.isEmpty(usrId) && bitmapCache != null) {
            return bitmapCache.get(usrId);
        }
        Logger2.warn(TAG, "getCacheMap -> null para");
        return null;
    }

    /**
     * Insert data in table if not existed, otherwise update it.
     *
     * @param table the model
     * @param parentId the parent id
     * @param usrId the user id
     * @return the boolean
     */
    public boolean insertOrUpdate(LocationData table, String parentId, String usrId) {
        if (table == null) {
            Logger2.error(TAG, "insertOrUpdate -> get null table");
            return false;
        }
        // Existence is checked by the given parentId and usrId, not by the ids inside table. The
        // query and the write are separate calls and are not atomic.
        List<LocationData> oldList = queryByParentAndUser(parentId, usrId);
        if (oldList == null || oldList.size() == 0) {
            Logger2.debug(TAG, "insertOrUpdate -> insert location data.");
            return super.insert(table);
        } else {
            Logger2.debug(TAG, "insertOrUpdate -> update location data.");
            String[] whereArgs = new String[]{parentId, usrId};
            return super.updateWhere(table, "parentId=? and usrId=?", whereArgs);
        }
    }

    /**
     * Is cache location time out boolean.
     *
     * @param usrId the user Id
     * @return the boolean
     */
    public boolean isCacheTimedOut(String usrId) {
        if (!TextUtils.isEmpty(usrId) && timeOutCache != null) {
            Boolean showTimeOut = timeOutCache.get(usrId);
            // A missing flag reads as not timed out.
            return showTimeOut != null && showTimeOut;
        }
        Logger2.warn(TAG, "isCacheLocationTimeOut -> null para");
        return false;
    }

    @Override
    protected ContentValues toValues(LocationData object) {
        return toContentValues(object);
    }

    @Override
    protected ContentValues toUpdateValues(LocationData object) {
        return toContentValues(object);
    }

    @Override
    protected LocationData fromCursor(Cursor cursor) {
        LocationData res = new LocationData();

        // A null cursor yields an empty LocationData rather than null.
        if (cursor == null) {
            return res;
        }

        // getColumnIndex gives -1 for a missing column, and the read then throws, so the table
        // must have all these columns.
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String usrId = cursor.getString(cursor.getColumnIndex("usrId"));
        String userName = cursor.getString(cursor.getColumnIndex("usrName"));
        double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        double lon = cursor.getDouble(cursor.getColumnIndex("lng"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        long dateStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));

        res.setParentId(parentId);
        res.setUsrId(usrId);
        res.setUserName(userName);
        res.setLatitude(lat);
        res.setLongitude(lon);
        res.setAddress(address);
        res.setTimeStamp(dateStamp);
        return res;
    }
}
