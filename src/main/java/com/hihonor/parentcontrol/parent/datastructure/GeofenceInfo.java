/*
 * Holds one geofence alert rule for a user: a circle given by latitude, longitude and radius, a
 * weekday repeat list, start and end times, a holiday flag and an on/off switch. Each stored field
 * carries a Gson key for JSON and a DbField column for the GeofenceDB table. The ContentValues
 * constructor builds an instance from a database row. The repeat days are kept twice: as the raw
 * comma-separated mRepeatDay string and as the parsed DaySection, which the ContentValues
 * constructor and setRepeatDay both rebuild whenever the string is set. clone copies the section's
 * day list, so a copy can be edited without touching the original.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The annotation repeats the literal held by TABLE_NAME rather than referring to it, so a rename
 * has to change both.
 */
@TableName("GeofenceDB")
public class GeofenceInfo implements Cloneable {
    public static final String TABLE_NAME = "GeofenceDB";

    /**
     * 删除状态标记
     */
    public static final String COLUMN_DELETE_STATE = "deleteState";

    /**
     * 家长id
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * 电子围栏 id
     */
    public static final String COLUMN_GEOFENCE_ID = "geofenceId";

    /**
     * 电子围栏名称
     */
    public static final String COLUMN_PLACE_NAME = "placeName";

    /**
     * 电子围栏简要地址
     */
    public static final String COLUMN_SIMPLE_ADDRESS = "simpleAddress";

    /**
     * 电子围栏地址
     */
    public static final String COLUMN_PLACE_ADDRESS = "placeAddress";

    /**
     * 电子围栏的重复日期
     */
    public static final String COLUMN_REPEAT_DAY = "repeatDay";

    /**
     * 电子围栏是否跳过节假日
     */
    public static final String COLUMN_SKIP_HOLIDAY = "skipHoliday";

    /**
     * 电子围栏规则开始时间
     */
    public static final String COLUMN_START_TIME = "startTime";

    /**
     * 电子围栏规则结束时间
     */
    public static final String COLUMN_END_TIME = "endTime";

    /**
     * 电子围栏警报开关状态
     */
    public static final String COLUMN_ALERT_SWITCH = "alertSwitch";

    /**
     * 版本号
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * 规则id
     */
    public static final String COLUMN_RULE_ID = "ruleId";

    /**
     * 电子围栏用户id
     */
    public static final String COLUMN_CHILD_ID = "usrId";

    /**
     * 电子围栏用户昵称
     */
    public static final String COLUMN_USR_NAME = "usrName";

    /**
     * 电子围栏位置信息的纬度
     */
    public static final String COLUMN_LAT = "lat";

    /**
     * 电子围栏位置信息的经度
     */
    public static final String COLUMN_LNG = "lng";

    /**
     * 电子围栏半径
     */
    public static final String COLUMN_RADIUS = "radius";

    /**
     * 日志TAG
     */
    private static final String TAG = "GeofenceInfo";

    /**
     * 表的id
     */
    @Expose
    private int mId;

    /**
     * 设定规则的家长id
     */
    @Expose
    @SerializedName(COLUMN_PARENT_ID)
    @DbField(COLUMN_PARENT_ID)
    private String mParentId;

    /**
     * 孩子id
     */
    @Expose
    @SerializedName(COLUMN_CHILD_ID)
    @DbField(value = COLUMN_CHILD_ID, methodName = "getUserId")
    private String mUsrId;

    /**
     * 孩子昵称
     */
    @Expose
    @SerializedName(COLUMN_USR_NAME)
    @DbField(COLUMN_USR_NAME)
    private String mUsrName;

    /**
     * 当前规则的id
     */
    @Expose
    @SerializedName(COLUMN_RULE_ID)
    @DbField(COLUMN_RULE_ID)
    private String mRuleId;

    /**
     * 电子围栏的名称
     */
    @Expose
    @SerializedName(COLUMN_PLACE_NAME)
    @DbField(COLUMN_PLACE_NAME)
    private String mPlaceName;

    /**
     * 电子围栏的id
     */
    @Expose
    @SerializedName(COLUMN_GEOFENCE_ID)
    @DbField(COLUMN_GEOFENCE_ID)
    private String mGeofenceId;

    /**
     * 电子围栏的简要地址
     */
    @Expose
    @SerializedName(COLUMN_SIMPLE_ADDRESS)
    @DbField(COLUMN_SIMPLE_ADDRESS)
    private String mSimpleAddress;

