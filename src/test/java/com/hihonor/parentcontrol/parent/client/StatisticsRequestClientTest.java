package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.data.AppUsageTable;
import com.hihonor.parentcontrol.parent.data.PhoneUsageTable;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Keeping the stored usage current: yesterday's statistics roll over to today on the date change
 * (StatisticsRequestClient's receiver) and on the refresh broadcast the DB helpers send for stale data
 * (RefreshStatisticReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsRequestClientTest {
    private static final String TODAY_HOURS = GsonUtil.toJson(Collections.nCopies(24, 0L));

    private final long today = TimeUtils.getTodayStartTime();
    private final long yesterday = today - 86_400_000L;

    /** The client registers its receivers on the application when it is made; the process keeps the one an earlier
     * test made on its own application, so this test makes its own. */
    @Before
    public void newClient() throws Exception {
        Field instance = StatisticsRequestClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StatisticsRequestClient.getInstance();
    }

    /** What the client's callbacks store for a StatisticsInfo the child's phone reported yesterday. */
    private void storeYesterday(String kid) {
        StatisticsInfo day = GsonUtil.fromJson("{\"granularity\":1,\"cycleTime\":" + yesterday
                + ",\"content\":{\"phoneUsage\":{\"usageTime\":[0,0,0,0,0,0,0,0,60000],\"unlockTimes\":[0,2]}}}",
                StatisticsInfo.class);
        StatisticsInfo week = GsonUtil.fromJson("{\"granularity\":7,\"cycleTime\":" + yesterday
                + ",\"content\":{\"phoneUsage\":{\"usageTime\":[1,2,3,4,5,6,7],\"unlockTimes\":[7,6,5,4,3,2,1]},"
                + "\"appUsage\":{\"com.example.game\":[10,20,30,40,50,60,70]}}}", StatisticsInfo.class);
        day.setStudentId(kid);
        week.setStudentId(kid);
        assertTrue(PhoneUsageDbHelper.getInstance().saveUsageStatInfo(day));
        assertTrue(PhoneUsageDbHelper.getInstance().saveUsageStatInfo(week));
        assertTrue(AppUsageDbHelper.getInstance().saveUsageStatInfo(week));
    }

    private static PhoneUsageTable phone(String kid, int granularity, String dataType) {
        List<PhoneUsageTable> tables = PhoneUsageDbHelper.getInstance().queryTables(kid, granularity, dataType);
        assertEquals(1, tables.size());
        return tables.get(0);
    }

    private static AppUsageTable app(String kid) {
        List<AppUsageTable> tables = AppUsageDbHelper.getInstance().queryByStudentId(kid);
        assertEquals(1, tables.size());
        return tables.get(0);
    }

    @Test
    public void dateChangeRollsTheStoredUsageOverToToday() {
        String kid = "child-rollover";
        storeYesterday(kid);

        TestEnv.context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        TestEnv.waitUntil(() -> phone(kid, 7, "usageTime").getCycleTime() == today);

        // A new day starts empty; the week drops its oldest day and gets an empty today.
        assertEquals(TODAY_HOURS, phone(kid, 1, "usageTime").getTimeString());
        assertEquals(TODAY_HOURS, phone(kid, 1, "unlockTimes").getTimeString());
        assertEquals(today, phone(kid, 1, "unlockTimes").getCycleTime());
        assertEquals("[2,3,4,5,6,7,0]", phone(kid, 7, "usageTime").getTimeString());
        assertEquals("[6,5,4,3,2,1,0]", phone(kid, 7, "unlockTimes").getTimeString());
        assertEquals("[20,30,40,50,60,70,0]", app(kid).getTimeString());
        assertEquals(today, app(kid).getCycleTime());

        // A second date change on the same day changes nothing.
        TestEnv.context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        TestEnv.waitUntil(() -> true);
        assertEquals("[2,3,4,5,6,7,0]", phone(kid, 7, "usageTime").getTimeString());
    }

    @Test
    public void staleUsageAsksForTheRefreshThatRollsItOver() {
        String kid = "child-refresh";
        storeYesterday(kid);

        // The home card finds only yesterday's numbers: it shows none and asks for the refresh (dataType 0).
        assertEquals(0L, PhoneUsageDbHelper.getInstance().queryUsageStatCardData(kid).getCycleTime());
        TestEnv.waitUntil(() -> phone(kid, 1, "usageTime").getCycleTime() == today
                && phone(kid, 7, "usageTime").getCycleTime() == today);
        assertEquals("[2,3,4,5,6,7,0]", phone(kid, 7, "usageTime").getTimeString());
        assertEquals(yesterday, app(kid).getCycleTime());

        AppUsageDbHelper.getInstance().sendRefreshBroadcast(); // dataType 1
        TestEnv.waitUntil(() -> app(kid).getCycleTime() == today);
        assertEquals("[20,30,40,50,60,70,0]", app(kid).getTimeString());
    }
}
