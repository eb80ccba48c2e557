package com.hihonor.parentcontrol.parent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.alarm.LocationAlarmManager;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.receiver.AlarmReceiver;
import com.hihonor.parentcontrol.parent.ui.activity.RemotePositioningActivity;
import com.hihonor.parentcontrol.parent.ui.activity.SettingsRuleActivity;
import com.hihonor.push.sdk.HonorMessageService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A place alert rule is sent to the child and schedules its alarm; the alarm runs the alert service; a
 * rule is opened from the location screen's list and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceAlertTest {
    private final Context context = TestEnv.context();
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInAndSelectChild(TestEnv.CHILD, "Mia");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private List<Intent> startedServices(Class<?> service) {
        List<Intent> found = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                found.add(i);
            }
        }
        return found;
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** The alarm LocationAlarmManager set for that rule (a broadcast carrying its id), or null. */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(int ruleId) {
        for (ShadowAlarmManager.ScheduledAlarm a
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getIntExtra("alarmRuleId", -1) == ruleId) {
                return a;
            }
        }
        return null;
    }

    /** Runs the AlarmRuleIntentService actions the screens started so far. */
    private void runAlarmRuleServices() {
        for (Intent action : startedServices(AlarmRuleIntentService.class)) {
            Robolectric.buildService(AlarmRuleIntentService.class, action).create().startCommand(0, 1);
        }
    }

    /** Adds a rule in SettingsRuleActivity: its name, the place picker's answer and the arrival time; Save closes it. */
    private void addRule(String name, String address, int hour, int minute) {
        Intent open = new Intent(context, SettingsRuleActivity.class).putExtra("alarmRuleId", -1)
                .putExtra("userId", TestEnv.CHILD).putExtra("userName", "Mia");
        Activity activity = Robolectric.buildActivity(SettingsRuleActivity.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText(name);

        // The place: location permission first, then the place picker's answer.
        activity.findViewById(R.id.layout_item_address).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(true, picker.getBooleanExtra("KEY_LOCATION_GRANTED", false));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("KEY_POI_ADDRESS", address).putExtra("KEY_POI_LATITUDE", 22.5431)
                .putExtra("KEY_POI_LONGITUDE", 114.0579));

        // The arrival time, on the default days (Monday to Friday).
        activity.findViewById(R.id.layout_item_arrive_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.base_add).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedRuleIsSentToTheChildAndSchedulesItsAlarm() {
        addRule("School", "Gate Road 1", 7, 30);

        List<AlertRule> rules = AlertRuleDbHelper.getInstance().getRulesByUserId(context, TestEnv.CHILD);
        assertEquals(1, rules.size());
        AlertRule rule = rules.get(0);
        assertEquals("School", rule.getPlaceName());
        assertEquals("Gate Road 1", rule.getPlaceAddress());
        assertEquals(450, rule.getAlarmTime());

        runAlarmRuleServices();
        // alarm.set: the child gets the rule as message command 1000.
        TestEnv.waitUntil(() -> !cloud.messagesTo(TestEnv.CHILD).isEmpty());
        JsonObject sent = JsonParser.parseString(cloud.messagesTo(TestEnv.CHILD).get(0).get("message").getAsString())
                .getAsJsonObject();
        assertEquals(1000, sent.get("command").getAsInt());
        assertTrue(sent.get("data").getAsString().contains("Gate Road 1"));
        // alarm.setNext: an exact wake-up alarm to AlarmReceiver at the next weekday 07:30.
        TestEnv.waitUntil(() -> alarmOf(rule.getId()) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(rule.getId());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(rule.getId(), fired.getIntExtra("alarmRuleId", -1));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        int day = at.get(Calendar.DAY_OF_WEEK);
        assertTrue(day != Calendar.SATURDAY && day != Calendar.SUNDAY);
    }

    @Test
    public void ruleOpenedFromTheLocationScreensListCanBeDeleted() {
        ActivityController<RemotePositioningActivity> screen =
                Robolectric.buildActivity(RemotePositioningActivity.class).setup();
        screen.pause();
        addRule("Sunrise School", "Gate Road 1", 7, 45);
        addRule("Piano class", "Hill Street 5", 17, 30);
        runAlarmRuleServices();
        List<AlertRule> rules = AlertRuleDbHelper.getInstance().getRulesByUserId(context, TestEnv.CHILD);
        assertEquals(2, rules.size());
        TestEnv.waitUntil(() -> alarmOf(rules.get(0).getId()) != null && alarmOf(rules.get(1).getId()) != null);

        // Back on the location screen, the address row expands the rule list, which shows both rules.
        screen.resume();
        RemotePositioningActivity activity = screen.get();
        ViewGroup list = activity.findViewById(R.id.alert_rule_list);
        TestEnv.waitUntil(() -> list.getChildCount() == 2);
        TestEnv.waitForPool();
        TestEnv.waitUntil(() -> true);
        activity.findViewById(R.id.position_layout).performClick();
        TestEnv.waitUntil(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_down).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Piano class", TestEnv.textOf(list.getChildAt(1), R.id.title));

        // Tapping a row opens it in SettingsRuleActivity for editing; Delete, confirmed, removes it.
        screen.pause();
        list.getChildAt(1).performClick();
        Intent edit = TestEnv.nextStartedActivity(activity, SettingsRuleActivity.class);
        int deleted = rules.get(1).getId();
        assertEquals(deleted, edit.getIntExtra("alarmRuleId", -1));
        Activity editor = Robolectric.buildActivity(SettingsRuleActivity.class, edit).setup().get();
        TestEnv.confirm(TestEnv.clickForDialog(editor, R.id.btn_rule_del));
        assertTrue(editor.isFinishing());
        runAlarmRuleServices();

        List<AlertRule> left = AlertRuleDbHelper.getInstance().getRulesByUserId(context, TestEnv.CHILD);
        assertEquals(1, left.size());
        assertEquals("Sunrise School", left.get(0).getPlaceName());
        TestEnv.waitUntil(() -> alarmOf(deleted) == null);
        assertNotNull(alarmOf(left.get(0).getId()));
        // Back on the screen it sends the one rule left; a query answered before that send lands brings no rule back.
        TestEnv.resumeWithQueryOvertakingSend(cloud, TestEnv.CHILD, "locationAlert", screen::resume);
        TestEnv.waitUntil(() -> list.getChildCount() == 1);
        TestEnv.waitForPool();
        TestEnv.waitUntil(() -> true);
        assertEquals(1, list.getChildCount());
        assertEquals("Sunrise School", TestEnv.textOf(list.getChildAt(0), R.id.title));
        assertEquals(1, AlertRuleDbHelper.getInstance().getRulesByUserId(context, TestEnv.CHILD).size());
        assertEquals(1, cloudRules().size());

        // Its switch turned off reaches PlaceAlarmDB and the cloud.
        list.getChildAt(0).findViewById(R.id.alert_control_switch).performClick();
        TestEnv.waitUntil(() -> cloudRules().get(0).getAsJsonObject().get("alertSwitch").getAsInt() == 0);
        assertEquals(0, AlertRuleDbHelper.getInstance().getRulesByUserId(context, TestEnv.CHILD).get(0).getAlertSwitch());
        // The query that send's answer starts ends here, not in the next test.
        TestEnv.waitForPoolAndFollowUps();
    }

    /** The place alert rules the cloud keeps for the child. */
    private JsonArray cloudRules() {
        return TestEnv.uploadedStrategy(cloud, TestEnv.CHILD, "locationAlert").getAsJsonArray("locationAlertRules");
    }

    /**
     * Fires the rule's alarm and runs the alert service it starts, until it has told where the child is; the child
     * answers with the given position, or not at all (null).
     */
    private String alertFor(int ruleId, double[] position) {
        LocationAlarmManager.getInstance().setAlarm(context, ruleId, TestEnv.CHILD, System.currentTimeMillis() + 1000);
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarmOf(ruleId));
        TestEnv.waitUntil(() -> true);
        List<Intent> started = startedServices(LocationAlertService.class);
        assertEquals(1, started.size());
        ServiceController<LocationAlertService> controller =
                Robolectric.buildService(LocationAlertService.class, started.get(0)).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        try {
            int before = cloud.locationRequests(TestEnv.CHILD).size();
            // Every 15 s the service checks; first it asks the cloud for the child's position...
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            TestEnv.waitUntil(() -> cloud.locationRequests(TestEnv.CHILD).size() > before);
            // ...the child answers (1007), and within about a minute the parent is told.
            if (position != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("command", "1007");
                answer.addProperty("fromUserId", TestEnv.CHILD);
                answer.addProperty("fromUserName", "Mia");
                answer.addProperty("latitude", String.valueOf(position[0]));
                answer.addProperty("longitude", String.valueOf(position[1]));
                answer.addProperty("errorCode", "0");
                HonorMessageService.deliver(context, answer.toString());
            }
            List<String> shown = notificationTexts();
            for (int tick = 0; tick < 8 && notificationTexts().size() == shown.size(); tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
                TestEnv.waitUntil(() -> true);
            }
            List<String> told = notificationTexts();
            told.removeAll(shown);
            assertEquals(told.toString(), 1, told.size());
            // Then its job is done and it stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            return told.get(0);
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void alarmRunsTheAlertServiceWhichTellsWhetherTheChildArrived() {
        ShadowAlarmManager.setAutoSchedule(true);
        AlertRule school = new AlertRule();
        school.setUserId(TestEnv.CHILD);
        school.setUserName("Mia");
        school.setPlaceName("School");
        school.setLatitude(22.5431);
        school.setLongitude(114.0579);
        school.setRepeatDay("1,2,3,4,5,6,7");
        school.setAlertSwitch(1);
        assertTrue(AlertRuleDbHelper.getInstance().setRule(context, school));

        // About 330 m from the place: arrived. About 1.1 km: not arrived. No answer: not located.
        assertEquals("Mia has arrived at School.", alertFor(school.getId(), new double[] {22.5461, 114.0579}));
        assertEquals("Mia has not arrived at School.", alertFor(school.getId(), new double[] {22.5531, 114.0579}));
        assertEquals("Could not locate Mia. Check that Mia's phone is on and online.", alertFor(school.getId(), null));
    }
}