    /**
     * 周重复
     */
    @Expose
    @SerializedName(COLUMN_REPEAT_DAY)
    @DbField(COLUMN_REPEAT_DAY)
    private String mRepeatDay;

    /**
     * 周重复解析后的Java对象
     */
    private DaySection mDaySection;

    /**
     * 节假日是否跳过
     */
    @Expose
    @SerializedName(COLUMN_SKIP_HOLIDAY)
    @DbField(COLUMN_SKIP_HOLIDAY)
    private int mSkipHoliday;

    /**
     * 规则开始时间
     */
    @Expose
    @SerializedName(COLUMN_START_TIME)
    @DbField(value = COLUMN_START_TIME, methodName = "getStartTime")
    private int mStartTime;

    /**
     * 规则结束时间
     */
    @Expose
    @SerializedName(COLUMN_END_TIME)
    @DbField(value = COLUMN_END_TIME, methodName = "getEndTime")
    private int mEndTime;

    /**
     * 电子围栏纬度
     */
    @Expose
    @SerializedName(COLUMN_LAT)
    @DbField(value = COLUMN_LAT, methodName = "getLatitude")
    private double mLatitude;

    /**
     * 电子围栏经度
     */
    @Expose
    @SerializedName(COLUMN_LNG)
    @DbField(value = COLUMN_LNG, methodName = "getLongitude")
    private double mLongitude;

    /**
     * 电子围栏地址
     */
    @Expose
    @SerializedName(COLUMN_PLACE_ADDRESS)
    @DbField(COLUMN_PLACE_ADDRESS)
    private String mPlaceAddress;

    /**
     * 规则开关
     */
    @Expose
    @SerializedName(COLUMN_ALERT_SWITCH)
    @DbField(COLUMN_ALERT_SWITCH)
    private int mAlertSwitch;

    /**
     * 半径
     */
    @Expose
    @SerializedName(COLUMN_RADIUS)
    @DbField(value = COLUMN_RADIUS, methodName = "getRadius")
    private int mRadius;

    /**
     * Starts with an empty DaySection so getDaySection returns a usable object before any repeat
     * days are set, while mRepeatDay itself stays null.
     */
    public GeofenceInfo() {
        mDaySection = new DaySection(new ArrayList<>(0));
    }

