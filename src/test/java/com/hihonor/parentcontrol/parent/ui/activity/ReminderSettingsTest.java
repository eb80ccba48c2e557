package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.apptime.RestReminderManager;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each reminder's settings are kept for the selected child and uploaded as that child's strategy. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {
    private static final String OTHER_CHILD = "child-2";

    private CloudStandIn cloud;
    private final Context context = TestEnv.context();

    @Before
    public void setUp() {
        cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        TestEnv.bindChild(cloud, OTHER_CHILD, "Leo");
        TestEnv.selectChild(TestEnv.CHILD);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The payload of the child's kept strategy of that type, or null. */
    private JsonObject uploaded(String type) {
        return TestEnv.uploadedStrategy(cloud, TestEnv.CHILD, type);
    }

    private Switch switchIn(android.app.Activity activity, int rowId, int switchId) {
        return activity.findViewById(rowId).findViewById(switchId);
    }

    @Test
    public void restReminderIsStoredForTheSelectedChildAndUploaded() {
        RestReminderActivity activity = Robolectric.buildActivity(RestReminderActivity.class).setup().get();
        // The screen's own load ends before the user taps, or its late query result undoes the taps: the resume's
        // query and check, then the send that check may start.
        TestEnv.waitForPoolAndFollowUps();
        // Off by default: the time rows ignore taps.
        activity.findViewById(R.id.single_use_time_view).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        switchIn(activity, R.id.rest_reminder_view, R.id.switch_button).performClick();
        // Its send lands before the next change's, as between a user's taps.
        TestEnv.waitUntil(() -> {
            JsonObject info = uploaded("restReminder");
            return info != null && info.get("restReminderSwitchStatus").getAsBoolean();
        });
        activity.findViewById(R.id.single_use_time_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0); // 20 minutes
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestEnv.waitUntil(() -> {
            JsonObject info = uploaded("restReminder");
            return info != null && info.get("restReminderSwitchStatus").getAsBoolean()
                    && info.get("singleUseTimeIndex").getAsInt() == 0;
        });
        assertTrue(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, TestEnv.CHILD,
                "rest_reminder_switch", false));
        assertEquals(0, SharedPreferencesUtils.getIntValueForUserOrMinusOne(context, TestEnv.CHILD,
                "rest_reminder_single_use_time"));

        // The other child keeps its own (default) settings.
        TestEnv.selectChild(OTHER_CHILD);
        assertFalse(RestReminderManager.getInstance().isRestReminderSwitchOn());
        assertEquals(2, RestReminderManager.getInstance().getSingleUseTimeIndex());
    }

    @Test
    public void noResponseReminderIsStoredAndUploadedAndEnforcedOnlyAfterConfirming() {
        NoResponseRemindActivity activity = Robolectric.buildActivity(NoResponseRemindActivity.class).setup().get();
        Switch enforce = switchIn(activity, R.id.enforce_remind_view, R.id.two_line_switch);

        // Turning enforce on asks first; cancelling leaves it off.
        enforce.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.waitUntil(() -> true);
        assertFalse(enforce.isChecked());
        assertFalse(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, TestEnv.CHILD,
                "no_response_enforce_remind_switch", false));
        enforce.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil(() -> true);
        assertTrue(enforce.isChecked());
        assertTrue(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, TestEnv.CHILD,
                "no_response_enforce_remind_switch", false));

        // On by default (18:00); switching it off is stored and uploaded as "noOperation".
        switchIn(activity, R.id.no_response_remind_view, R.id.switch_button).performClick();
        TestEnv.waitUntil(() -> {
            JsonObject info = uploaded("noOperation");
            return info != null && !info.get("noResponseSwitchStatus").getAsBoolean();
        });
        JsonObject info = uploaded("noOperation");
        assertEquals(18, info.get("noResponseTimeHour").getAsInt());
        assertFalse(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, TestEnv.CHILD,
                "no_response_switch", true));
        assertTrue(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, OTHER_CHILD,
                "no_response_switch", true));
    }

    @Test
    public void antiFraudSwitchIsStoredAndUploaded() {
        PreventFraudActivity activity = Robolectric.buildActivity(PreventFraudActivity.class).setup().get();
        Switch antiFraud = switchIn(activity, R.id.prevent_fraud_remind_view, R.id.switch_button);
        assertTrue(antiFraud.isChecked());

        antiFraud.performClick();
        TestEnv.waitUntil(() -> {
            JsonObject info = uploaded("antiScam");
            return info != null && !info.get("preventFraudSwitchStatus").getAsBoolean();
        });
        assertFalse(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, TestEnv.CHILD,
                "prevent_fraud_switch", true));
        assertTrue(SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, OTHER_CHILD,
                "prevent_fraud_switch", true));

        // Enforce remind is stored only once the dialog is confirmed.
        Switch enforce = switchIn(activity, R.id.enforce_remind_view, R.id.two_line_switch);
        enforce.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil(() -> true);
        assertTrue(SharedPreferencesUtils.getBooleanValueForUser(context, TestEnv.CHILD,
                "prevent_fraud_enforce_remind_switch"));
    }
}
