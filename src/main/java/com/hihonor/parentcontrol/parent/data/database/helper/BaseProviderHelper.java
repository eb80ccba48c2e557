/*
 * Generic base for tables served by the app's content provider. It turns an entity's TableName
 * annotation into a content URI under a fixed authority and runs insert, query, update and delete
 * on it through the application ContentResolver. Subclasses must supply fromCursor to turn rows
 * back into entities. toValues and toUpdateValues default to a reflection mapper that reads
 * DbField-annotated fields through getter methods. Results come back as booleans or lists: query,
 * update and delete catch SQLException and IllegalStateException, while deleteWhere, insert and
 * updateWhere do not catch them.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CursorUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseProviderHelper<T> {
    /**
     * getClass() is the runtime subclass, so log lines carry names such as "AppUsageDbHelper".
     */
    protected final String logTag = getClass().getSimpleName();

    private ContentResolver getResolver() {
        return AppContextHolder.getAppContext().getContentResolver();
    }

    /**
     * getMethod finds only public methods, inherited ones included. Any lookup or invocation
     * failure returns null, which makeContentValues logs as an unknown type, so that column is
     * then left out.
     */
    private Object invokeGetter(T obj, String methodName) {
        try {
            Method method = obj.getClass().getMethod(methodName);
            return method.invoke(obj);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Logger2.error(logTag, "getFiledValue -> get Exception");
            return null;
        }
    }

    /**
     * 根据实体对象上的TableName注解读取数据库中对应的表名称
     *
     * @param obj 表对应的实体
     * @return 表名称
     */
    private String getTableName(T obj) {
        // Looks at the entity's runtime class. Reflection sees the annotation only if it is
        // retained at runtime. Without it the method returns an empty name rather than failing.
        Class<?> entityClass = obj.getClass();
        if (entityClass.isAnnotationPresent(TableName.class)) {
            Annotation annotation = entityClass.getAnnotation(TableName.class);
            if (annotation instanceof TableName) {
                return ((TableName) annotation).value();
            }
        }
        return "";
    }

    /**
     * 根据传入的对象实体获取表对应的uri信息
     *
     * @param obj 表对应的实体
     * @return 表对应的uri
     */
    private Uri buildUri(T obj) {
        // A null entity gives a null URI, which every public operation below turns into false or
        // an empty list.
        if (obj == null) {
            return null;
        }
        return Uri.parse("content://com.hihonor.parentcontrol.parent/" + getTableName(obj));
    }

    /**
     * 将对象中的数据转成以表字段名为键的ContentValues，方便对数据库中的表进行操作
     *
     * @param obj 数据对象实体
     * @return contentValue
     */
    private ContentValues makeContentValues(T obj) {
        ContentValues values = new ContentValues();
        // 遍历所有带着DbField注解的字段，并获取其表中的字段名
        Class<?> cls = obj.getClass();
        // getDeclaredFields covers only fields declared on the entity class itself, not ones
        // inherited from a superclass.
        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(DbField.class)) {
                DbField dbField = field.getAnnotation(DbField.class);
                String dbFieldValue = dbField.value();
                String methodStr = dbField.methodName();
                if (TextUtils.isEmpty(methodStr)) {
                    // The default getter is "get" plus the column name with its first letter
                    // uppercased, for example "studentId" becomes "getStudentId". Locale.ENGLISH
                    // keeps that uppercasing the same on every device locale.
                    methodStr = "get" + dbFieldValue.substring(0, 1).toUpperCase(Locale.ENGLISH);
                    methodStr = methodStr + dbFieldValue.substring(1);
                }
                Object fieldRet = invokeGetter(obj, methodStr);
                // Null and unsupported return types fall through to the warning, so such a column
                // is left out of the values rather than set to NULL.
                if (fieldRet instanceof String) {
                    values.put(dbFieldValue, (String) fieldRet);
                } else if (fieldRet instanceof Integer) {
                    values.put(dbFieldValue, (Integer) fieldRet);
                } else if (fieldRet instanceof Float) {
                    values.put(dbFieldValue, (Float) fieldRet);
                } else if (fieldRet instanceof Double) {
                    values.put(dbFieldValue, (Double) fieldRet);
                } else if (fieldRet instanceof Long) {
                    values.put(dbFieldValue, (Long) fieldRet);
                } else if (fieldRet instanceof Short) {
                    values.put(dbFieldValue, (Short) fieldRet);
                } else if (fieldRet instanceof Boolean) {
                    values.put(dbFieldValue, (Boolean) fieldRet);
                } else if (fieldRet instanceof byte[]) {
                    values.put(dbFieldValue, (byte[]) fieldRet);
                } else {
                    Logger2.warn(logTag, "makeContentValues get unkown type value");
                }
            }
        }
        return values;
    }

    /**
     * 删除某表中的所有数据
     *
     * @param tableObj 表对象
     * @return 是否删除成功
     */
    public boolean delete(T tableObj) {
        Uri uri = buildUri(tableObj);
        if (uri == null) {
            Logger2.error(logTag, "delete -> get null uri");
            return false;
        }
        // Stays -1 when an exception is caught, so a failed delete reports false. Null selection
        // arguments delete every row of the table.
        int ret = -1;
        try {
            ret = getResolver().delete(uri, null, null);
        } catch (SQLException e) {
            Logger2.error(logTag, "delete -> get SQLException");
        } catch (IllegalStateException e) {
            Logger2.error(logTag, "delete -> get IllegalStateException");
        }
        return ret != -1;
    }

    public boolean deleteWhere(T tableObj, String whereClause, String[] whereArgs) {
        Uri uri = buildUri(tableObj);
        if (uri == null) {
            Logger2.error(logTag, "delete -> get null uri");
            return false;
        }
        // The resolver call is outside any try block, so SQLException and IllegalStateException
        // reach the caller here.
        int ret = getResolver().delete(uri, whereClause, whereArgs);
        return ret != -1;
    }

    public boolean insert(T tableObj) {
        Uri uri = buildUri(tableObj);
        if (uri == null) {
            Logger2.error(logTag, "insert -> get null uri");
            return false;
        }
        ContentValues values = toValues(tableObj);
        // The provider returns the new row's URI on success. A null URI is treated as failure.
        Uri rliRet = getResolver().insert(uri, values);
        return rliRet != null;
    }

    protected ContentValues toValues(T tableObj) {
        return makeContentValues(tableObj);
    }

    protected ContentValues toUpdateValues(T tableObj) {
        return makeContentValues(tableObj);
    }

    protected abstract T fromCursor(Cursor cursor);

    public List<T> query(T tableObj, String selection, String[] selectionArgs) {
        // The same list is returned on every path, so callers get an empty list rather than null
        // on errors.
        List<T> dataList = new ArrayList<>(0);
        Uri uri = buildUri(tableObj);

        if (uri == null) {
            Logger2.error(logTag, "update -> get null uri");
            return dataList;
        }
        Cursor cursor = null;
        try {
            cursor = getResolver().query(uri, null, selection, selectionArgs, null);
            // moveToFirst is false for an empty result, which returns the empty list. The finally
            // block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return dataList;
            }
            do {
                T eachRow = fromCursor(cursor);
                // Rows for which fromCursor returns null are dropped instead of being added.
                if (eachRow != null) {
                    dataList.add(eachRow);
                }
            }
            while (cursor.moveToNext());
        } catch (SQLException e) {
            Logger2.error(logTag, "query -> parse data get SQLException");
        } catch (IllegalStateException e) {
            Logger2.error(logTag, "query -> get IllegalStateException");
        } finally {
            // Runs on every path, including the early returns, so the cursor is always released.
            CursorUtils.closeCursor(cursor);
        }
        return dataList;
    }

    public boolean updateWhere(T tableObj, String whereClause, String[] whereArgs) {
        Uri uri = buildUri(tableObj);
        if (uri == null) {
            Logger2.error(logTag, "update -> get null uri");
            return false;
        }
        ContentValues values = toUpdateValues(tableObj);
        // Only -1 counts as failure, so an update that matched zero rows still returns true.
        int ret = getResolver().update(uri, values, whereClause, whereArgs);
        return ret != -1;
    }

    public boolean update(T tableObj) {
        Uri uri = buildUri(tableObj);
        if (uri == null) {
            Logger2.error(logTag, "update -> get null uri");
            return false;
        }
        ContentValues values = toUpdateValues(tableObj);
        int ret = -1;
        try {
            // Null where arguments apply the values to every row of the table.
            ret = getResolver().update(uri, values, null, null);
        } catch (SQLException e) {
            Logger2.error(logTag, "update -> get SQLException");
        } catch (IllegalStateException e) {
            Logger2.error(logTag, "update -> get IllegalStateException");
        }
        return ret != -1;
    }
}