    /**
     * mDaySection always starts as an empty day section, so it is never null. A null values
     * object leaves every other field at its Java default. A String or Double field is copied
     * only when the stored value has exactly that type. A missing key, or a value of another
     * type such as a Float latitude, leaves the field unset with no error.
     */
    public GeofenceInfo(ContentValues values) {
        mDaySection = new DaySection(new ArrayList<>(0));
        if (values != null) {
            // Integer columns are read through CommonUtils.getIntValue, while String and Double
            // columns are type-checked inline below, with fieldCache reused for each lookup.
            mId = CommonUtils.getIntValue(values, BaseColumns._ID);
            Object fieldCache = values.get(COLUMN_CHILD_ID);
            if (fieldCache instanceof String) {
                mUsrId = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_USR_NAME);
            if (fieldCache instanceof String) {
                mUsrName = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_RULE_ID);
            if (fieldCache instanceof String) {
                mRuleId = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_PLACE_NAME);
            if (fieldCache instanceof String) {
                mPlaceName = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_GEOFENCE_ID);
            if (fieldCache instanceof String) {
                mGeofenceId = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_SIMPLE_ADDRESS);
            if (fieldCache instanceof String) {
                mSimpleAddress = (String) fieldCache;
            }
            fieldCache = values.get(COLUMN_REPEAT_DAY);
            if (fieldCache instanceof String) {
                mRepeatDay = (String) fieldCache;
                // Parsing here keeps mDaySection in step with mRepeatDay, the same pairing
                // setRepeatDay keeps; for example "1,3,5" gives a section containing 1, 3 and 5.
                mDaySection = new DaySection(mRepeatDay);
            }
            mSkipHoliday = CommonUtils.getIntValue(values, COLUMN_SKIP_HOLIDAY);
            mStartTime = CommonUtils.getIntValue(values, COLUMN_START_TIME);
            mEndTime = CommonUtils.getIntValue(values, COLUMN_END_TIME);
            fieldCache = values.get(COLUMN_LAT);
            if (fieldCache instanceof Double) {
                mLatitude = (Double) fieldCache;
            }
            fieldCache = values.get(COLUMN_LNG);
            if (fieldCache instanceof Double) {
                mLongitude = (Double) fieldCache;
            }
            fieldCache = values.get(COLUMN_PLACE_ADDRESS);
            if (fieldCache instanceof String) {
                mPlaceAddress = (String) fieldCache;
            }
            mAlertSwitch = CommonUtils.getIntValue(values, COLUMN_ALERT_SWITCH);
            fieldCache = values.get(COLUMN_PARENT_ID);
            if (fieldCache instanceof String) {
                mParentId = (String) fieldCache;
            }
            mRadius = CommonUtils.getIntValue(values, COLUMN_RADIUS);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is compared exactly, so an instance of a subclass is never equal to a plain
        // GeofenceInfo.
        if (obj == null || GeofenceInfo.class != obj.getClass() || !(obj instanceof GeofenceInfo)) {
            return false;
        }
        GeofenceInfo geofenceInfo = (GeofenceInfo) obj;
        // Equality covers twelve fields: both times, both coordinates, the switch, the radius,
        // user id and name, parent id, rule id, geofence id and the repeat string. mId, place
        // name, both addresses, skipHoliday and the parsed section are not compared.
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        return mStartTime == geofenceInfo.getStartTime()
            && mEndTime == geofenceInfo.getEndTime()
            && Double.compare(geofenceInfo.getLatitude(), mLatitude) == 0
            && Double.compare(geofenceInfo.getLongitude(), mLongitude) == 0
            && mAlertSwitch == geofenceInfo.getAlertSwitch()
            && mRadius == geofenceInfo.getRadius()
            && Objects.equals(mUsrId, geofenceInfo.getUserId())
            && Objects.equals(mParentId, geofenceInfo.getParentId())
            && Objects.equals(mUsrName, geofenceInfo.getUserName())
            && Objects.equals(mRuleId, geofenceInfo.getRuleId())
            && Objects.equals(mGeofenceId, geofenceInfo.getGeofenceId())
            && Objects.equals(mRepeatDay, geofenceInfo.getRepeatDay());
    }

    public int getAlertSwitch() {
        return mAlertSwitch;
    }

    /**
     * Returns the live section, not a copy, so changes to its day list show up in this object.
     */
    public DaySection getDaySection() {
        return mDaySection;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public String getGeofenceId() {
        return mGeofenceId;
    }

    public int getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getPlaceAddress() {
        return mPlaceAddress;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public int getRadius() {
        return mRadius;
    }

    public String getRepeatDay() {
        return mRepeatDay;
    }

    public String getRuleId() {
        return mRuleId;
    }

    public String getSimpleAddress() {
        return mSimpleAddress;
    }

    public int getSkipHoliday() {
        return mSkipHoliday;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public String getUserId() {
        return mUsrId;
    }

    public String getUserName() {
        return mUsrName;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the twelve fields that equals compares, so equal objects hash alike; a
        // field added to one of the two methods must be added to the other.
        return Objects.hash(mStartTime, mEndTime, mLatitude, mLongitude, mAlertSwitch, mRadius, mUsrId, mParentId,
            mUsrName, mRuleId, mGeofenceId, mRepeatDay);
    }

    public void setAlertSwitch(int alertSwitch) {
        mAlertSwitch = alertSwitch;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setGeofenceId(String geofenceId) {
        mGeofenceId = geofenceId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setPlaceAddress(String placeAddress) {
        mPlaceAddress = placeAddress;
    }

    public void setPlaceName(String placeName) {
        mPlaceName = placeName;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public void setRepeatDay(String repeatDay) {
        mRepeatDay = repeatDay;
        // Rebuilds the parsed section from the new string. repeatDay must not be null, because the
        // DaySection parser calls isEmpty on it; an empty string gives an empty section.
        mDaySection = new DaySection(mRepeatDay);
    }

    /**
     * Returns the id passed in, so the call can also be used as a value in an expression.
     */
    public String setRuleId(String ruleId) {
        mRuleId = ruleId;
        return ruleId;
    }

    public void setSimpleAddress(String simpleAddress) {
        mSimpleAddress = simpleAddress;
    }

    public void setSkipHoliday(int skipHoliday) {
        mSkipHoliday = skipHoliday;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setUserId(String userId) {
        mUsrId = userId;
    }

    public void setUserName(String userName) {
        mUsrName = userName;
    }

    @Override
    public String toString() {
        // Unlike equals, this includes mId, the place name and address, skipHoliday and the parsed
        // section, which prints as its comma-joined days. It leaves out the geofence id, the rule
        // id and the simple address.
        return "GeofenceInfo{" + "mId=" + mId + ", mUsrId='" + mUsrId + '\'' + ", mParentId='" + mParentId + '\''
            + ", mUsrName='" + mUsrName + '\'' + ", mPlaceName='" + mPlaceName + '\'' + ", mRepeatDay='" + mRepeatDay
            + '\'' + ", mDaySection=" + mDaySection + ", mSkipHoliday=" + mSkipHoliday + ", mStartTime=" + mStartTime
            + ", mEndTime=" + mEndTime + ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
            + ", mPlaceAddress='" + mPlaceAddress + '\'' + ", mAlertSwitch=" + mAlertSwitch + ", radius=" + mRadius
            + '}';
    }

    @Override
    public GeofenceInfo clone() {
        GeofenceInfo cloneObject = null;
        try {
            // Object.clone copies every field shallowly. Strings and primitives can be shared, but
            // the section is replaced with its own clone, so the two objects never share a day
            // list.
            Object object = super.clone();
            if (object instanceof GeofenceInfo) {
                cloneObject = (GeofenceInfo) object;
                cloneObject.mDaySection = mDaySection == null ? null : mDaySection.clone();
            }
        } catch (CloneNotSupportedException e) {
            Logger2.error(TAG, "ControlRules :: clone() catch CloneNotSupportedException");
        }
        // If Object.clone failed, the caller gets a fresh empty GeofenceInfo rather than null, so
        // the result is never null but carries none of this object's values in that case.
        if (cloneObject != null) {
            return cloneObject;
        }
        Logger2.error(TAG, "there has an exception while clone, please check");
        return new GeofenceInfo();
    }

    /**
     * 周重复日期集合
     */
    public static class DaySection implements Cloneable {
        /**
         * Day numbers in the order they were given; duplicates are kept.
         */
        private ArrayList<Integer> mDays;

        /**
         * Keeps a reference to the caller's list rather than a copy, so later changes to days show
         * up in this section.
         */
        public DaySection(ArrayList<Integer> days) {
            this.mDays = new ArrayList<>(0);
            this.mDays = days;
        }

        public DaySection(String source) {
            this.mDays = new ArrayList<>(0);
            // source must not be null; an empty string leaves the day list empty after logging a
            // warning.
            if (source.isEmpty()) {
                Logger2.warn(TAG, "DaySection() string is empty.");
                return;
            }
            // Splits on commas with no trimming. Empty pieces are skipped, and pieces that
            // Integer.valueOf rejects are logged and dropped. For example, "1,,3,x" yields [1, 3],
            // and "1, 2" yields only [1] because " 2" has a leading space.
            String[] split = source.split(",");
            for (String numbString : split) {
                if (numbString.isEmpty()) {
                    continue;
                }
                try {
                    mDays.add(Integer.valueOf(numbString));
                } catch (NumberFormatException numberFormatException) {
                    Logger2.error(TAG, "NumberFormatException");
                }
            }
        }

        /**
         * Obtain whether the corresponding date exists
         *
         * @param date target date
         * @return contain result
         */
        public boolean contain(int date) {
            // Linear scan in which each stored Integer is unboxed and compared by value with date;
            // an empty list returns false.
            int len = mDays.size();
            for (int i = 0; i < len; i++) {
                if (mDays.get(i) == date) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the internal list itself, so a caller that modifies it changes this section
         * directly.
         */
        public ArrayList<Integer> getDays() {
            return mDays;
        }

        @Override
        public String toString() {
            // Joins the days with commas and no spaces, the form the String constructor parses
            // back; [1, 3, 5] prints as 1,3,5 and an empty list prints as an empty string.
            int len = mDays.size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                builder.append(mDays.get(i));
                if (i < len - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        @Override
        public DaySection clone() {
            DaySection clone = null;
            try {
                Object object = super.clone();
                if (object instanceof DaySection) {
                    clone = (DaySection) object;
                    // The new list copies the elements, so the clone and the original can add or
                    // remove days independently; the Integer values themselves are immutable.
                    clone.mDays = new ArrayList<>(0);
                    clone.mDays.addAll(mDays);
                }
            } catch (CloneNotSupportedException e) {
                Logger2.error(TAG, "DaySection :: clone() catch CloneNotSupportedException");
            }
            if (clone != null) {
                return clone;
            }
            Logger2.error(TAG, "there has an exception while clone, please check");
            // Falls back to an empty section so that callers never receive null.
            return new DaySection("");
        }
    }
}
