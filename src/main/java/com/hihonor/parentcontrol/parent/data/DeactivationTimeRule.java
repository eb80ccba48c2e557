/*
 * Models a deactivation window from startTime to endTime in minutes, repeated on the days listed
 * in a comma-separated string. Construction parses days into dayList and then expands each day
 * into a TimeSection measured in minutes from the start of day 1. isConflict compares those
 * sections pairwise with another rule's sections. The setters change only the raw fields, so
 * refreshSections must run after setStartTime, setEndTime or setSelectedDays before conflicts are
 * checked. Start and end are also formatted as HH:mm text, and an end of 1440 or more is shown
 * with next-day wording.
 */
package com.hihonor.parentcontrol.parent.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * DeactivationTimeRule the rule of deactivation time selector
 */
public class DeactivationTimeRule implements Parcelable, Cloneable, Comparable<DeactivationTimeRule> {
    /**
     * DeactivationTimeRule Creator
     */
    public static final Parcelable.Creator<DeactivationTimeRule> CREATOR =
            new Parcelable.Creator<DeactivationTimeRule>() {
                @Override
                public DeactivationTimeRule createFromParcel(Parcel source) {
                    return new DeactivationTimeRule(source);
                }

                @Override
                public DeactivationTimeRule[] newArray(int size) {
                    return new DeactivationTimeRule[size];
                }
            };

    private static final String TAG = "DeactivationTimeRule";

    private static final int MINUTES_OF_HOUR = 60;

    private static final int HOURS_OF_DAY = 24;

    /**
     * Equals HOURS_OF_DAY * MINUTES_OF_HOUR; seven times this, 10080, is the week length used in
     * initSections.
     */
    private static final int MINUTES_OF_DAY = 1440;

    private List<Integer> dayList;

    private int ruleId;

    /**
     * Minutes after midnight of each selected day.
     */
    private int startTime;

    /**
     * Minutes after the same midnight; values of 1440 or more reach into the next day, so 1860
     * means 07:00 the next morning.
     */
    private int endTime;

    private String days;

    /**
     * Sorted by begin and derived from dayList, startTime and endTime; only the constructors and
     * refreshSections rebuild it.
     */
    private List<TimeSection> sections;

    /**
     * DeactivationTimeRule construct
     *
     * @param source source data
     */
    protected DeactivationTimeRule(Parcel source) {
        // A null Parcel leaves days empty and dayList and sections null, and isConflict then
        // treats this rule as having no sections.
        if (source == null) {
            Logger2.error(TAG, "DeactivationTimeRule -> get null params");
            this.days = "";
            return;
        }
        // The read order matches writeToParcel. dayList and sections are not carried and are
        // rebuilt from the fields read here.
        this.ruleId = source.readInt();
        this.startTime = source.readInt();
        this.endTime = source.readInt();
        this.days = source.readString();

        initDays();
        initSections();
    }

