package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.DailyTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AvailableDurationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AvailableDurationsPdu;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;
import com.hihonor.uikit.phone.hwedittext.widget.HwErrorTipTextLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Screen-time rules: RuleTimeActivity with its add/edit screen, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleTimeActivityTest {
    private CloudStandIn cloud;

    @After
    public void removeStickyEvents() {
        EventBus.getDefault().removeStickyEvent(TaggedValueEvent.class);
    }

    /** Signs in, binds the child and selects it as MainPresenter does. Each test has its own child: the strategy
     * client keeps its load cache per child for the process. */
    private void selectChild(String childId) {
        cloud = TestEnv.signInAndMarkChildSelected(childId, "Mia");
    }

    private static ActivityController<RuleTimeActivity> openList() {
        ActivityController<RuleTimeActivity> list = Robolectric.buildActivity(RuleTimeActivity.class).setup();
        // The add button starts enabled, so it says nothing about the resume's load: its query, then the list
        // refresh that query's answer starts.
        TestEnv.waitForPoolAndFollowUps();
        TestEnv.waitUntil(() -> list.get().findViewById(R.id.tv_rule_add).isEnabled());
        return list;
    }

    private static RecyclerView ruleList(RuleTimeActivity activity) {
        return activity.findViewById(R.id.rv_rule_list);
    }

    /** The detail screen the list (add button or a row) asked for. */
    private static ActivityController<RuleTimeDetailActivity> openDetail(RuleTimeActivity list) {
        Intent next = TestEnv.nextStartedActivity(list, RuleTimeDetailActivity.class);
        ActivityController<RuleTimeDetailActivity> detail =
                Robolectric.buildActivity(RuleTimeDetailActivity.class, next).setup();
        TestEnv.waitUntil(() -> detail.get().findViewById(R.id.row_rule_name) != null);
        return detail;
    }

    private static void setName(RuleTimeDetailActivity detail, String name) {
        AlertDialog dialog = TestEnv.clickForDialog(detail, R.id.row_rule_name);
        EditText edit = ((HwErrorTipTextLayout) dialog.findViewById(R.id.cust_quest)).getEditText();
        edit.setText(name);
        TestEnv.confirm(dialog);
    }

    /** Toggles days in the repeat dialog; the list starts on Sunday (position 0 = day 7, position n = day n). */
    private static AlertDialog toggleDays(RuleTimeDetailActivity detail, int... positions) {
        AlertDialog dialog = TestEnv.clickForDialog(detail, R.id.row_rule_repeat);
        for (int position : positions) {
            dialog.getListView().performItemClick(null, position, position);
        }
        return dialog;
    }

    private static void setTotalTime(RuleTimeDetailActivity detail, int hour, int minute) {
        AlertDialog dialog = TestEnv.clickForDialog(detail, R.id.row_time_totaltime);
        TimePicker picker = TestEnv.findViewOfType(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        TestEnv.confirm(dialog);
    }

    /** Adds a rule through the add button and the detail screen: the Mon-Fri template with those days toggled. */
    private static void addRule(RuleTimeActivity list, String name, int hour, int minute, int... dayPositions) {
        list.findViewById(R.id.tv_rule_add).performClick();
        ActivityController<RuleTimeDetailActivity> detail = openDetail(list);
        setName(detail.get(), name);
        TestEnv.confirm(toggleDays(detail.get(), dayPositions));
        setTotalTime(detail.get(), hour, minute);
        detail.get().findViewById(R.id.base_add).performClick();
        assertTrue(detail.get().isFinishing());
    }

    /** The durations of the availableDuration strategy the cloud keeps for the child, once it holds version > after. */
    private JsonArray uploadedDurations(String childId, int after) {
        TestEnv.waitUntil(() -> version(childId) > after);
        return TestEnv.uploadedStrategy(cloud, childId, "availableDuration").getAsJsonArray("durations");
    }

    private int version(String childId) {
        return TestEnv.uploadedStrategyVersion(cloud, childId, "availableDuration");
    }

    @Test
    public void addedRuleIsStoredAndUploadedWhenTheListResumes() {
        selectChild("child-rt-add");
        ActivityController<RuleTimeActivity> list = openList();
        assertEquals(View.GONE, ruleList(list.get()).getVisibility());

        addRule(list.get(), "School days", 1, 30, 2, 4, 5); // Mon-Fri template: drop Tue, Thu, Fri

        List<DailyTimeRule> stored = DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, "child-rt-add");
        assertEquals(1, stored.size());
        assertEquals("School days", stored.get(0).getRuleName());
        assertEquals("1,3", stored.get(0).getDays());
        assertEquals(90, stored.get(0).getTotalTime());

        list.pause().resume();
        JsonObject duration = uploadedDurations("child-rt-add", 0).get(0).getAsJsonObject();
        assertEquals("School days", duration.get("ruleName").getAsString());
        assertEquals("1,3", duration.get("days").getAsString());
        assertEquals(90, duration.get("duration").getAsInt());
        // notifyChild=true: the child is told to fetch it (push 1021).
        TestEnv.waitUntil(() -> !cloud.pushesTo("child-rt-add").isEmpty());
        assertEquals("1021", cloud.pushesTo("child-rt-add").get(0).get("command").getAsString());
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, ruleList(list.get()).getVisibility());
    }

    @Test
    public void twoAddedRulesStayOnTheListAsUploadedWhenTheQueryOvertakesTheSend() {
        String kid = "child-rt-two";
        selectChild(kid);
        ActivityController<RuleTimeActivity> list = openList();
        list.pause(); // the detail screen covers the list
        addRule(list.get(), "School days", 1, 30, 5); // Mon-Thu
        TestEnv.resumeWithQueryOvertakingSend(cloud, kid, "availableDuration", list::resume);
        assertEquals(1, uploadedDurations(kid, 0).size());
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 1);

        int first = version(kid);
        list.pause();
        addRule(list.get(), "Long weekend", 3, 0, 0, 1, 2, 3, 4, 5, 6); // Sat+Sun
        TestEnv.resumeWithQueryOvertakingSend(cloud, kid, "availableDuration", list::resume);
        assertEquals(2, uploadedDurations(kid, first).size());
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 2);
    }

    private static void tapRow(RuleTimeActivity list, int position) {
        RecyclerView rows = ruleList(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void editAndDeleteRewriteTheRulesAndTheUploadWithinTheLimitOfSeven() {
        String kid = "child-rt-edit";
        selectChild(kid);
        DailyTimeRuleDbHelper db = DailyTimeRuleDbHelper.getInstance();
        for (int day = 1; day <= 7; day++) {
            db.insertRule(new DailyTimeRule("Day " + day, 60, String.valueOf(day)), TestEnv.PARENT, kid);
        }
        ActivityController<RuleTimeActivity> list = openList();
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, list.get().findViewById(R.id.tv_rule_add).getVisibility());

        // Edit "Day 1": add Tuesday and set 45 minutes. Tuesday leaves "Day 2", which has no day left and goes.
        tapRow(list.get(), 0);
        ActivityController<RuleTimeDetailActivity> edit = openDetail(list.get());
        TestEnv.confirm(toggleDays(edit.get(), 2));
        setTotalTime(edit.get(), 0, 45);
        edit.get().findViewById(R.id.base_add).performClick();
        assertTrue(edit.get().isFinishing());
        List<DailyTimeRule> stored = db.getRules(TestEnv.PARENT, kid);
        assertEquals(6, stored.size());
        assertEquals("1,2", stored.get(0).getDays());
        assertEquals(45, stored.get(0).getTotalTime());

        list.pause().resume();
        JsonArray uploaded = uploadedDurations(kid, 0);
        assertEquals(6, uploaded.size());
        assertEquals(45, uploaded.get(0).getAsJsonObject().get("duration").getAsInt());
        TestEnv.waitUntil(() -> list.get().findViewById(R.id.tv_rule_add).getVisibility() == View.VISIBLE);
        // The query that the send's answer starts, and the refreshes it starts, end before the next tap.
        TestEnv.waitForPoolAndFollowUps();

        // Delete "Day 7" through its confirm dialog.
        int before = version(kid);
        tapRow(list.get(), 5);
        ActivityController<RuleTimeDetailActivity> delete = openDetail(list.get());
        AlertDialog sure = TestEnv.clickForDialog(delete.get(), R.id.btn_delete);
        TestEnv.confirm(sure);
        assertTrue(delete.get().isFinishing());
        assertEquals(5, db.getRules(TestEnv.PARENT, kid).size());
        list.pause().resume();
        JsonArray afterDelete = uploadedDurations(kid, before);
        assertEquals(5, afterDelete.size());
        for (int i = 0; i < afterDelete.size(); i++) {
            assertFalse("7".equals(afterDelete.get(i).getAsJsonObject().get("days").getAsString()));
        }
    }

    @Test
    public void emptyNameOrNoDayCannotBeConfirmed() {
        selectChild("child-rt-empty");
        ActivityController<RuleTimeActivity> list = openList();
        list.get().findViewById(R.id.tv_rule_add).performClick();
        ActivityController<RuleTimeDetailActivity> detail = openDetail(list.get());

        AlertDialog name = TestEnv.clickForDialog(detail.get(), R.id.row_rule_name);
        EditText edit = ((HwErrorTipTextLayout) name.findViewById(R.id.cust_quest)).getEditText();
        edit.setText("   ");
        assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        edit.setText("Kids");
        assertTrue(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.dismiss();

        // The Mon-Fri template without its five days: confirm is off until a day is checked again.
        AlertDialog repeat = toggleDays(detail.get(), 1, 2, 3, 4, 5);
        assertFalse(repeat.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        repeat.getListView().performItemClick(null, 0, 0);
        assertTrue(repeat.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void fetchedStrategyFillsTheList() {
        String kid = "child-rt-fetch";
        selectChild(kid);
        // The rules as another parent phone uploaded them, through the app's own strategy client.
        AvailableDurationsInfo info = new AvailableDurationsInfo();
        info.initStrategyHead(kid, TestEnv.PARENT, "dev");
        info.setDurations(Arrays.asList(new AvailableDurationsInfo.Duration(new DailyTimeRule("workday", 120, "1,2,3,4,5")),
                new AvailableDurationsInfo.Duration(new DailyTimeRule("weekend", 240, "6,7"))));
        AvailableDurationsPdu pdu = new AvailableDurationsPdu();
        pdu.setAvailableDurations(info);
        int[] result = {-1};
        StrategyRequestClient.getInstance().sendStrategy(kid, pdu, code -> {
            result[0] = code;
            return true;
        }, false, "trace");
        TestEnv.waitUntil(() -> result[0] == 0);

        ActivityController<RuleTimeActivity> list = openList();
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 2);
        List<DailyTimeRule> stored = DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, kid);
        assertEquals(240, stored.get(1).getTotalTime());
        assertEquals("6,7", stored.get(1).getDays());
        tapRow(list.get(), 1);
        assertEquals(TestEnv.context().getString(R.string.rest_day), ((TextView) ruleList(list.get())
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_rule_name)).getText().toString());

        // Both deleted on this phone, which held none before the fetch: the empty list is uploaded.
        int fetched = version(kid);
        TestEnv.confirm(TestEnv.clickForDialog(openDetail(list.get()).get(), R.id.btn_delete));
        TestEnv.waitUntil(() -> ruleList(list.get()).getAdapter().getItemCount() == 1);
        tapRow(list.get(), 0);
        TestEnv.confirm(TestEnv.clickForDialog(openDetail(list.get()).get(), R.id.btn_delete));
        list.pause().resume();
        assertEquals(0, uploadedDurations(kid, fetched).size());
    }
}
