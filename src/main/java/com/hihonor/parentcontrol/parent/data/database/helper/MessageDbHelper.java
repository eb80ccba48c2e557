/*
 * Stores MessageInfo records through the BaseProviderHelper base class, converting each record to
 * content values for writing and back from a cursor for reading. saveMessageInfo first queries for
 * rows with the message's id and inserts only when none is found. It is synchronized on the shared
 * instance from getInstance, so two callers cannot both pass that check and insert the same id.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MessageDbHelper extends BaseProviderHelper<MessageInfo> {
    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked check also sees
     * a fully built helper.
     */
    private static volatile MessageDbHelper instance = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MessageDbHelper getInstance() {
        // Double-checked locking: the outer test skips the lock once the helper exists, and the
        // inner test under the class lock stops two threads that both saw null from each creating
        // one.
        if (instance == null) {
            synchronized (MessageDbHelper.class) {
                if (instance == null) {
                    instance = new MessageDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public ContentValues toValues(MessageInfo object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getMessageId());
        values.put("messageCommand", object.getMessageCommand());
        values.put("instanceId", object.getInstanceId());
        values.put("message", object.getMessage());
        values.put("updateTime", object.getUpdateTime());
        // The student id is written to the userId column and the user id to dstUserId; fromCursor
        // reads them back the same crosswise way, so the two mappings must change together.
        values.put("userId",object.getStudentId());
        values.put("dstUserId",object.getUserId());
        return values;
    }

    /**
     * Suppresses the lint warning that getColumnIndex can return -1; every column read here is
     * assumed to exist in the cursor.
     */
    @SuppressLint("Range")
    @Override
    protected MessageInfo fromCursor(Cursor cursor) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageId(cursor.getInt(cursor.getColumnIndex("id")));
        messageInfo.setMessageCommand(cursor.getInt(
                cursor.getColumnIndex("messageCommand")));
        messageInfo.setInstanceId(
                cursor.getInt(cursor.getColumnIndex("instanceId")));
        messageInfo.setMessage(
                cursor.getString(cursor.getColumnIndex("message")));
        messageInfo.setUpdateTime(
                cursor.getLong(cursor.getColumnIndex("updateTime")));
        messageInfo.setStudentId(
                cursor.getString(cursor.getColumnIndex("userId")));
        messageInfo.setUserId(
                cursor.getString(cursor.getColumnIndex("dstUserId")));
        return messageInfo;
    }

    /**
     * 检测messageId 是否已经存在
     */
    private boolean existMessageInfo(Context context, MessageInfo messageInfo) {
        List<MessageInfo> dataList = new ArrayList<MessageInfo>();
        if (context == null) {
            Logger2.debug("MessageDbHelper", "existGeoFenceInfo error, context is null.");
            return false;
        } else {
            final String selection = "id=?";
            final String[] selectionArgs = new String[]{String.valueOf(messageInfo.getMessageId())};
            dataList = query(new MessageInfo(),selection, selectionArgs);
            return dataList.size() != 0;
        }
    }

    /**
     * 如果messageId没有插入过，就执行插入操作
     */
    public synchronized boolean saveMessageInfo(Context context, MessageInfo messageInfo) {
        if (context == null || messageInfo == null) {
            return false;
        }
        if (!existMessageInfo(context, messageInfo)) {
            Logger2.debug("MessageDbHelper", "!existMessageInfo");
            // Returns the insert result; an id that is already stored, or null input, yields
            // false.
            return insert(messageInfo);
        } else {
            Logger2.debug("MessageDbHelper", "setMessageInfo already exist");
        }
        return false;
    }
}
