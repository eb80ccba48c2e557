package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cloudstandin.CloudStandIn;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.database.helper.PhoneUsageDbHelper;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.ui.fragment.UsageStatDayFragment;
import com.hihonor.parentcontrol.parent.ui.fragment.UsageStatWeekFragment;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone-usage statistics: the child's phone reports usage to the cloud stand-in, the app loads it as at sign-in
 * (AccountLoginClient.startLoadCardInfo) and UsageStatActivity shows the day and week views.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatActivityTest {
    private static final long MIN = 60_000L;

    @After
    public void removeStickyEvents() {
        EventBus.getDefault().removeStickyEvent(StatusEvent.class);
    }

    private static JsonArray values(long... values) {
        JsonArray array = new JsonArray();
        for (long v : values) {
            array.add(v);
        }
        return array;
    }

    private static long[] hours(int hourA, long valueA, int hourB, long valueB) {
        long[] day = new long[24];
        day[hourA] = valueA;
        day[hourB] = valueB;
        return day;
    }

    /** A StatisticsInfo as the child's phone reports it. */
    private static JsonObject phoneUsage(int granularity, JsonArray usageTime, JsonArray unlockTimes) {
        JsonObject usage = new JsonObject();
        usage.add("usageTime", usageTime);
        usage.add("unlockTimes", unlockTimes);
        JsonObject content = new JsonObject();
        content.add("phoneUsage", usage);
        JsonObject info = new JsonObject();
        info.addProperty("cycleTime", TimeUtils.getTodayStartTime());
        info.addProperty("granularity", granularity);
        info.add("content", content);
        return info;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static IBarDataSet bars(Fragment fragment, int chartId) {
        return ((BarChart) fragment.getView().findViewById(chartId)).getData().getDataSetByIndex(0);
    }

    @Test
    public void dayAndWeekViewsShowTheReportedTotalsBarsAndUnlocks() {
        String kid = "child-usage";
        CloudStandIn cloud = TestEnv.signInWithBoundChild(kid, "Mia");
        // Today: 30 min at 8 h, 45 min at 20 h, unlocked 3 and 5 times; the week: 1 h six days ago and today's 75 min.
        cloud.putStatistics(kid, phoneUsage(1, values(hours(8, 30 * MIN, 20, 45 * MIN)), values(hours(8, 3, 20, 5))));
        cloud.putStatistics(kid, phoneUsage(7, values(60 * MIN, 0, 0, 0, 0, 0, 75 * MIN), values(10, 0, 0, 0, 0, 0, 8)));

        AccountLoginClient client = AccountLoginClient.getInstance();
        client.startLoadBindInfo(null);
        TestEnv.waitUntil(() -> client.getMembers() != null && !client.getMembers().isEmpty());
        client.startLoadCardInfo();
        PhoneUsageDbHelper db = PhoneUsageDbHelper.getInstance();
        TestEnv.waitUntil(() -> db.queryTablesByGranularity(kid, 1).size() == 2
                && db.queryTablesByGranularity(kid, 7).size() == 2);

        TestEnv.markChildSelected(kid);
        UsageStatActivity activity = Robolectric.buildActivity(UsageStatActivity.class).setup().get();
        Fragment[] views = new Fragment[2];
        TestEnv.waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                views[f instanceof UsageStatDayFragment ? 0 : f instanceof UsageStatWeekFragment ? 1 : 0] = f;
            }
            return views[0] != null && views[1] != null && bars(views[1], R.id.usage_stat_bar_chart).getYMax() > 0
                    && bars(views[0], R.id.unlock_stat_bar_chart).getYMax() > 0;
        });
        Context context = TestEnv.context();

        Fragment day = views[0];
        assertEquals(TimeUtils.formatElapsedTime(context, 75 * MIN), text(day, R.id.used_time_text));
        assertEquals(context.getString(R.string.times_count, 8L), text(day, R.id.unlock_times_text));
        IBarDataSet dayBars = bars(day, R.id.usage_stat_bar_chart);
        assertEquals(25, dayBars.getEntryCount());
        assertEquals(30 * MIN, (long) dayBars.getEntryForIndex(8).getY());
        assertEquals(45 * MIN, (long) dayBars.getEntryForIndex(20).getY());
        assertEquals(5f, bars(day, R.id.unlock_stat_bar_chart).getEntryForIndex(20).getY(), 0f);

        Fragment week = views[1];
        assertEquals(TimeUtils.formatElapsedTime(context, 135 * MIN), text(week, R.id.used_time_text));
        assertEquals(context.getString(R.string.times_count, 18L), text(week, R.id.unlock_times_text));
        IBarDataSet weekBars = bars(week, R.id.usage_stat_bar_chart);
        assertEquals(7, weekBars.getEntryCount());
        assertEquals(60 * MIN, (long) weekBars.getEntryForIndex(0).getY());
        assertEquals(75 * MIN, (long) weekBars.getEntryForIndex(6).getY());
    }
}
