/*
 * Holds one daily time rule: a name, a total time and a comma-separated string of selected day
 * numbers, which initDays parses into dayList for the repeat text. Rules are built from values,
 * from a Parcel through CREATOR, or by clone, and writeToParcel writes the same four fields the
 * Parcel constructor reads back. setSelectedDays rewrites days and dayList together from a boolean
 * array, while daySection is parsed only by the Parcel constructor and the four-argument
 * constructor. Rules sort by totalTime and are equal when name, total time and days match.
 */
package com.hihonor.parentcontrol.parent.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DailyTimeRule
 */
public class DailyTimeRule implements Parcelable, Cloneable, Comparable<DailyTimeRule> {
    public static final Parcelable.Creator<DailyTimeRule> CREATOR = new Parcelable.Creator<DailyTimeRule>() {
        @Override
        public DailyTimeRule createFromParcel(Parcel source) {
            return new DailyTimeRule(source);
        }

        @Override
        public DailyTimeRule[] newArray(int size) {
            return new DailyTimeRule[size];
        }
    };

    private static final String TAG = "DailyTimeRule";

    /**
     * Days string the Parcel constructor falls back to when it gets a null Parcel; it matches the
     * days of createWorkday.
     */
    private static final String DEFAULT_WORKDAY = "1,2,3,4,5";

    /**
     * Day numbers parsed from days, kept in the string's order; isConsecutive and getRepeatString
     * read it.
     */
    private List<Integer> dayList;

    private int ruleId;

    private String ruleName;

    private int totalTime;

    /**
     * Comma-separated day numbers such as "1,3,5"; equals, hashCode and the Parcel use this
     * string, not dayList.
     */
    private String days;

    /**
     * Only the Parcel constructor and the four-argument constructor build this, so getDaySection
     * returns null for rules from the three-argument constructor.
     */
    private DaySection daySection;

    /**
     * 构造函数
     *
     * @param ruleName 规则名称
     * @param totalTime 总时长
     * @param days 周期
     */
    public DailyTimeRule(String ruleName, int totalTime, String days) {
        this.ruleName = ruleName;
        this.totalTime = totalTime;
        this.days = days;
        // dayList is parsed here but daySection is not built, and ruleId stays 0.
        initDays();
    }

    /**
     * 创建工作日规则
     *
     * @return 工作日规则
     */
    public static DailyTimeRule createWorkday() {
        // Goes through the three-argument constructor, so the result has ruleId 0 and a null
        // daySection.
        return new DailyTimeRule("workday", 120, "1,2,3,4,5");
    }

