package com.hihonor.parentcontrol.parent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.BindRequestClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.data.location.LocationData;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PreventFraudPdu;
import com.hihonor.parentcontrol.parent.event.BandingResponseEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;
import com.hihonor.parentcontrol.parent.event.TripleStringEvent;
import com.hihonor.parentcontrol.parent.event.ValueEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.push.sdk.HonorMessageService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Push commands from the child, delivered through the push SDK stand-in to the app's own push service. */
@RunWith(RobolectricTestRunner.class)
public class HmsPushMessageServiceTest {
    private static final String CHILD = TestEnv.CHILD;

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        removeStickyEvents();
        cloud = TestEnv.signInWithBoundChild(CHILD, "Mia");
    }

    @After
    public void tearDown() {
        removeStickyEvents(); // a sticky PushMessageEvent would be replayed to the next test's push presenter
        AccountLoginClient.getInstance().clearSelectedAccount();
    }

    @Test
    public void bindAnswerStatsAndStatePushesPostTheirEvents() {
        cloud.registerChild("qr-child-2", "child-2", "dev-child-2", "Leo");
        boolean[] sent = {false};
        BindRequestClient.getInstance().bindStudent("child-2", "dev-child-2", "trace", code -> sent[0] = true);
        TestEnv.waitUntil(() -> sent[0]);
        deliver(cloud.answerBind("child-2", TestEnv.PARENT, true)); // 1002 as the cloud relays it
        BandingResponseEvent bound = sticky(BandingResponseEvent.class);
        assertEquals("child-2", bound.getRequestId());
        assertEquals("1", bound.getAgree());

        push("1019", m -> m.addProperty("usageInformationAccess", false));
        assertFalse(sticky(ValueEvent.class).isEnabled());
        // A stats report older than a minute says nothing about the child being online.
        push("1012", m -> m.addProperty("timeStamp", System.currentTimeMillis() - 120_000));
        assertEquals(1, sticky(StatRepResponseEvent.class).getCount());
        assertFalse(sticky(ValueEvent.class).isEnabled());
        push("1012", m -> { });
        assertEquals(CHILD, sticky(ValueEvent.class).getName());
        assertTrue(sticky(ValueEvent.class).isEnabled());
        push("1013", m -> { }); // app list reported
        assertEquals(2, sticky(StatRepResponseEvent.class).getCount());
    }

    @Test
    public void locationPushesStoreThePositionAndBroadcastIt() {
        List<LocationData> broadcast = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra("LocationData"));
            }
        };
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(TestEnv.context());
        local.registerReceiver(receiver, new IntentFilter("com.hihonor.parentcontrol.Action.getLocationData"));
        try {
            push("1007", m -> {
                m.addProperty("latitude", "31.25");
                m.addProperty("longitude", "121.5");
                m.addProperty("errorCode", "0");
            });
            // (Each test's Application subscribes its own push presenter to the process-wide bus, so a push may be
            // handled more than once here.)
            TestEnv.waitUntil(() -> !broadcast.isEmpty());
            assertEquals(31.25, storedLatitude(), 1e-9);
            assertEquals("31.25", sticky(TripleStringEvent.class).getType());
            assertEquals(121.5, broadcast.get(0).getLongitude(), 1e-9);

            // 1008: the position waits on the server; the app fetches it.
            broadcast.clear();
            cloud.putLocation(CHILD, 22.5, 114.0, System.currentTimeMillis());
            push("1008", m -> { });
            TestEnv.waitUntil(() -> !broadcast.isEmpty());
            assertEquals(22.5, storedLatitude(), 1e-9);
            assertEquals(22.5, broadcast.get(0).getLatitude(), 1e-9);
        } finally {
            local.unregisterReceiver(receiver);
        }
    }

    @Test
    public void unbindRequestAsksTheParentToAgreeOrDisagree() {
        push("1003", m -> m.addProperty("fromNickName", "Mia"));
        Notification shown = shadowOf(notifications()).getNotification(1006);
        assertNotNull(shown);
        assertEquals(2, shown.actions.length);
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : shown.actions) {
            Intent intent = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(LocationOperateService.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("action_agree_unbind_req"));
        assertTrue(actions.contains("action_disagree_unbind_req"));
    }

    @Test
    public void strategyPushesFetchTheChildsStrategies() {
        PreventFraudInfo info = new PreventFraudInfo();
        info.setPreventFraudSwitchStatus(true);
        PreventFraudPdu pdu = new PreventFraudPdu();
        pdu.setPreventFraudInfo(info);
        int[] uploaded = {-1};
        StrategyRequestClient.getInstance().sendStrategy(CHILD, pdu, code -> (uploaded[0] = code) == 0, false, "t");
        TestEnv.waitUntil(() -> uploaded[0] == 0);
        Context context = TestEnv.context();
        SharedPreferencesUtils.setBooleanValueForUser(context, CHILD, "prevent_fraud_switch", false);

        push("1022", m -> m.addProperty("strategyType", "antiScam"));
        TestEnv.waitUntil(() -> SharedPreferencesUtils.getBooleanValueForUser(context, CHILD, "prevent_fraud_switch"));

        // 1024: the child agreed to the contract.
        boolean[] agreed = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                agreed[0] = intent.getBooleanExtra("isAgree", false);
            }
        };
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);
        local.registerReceiver(receiver, new IntentFilter("com.hihonor.parentcontrol.parent.appoint"));
        try {
            push("1024", m -> { });
            TestEnv.waitUntil(() -> shadowOf(notifications()).getNotification(1007) != null);
            assertTrue(agreed[0]);
            assertTrue(SharedPreferencesUtils.getBooleanValueForUser(context, CHILD, "strategy_loaded"));
        } finally {
            local.unregisterReceiver(receiver);
        }
    }

    @Test
    public void ratingAnswerIsKeptForTheSelectedChildOnly() {
        AccountLoginClient.getInstance().setSelectedAccountId("child-9");
        push("1027", m -> m.addProperty("appRatingStatus", "1"));
        assertNull(RatingInfoDbHelper.getInstance().getRatingInfo());

        AccountLoginClient.getInstance().setSelectedAccountId(CHILD);
        push("1027", m -> {
            m.addProperty("appRatingStatus", "1");
            m.addProperty("isSupportVideoRating", "1");
        });
        assertEquals("1", RatingInfoDbHelper.getInstance().getRatingInfo().getInstallRating());
        assertEquals("1", RatingInfoDbHelper.getInstance().getRatingInfo().getVideoSupportRating());
    }

    @Test
    public void studentMessagesReachTheCommandHandlersOfThisParentOnly() {
        Application app = (Application) TestEnv.context();
        shadowOf(app).clearStartedServices();
        push("1029", m -> {
            m.addProperty("toUserId", "parent-2");
            m.addProperty("message", "{\"command\":1004,\"data\":\"for parent-2\"}");
        });
        push("1029", m -> m.addProperty("message", "{\"command\":1004,\"data\":\"for parent-1\"}"));
        // The child is not in the local table yet: the app reloads its children first.
        TestEnv.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(StudentMessageHandleService.class.getName(), started.getComponent().getClassName());
            assertEquals(1004, started.getIntExtra("student_command", -1));
            assertEquals("for parent-1", started.getStringExtra("student_data"));
        }

        // 1029:query: messages wait on the message channel; the app fetches and keeps them.
        int id = cloud.addStudentMessage(CHILD, TestEnv.PARENT, 1006, "{}");
        push("1029:query", m -> { });
        TestEnv.waitUntil(() -> rows("message", "instanceId=?", String.valueOf(id)) == 1);
    }

    @Test
    public void messageIsDroppedBeforeConsentAndWaitsForTheSignInAfter() {
        Context context = TestEnv.context();
        SharedPreferencesUtils.setBooleanValue(context, "privacy_agreed", false);
        try {
            push("1012", m -> { });
            assertNull(EventBus.getDefault().getStickyEvent(PushMessageEvent.class));
            assertNull(EventBus.getDefault().getStickyEvent(StatRepResponseEvent.class));
        } finally {
            SharedPreferencesUtils.setBooleanValue(context, "privacy_agreed", true);
        }

        // Not signed in (the process was just started by the push): the service signs in silently first.
        AccountLoginClient.getInstance().clearAccountState();
        push("1012", m -> { });
        TestEnv.waitUntil(() -> EventBus.getDefault().getStickyEvent(StatRepResponseEvent.class) != null);
    }

    /** A push from the child to this parent, as PushMessageInfo JSON, with the fields {@code fill} adds. */
    private static void push(String command, Consumer<JsonObject> fill) {
        JsonObject message = new JsonObject();
        message.addProperty("command", command);
        message.addProperty("fromUserId", CHILD);
        message.addProperty("fromUserName", CHILD + "@example.com");
        message.addProperty("toUserId", TestEnv.PARENT);
        message.addProperty("timeStamp", System.currentTimeMillis());
        fill.accept(message);
        deliver(message);
    }

    private static void deliver(JsonObject message) {
        HonorMessageService.deliver(TestEnv.context(), message.toString());
        TestEnv.waitUntil(() -> true);
    }

    private static <T> T sticky(Class<T> type) {
        T event = EventBus.getDefault().getStickyEvent(type);
        assertNotNull(type.getSimpleName() + " posted", event);
        return event;
    }

    private static double storedLatitude() {
        List<LocationData> rows = LocationDbHelper.getInstance().queryByParentAndUser(TestEnv.PARENT, CHILD);
        assertEquals(1, rows.size());
        return rows.get(0).getLatitude();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestEnv.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int rows(String table, String where, String... args) {
        Uri uri = Uri.parse("content://com.hihonor.parentcontrol.parent/" + table);
        try (Cursor c = TestEnv.context().getContentResolver().query(uri, null, where, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static void removeStickyEvents() {
        for (Class<?> type : new Class<?>[] {PushMessageEvent.class, BandingResponseEvent.class, ValueEvent.class,
                StatRepResponseEvent.class, TripleStringEvent.class, TaggedValueEvent.class}) {
            EventBus.getDefault().removeStickyEvent(type);
        }
    }
}