    /**
     * Turns minutes into zero-padded HH:mm, so 420 gives "07:00"; Locale.ENGLISH keeps ASCII
     * digits whatever the device locale. Callers reduce the value modulo 1440 first.
     */
    private String formatTime(int minutes) {
        int hour = minutes / MINUTES_OF_HOUR;
        int minute = minutes % MINUTES_OF_HOUR;
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    /**
     * create workday rule
     *
     * @return workday rule
     */
    public static DeactivationTimeRule createWeekdayRule() {
        // Runs from 1380 to 1860 minutes on days 1 to 5; getEndTimeString shows that end as 07:00
        // with next-day wording.
        return new DeactivationTimeRule(23 * 60, 31 * 60, "1,2,3,4,5");
    }

    /**
     * create empty rule
     *
     * @return empty rule
     */
    public static DeactivationTimeRule createEmptyRule() {
        // Start and end of 0 and an empty days string, which gives an empty dayList and empty
        // sections.
        return new DeactivationTimeRule(0, 0, "");
    }

    private void initDays() {
        if (dayList == null) {
            dayList = new ArrayList<>(0);
        } else {
            dayList.clear();
        }
        if (TextUtils.isEmpty(days)) {
            Logger2.warn(TAG, "initDays -> empty days");
            return;
        }

        // The try covers the whole loop, so "1,x,3" yields [1]; empty tokens are skipped.
        try {
            String[] daysArray = days.split(",");
            for (String day : daysArray) {
                if (!TextUtils.isEmpty(day)) {
                    dayList.add(Integer.valueOf(day));
                }
            }
        } catch (NumberFormatException e) {
            Logger2.error(TAG, "initDays -> NumberFormatException");
        }
    }

    private void initSections() {
        if (sections == null) {
            sections = new ArrayList<>(0);
        } else {
            sections.clear();
        }

        if (dayList == null || dayList.isEmpty()) {
            return;
        }

        for (Integer day : dayList) {
            if (day == null) {
                continue;
            }
            // Day d is shifted by (d - 1) * 1440 minutes. For createWeekdayRule, day 1 gives
            // [1380, 1860] and day 5 gives [7140, 7620].
            int beginMinutes = (day - 1) * HOURS_OF_DAY * MINUTES_OF_HOUR;
            sections.add(new TimeSection(startTime + beginMinutes, endTime + beginMinutes));
            int weekMinutes = 7 * MINUTES_OF_DAY;
            // A window ending past 10080 minutes, the end of day 7, gets a second copy moved back
            // one week so it can meet windows early on day 1. Day 7 with 1380..1860 gives [10020,
            // 10500] and also [-60, 420].
            if (endTime + beginMinutes > weekMinutes) {
                sections.add(new TimeSection(startTime + beginMinutes - weekMinutes,
                        endTime + beginMinutes - weekMinutes));
            }
        }
        // Sorting by begin puts the negative-begin copies from the wrap first.
        Collections.sort(sections);
    }

    /**
     * True only when dayList is exactly 1..n in order, so [1,2,3,4,5] is true and [2,3] is false;
     * an empty list is also true.
     */
    private boolean isConsecutive() {
        int count = 0;
        for (Integer day : dayList) {
            if (day == null) {
                return false;
            }
            if (day - count != 1) {
                return false;
            }
            count++;
        }
        return true;
    }

    /**
     * DaySections selected days.
     *
     * @param daySections weekdays(0~6) or everyday selected
     */
    public void setSelectedDays(boolean[] daySections) {
        // update days
        StringBuilder sb = new StringBuilder(0);
        // Index i is day i + 1, so {true, false, true} gives "1,3" and [1,3]. sections are not
        // rebuilt here, so refreshSections must follow.
        boolean isFirst = true;
        dayList.clear();
        for (int i = 0, length = daySections.length; i < length; ++i) {
            if (daySections[i]) {
                if (!isFirst) {
                    sb.append(",");
                }
                sb.append(i + 1);
                dayList.add(i + 1);
                isFirst = false;
            }
        }
        days = sb.toString();
    }

    /**
     * sections keep the old start until refreshSections runs.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public DeactivationTimeRule clone() {
        // Object.clone copies fields shallowly, so dayList and sections are copied for the clone.
        DeactivationTimeRule timeRule = null;
        try {
            Object obj = super.clone();
            if (obj instanceof DeactivationTimeRule) {
                timeRule = (DeactivationTimeRule) obj;
                timeRule.dayList = dayList == null ? null : new ArrayList<>(dayList);
                timeRule.sections = sections == null ? null : new ArrayList<>(sections);
            }
        } catch (CloneNotSupportedException e) {
            Logger2.debug(TAG, "CloneNotSupportedException");
        }
        if (timeRule == null) {
            timeRule = new DeactivationTimeRule(ruleId, startTime, endTime, days);
        }
        return timeRule;
    }

    /**
     * Orders by startTime only; endTime and days do not break ties, and a null argument sorts
     * first.
     */
    @Override
    public int compareTo(DeactivationTimeRule another) {
        if (another == null) {
            Logger2.error(TAG, "DailyTimeRule -> get null params");
            return 1;
        }
        return Integer.compare(this.startTime, another.getStartTime());
    }

    /**
     * ruleId is ignored, and this rule's days must be non-null. Any object that is not a
     * DeactivationTimeRule falls to the identity check and is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeactivationTimeRule) {
            DeactivationTimeRule timeRule = (DeactivationTimeRule) obj;
            return (this.startTime == timeRule.getStartTime())
                    && (this.endTime == timeRule.getEndTime())
                    && (this.days.equals(timeRule.getDays()));
        }
        return super.equals(obj);
    }

    public List<Integer> getDayList() {
        return dayList;
    }

    public String getDays() {
        return days;
    }

    /**
     * Uses the same three fields as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(startTime, endTime, days);
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Minutes to local time
     *
     * @param context context
     * @return display time
     */
    public String getEndTimeString(Context context) {
        // Only the time of day is formatted, so 1860 % 1440 = 420 gives "07:00"; the full value
        // then decides the next-day wording.
        String time = formatTime(endTime % MINUTES_OF_DAY);
        if (context == null) {
            Logger2.error(TAG, "getEndTimeString -> get null context");
            return time;
        }
        // isNextDay looks only at whether the minutes reach 1440; the context is used just for the
        // string resource.
        if (isNextDay(endTime, context)) {
            return context.getString(R.string.next_day, time);
        }
        return time;
    }

    public int getRuleId() {
        return ruleId;
    }

    /**
     * get repeat string list
     *
     * @param context context
     * @return 按顺序展示的周期
     */
    public String getRepeatString(Context context) {
        if (context == null) {
            Logger2.error(TAG, "getRepeatString -> get null context");
            return "";
        }
        // dayList must be non-null; it is null only after a null Parcel.
        if (dayList.isEmpty()) {
            Logger2.warn(TAG, "getRepeatString -> there is no selected days");
            return "";
        }

        // The same choice as in DailyTimeRule: the everyday text for 1..7, consequent_selected
        // with the first and fifth week_hobby entries for 1..5, and otherwise the entries of each
        // valid day joined by spaces.
        boolean continuous = isConsecutive();
        Integer lastSelectDay = dayList.get(dayList.size() - 1);
        if (continuous && lastSelectDay == 7) {
            return context.getResources().getString(R.string.everyday);
        }

        String[] dayTexts = context.getResources().getStringArray(R.array.week_hobby);
        if (continuous && lastSelectDay == 5) {
            return context.getResources().getString(R.string.consequent_selected, dayTexts[0],
                dayTexts[4]);
        }

        StringBuilder sb = new StringBuilder(0);
        for (Integer day : dayList) {
            // Null and out-of-range days are skipped so dayTexts[day - 1] stays in bounds.
            if (day == null || day <= 0 || day > dayTexts.length) {
                continue;
            }
            sb.append(dayTexts[day - 1]);
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Only the end can carry next-day wording; for createWeekdayRule this is "23:00-" followed by
     * the next-day text for 07:00.
     */
    public String getTimeRangeString(Context context) {
        return String.format(Locale.ENGLISH, "%s-%s", getStartTimeString(), getEndTimeString(context));
    }

    public List<TimeSection> getSections() {
        return sections;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Minutes to local time
     *
     * @return display time
     */
    public String getStartTimeString() {
        // startTime is reduced modulo 1440 and never gets next-day wording.
        return formatTime(startTime % MINUTES_OF_DAY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeactivationTimeRule{" + "mId=" + ruleId + ", mStart=" + startTime + ", mEnd=" + endTime + ", mDays='"
                + days + '\'' + '}';
    }

    /**
     * check conflict with other rule
     *
     * @param otherRule other rule
     * @return conflict
     */
    public boolean isConflict(DeactivationTimeRule otherRule) {
        // Returns true as soon as any section of this rule overlaps any section of the other, and
        // a rule with null or empty sections never conflicts. Because of the week-wrap copies, a
        // day-7 window running past midnight can conflict with an early window on day 1.
        if (otherRule == null || otherRule.getSections() == null || otherRule.getSections().isEmpty()) {
            Logger2.debug(TAG, "isConflict -> not conflict, because otherRule is no sections");
            return false;
        }
        if (sections == null || sections.isEmpty()) {
            Logger2.debug(TAG, "isConflict -> not conflict, because sections is empty");
            return false;
        }
        for (TimeSection section : sections) {
            if (section == null) {
                continue;
            }
            for (TimeSection otherSection : otherRule.getSections()) {
                if (otherSection != null && section.overlaps(otherSection)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger2.error(TAG, "writeToParcel -> get null params");
            return;
        }
        // This order must match the Parcel constructor.
        dest.writeInt(this.ruleId);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeString(this.days);
    }

    /**
     * Call this after setStartTime, setEndTime or setSelectedDays so sections match the current
     * fields.
     */
    public void refreshSections() {
        initSections();
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * 构造函数 for new
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param days 周期
     */
    public DeactivationTimeRule(int startTime, int endTime, String days) {
        // ruleId stays 0 for rules built here.
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
        initDays();
        initSections();
    }

    /**
     * 构造函数
     *
     * @param ruleId 规则ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param days 周期
     */
    public DeactivationTimeRule(int ruleId, int startTime, int endTime, String days) {
        this.ruleId = ruleId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
        initDays();
        initSections();
    }

    /**
     * True for any value of at least 1440, such as 1860; the context argument is not read.
     */
    private boolean isNextDay(int minutes, Context context) {
        return minutes >= MINUTES_OF_DAY;
    }

    /**
     * TimeSection
     */
    public static class TimeSection implements Comparable<TimeSection> {
        /**
         * Minutes from the start of day 1; after the week wrap in initSections, begin can be
         * negative and end can pass 10080.
         */
        private int begin;

        private int end;

        TimeSection(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        /**
         * True when one section contains the other, when this begins within [other.begin,
         * other.end), or when it ends within (other.begin, other.end]. Sections that only touch do
         * not overlap: [0, 60] against [60, 120] is false, while [0, 61] against [60, 120] is
         * true.
         */
        private boolean overlaps(TimeSection other) {
            if (other == null) {
                return false;
            }
            if (this.begin >= other.getBegin() && this.end <= other.getEnd()) {
                return true;
            }
            if (this.begin <= other.getBegin() && this.end >= other.getEnd()) {
                return true;
            }
            if (this.begin >= other.getBegin() && this.begin < other.getEnd()) {
                return true;
            }
            if (this.end > other.getBegin() && this.end <= other.getEnd()) {
                return true;
            }
            return false;
        }

        /**
         * Orders by begin only; a null argument sorts first.
         */
        @Override
        public int compareTo(TimeSection another) {
            if (another == null) {
                Logger2.error(TAG, "compareTo -> get null params");
                return 1;
            }
            return Integer.compare(this.begin, another.getBegin());
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }

        /**
         * equals and hashCode are identity-based, so two sections with the same bounds are not
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return "TimeSection{" + "mBegin=" + begin + ", mEnd=" + end + '}';
        }
    }
}
