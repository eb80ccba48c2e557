package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.database.helper.AppUsageDbHelper;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.ui.fragment.AppUsageRankFragment;
import com.hihonor.parentcontrol.parent.util2.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * App-usage ranking and per-app trend: the child's phone reports its apps and their usage to the cloud stand-in,
 * the app loads them as at sign-in, AppUsageActivity ranks them and AppUsageDetailActivity shows one app's week.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUsageActivityTest {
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

    private static JsonObject app(String pkg, String name) {
        JsonObject app = new JsonObject();
        app.addProperty("package", pkg);
        app.addProperty("packageName", name);
        return app;
    }

    private static RecyclerView rows(Fragment rank) {
        RecyclerView rows = rank.getView().findViewById(R.id.app_stat_recycle);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static List<String> names(Fragment rank) {
        RecyclerView rows = rows(rank);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name))
                    .getText().toString());
        }
        return names;
    }

    @Test
    public void rankingListsAppsByUsageAndTheDetailShowsTheWeek() {
        String kid = "child-apps";
        CloudStandIn cloud = TestEnv.signInWithBoundChild(kid, "Mia");
        JsonObject installed = new JsonObject();
        installed.addProperty("deviceId", "dev-" + kid);
        JsonArray apps = new JsonArray();
        apps.add(app("com.example.game", "Game"));
        apps.add(app("com.example.books", "Books"));
        installed.add("appList", apps);
        JsonArray installedList = new JsonArray();
        installedList.add(installed);
        cloud.putAppList(kid, installedList);
        // The week, oldest day first: the game leads the week, the books lead today.
        JsonObject usage = new JsonObject();
        usage.add("com.example.game", values(60 * MIN, 60 * MIN, 60 * MIN, 0, 0, 0, 10 * MIN));
        usage.add("com.example.books", values(0, 0, 0, 0, 0, 0, 30 * MIN));
        JsonObject content = new JsonObject();
        content.add("appUsage", usage);
        JsonObject statistics = new JsonObject();
        statistics.addProperty("cycleTime", TimeUtils.getTodayStartTime());
        statistics.addProperty("granularity", 7);
        statistics.add("content", content);
        cloud.putStatistics(kid, statistics);

        AccountLoginClient client = AccountLoginClient.getInstance();
        client.startLoadBindInfo(null);
        TestEnv.waitUntil(() -> client.getMembers() != null && !client.getMembers().isEmpty());
        client.startLoadCardInfo();
        TestEnv.waitUntil(() -> AppUsageDbHelper.getInstance().queryByStudentId(kid).size() == 2);

        TestEnv.markChildSelected(kid);
        AppUsageActivity activity = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        Fragment[] tabs = new Fragment[2];
        TestEnv.waitUntil(() -> {
            List<Fragment> ranks = new ArrayList<>();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof AppUsageRankFragment && f.getView() != null
                        && rows(f).getAdapter() != null && rows(f).getAdapter().getItemCount() == 2) {
                    ranks.add(f);
                }
            }
            if (ranks.size() == 2) {
                tabs[0] = ranks.get(0);
                tabs[1] = ranks.get(1);
            }
            return ranks.size() == 2;
        });
        Context context = TestEnv.context();
        // "Today" (the first tab) ranks by the last day, "last seven days" by the sum.
        Fragment today = ((Checkable) tabs[0].getView().findViewById(R.id.today_button)).isChecked() ? tabs[0] : tabs[1];
        Fragment week = today == tabs[0] ? tabs[1] : tabs[0];
        assertEquals(List.of("Books", "Game"), names(today));
        assertEquals(List.of("Game", "Books"), names(week));
        View gameRow = rows(week).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(TimeUtils.formatElapsedTime(context, 190 * MIN), TestEnv.textOf(gameRow, R.id.elapsed_time));

        gameRow.performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        AppUsageDetailActivity detail = Robolectric.buildActivity(AppUsageDetailActivity.class, detailIntent)
                .setup().get();
        assertEquals(TimeUtils.formatElapsedTime(context, 190 * MIN), TestEnv.textOf(detail, R.id.week_time_text));
        assertEquals(TimeUtils.formatElapsedTime(context, 10 * MIN), TestEnv.textOf(detail, R.id.day_time_text));
        ILineDataSet trend = ((LineChart) detail.findViewById(R.id.app_week_line_chart)).getData()
                .getDataSetByIndex(0);
        assertEquals(7, trend.getEntryCount());
        // The week's peak is an hour, so the trend is plotted in hours.
        assertEquals(1f, trend.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(0f, trend.getEntryForIndex(3).getY(), 0f);
        assertEquals(10f / 60f, trend.getEntryForIndex(6).getY(), 0.001f);
    }
}
