/*
 * Holds one place alert rule, a row of the PlaceAlarmDB table, whose fields are also mapped to
 * JSON by Gson names and to columns by DbField. A rule is built empty, from a database
 * ContentValues row, or through setters. The repeat days are kept twice: as the raw
 * comma-separated mRepeatDay string and as the parsed DaySection. The ContentValues constructor
 * and setRepeatDay refresh both together. equals and hashCode use the same twelve persisted fields
 * and leave out the row id and the derived DaySection. clone deep-copies the DaySection so copies
 * do not share day lists.
 */
package com.hihonor.parentcontrol.parent.datastructure;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.util.CommonUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Alert rule(Table name: PlaceAlarmDB)
 *警报规则
 *
 */
@TableName(value = "PlaceAlarmDB")
public class AlertRule implements Cloneable {
    private static final String TAG = "AlertRule";
    /**
     * table name
     *table表名
     */
    public static final String TABLE_NAME = "PlaceAlarmDB";

    /**
     * column alert switch
     * 警报开关
     */
    public static final String COLUMN_ALERT_SWITCH = "alertSwitch";

    /**
     * column parent id
     * 监护人ID
     */
    public static final String COLUMN_PARENT_ID = "parentId";

    /**
     * column child id
     */
    public static final String COLUMN_CHILD_ID = "usrId";

    /**
     * column rule id
     */
    public static final String COLUMN_RULE_ID = "ruleId";

    /**
     * column user name
     */
    public static final String COLUMN_USR_NAME = "usrName";

    /**
     * column skip holiday
     */
    public static final String COLUMN_SKIP_HOLIDAY = "skipHoliday";

    /**
     * column repeat day
     */
    public static final String COLUMN_REPEAT_DAY = "repeatDay";

    /**
     * column latitude
     */
    public static final String COLUMN_LAT = "lat";

    /**
     * column longitude
     */
    public static final String COLUMN_LNG = "lng";

    /**
     * column place address
     */
    public static final String COLUMN_PLACE_ADDRESS = "placeAddress";

    /**
     * column place name
     */
    public static final String COLUMN_PLACE_NAME = "placeName";

    /**
     * column alarm time
     */
    public static final String COLUMN_ALARM_TIME = "startTime";

    /**
     * column version
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * column delete state
     */
    public static final String COLUMN_DELETE_STATE = "deleteState";

    /**
     * 删除状态: 0, 未删除
     */
    public static final int DELETE_STATE_NO = 0;

    /**
     * 删除状态: 1, 已删除
     */
    public static final int DELETE_STATE_YES = 1;

    /**
     * alert rule id
     * 警报规则id
     */
    @Expose
    @SerializedName("ruleId")
    private int mRuleId;

    /**
     * get/set user's id
     * 获取/设置用户ID
     */
    @Expose
    @SerializedName("usrId")
    @DbField(value = AlertRule.COLUMN_CHILD_ID, methodName = "getUserId")
    private String mUsrId;

    /**
     * Exposed to Gson and mapped by DbField to the parentId column; the ContentValues constructor
     * copies it only when the stored value is a String.
     */
    @Expose
    @SerializedName("parentId")
    @DbField(value = AlertRule.COLUMN_PARENT_ID)
    private String mParentId;

    @Expose
    @SerializedName("usrName")
    @DbField(value = AlertRule.COLUMN_USR_NAME)
    private String mUsrName;

    @Expose
    @SerializedName("placeName")
    @DbField(value = AlertRule.COLUMN_PLACE_NAME)
    private String mPlaceName;

    /**
     * get/set repeat day, comma separated numbers
     * 获取/设置重复日，以逗号分隔的数字
     */
    @Expose
    @SerializedName("repeatDay")
    @DbField(value = AlertRule.COLUMN_REPEAT_DAY)
    private String mRepeatDay;