    private void initDays() {
        if (dayList == null) {
            dayList = new ArrayList<>(0);
        } else {
            dayList.clear();
        }
        // A null or empty days string leaves dayList empty rather than null.
        if (TextUtils.isEmpty(days)) {
            Logger2.warn(TAG, "initDays -> empty days");
            return;
        }

        // The try wraps the whole loop, so a non-numeric token stops parsing and keeps only the
        // numbers before it: "1,x,3" gives [1]. Empty tokens are skipped, so "1,,3" gives [1,3].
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

    /**
     * True only when dayList is exactly 1, 2, ..., n in order: [1,2,3] is true, while [2,3] and
     * [1,3] are false. An empty list also returns true, but getRepeatString returns before
     * reaching that case.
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

    @Override
    public DailyTimeRule clone() {
        // Object.clone copies fields shallowly; dayList is then copied, while daySection stays
        // shared with this rule. The constructor is used only if super.clone does not return a DailyTimeRule.
        DailyTimeRule timeRule = null;
        try {
            Object obj = super.clone();
            if (obj instanceof DailyTimeRule) {
                timeRule = (DailyTimeRule) obj;
                if (dayList != null) {
                    timeRule.dayList = new ArrayList<>(dayList);
                }
            }
        } catch (CloneNotSupportedException e) {
            Logger2.debug(TAG, "CloneNotSupportedException");
        }
        if (timeRule == null) {
            timeRule = new DailyTimeRule(ruleId, ruleName, totalTime, days);
        }
        return timeRule;
    }

    /**
     * Orders by totalTime only, so rules with different names and equal times compare as 0; a null
     * argument sorts before this rule.
     */
    @Override
    public int compareTo(DailyTimeRule another) {
        if (another == null) {
            Logger2.error(TAG, "compareTo -> get null params");
            return 1;
        }
        return Integer.compare(this.totalTime, another.getTotalTime());
    }

    public List<Integer> getDayList() {
        return dayList;
    }

    /**
     * ruleId is not compared, so a stored rule and an unsaved rule with the same values are equal.
     * This rule's ruleName and days must be non-null. Any object that is not a DailyTimeRule fails
     * the identity check of Object.equals and is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DailyTimeRule) {
            DailyTimeRule timeRule = (DailyTimeRule) obj;
            return (this.ruleName.equals(timeRule.getRuleName())) && (this.totalTime == timeRule.getTotalTime())
                && (this.days.equals(timeRule.getDays()));
        }
        return super.equals(obj);
    }

    public DaySection getDaySection() {
        return daySection;
    }

    public String getDays() {
        return days;
    }

    /**
     * Hashes the same three fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ruleName, totalTime, days);
    }

    public int getId() {
        return ruleId;
    }

    /**
     * 重复规则
     *
     * @param context 上下文
     * @return 按顺序展示的周期
     */
    public String getRepeatString(Context context) {
        if (context == null) {
            Logger2.error(TAG, "getRepeatString -> get null context");
            return "";
        }
        // dayList must be non-null here; it is null only after the Parcel constructor received a
        // null Parcel.
        if (dayList.isEmpty()) {
            Logger2.warn(TAG, "getRepeatString -> there is no selected days");
            return "";
        }

        // One of three forms is chosen. A dayList of 1..7 gives the everyday string. A dayList of
        // 1..5 gives consequent_selected filled with the first and fifth week_hobby entries.
        // Anything else gives the entries for each day joined by spaces: [1,3,6] uses entries 0, 2
        // and 5, and a consecutive list such as [1,2,3] also takes this last path.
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
            // Null days and days outside 1 to the array length are skipped, so dayTexts[day - 1]
            // stays in bounds.
            if (day == null || day <= 0 || day > dayTexts.length) {
                continue;
            }
            sb.append(dayTexts[day - 1]);
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Only the string changes; dayList and daySection keep their earlier contents, so
     * getRepeatString still reflects the old days.
     */
    public void setDays(String day) {
        days = day;
    }

    public void setId(int ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * DaySections selected days.
     *
     * @param daySections weekdays(0~6) or everyday selected
     */
    public void setSelectedDays(boolean[] daySections) {
        // update days
        StringBuilder sb = new StringBuilder(0);
        // Index i stands for day i + 1, so {true, false, true} gives days "1,3" and dayList [1,3];
        // with nothing selected both become empty. daySection is not updated here.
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

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        return "DailyTimeRule{" + "mId=" + ruleId + ", mRuleName=" + ruleName + ", mTotalTime=" + totalTime
            + ", mDays='" + days + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            Logger2.error(TAG, "writeToParcel -> get null params");
            return;
        }
        // This order must match the Parcel constructor. dayList and daySection are not written;
        // the reading side rebuilds them from days.
        dest.writeInt(this.ruleId);
        dest.writeString(this.ruleName);
        dest.writeInt(this.totalTime);
        dest.writeString(this.days);
    }

    public DailyTimeRule(Parcel source) {
        // With a null Parcel, ruleId and totalTime stay 0, and dayList and daySection stay null.
        if (source == null) {
            Logger2.error(TAG, "DailyTimeRule -> get null params");
            this.ruleName = "";
            this.days = DEFAULT_WORKDAY;
            return;
        }
        this.ruleId = source.readInt();
        this.ruleName = source.readString();
        this.totalTime = source.readInt();
        this.days = source.readString();
        // DaySection needs a non-null string, so the days read here must have been written
        // non-null.
        this.daySection = new DaySection(days);
        initDays();
    }

    /**
     * 构造函数
     *
     * @param ruleId 规则ID
     * @param ruleName 规则名称
     * @param totalTime 总时长
     * @param days 周期
     */
    public DailyTimeRule(int ruleId, String ruleName, int totalTime, String days) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.totalTime = totalTime;
        this.days = days;
        this.daySection = new DaySection(days);
        initDays();
    }

    /**
     * DaySection 周期中选中的天
     */
    public static class DaySection implements Cloneable {
        /**
         * Parsed day numbers, in string order, with duplicates kept.
         */
        private ArrayList<Integer> dayNumbers;

        /**
         * daysString must be non-null. Unlike initDays, each token is parsed separately, so
         * "1,x,3" keeps [1,3] and only logs the bad token.
         */
        public DaySection(String daysString) {
            dayNumbers = new ArrayList<Integer>(0);

            if (daysString.isEmpty()) {
                Logger2.warn(TAG, "DaySection() string is empty.");
                return;
            }

            String[] daysArray = daysString.split(",");
            // A string made only of commas, such as ",", splits into an empty array and ends here.
            if (daysArray.length < 1) {
                Logger2.warn(TAG, "DaySection() parse error! string: " + daysString);
                return;
            }

            for (String t : daysArray) {
                if (t.isEmpty()) {
                    continue;
                }
                try {
                    dayNumbers.add(Integer.valueOf(t));
                } catch (NumberFormatException e) {
                    Logger2.error(TAG, "DaySection() valueOf error! t: " + t);
                }
            }
        }

        /**
         * Linear scan: for "1,3,5", containsDay(3) is true and containsDay(2) is false.
         */
        public boolean containsDay(int day) {
            for (Integer i : dayNumbers) {
                if (i.intValue() == day) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object clone() {
            DaySection cloned = null;
            try {
                cloned = (DaySection) super.clone();
                // The list is copied so the clone's days can change without touching this section;
                // null is returned only if super.clone throws.
                cloned.dayNumbers = (ArrayList<Integer>) dayNumbers.clone();
            } catch (CloneNotSupportedException e) {
                Logger2.error(TAG, "DaySection :: clone() catch exception");
            }
            return cloned;
        }

        @Override
        public String toString() {
            // Joins the parsed numbers with commas, so [1,3] gives "1,3"; tokens dropped during
            // parsing do not reappear.
            int size = dayNumbers.size();
            StringBuilder sb = new StringBuilder(0);
            for (int i = 0; i < size; ++i) {
                sb.append(dayNumbers.get(i));
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }
}
