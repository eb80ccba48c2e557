package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.apptime.BedtimeProviderHelper;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.BedTimeRule;
import com.hihonor.parentcontrol.parent.data.DeactivationTimeRule;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.datastructure.SleepTimesInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SleepTimesPdu;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * Downtime periods and the bedtime switches: DeactivationTimeActivity with its add/edit screen and
 * DeactivationSwitchFragment, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivationTimeActivityTest {
    private CloudStandIn cloud;

    @After
    public void removeStickyEvents() {
        EventBus.getDefault().removeStickyEvent(TaggedValueEvent.class);
    }

    /** Signs in, binds the child and selects it as MainPresenter does; each test has its own child, as the strategy
     * client keeps its load cache per child for the process. */
    private void selectChild(String childId) {
        cloud = TestEnv.signInAndMarkChildSelected(childId, "Mia");
    }

    private static ActivityController<DeactivationTimeActivity> openList() {
        ActivityController<DeactivationTimeActivity> list =
                Robolectric.buildActivity(DeactivationTimeActivity.class).setup();
        TestEnv.waitUntil(() -> list.get().findViewById(R.id.tv_add).isEnabled());
        return list;
    }

    private static RecyclerView periods(DeactivationTimeActivity list) {
        return list.findViewById(R.id.rv_list);
    }

    private static ActivityController<DeactivationTimeDetailActivity> openAdd(DeactivationTimeActivity list) {
        list.findViewById(R.id.tv_add).performClick();
        Intent next = TestEnv.nextStartedActivity(list, DeactivationTimeDetailActivity.class);
        ActivityController<DeactivationTimeDetailActivity> detail =
                Robolectric.buildActivity(DeactivationTimeDetailActivity.class, next).setup();
        TestEnv.waitUntil(() -> detail.get().findViewById(R.id.row_begin_time) != null);
        return detail;
    }

    private static void pickTime(DeactivationTimeDetailActivity detail, int rowId, int hour, int minute) {
        AlertDialog dialog = TestEnv.clickForDialog(detail, rowId);
        TimePicker picker = TestEnv.findViewOfType(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        TestEnv.confirm(dialog);
    }

    /** Toggles days in the repeat dialog; the list starts on Sunday (position 0 = day 7, position n = day n). */
    private static AlertDialog toggleDays(DeactivationTimeDetailActivity detail, int... positions) {
        AlertDialog dialog = TestEnv.clickForDialog(detail, R.id.row_repeat);
        for (int position : positions) {
            dialog.getListView().performItemClick(null, position, position);
        }
        return dialog;
    }

    /** Adds a period (minutes of the day) through the add screen: the Mon-Fri template with those days toggled. */
    private static void addPeriod(DeactivationTimeActivity list, int begin, int end, int... dayPositions) {
        ActivityController<DeactivationTimeDetailActivity> add = openAdd(list);
        pickTime(add.get(), R.id.row_begin_time, begin / 60, begin % 60);
        pickTime(add.get(), R.id.row_end_time, end / 60, end % 60);
        TestEnv.confirm(toggleDays(add.get(), dayPositions));
        add.get().findViewById(R.id.base_add).performClick();
        assertTrue(add.get().isFinishing());
    }

    /** The timeList of the sleepTimes strategy the cloud keeps for the child, once its version is above {@code after}. */
    private JsonArray uploadedTimes(String childId, int after) {
        TestEnv.waitUntil(() -> version(childId) > after);
        return TestEnv.uploadedStrategy(cloud, childId, "sleepTimes").getAsJsonArray("timeList");
    }

    private int version(String childId) {
        return TestEnv.uploadedStrategyVersion(cloud, childId, "sleepTimes");
    }

    private static List<DeactivationTimeRule> stored(String childId) {
        return DeactivationTimeProviderHelper.getInstance().getRules(TestEnv.context(), TestEnv.PARENT, childId);
    }

    @Test
    public void addedPeriodAndBedtimeSwitchAreStoredAndUploadSleepTimes() {
        String kid = "child-dt-add";
        selectChild(kid);
        ActivityController<DeactivationTimeActivity> list = openList();
        assertEquals(View.GONE, list.get().findViewById(R.id.switch_container).getVisibility());

        // The Mon-Fri 23:00-07:00 template, moved to 21:30-06:45 (the end falls on the next day).
        addPeriod(list.get(), 21 * 60 + 30, 6 * 60 + 45);
        List<DeactivationTimeRule> rules = stored(kid);
        assertEquals(1, rules.size());
        assertEquals(21 * 60 + 30, rules.get(0).getStartTime());
        assertEquals(24 * 60 + 6 * 60 + 45, rules.get(0).getEndTime());
        assertEquals("1,2,3,4,5", rules.get(0).getDays());

        list.pause().resume();
        JsonObject time = uploadedTimes(kid, 0).get(0).getAsJsonObject();
        assertEquals(1290, time.get("start").getAsInt());
        assertEquals(1845, time.get("end").getAsInt());
        assertEquals("1,2,3,4,5", time.get("days").getAsString());
        assertEquals(0, time.get("satStatus").getAsInt()); // the bedtime defaults: no grey screen, apps limited
        assertEquals(1, time.get("limitStatus").getAsInt());
        TestEnv.waitUntil(() -> periods(list.get()).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.switch_container).getVisibility());

        // The grey-screen (bedtime) switch is stored and goes out with the periods, once the screen has taken what it
        // sent as its new baseline (it reloads it after the send).
        TestEnv.waitUntil(() -> !list.get().isStrategyChanged(list.get().fetchStrategy()));
        // The query that the send's answer starts, and the reloads it starts, end before the tap.
        TestEnv.waitForPoolAndFollowUps();
        int beforeSwitch = version(kid);
        ((CompoundButton) list.get().findViewById(R.id.switch_gray)).performClick();
        assertEquals(1, BedtimeProviderHelper.getInstance().querySwitchStatus(TestEnv.context(), TestEnv.PARENT,
                kid, "saturation_status"));
        assertEquals(1, uploadedTimes(kid, beforeSwitch).get(0).getAsJsonObject().get("satStatus").getAsInt());
    }

    @Test
    public void twoAddedPeriodsStayAsUploadedWhenTheQueryOvertakesTheSendAndABedtimeSwitchSendsBoth() {
        String kid = "child-dt-two";
        selectChild(kid);
        ActivityController<DeactivationTimeActivity> list = openList();
        list.pause(); // the add screen covers the list
        addPeriod(list.get(), 21 * 60 + 30, 6 * 60 + 30, 5); // Mon-Thu
        TestEnv.resumeWithQueryOvertakingSend(cloud, kid, "sleepTimes", list::resume);
        assertEquals(1, uploadedTimes(kid, 0).size());
        TestEnv.waitUntil(() -> periods(list.get()).getAdapter().getItemCount() == 1);

        int first = version(kid);
        list.pause();
        addPeriod(list.get(), 20 * 60, 22 * 60, 1, 2, 3, 4, 6); // Fri+Sat
        TestEnv.resumeWithQueryOvertakingSend(cloud, kid, "sleepTimes", list::resume);
        assertEquals(2, uploadedTimes(kid, first).size());
        TestEnv.waitUntil(() -> periods(list.get()).getAdapter().getItemCount() == 2);

        TestEnv.waitUntil(() -> !list.get().isStrategyChanged(list.get().fetchStrategy()));
        // The query that the send's answer starts, and the reloads it starts, end before the tap.
        TestEnv.waitForPoolAndFollowUps();
        int beforeSwitch = version(kid);
        ((CompoundButton) list.get().findViewById(R.id.switch_gray)).performClick();
        assertEquals(2, uploadedTimes(kid, beforeSwitch).size());
    }

    @Test
    public void overlappingPeriodOrNoDayIsRefused() {
        String kid = "child-dt-conflict";
        selectChild(kid);
        DeactivationTimeProviderHelper.getInstance().insertRule(TestEnv.context(), TestEnv.PARENT, kid,
                new DeactivationTimeRule(22 * 60, 31 * 60, "1,2,3,4,5")); // Mon-Fri 22:00-07:00
        DeactivationTimeProviderHelper.getInstance().insertRule(TestEnv.context(), TestEnv.PARENT, kid,
                new DeactivationTimeRule(22 * 60, 31 * 60, "7")); // Sun 22:00 to Mon 07:00
        ActivityController<DeactivationTimeActivity> list = openList();

        // The 23:00-07:00 template lies inside it: refused with a toast, the screen stays.
        ActivityController<DeactivationTimeDetailActivity> add = openAdd(list.get());
        add.get().findViewById(R.id.base_add).performClick();
        assertFalse(add.get().isFinishing());
        assertEquals(TestEnv.context().getString(R.string.new_deactivation_time_conflict_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored(kid).size());

        // No day at all cannot be confirmed.
        AlertDialog repeat = toggleDays(add.get(), 1, 2, 3, 4, 5);
        assertFalse(repeat.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        repeat.dismiss();

        // 07:00-09:00 only touches the end of the night period (ends are exclusive): stored.
        pickTime(add.get(), R.id.row_begin_time, 7, 0);
        pickTime(add.get(), R.id.row_end_time, 9, 0);
        add.get().findViewById(R.id.base_add).performClick();
        assertTrue(add.get().isFinishing());
        assertEquals(3, stored(kid).size());

        // Monday 05:00-06:00 lies in Sunday's night, which runs past the end of the week: refused.
        ActivityController<DeactivationTimeDetailActivity> monday = openAdd(list.get());
        pickTime(monday.get(), R.id.row_begin_time, 5, 0);
        pickTime(monday.get(), R.id.row_end_time, 6, 0);
        TestEnv.confirm(toggleDays(monday.get(), 2, 3, 4, 5));
        monday.get().findViewById(R.id.base_add).performClick();
        assertFalse(monday.get().isFinishing());
        assertEquals(3, stored(kid).size());
    }

    @Test
    public void fetchedStrategyFillsTheListAndTheSwitches() {
        String kid = "child-dt-fetch";
        selectChild(kid);
        // What another parent phone uploaded, through the app's own strategy client: grey screen on, apps free.
        SleepTimesInfo info = new SleepTimesInfo();
        info.initStrategyHead(kid, TestEnv.PARENT, "dev");
        info.setTimeList(Collections.singletonList(new SleepTimesInfo.StartEndTime(
                new DeactivationTimeRule(22 * 60, 30 * 60, "6,7"), new BedTimeRule(1, 0))));
        SleepTimesPdu pdu = new SleepTimesPdu();
        pdu.setSleepTimes(info);
        int[] result = {-1};
        StrategyRequestClient.getInstance().sendStrategy(kid, pdu, code -> {
            result[0] = code;
            return true;
        }, false, "trace");
        TestEnv.waitUntil(() -> result[0] == 0);
        int fetched = version(kid);

        ActivityController<DeactivationTimeActivity> list = openList();
        TestEnv.waitUntil(() -> periods(list.get()).getAdapter().getItemCount() == 1);
        assertEquals("6,7", stored(kid).get(0).getDays());
        assertEquals(1, BedtimeProviderHelper.getInstance().querySwitchStatus(TestEnv.context(), TestEnv.PARENT,
                kid, "saturation_status"));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.switch_container).getVisibility());
        assertTrue(((CompoundButton) list.get().findViewById(R.id.switch_gray)).isChecked());
        assertFalse(((CompoundButton) list.get().findViewById(R.id.switch_app_limit)).isChecked());
        // Showing the fetched switches is no toggle: nothing goes back to the cloud.
        TestEnv.waitForPool();
        assertEquals(fetched, version(kid));

        // Deleted on this phone, which held none before the fetch: the empty list is uploaded.
        RecyclerView rows = periods(list.get());
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<DeactivationTimeDetailActivity> edit = Robolectric.buildActivity(
                DeactivationTimeDetailActivity.class, TestEnv.nextStartedActivity(list.get(),
                        DeactivationTimeDetailActivity.class)).setup();
        TestEnv.confirm(TestEnv.clickForDialog(edit.get(), R.id.btn_delete));
        assertEquals(0, stored(kid).size());
        list.pause().resume();
        assertEquals(0, uploadedTimes(kid, fetched).size());
    }
}