    /**
     * get/set skip holiday
     * 获取/设置节假日跳过
     */
    @Expose
    @SerializedName("skipHoliday")
    @DbField(value = AlertRule.COLUMN_SKIP_HOLIDAY)
    private int mSkipHoliday;

    /**
     * get/set alarm time
     * 获取/设置警报时间
     */
    @Expose
    @SerializedName("startTime")
    @DbField(value = AlertRule.COLUMN_ALARM_TIME, methodName = "getAlarmTime")
    private int mAlarmTime;

    /**
     * get/set latitude
     * 获取/设置纬度
     */
    @Expose
    @SerializedName("lat")
    @DbField(value = AlertRule.COLUMN_LAT, methodName = "getLatitude")
    private double mLatitude;

    /**
     * Paired with mLatitude; both are compared with Double.compare in equals, so two NaN values
     * count as equal and 0.0 differs from -0.0.
     */
    @Expose
    @SerializedName("lng")
    @DbField(value = AlertRule.COLUMN_LNG, methodName = "getLongitude")
    private double mLongitude;

    /**
     * place's address
     */
    @Expose
    @SerializedName("placeAddress")
    @DbField(value = AlertRule.COLUMN_PLACE_ADDRESS)
    private String mPlaceAddress;

    /**
     * alarm switch
     * 警报开关
     */
    @Expose
    @SerializedName("alertSwitch")
    @DbField(value = AlertRule.COLUMN_ALERT_SWITCH)
    private int mAlertSwitch;

    /**
     * Database row id read from "_id"; it has no Gson or DbField annotation and is left out of
     * equals, hashCode and toString.
     */
    private int mId;
    /**
     * Parsed form of mRepeatDay used for day lookups; it is never null, since both constructors,
     * setRepeatDay and clone always assign it a section.
     */
    private DaySection mDaySection;

    /**
     * constructor
     *构造
     */
    public AlertRule() {
        // Uses the list constructor, so the empty section is made without the empty-string warning
        // that the string constructor logs.
        mDaySection = new DaySection(new ArrayList<>(0));
    }

    /**
     * constructor by content values
     * 通过内容值构建规则
     */
    public AlertRule(ContentValues values) {
        // Set before the null check, so even a rule built from null values has a usable empty
        // DaySection.
        mDaySection = new DaySection(new ArrayList<>(0));
        if (values == null) {
            return;
        }
        // Int columns go through CommonUtils; the other columns are copied only when their stored
        // type matches (String or Double), so an absent key or a value of another type leaves the
        // field at null or 0.
        mId = CommonUtils.getIntValue(values, "_id");
        mRuleId = CommonUtils.getIntValue(values, AlertRule.COLUMN_RULE_ID);
        Object objectUsrId = values.get(AlertRule.COLUMN_CHILD_ID);
        if (objectUsrId instanceof String) {
            mUsrId = (String) objectUsrId;
        }
        Object objectUsrName = values.get(AlertRule.COLUMN_USR_NAME);
        if (objectUsrName instanceof String) {
            mUsrName = (String) objectUsrName;
        }
        //观察地点名称
        Object objectPlaceName = values.get(AlertRule.COLUMN_PLACE_NAME);
        if (objectPlaceName instanceof String) {
            mPlaceName = (String) objectPlaceName;
        }
        Object objectRepeatDay = values.get(AlertRule.COLUMN_REPEAT_DAY);
        // The string is parsed into mDaySection here so the two stay consistent; rows without a
        // String repeatDay keep the empty section.
        if (objectRepeatDay instanceof String) {
            mRepeatDay = (String) objectRepeatDay;
            mDaySection = new DaySection(mRepeatDay);
        }

        mSkipHoliday = CommonUtils.getIntValue(values, AlertRule.COLUMN_SKIP_HOLIDAY);
        mAlarmTime = CommonUtils.getIntValue(values, AlertRule.COLUMN_ALARM_TIME);
        Object objectLatitude = values.get(AlertRule.COLUMN_LAT);
        // Only a boxed Double is accepted; a latitude stored as another numeric type, such as
        // Float, leaves mLatitude at 0.0.
        if (objectLatitude instanceof Double) {
            mLatitude = (double) objectLatitude;
        }
        Object objectLongitude = values.get(AlertRule.COLUMN_LNG);
        if (objectLongitude instanceof Double) {
            mLongitude = (double) objectLongitude;
        }
        Object objectPlaceAddress = values.get(AlertRule.COLUMN_PLACE_ADDRESS);
        if (objectPlaceAddress instanceof String) {
            mPlaceAddress = (String) objectPlaceAddress;
        }
        mAlertSwitch = CommonUtils.getIntValue(values, AlertRule.COLUMN_ALERT_SWITCH);
        Object objectParentId = values.get(AlertRule.COLUMN_PARENT_ID);
        if (objectParentId instanceof String) {
            mParentId = (String) objectParentId;
        }
    }

