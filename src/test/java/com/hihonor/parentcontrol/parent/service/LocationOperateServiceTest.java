package com.hihonor.parentcontrol.parent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.push.sdk.HonorMessageService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Answering the child's unbind request from the notification. */
@RunWith(RobolectricTestRunner.class)
public class LocationOperateServiceTest {
    private static final int UNBIND_NOTIFICATION = 1006;

    @After
    public void removeStickyEvents() {
        EventBusHelper.removeSticky(PushMessageEvent.class);
        EventBusHelper.removeSticky(StringEvent.class);
    }

    @Test
    public void agreeingUnbindsTheChild() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        askToUnbind(TestEnv.CHILD);

        tap(action(1, "action_agree_unbind_req"));
        TestEnv.waitUntil(() -> cloud.unbindReplies().size() == 1);
        assertEquals(1, cloud.unbindReplies().get(0).get("isAgree").getAsInt());
        assertTrue(cloud.boundChildren(TestEnv.PARENT).isEmpty());
        TestEnv.waitUntil(() -> EventBus.getDefault().getStickyEvent(StringEvent.class) != null);
        assertEquals(TestEnv.CHILD, EventBus.getDefault().getStickyEvent(StringEvent.class).getText());
        assertNull(notification());
    }

    @Test
    public void disagreeingKeepsTheChildAndAFailedReplyIsOfferedTwiceMore() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        askToUnbind(TestEnv.CHILD);

        for (int times = 2; times <= 3; times++) {
            cloud.injectNext("replyUnbindRequest.do", 500, "");
            tap(action(0, "action_disagree_unbind_req"));
            int expected = times;
            TestEnv.waitUntil(() -> notification() != null
                    && intentOf(notification().actions[0]).getIntExtra("extra_times", 0) == expected);
        }
        cloud.injectNext("replyUnbindRequest.do", 500, "");
        LocationOperateService service = tap(action(0, "action_disagree_unbind_req"));
        // the third failure ends the service without offering the reply again
        TestEnv.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(notification());

        askToUnbind(TestEnv.CHILD);
        tap(action(0, "action_disagree_unbind_req"));
        TestEnv.waitUntil(() -> cloud.unbindReplies().size() == 1);
        assertEquals(2, cloud.unbindReplies().get(0).get("isAgree").getAsInt());
        assertEquals(List.of(TestEnv.CHILD), cloud.boundChildren(TestEnv.PARENT));
        assertNull(EventBus.getDefault().getStickyEvent(StringEvent.class));
    }

    /** The child's phone asks to unbind: push 1003 as the cloud relays it. */
    private static void askToUnbind(String childId) {
        JsonObject push = new JsonObject();
        push.addProperty("command", "1003");
        push.addProperty("fromUserId", childId);
        push.addProperty("fromUserName", childId + "@example.com");
        push.addProperty("fromNickName", "Mia");
        push.addProperty("toUserId", TestEnv.PARENT);
        HonorMessageService.deliver(TestEnv.context(), push.toString());
        TestEnv.waitUntil(() -> notification() != null);
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) TestEnv.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(UNBIND_NOTIFICATION);
    }

    private static Intent intentOf(Notification.Action action) {
        return shadowOf(action.actionIntent).getSavedIntent();
    }

    private static PendingIntent action(int index, String expectedAction) {
        Notification.Action action = notification().actions[index];
        assertEquals(expectedAction, intentOf(action).getAction());
        return action.actionIntent;
    }

    /** Taps a notification action: the system starts the service with the action's intent. */
    private static LocationOperateService tap(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        return Robolectric.buildService(LocationOperateService.class, started).create().startCommand(0, 1).get();
    }
}
