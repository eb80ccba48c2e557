/*
 * Keeps daily time-limit rules for a parent and student pair in the provider-backed TimeRuleTable,
 * turning rows into DailyTimeRule objects for callers. insertRule validates a new rule, then calls
 * removeOverlappingRules, which reads the pair's rules with getRules and strips the new rule's
 * days from each other rule, saving it with updateRule or removing it with deleteRule when no days
 * remain. parseTodayTime matches the stored rules against the current weekday index and converts
 * the first match's minutes to milliseconds. The single instance is created lazily behind a
 * double-checked lock.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.TimeRuleTable;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyTimeRuleDbHelper extends BaseProviderHelper<TimeRuleTable> {
    private static final String TAG = "DailyTimeRuleDbHelper";

    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile DailyTimeRuleDbHelper instance;

    /**
     * 双重检查单例模式获取DailyTimeRuleDbHelper实例
     *
     * @return DailyTimeRuleDbHelper实例
     */
    public static DailyTimeRuleDbHelper getInstance() {
        if (instance == null) {
            synchronized (DailyTimeRuleDbHelper.class) {
                if (instance == null) {
                    instance = new DailyTimeRuleDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 删除与新规则有重叠日期的规则
     *
     * @param dailyTimeRule 新规则
     * @param parentId 父id
     * @param studentId 学生id
     * @return true：发生过修改 false：未发生修改
     */
    private boolean removeOverlappingRules(DailyTimeRule dailyTimeRule,
            String parentId, String studentId) {
        // Empty ids make getRules return an empty list, so nothing is changed and false is
        // returned.
        List<DailyTimeRule> rules = getRules(parentId, studentId);
        if (rules.isEmpty()) {
            return false;
        }
        boolean result = false;
        for (DailyTimeRule rule : rules) {
            // id相同 是同一条规则
            if (dailyTimeRule.getId() != rule.getId()) {
                // removeAll strips the new rule's days from this rule and reports whether any were
                // present, e.g. existing days [1, 2, 3] minus new [3, 4] leaves [1, 2], which is
                // joined as "1,2" and saved.
                if (rule.getDayList().removeAll(dailyTimeRule.getDayList())) {
                    // A rule left with no days is deleted outright; this path does not set result,
                    // so only trimmed-and-saved rules make the method return true.
                    if (rule.getDayList().isEmpty()) {
                        deleteRule(parentId, studentId, rule.getId());
                    } else {
                        rule.setDays(joinWithSeparator(rule.getDayList(), ","));
                        updateRule(parentId, studentId, rule);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rejects only a null rule, name or days string; an empty days string or a zero total time
     * passes.
     */
    private boolean isValidRule(DailyTimeRule dailyTimeRule) {
        if (dailyTimeRule == null) {
            return false;
        }
        if (dailyTimeRule.getRuleName() == null) {
            return false;
        }
        if (dailyTimeRule.getDays() == null) {
            return false;
        }
        return true;
    }

    private String joinWithSeparator(List<Integer> dayList, String separator) {
        StringBuilder result = new StringBuilder();
        int size = dayList.size();
        for (int index = 0; index < size; index++) {
            result.append(dayList.get(index));
            result.append(separator);
        }
        // Appends the separator after every element and then drops the last character, so [1, 3,
        // 5] with "," gives "1,3,5"; this assumes a one-character separator and a non-empty list,
        // which the caller ensures by checking isEmpty first.
        return result.toString().substring(0,
                result.toString().length() - 1);
    }

    /**
     * Writes neither id nor device_id, though fromCursor reads both; total_time is stored as
     * given, which parseTodayTime treats as minutes.
     */
    private ContentValues toContentValues(TimeRuleTable timeRuleTable) {
        ContentValues values = new ContentValues();
        values.put("parent_id", timeRuleTable.getParentId());
        values.put("student_id", timeRuleTable.getStudentId());
        values.put("rule_name", timeRuleTable.getRuleName());
        values.put("days", timeRuleTable.getDays());
        values.put("total_time", timeRuleTable.getTotalTime());
        return values;
    }

    @Override
    protected ContentValues toValues(TimeRuleTable data) {
        return toContentValues(data);
    }

    @Override
    protected ContentValues toUpdateValues(TimeRuleTable data) {
        return toContentValues(data);
    }

    // 将 cursor 里的内容写入 TimeRuleTable 类
    @Override
    protected TimeRuleTable fromCursor(Cursor cursor) {
        TimeRuleTable timeRuleTable = new TimeRuleTable();
        if (cursor == null) {
            return timeRuleTable;
        }
        // Reads only the row the cursor currently points at; the cursor is not moved here.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String parentUserId =
                cursor.getString(cursor.getColumnIndex("parent_id"));
        String studentId =
                cursor.getString(cursor.getColumnIndex("student_id"));
        String deviceId =
                cursor.getString(cursor.getColumnIndex("device_id"));
        String ruleName =
                cursor.getString(cursor.getColumnIndex("rule_name"));
        int totalTime =
                cursor.getInt(cursor.getColumnIndex("total_time"));
        String days =
                cursor.getString(cursor.getColumnIndex("days"));
        timeRuleTable.setId(id);
        timeRuleTable.setParentId(parentUserId);
        timeRuleTable.setStudentId(studentId);
        timeRuleTable.setDeviceId(deviceId);
        timeRuleTable.setRuleName(ruleName);
        timeRuleTable.setTotalTime(totalTime);
        timeRuleTable.setDays(days);
        return timeRuleTable;
    }

    /**
     * 获取今天匹配的日规则总时长，未匹配到日规则则返回-1，取第一条匹配的规则
     *
     * @param parentId 父id
     * @param studentId 学生id
     * @return 规则对应的总时长（毫秒）
     */
    public long parseTodayTime(String parentId, String studentId) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)) {
            Logger2.error("DailyTimeRuleDbHelper", "parseTodayTime -> get empty id");
            return -1L;
        }

        final String where = "parent_id =? and student_id =? ";
        String[] selectionArgs = new String[] {parentId, studentId};
        List<TimeRuleTable> timeRuleTables
                = super.query(new TimeRuleTable(), where, selectionArgs);
        if (timeRuleTables.isEmpty()) {
            Logger2.error("DailyTimeRuleDbHelper", "parseTodayTime -> query empty data");
            return -1L;
        }
        // Rules are tried in query order and the first whose day section contains today's index
        // wins; null rows and rules without a day section are skipped.
        int dayIndex = TimeUtils.getWeekDayIndex();
        for (TimeRuleTable timeRuleTable : timeRuleTables) {
            if (timeRuleTable == null) {
                continue;
            }
            DailyTimeRule dailyTimeRule = new DailyTimeRule(timeRuleTable.getId(),
                    timeRuleTable.getRuleName(), timeRuleTable.getTotalTime(),
                    timeRuleTable.getDays());
            DailyTimeRule.DaySection daySection = dailyTimeRule.getDaySection();
            // A 45-minute total, for example, returns 45 * 60000 = 2,700,000 ms; the long literal
            // keeps the product in long arithmetic.
            if (daySection != null && daySection.containsDay(dayIndex)) {
                // 分钟转换为毫秒
                return dailyTimeRule.getTotalTime() * 60000L;
            }
        }
        // -1 also covers the case where rules exist but none of them includes today.
        return -1L;
    }

    /**
     * 更新规则时长
     *
     * @param parentUserId 家长id
     * @param studentId 被绑定学生id
     * @param dailyTimeRule 更新的时长规则
     * @return true：更新成功 false：更新失败
     */
    public boolean updateRule(String parentUserId, String studentId,
            DailyTimeRule dailyTimeRule) {
        if (dailyTimeRule == null || TextUtils.isEmpty(parentUserId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "updateRulesTime -> get null params");
            return false;
        }
        // Only the row matching parent, student and the rule's own id is targeted, so a rule id
        // from another pair updates nothing.
        TimeRuleTable table = new TimeRuleTable(dailyTimeRule);
        table.setParentId(parentUserId);
        table.setStudentId(studentId);
        final String where = "parent_id=? and student_id=? and id=?";
        String[] whereArgs =
                new String[] {parentUserId, studentId, String.valueOf(dailyTimeRule.getId())};
        // failToUpdate runs only when updateWhere returns false; it logs the id and returns false,
        // so the overall result equals the update's result.
        return super.updateWhere(table, where, whereArgs) || failToUpdate(
                dailyTimeRule.getId());
    }

    private boolean failToUpdate(int ruleTimeId) {
        Logger2.error(TAG, "updateRules() ->> update status failed. _id: " + ruleTimeId);
        return false;
    }

    /**
     * 删除规则
     *
     * @param parentUserId 父id
     * @param studentId 学生id
     * @param ruleId 删除的规则id
     * @return true：删除成功 false：删除失败
     */
    public boolean deleteRule(String parentUserId, String studentId, int ruleId) {
        if (TextUtils.isEmpty(parentUserId) || TextUtils.isEmpty(studentId)) {
            Logger2.warn("DailyTimeRuleDbHelper", "deleteRuleTime -> null parameter");
            return false;
        }

        final String where = "parent_id=? and student_id=? and id=?";
        String[] selectionArgs = new String[] {parentUserId, studentId, String.valueOf(ruleId)};
        return super.deleteWhere(new TimeRuleTable(), where, selectionArgs);
    }

    /**
     * 删除学生的所有规则
     *
     * @param studentId 学生id
     * @return true：删除成功 false：删除失败
     */
    public boolean deleteByStudentId(String studentId) {
        // No empty-id check here, and the where clause has no parent, so this removes the
        // student's rules under every parent.
        final String where = "student_id=?";
        String[] whereArgs = new String[] {studentId};
        return super.deleteWhere(new TimeRuleTable(), where, whereArgs);
    }

    /**
     * 删除规则
     *
     * @param parentUserId 父id
     * @param studentId 学生id
     * @return true：删除成功 false：删除失败
     */
    public boolean deleteByParentAndStudent(String parentUserId, String studentId) {
        // Unlike deleteRule, empty ids are not rejected here and go straight into the where
        // arguments.
        Logger2.debug("DailyTimeRuleDbHelper", "deleteRuleTimeByUid -> begin");
        final String where = "parent_id=? and student_id=?";
        String[] whereArgs = new String[] {parentUserId, studentId};
        return super.deleteWhere(new TimeRuleTable(), where, whereArgs);
    }

    /**
     * 获取家长指定子账号的规则
     *
     * @param parentUserId 父id
     * @param studentId 学生id
     * @return 规则列表
     */
    public List<DailyTimeRule> getRules(String parentUserId, String studentId) {
        // Empty ids give an empty list, never null, which removeOverlappingRules relies on when it
        // calls isEmpty.
        if (TextUtils.isEmpty(parentUserId) || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "getRuleTime -> get null params");
            return new ArrayList<DailyTimeRule>(0);
        }

        final String where = "parent_id=? and student_id=?";
        String[] selectionArgs = new String[] {parentUserId, studentId};
        List<TimeRuleTable> timeRuleTables
                = super.query(new TimeRuleTable(), where, selectionArgs);
        List<DailyTimeRule> rules = new ArrayList<>(0);
        if (timeRuleTables.size() == 0) {
            Logger2.debug(TAG, "getRuleTime -> query no ruleTime");
            return rules;
        }

        // Each row becomes a DailyTimeRule from its id, name, total time and days string; the
        // parent and student ids are not carried over.
        for (TimeRuleTable timeRuleTable : timeRuleTables) {
            rules.add(new DailyTimeRule(timeRuleTable.getId(),
                    timeRuleTable.getRuleName(), timeRuleTable.getTotalTime(),
                    timeRuleTable.getDays()));
        }
        return rules;
    }

    /**
     * 插入一个新规则
     *
     * @param dailyTimeRule 日时长规则
     * @param parentUserId 父id
     * @param studentId 学生id
     * @return true：插入成功 false：插入失败或未插入
     */
    public boolean insertRule(
            DailyTimeRule dailyTimeRule, String parentUserId, String studentId) {
        if (dailyTimeRule == null || TextUtils.isEmpty(parentUserId)
                || TextUtils.isEmpty(studentId)) {
            Logger2.error(TAG, "insertRule -> get null params");
            return false;
        }
        // Runs after the null check above, so in this path it adds only the checks on the name and
        // days string.
        if (!isValidRule(dailyTimeRule)) {
            Logger2.error(TAG, "insertRule -> invalid rule");
            return false;
        }
        // A rule whose days were all covered by the new one is deleted without setting isChanged,
        // so the new rule is still inserted in that case.
        boolean isChanged = removeOverlappingRules(dailyTimeRule, parentUserId, studentId);
        // 已修改过重叠规则时不再插入
        if (isChanged) {
            return false;
        }
        // 插入该规则
        TimeRuleTable table = new TimeRuleTable(dailyTimeRule);
        // The stored row takes its parent and student ids from the arguments, not from the rule
        // object.
        table.setParentId(parentUserId);
        table.setStudentId(studentId);
        return super.insert(table);
    }
}