    /**
     * compare the same object
     * 对比两个是否为同一对象
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals an AlertRule even with
        // identical fields.
        if (o == null || AlertRule.class != o.getClass()) {
            return false;
        }
        AlertRule that = (AlertRule) o;
        // mId and mDaySection are left out; mDaySection is derived from mRepeatDay, which is
        // compared instead.
        return mRuleId == that.mRuleId
                && mSkipHoliday == that.mSkipHoliday
                && mAlarmTime == that.mAlarmTime
                && Double.compare(that.mLatitude, mLatitude) == 0
                && Double.compare(that.mLongitude, mLongitude) == 0
                && mAlertSwitch == that.mAlertSwitch
                && Objects.equals(mUsrId, that.mUsrId)
                && Objects.equals(mParentId, that.mParentId)
                && Objects.equals(mUsrName, that.mUsrName)
                && Objects.equals(mPlaceName, that.mPlaceName)
                && Objects.equals(mRepeatDay, that.mRepeatDay)
                && Objects.equals(mPlaceAddress, that.mPlaceAddress);
    }

    public int getAlarmTime() {
        return mAlarmTime;
    }

    public int getAlertSwitch() {
        return mAlertSwitch;
    }

    public DaySection getDaySection() {
        return mDaySection;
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

    public String getRepeatDay() {
        return mRepeatDay;
    }

    public int getRuleId() {
        return mRuleId;
    }

    public int getSkipHoliday() {
        return mSkipHoliday;
    }

    public String getUserId() {
        return mUsrId;
    }

    public String getUserName() {
        return mUsrName;
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal rules have equal hashes.
        return Objects.hash(mRuleId, mUsrId, mParentId, mUsrName,
                mPlaceName, mRepeatDay, mSkipHoliday, mAlarmTime,
                mLatitude, mLongitude, mPlaceAddress, mAlertSwitch);
    }

    public void setAlarmTime(int alarmTime) {
        mAlarmTime = alarmTime;
    }

    public void setAlertSwitch(int alertSwitch) {
        mAlertSwitch = alertSwitch;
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

    /**
     * repeatDay must be non-null, because the DaySection constructor calls isEmpty on it; an empty
     * string gives an empty section.
     */
    public void setRepeatDay(String repeatDay) {
        mRepeatDay = repeatDay;
        mDaySection = new DaySection(mRepeatDay);
    }

    public void setRuleId(int ruleId) {
        mRuleId = ruleId;
    }

    public void setSkipHoliday(int skipHoliday) {
        mSkipHoliday = skipHoliday;
    }

    public void setUserId(String usrId) {
        mUsrId = usrId;
    }

    public void setUserName(String usrName) {
        mUsrName = usrName;
    }

    @Override
    public String toString() {
        // Prints only the rule id, the masked user id and name, the alarm time and the switch;
        // place data and coordinates are left out.
        return "AlertRule{"
                + "mId=" + mRuleId
                + ", mUsrId='" + StringMasker.maskId(mUsrId) + '\''
                + ", mUsrName='" + StringMasker.maskName(mUsrName) + '\''
                + ", mAlarmTime=" + mAlarmTime
                + ", mAlertSwitch=" + mAlertSwitch
                + '}';
    }

