package com.hihonor.parentcontrol.parent.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.AlertRule;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PreventFraudPdu;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.service.StudentMessageHandleService;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.push.sdk.HonorMessageService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Child messages, pulled from the cloud (1029:query) or pushed (1029), run their commands. */
@RunWith(RobolectricTestRunner.class)
public class StudentMessageTest {
    private static final String CHILD = TestEnv.CHILD;
    private static final String PARENT = TestEnv.PARENT;

    private final Context context = TestEnv.context();
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInAndSelectChild(CHILD, "Mia");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static String json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o.toString();
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private int latestMessageId() {
        return SharedPreferencesUtils.getIntValueOrMinusOne(context, "std_latest_msg_id_" + CHILD);
    }

    /** Push "1029:query" for this parent; waits until the pulled messages up to {@code lastId} are done. */
    private void pullMessages(int lastId) {
        HonorMessageService.deliver(context, json("command", "1029:query", "fromUserId", CHILD, "toUserId", PARENT));
        TestEnv.waitUntil(() -> latestMessageId() == lastId);
    }

    /** Push 1029 carrying one DispatchedMessage; returns the StudentMessageHandleService start it caused, or null. */
    private Intent pushMessage(String to, String from, int command, String data) {
        HonorMessageService.deliver(context, json("command", "1029", "fromUserId", from, "toUserId", to,
                "message", json("command", command, "data", data)));
        TestEnv.waitUntil(() -> true);
        Intent started = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (StudentMessageHandleService.class.getName().equals(i.getComponent().getClassName())) {
                started = i; // one per push presenter the tests' applications registered
            }
        }
        return started;
    }

    private void run(Intent serviceIntent) {
        Robolectric.buildService(StudentMessageHandleService.class, serviceIntent).create().startCommand(0, 1);
    }

    private static String fraudCall(String number) {
        return json("type", 3, "phoneNumber", number, "appName", "", "userName", "Mia", "userId", CHILD);
    }

    private int storedMessages() {
        try (Cursor c = context.getContentResolver().query(
                Uri.parse("content://com.hihonor.parentcontrol.parent/message"), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pulledMessagesAreKeptRunAfterTheFirstQueryAndTheLastIdIsKept() {
        AlertRule school = new AlertRule();
        school.setUserId(CHILD);
        school.setUserName("Mia");
        school.setPlaceName("School");
        school.setLatitude(22.5431);
        school.setLongitude(114.0579);
        assertTrue(AlertRuleDbHelper.getInstance().setRule(context, school));
        int ruleId = AlertRuleDbHelper.getInstance().getRuleById(context, school.getId()).get(0).getRuleId();

        // The first query keeps what is waiting but does not replay it.
        int old = cloud.addStudentMessage(CHILD, PARENT, 1004, fraudCall("100200"));
        pullMessages(old);
        assertEquals(1, storedMessages());
        assertEquals(0, notificationTexts().size());

        // Later messages run: 1000 within 500 m of the place (about 110 m), 1.1 km away, and a failed locate (no
        // position), and 1003.
        cloud.addStudentMessage(CHILD, PARENT, 1000, json("studentId", CHILD, "alarmRuleId", ruleId,
                "latitude", 22.5440, "longitude", 114.0585, "resultCode", 0));
        cloud.addStudentMessage(CHILD, PARENT, 1000, json("studentId", CHILD, "alarmRuleId", ruleId,
                "latitude", 22.5531, "longitude", 114.0579, "resultCode", 0));
        cloud.addStudentMessage(CHILD, PARENT, 1000, json("studentId", CHILD, "alarmRuleId", ruleId,
                "resultCode", 1));
        int last = cloud.addStudentMessage(CHILD, PARENT, 1003, json("userName", "Mia", "studentId", CHILD,
                "address", "Park Road 1", "longitude", 114.0579, "latitude", 22.5431, "duration", 2));
        pullMessages(last);
        assertEquals(5, storedMessages());
        List<String> texts = notificationTexts();
        assertTrue(texts.toString(), texts.contains("Mia has arrived at School."));
        assertTrue(texts.toString(), texts.contains("Mia has not arrived at School."));
        assertTrue(texts.toString(), texts.contains("Could not locate Mia. Check that Mia's phone is on and online."));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Mia's phone has not responded")
                && t.contains("Park Road 1")));
        assertEquals(4, texts.size());

        // A child whose phone reports geofence support (status flag 5) gets no place-arrival notifications.
        JsonObject status = new JsonObject();
        status.addProperty("statusKey", "00001");
        cloud.putChildInfo(CHILD, status);
        TestEnv.selectChild(CHILD);
        int skipped = cloud.addStudentMessage(CHILD, PARENT, 1000, json("studentId", CHILD, "alarmRuleId", ruleId,
                "latitude", 22.5440, "longitude", 114.0585, "resultCode", 0));
        pullMessages(skipped);
        assertEquals(4, notificationTexts().size());
    }

    @Test
    public void pushedMessageRunsItsHandlerWithTheEnforcedSoundOnlyWhenSwitchedOn() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // Refused: a message for another parent, and one from a child this parent has not bound (checked again
        // against the cloud's list).
        assertNull(pushMessage("parent-9", CHILD, 1004, fraudCall("100200")));
        EventBus.getDefault().removeStickyEvent(StatusEvent.class);
        Intent fromStranger = pushMessage(PARENT, "child-9", 1004, fraudCall("100200"));
        TestEnv.waitUntil(() -> EventBus.getDefault().getStickyEvent(StatusEvent.class) != null);
        long graceEnd = System.currentTimeMillis() + 300; // the reload's listener runs right after that event
        TestEnv.waitUntil(() -> System.currentTimeMillis() > graceEnd);
        assertNull(fromStranger);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Accepted without enforce remind: a notification and no forced sound.
        run(pushMessage(PARENT, CHILD, 1004, fraudCall("100200")));
        assertTrue(notificationTexts().contains("Mia got a call from a suspected fraud number: 100200"));
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // With enforce remind on, the sound is forced (audio focus, volume raised).
        SharedPreferencesUtils.setBooleanValueForUser(context, CHILD, "prevent_fraud_enforce_remind_switch", true);
        run(pushMessage(PARENT, CHILD, 1004, fraudCall("100300")));
        assertTrue(notificationTexts().contains("Mia got a call from a suspected fraud number: 100300"));
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void geofenceExitGivesTheAntiLostNotificationWithTheGeocodedAddress() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        SharedPreferencesUtils.setBooleanValueForUser(context, CHILD, "geofence_enforce_remind_switch", true);
        run(pushMessage(PARENT, CHILD, 1005, json("lat", 22.5431, "lng", 114.0579, "userName", "Mia",
                "geofence_rule_id", 2, "geofence_student_id", CHILD, "geofence_ex_remind", "")));
        TestEnv.waitUntil(() -> !notificationTexts().isEmpty());
        String text = notificationTexts().get(0);
        assertTrue(text, text.startsWith("Mia has left safe zone 2. Location: "));
        assertTrue(text, text.contains("22.543100, 114.057900"));
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void syncCommandAppliesTheChildsStrategiesFromTheCloud() {
        PreventFraudInfo off = new PreventFraudInfo();
        off.setPreventFraudSwitchStatus(false);
        PreventFraudPdu pdu = new PreventFraudPdu();
        pdu.setPreventFraudInfo(off);
        StrategyRequestClient.getInstance().sendStrategy(CHILD, pdu, code -> true, true, "trace");
        TestEnv.waitUntil(() -> cloud.strategy(CHILD, "antiScam") != null);
        SharedPreferencesUtils.setBooleanValueForUser(context, CHILD, "prevent_fraud_switch", true);

        run(pushMessage(PARENT, CHILD, 1006, "{}"));
        TestEnv.waitUntil(() -> !SharedPreferencesUtils.getBooleanValueForUserOrDefault(context, CHILD,
                "prevent_fraud_switch", true));
    }
}
