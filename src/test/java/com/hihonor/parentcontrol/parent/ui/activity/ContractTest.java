package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.data.database.helper.DailyTimeRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.DeactivationTimeProviderHelper;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.push.sdk.HonorMessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The time contract, from the home screen's contract card to the child's agreement. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreensAndRemoveStickyEvents() {
        Collections.reverse(opened);
        opened.forEach(ActivityController::close);
        EventBusHelper.removeSticky(PushMessageEvent.class);
    }

    @Test
    public void guideDraftsTheRulesContinueSendsTheContractAndTheChildAgrees() {
        CloudStandIn cloud = TestEnv.cloud();
        Activity guide = openGuide(cloud, "000101");

        // screen time: the workday and weekend defaults are drafted
        TestEnv.waitUntil(() -> DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, TestEnv.CHILD).size() == 2);
        click(guide, R.id.step_right);
        // rest reminder: 20 minutes of single use
        click(guide, R.id.single_use_time_view);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(guide, R.id.step_right);
        // downtime: the weekday default is drafted
        TestEnv.waitUntil(() -> DeactivationTimeProviderHelper.getInstance()
                .getRules(guide, TestEnv.PARENT, TestEnv.CHILD).size() == 1);
        click(guide, R.id.step_right);
        // app limits
        click(guide, R.id.step_right);
        Activity agreement = start(guide, TimeAgreementActivity.class);
        assertTrue(guide.isFinishing());

        click(agreement, R.id.btn_continue);
        Set<Thread> timersBefore = countdownTimers();
        Activity waiting = start(agreement, WaitAgreeActivity.class);
        ActivityController<?> waitingScreen = opened.get(opened.size() - 1);
        TestEnv.waitUntil(() -> commands(cloud).containsAll(List.of("1025", "1023"))
                && cloud.strategy(TestEnv.CHILD, "availableDuration") != null
                && cloud.strategy(TestEnv.CHILD, "restReminder") != null
                && cloud.strategy(TestEnv.CHILD, "sleepTimes") != null
                && cloud.strategy(TestEnv.CHILD, "appLimit") != null);
        assertEquals(2, content(cloud, "availableDuration").getAsJsonArray("durations").size());
        assertEquals(0, content(cloud, "restReminder").get("singleUseTimeIndex").getAsInt());
        assertTrue(content(cloud, "restReminder").get("restReminderSwitchStatus").getAsBoolean());
        assertEquals(1, content(cloud, "sleepTimes").getAsJsonArray("timeList").size());
        JsonObject contract = push(cloud, "1025");
        assertEquals(2, contract.getAsJsonArray("durations").size());
        assertEquals(0, contract.getAsJsonObject("restReminder").get("singleUseTimeIndex").getAsInt());
        assertEquals(1, contract.getAsJsonArray("timeList").size());
        assertTrue(contract.has("appLimit"));

        // waiting: "remind again" sends 1023 once more
        View remind = waiting.findViewById(R.id.btn_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        remind.performClick();
        TestEnv.waitUntil(() -> commands(cloud).stream().filter("1023"::equals).count() == 2);

        // the child agrees: push 1024 turns the screen to agreed and posts the "check agreement" notification
        JsonObject agreed = new JsonObject();
        agreed.addProperty("command", "1024");
        agreed.addProperty("fromUserId", TestEnv.CHILD);
        agreed.addProperty("fromUserName", TestEnv.CHILD + "@example.com");
        agreed.addProperty("fromNickName", "Mia");
        agreed.addProperty("toUserId", TestEnv.PARENT);
        HonorMessageService.deliver(TestEnv.context(), agreed.toString());
        TestEnv.waitUntil(() -> remind.getVisibility() == View.GONE);
        assertEquals(waiting.getString(R.string.today), TestEnv.textOf(waiting, R.id.left_time));
        NotificationManager nm = (NotificationManager) TestEnv.context().getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.waitUntil(() -> shadowOf(nm).getNotification(1007) != null && shadowOf(shadowOf(nm)
                .getNotification(1007).contentIntent).getSavedIntent().getBooleanExtra("isAgree", false));
        Intent check = shadowOf(shadowOf(nm).getNotification(1007).contentIntent).getSavedIntent();
        assertEquals(WaitAgreeActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(ContractUtils.isContractAgreed(TestEnv.CHILD));

        // leaving the screen stops its countdown
        waitingScreen.close();
        TestEnv.waitUntil(() -> timersBefore.containsAll(countdownTimers()));
    }

    @Test
    public void withoutRestRemindersAndWithDowntimeSkippedOnlyTheRestIsContracted() {
        CloudStandIn cloud = TestEnv.cloud();
        Activity guide = openGuide(cloud, "000001");

        TestEnv.waitUntil(() -> DailyTimeRuleDbHelper.getInstance().getRules(TestEnv.PARENT, TestEnv.CHILD).size() == 2);
        click(guide, R.id.step_right);
        // no rest reminder step: straight to downtime, whose drafted default is then skipped
        assertEquals(guide.getString(R.string.new_deactivation_time_title), TestEnv.textOf(guide, R.id.tv_title_step));
        TestEnv.waitUntil(() -> DeactivationTimeProviderHelper.getInstance()
                .getRules(guide, TestEnv.PARENT, TestEnv.CHILD).size() == 1);
        click(guide, R.id.step_left);
        assertTrue(DeactivationTimeProviderHelper.getInstance().getRules(guide, TestEnv.PARENT, TestEnv.CHILD).isEmpty());
        click(guide, R.id.step_right);
        Activity agreement = start(guide, TimeAgreementActivity.class);

        click(agreement, R.id.btn_continue);
        TestEnv.waitUntil(() -> commands(cloud).containsAll(List.of("1025", "1023"))
                && cloud.strategy(TestEnv.CHILD, "availableDuration") != null
                && cloud.strategy(TestEnv.CHILD, "appLimit") != null);
        assertNull(cloud.strategy(TestEnv.CHILD, "sleepTimes"));
        assertNull(cloud.strategy(TestEnv.CHILD, "restReminder"));
        JsonObject contract = push(cloud, "1025");
        assertEquals(2, contract.getAsJsonArray("durations").size());
        assertTrue(contract.has("appLimit"));
        assertFalse(contract.has("timeList"));
        assertFalse(contract.has("restReminder"));
    }

    /**
     * A bound child (app version and status key as its phone reports them), the home screen with its contract
     * card, the welcome page, and the guide it opens.
     */
    private Activity openGuide(CloudStandIn cloud, String statusKey) {
        TestEnv.signIn();
        TestEnv.bindChild(cloud, TestEnv.CHILD, "Mia");
        JsonObject info = new JsonObject();
        info.addProperty("appVersion", "11.0.0.100");
        info.addProperty("statusKey", statusKey);
        cloud.putChildInfo(TestEnv.CHILD, info);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        View card = main.get().findViewById(R.id.main_contract_strategy);
        TestEnv.waitUntil(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();
        Activity welcome = start(main.get(), WelcomePageActivity.class);
        // the rest reminder part of the welcome page only shows for a child that supports it
        assertEquals(statusKey.charAt(3) == '1' ? View.VISIBLE : View.GONE,
                welcome.findViewById(R.id.rest_reminder).getVisibility());
        click(welcome, R.id.step_right);
        return start(welcome, ContractGuideActivity.class);
    }

    /** The activity {@code from} started, checked to be of the given class, set up. */
    private <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestEnv.waitUntil(() -> true);
    }

    /** The live threads of the waiting screen's countdown. */
    private static Set<Thread> countdownTimers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "wait_agree_timer".equals(t.getName())).collect(Collectors.toSet());
    }

    private static List<String> commands(CloudStandIn cloud) {
        return cloud.pushesTo(TestEnv.CHILD).stream().map(p -> p.get("command").getAsString())
                .collect(Collectors.toList());
    }

    private static JsonObject push(CloudStandIn cloud, String command) {
        return cloud.pushesTo(TestEnv.CHILD).stream().filter(p -> command.equals(p.get("command").getAsString()))
                .findFirst().orElseThrow();
    }

    private static JsonObject content(CloudStandIn cloud, String type) {
        return TestEnv.uploadedStrategy(cloud, TestEnv.CHILD, type);
    }
}