    @Override
    public AlertRule clone() {
        // Object.clone copies every field; only mDaySection is replaced with its own copy, since
        // the remaining fields are primitives or immutable strings.
        Object cloned = null;
        AlertRule ruleTemp = null;
        try {
            cloned = super.clone();
            if (cloned instanceof AlertRule) {
                ruleTemp = (AlertRule) cloned;
                ruleTemp.mDaySection = mDaySection.clone();
            }
        } catch (CloneNotSupportedException e) {
            Logger2.error(TAG, "ControlRules :: clone() catch CloneNotSupportedException");
        }
        if (ruleTemp != null) {
            return ruleTemp;
        } else {
            Logger2.error(TAG, "there has an exception while clone, please check");
            // On clone failure an empty rule is returned instead of null, so callers never receive
            // null.
            return new AlertRule();
        }
    }

    /**
     * day section
     * 重复日集合
     */
    public static class DaySection implements Cloneable {
        /**
         * Repeat days in parsed order; duplicates are kept as given.
         */
        private ArrayList<Integer> mDays;

        /**
         * constructor
         * 构造
         */
        public DaySection(String strDays) {
            // Parses a comma-separated list, skipping empty tokens and tokens that are not plain
            // integers. For example "1,,3,x" yields [1, 3], and " 2" with a space also fails
            // Integer.valueOf and is skipped. A null string throws.
            mDays = new ArrayList<>(0);
            if (strDays.isEmpty()) {
                Logger2.warn(TAG, "DaySection() string is empty.");
                return;
            }
            String[] array = strDays.split(",");
            for (String day : array) {
                if (!day.isEmpty()) {
                    try {
                        mDays.add(Integer.valueOf(day));
                    } catch (NumberFormatException e) {
                        Logger2.error(TAG, "NumberFormatException");
                    }
                }
            }
        }

        /**
         * constructor
         * 构造
         */
        public DaySection(ArrayList<Integer> days) {
            // Stores the given list itself, not a copy, so later changes by the caller show in
            // this section.
            mDays = days;
        }

        /**
         * Scans the list in order; each Integer is unboxed for the == against the int, so values,
         * not references, are compared.
         */
        public boolean contain(int dayOfWeek) {
            int count = mDays.size();
            int index = 0;
            while (index < count) {
                if (mDays.get(index) == dayOfWeek) {
                    return true;
                }
                index++;
            }
            return false;
        }

        @Override
        public DaySection clone() {
            Object cloned = null;
            DaySection daySection = null;
            try {
                cloned = super.clone();
                if (cloned instanceof DaySection) {
                    daySection = (DaySection) cloned;
                    // A fresh list is filled so the clone and the original no longer share mDays,
                    // which Object.clone alone would leave shared.
                    daySection.mDays = new ArrayList<>(0);
                    daySection.mDays.addAll(mDays);
                }
            } catch (CloneNotSupportedException e) {
                Logger2.error(TAG, "DaySection :: clone() catch CloneNotSupportedException");
            }
            if (daySection != null) {
                return daySection;
            } else {
                Logger2.error(TAG, "there has an exception while clone, please check");
                // A failure yields an empty section rather than null.
                return new DaySection("");
            }
        }

        /**
         * Returns the internal list, so changes made through it alter this section.
         */
        public ArrayList<Integer> getDays() {
            return mDays;
        }

        @Override
        public String toString() {
            // Joins the days with commas and no trailing comma, the format the string constructor
            // parses: [1, 3] gives "1,3", and an empty list gives "".
            int count = mDays.size();
            StringBuilder builder = new StringBuilder();
            int index = 0;
            while (index < count) {
                builder.append(mDays.get(index));
                if (index < count - 1) {
                    builder.append(",");
                }
                index++;
            }
            return builder.toString();
        }
    }
}
