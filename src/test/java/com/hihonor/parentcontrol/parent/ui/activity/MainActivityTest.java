package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.parentcontrol.parent.AndroidCaStoreProvider;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.ui.fragment.PrivacyUpdateDialogFragment;
import com.hihonor.parentcontrol.parent.util2.ContractUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.push.sdk.HonorInstanceId;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The home dashboard, its function row, the re-consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LEO = "child-2";

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    /** What the child's phone reports for today: one app used for {@code minutes}, phone usage (24 hours) to match. */
    static void reportUsage(CloudStandIn cloud, String child, String pkg, String label, int minutes) {
        long now = System.currentTimeMillis();
        long ms = minutes * 60_000L;
        String hours = ms + "," + String.join(",", Collections.nCopies(23, "0"));
        cloud.putAppList(child, JsonParser.parseString("[{\"deviceId\":\"dev-" + child + "\",\"appList\":"
                + "[{\"package\":\"" + pkg + "\",\"packageName\":\"" + label + "\"}]}]").getAsJsonArray());
        cloud.putStatistics(child, JsonParser.parseString("{\"cycleTime\":" + now + ",\"granularity\":1,"
                + "\"content\":{\"phoneUsage\":{\"usageTime\":[" + hours + "],\"unlockTimes\":[3]}}}").getAsJsonObject());
        cloud.putStatistics(child, JsonParser.parseString("{\"cycleTime\":" + now + ",\"granularity\":7,"
                + "\"content\":{\"appUsage\":{\"" + pkg + "\":[0," + ms + "]}}}").getAsJsonObject());
    }

    /** The data sync that follows sign-in: members, then each child's app list and usage, into the data store. */
    static void syncAfterSignIn(String... children) {
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.requestMembersList();
        TestEnv.waitUntil(() -> client.getMembers() != null && client.getMembers().size() == children.length);
        client.startLoadCardInfo();
        for (String child : children) {
            TestEnv.waitUntil(() -> rows("app_list", child) > 0 && rows("app_usage", child) > 0
                    && rows("phone_usage", child) > 0);
        }
    }

    /** Mia (45 mins of Game) and Leo (20 mins of Reader) bound to the signed-in parent, synced as after sign-in. */
    private static void signInWithTwoSyncedChildren() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        TestEnv.bindChild(cloud, LEO, "Leo");
        reportUsage(cloud, TestEnv.CHILD, "com.example.game", "Game", 45);
        reportUsage(cloud, LEO, "com.example.reader", "Reader", 20);
        syncAfterSignIn(TestEnv.CHILD, LEO);
    }

    static int rows(String table, String child) {
        String column = table.equals("BindingAccountDB") ? "bindingUserId" : "studentId";
        try (Cursor cursor = TestEnv.context().getContentResolver().query(
                Uri.parse("content://com.hihonor.parentcontrol.parent/" + table), null, column + "=?",
                new String[] {child}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private MainActivity launch() {
        return screens.open(MainActivity.class);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits until the view shows the text; on time-out, fails saying what it shows. */
    private static void waitForText(View root, int id, String expected) {
        try {
            TestEnv.waitUntil(() -> expected.equals(text(root, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(root, id));
        }
    }

    private static String selected() {
        return SharedPreferencesUtils.getStringValue(TestEnv.context(), "my_last_selected_account");
    }

    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int pushes(CloudStandIn cloud, String child, String command) {
        int count = 0;
        for (JsonObject push : cloud.pushesTo(child)) {
            if (command.equals(push.get("command").getAsString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void showsTheSelectedChildFromTheCloudThenFromTheDataStore() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        reportUsage(cloud, TestEnv.CHILD, "com.example.game", "Game", 45);

        // Nothing synced yet: the dashboard asks the cloud for the members and the child's usage.
        MainActivity main = launch();
        View cards = main.findViewById(R.id.card_list);
        waitForText(main.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");
        waitForText(cards, R.id.use_time_text, "45 mins");
        waitForText(cards, R.id.app_name, "Game");
        assertEquals(View.GONE, cards.findViewById(R.id.no_app_stat).getVisibility());
        assertEquals(TestEnv.CHILD, selected());
        assertTrue(rows("BindingAccountDB", TestEnv.CHILD) == 1 && rows("app_usage", TestEnv.CHILD) > 0);
        TestEnv.waitUntil(() -> pushes(cloud, TestEnv.CHILD, "1011") == 1); // the child is asked for fresh stats
        screens.close(main);

        // With the members known, a new dashboard draws from the data store, with nothing more from the cloud.
        cloud.reset();
        MainActivity again = launch();
        waitForText(again.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");
        waitForText(again.findViewById(R.id.card_list), R.id.use_time_text, "45 mins");
        waitForText(again.findViewById(R.id.card_list), R.id.app_name, "Game");
    }

    @Test
    public void tappingTheOtherAvatarSwitchesChild() {
        signInWithTwoSyncedChildren();

        MainActivity main = launch();
        View header = main.findViewById(R.id.bind_layout);
        View cards = main.findViewById(R.id.card_list);
        View other = main.findViewById(R.id.iv_other_icon);
        waitForText(header, R.id.iv_nick_name, "Mia");
        waitForText(cards, R.id.app_name, "Game");
        assertEquals(View.VISIBLE, other.getVisibility());
        // Mia's card loads have ended: the switch is not raced by one of them.
        TestEnv.waitForPool();

        other.performClick();
        waitForText(header, R.id.iv_nick_name, "Leo");
        waitForText(cards, R.id.use_time_text, "20 mins");
        waitForText(cards, R.id.app_name, "Reader");
        assertEquals(LEO, selected());
        assertEquals(LEO, AccountLoginClient.getInstance().getSelectedAccountId());

        // The choice is kept: the dashboard opens again on Leo.
        screens.close(main);
        MainActivity again = launch();
        waitForText(again.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Leo");
        waitForText(again.findViewById(R.id.card_list), R.id.app_name, "Reader");

        // Two children: the switch goes round.
        again.findViewById(R.id.iv_other_icon).performClick();
        waitForText(again.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");
        waitForText(again.findViewById(R.id.card_list), R.id.app_name, "Game");
        assertEquals(TestEnv.CHILD, selected());
    }

    @Test
    public void pullToRefreshFetchesTheChildsNewUsageOnceLoadingIsOver() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        reportUsage(cloud, TestEnv.CHILD, "com.example.game", "Game", 45);
        MainActivity main = launch();
        View cards = main.findViewById(R.id.card_list);
        waitForText(cards, R.id.use_time_text, "45 mins");
        TestEnv.waitUntil(() -> pushes(cloud, TestEnv.CHILD, "1011") == 1);
        reportUsage(cloud, TestEnv.CHILD, "com.example.game", "Game", 50);

        // While the first load's progress bar shows, a pull does nothing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar).getVisibility());
        pull(main.findViewById(R.id.refresh_layout));
        long until = System.currentTimeMillis() + 500;
        TestEnv.waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, pushes(cloud, TestEnv.CHILD, "1011"));
        assertEquals("45 mins", text(cards, R.id.use_time_text));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
        pull(main.findViewById(R.id.refresh_layout));
        TestEnv.waitUntil(() -> pushes(cloud, TestEnv.CHILD, "1011") == 2);
        waitForText(cards, R.id.use_time_text, "50 mins");
    }

    /** A finger pulling the dashboard down well past the refresh distance, then letting go. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = 50f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0));
        for (float y = 60f; y <= 810f; y += 150f) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + (long) y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 810f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnbindEventClearsThatChildOnly() {
        signInWithTwoSyncedChildren();
        MainActivity main = launch();
        View header = main.findViewById(R.id.bind_layout);
        View cards = main.findViewById(R.id.card_list);
        waitForText(header, R.id.iv_nick_name, "Mia");
        waitForText(cards, R.id.app_name, "Game");

        EventBusHelper.postSticky(new StringEvent(TestEnv.CHILD));
        TestEnv.waitUntil(() -> rows("BindingAccountDB", TestEnv.CHILD) == 0);
        for (String table : new String[] {"app_list", "app_usage", "phone_usage"}) {
            assertEquals(table, 0, rows(table, TestEnv.CHILD));
            assertTrue(table, rows(table, LEO) > 0);
        }
        assertEquals(1, rows("BindingAccountDB", LEO));
        assertEquals(null, EventBus.getDefault().getStickyEvent(StringEvent.class));
        // The remaining child is shown, with its own cards, and there is nobody left to switch to.
        waitForText(header, R.id.iv_nick_name, "Leo");
        waitForText(cards, R.id.app_name, "Reader");
        assertEquals(LEO, selected());
        assertEquals(1, AccountLoginClient.getInstance().getMembers().size());
        assertEquals(View.GONE, main.findViewById(R.id.iv_other_icon).getVisibility());

        // The last child gone: the unbound layout, no selection, empty cards.
        EventBusHelper.postSticky(new StringEvent(LEO));
        TestEnv.waitUntil(() -> rows("BindingAccountDB", LEO) == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_bind_layout).getVisibility());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("", selected());
        assertEquals(main.getString(R.string.no_statistics), text(cards, R.id.use_time_text));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.no_app_stat).getVisibility());
    }

    @Test
    public void functionRowEntriesOpenTheirScreens() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        TestEnv.bindChild(cloud, LEO, "Leo");
        JsonObject newVersion = new JsonObject();
        newVersion.addProperty("appVersion", "11.0.0.100"); // can take a contract; no status key: the four entries
        cloud.putChildInfo(TestEnv.CHILD, newVersion);
        JsonObject oldVersion = new JsonObject();
        oldVersion.addProperty("statusKey", "000110"); // rule version 0, rest reminder and geofence supported
        cloud.putChildInfo(LEO, oldVersion);
        MainActivity main = launch();
        waitForText(main.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");

        // The contract is still a draft: the rule screens go through its welcome page, the content screen does not.
        assertTrue(ContractUtils.isNeedShowContractCard(TestEnv.CHILD));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_contract_strategy).getVisibility());
        main.findViewById(R.id.screen_time).performClick();
        assertEquals(WelcomePageActivity.class.getName(), TestEnv.nextStartedClass(main));
        main.findViewById(R.id.app_limits).performClick();
        assertEquals(WelcomePageActivity.class.getName(), TestEnv.nextStartedClass(main));
        main.findViewById(R.id.access_restrict).performClick();
        assertEquals(ContentBrowserLimitActivity.class.getName(), TestEnv.nextStartedClass(main));
        ContractUtils.setAgreement(TestEnv.CHILD, true);
        main.findViewById(R.id.screen_time).performClick();
        assertEquals(RuleTimeActivity.class.getName(), TestEnv.nextStartedClass(main));
        main.findViewById(R.id.away_time).performClick();
        assertEquals(DeactivationTimeActivity.class.getName(), TestEnv.nextStartedClass(main));
        main.findViewById(R.id.app_limits).performClick();
        assertEquals(AppListActivity.class.getName(), TestEnv.nextStartedClass(main));

        // The other child runs an older version: a row of items, then "more".
        main.findViewById(R.id.iv_other_icon).performClick();
        waitForText(main.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Leo");
        ViewGroup row = main.findViewById(R.id.remote_config_layout);
        String[] expected = {NoResponseRemindActivity.class.getName(), PreventFraudActivity.class.getName(),
                GeofenceActivity.class.getName()};
        assertEquals(expected.length + 1, row.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            row.getChildAt(i).performClick();
            assertEquals(expected[i], TestEnv.nextStartedClass(main));
        }
        View more = row.getChildAt(expected.length);
        assertEquals(R.id.more, more.getId());
        more.performClick();
        Intent intent = nextStarted(main);
        assertEquals(OtherFunctionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("user_type", -9));
        assertTrue(intent.getBooleanExtra("support_geo", false));
        assertTrue(intent.getBooleanExtra("support_rest_reminder", false));
    }

    @Test
    public void reConsentDialogAgreeLoadsAndDisagreeRevokesAndCloses() {
        AndroidCaStoreProvider.install(); // the phone trusts the stand-in's certificate
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        TestEnv.waitUntil(() -> TestEnv.signRecords(cloud, true) == 1); // the consent, signed at sign-in
        // The user agreement changed since the parent agreed (stored version 1, current 2).
        SharedPreferencesUtils.setIntPreference(TestEnv.context(), "agreement_version_key", 1);
        MainActivity main = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertNotEquals("Mia", text(main.findViewById(R.id.bind_layout), R.id.iv_nick_name));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(main.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");
        assertEquals(2, SharedPreferencesUtils.getIntValueOrMinusOne(TestEnv.context(), "agreement_version_key"));
        assertTrue(SharedPreferencesUtils.getBooleanValue(TestEnv.context(), "privacy_agreed"));
        assertFalse(main.isFinishing());
        screens.close(main);

        // Changed again; this time the parent declines: consent revoked, per-child settings cleared, app closed.
        SharedPreferencesUtils.setIntPreference(TestEnv.context(), "agreement_version_key", 1);
        SharedPreferencesUtils.setStringValueForUser(TestEnv.context(), TestEnv.CHILD, "APPSORDER", "123");
        SharedPreferencesUtils.setBooleanValueForUser(TestEnv.context(), TestEnv.CHILD, "prevent_fraud_switch", true);
        HonorInstanceId.getInstance(TestEnv.context()).setAutoInitEnabled(true);
        MainActivity again = launch();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(dialog, second);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferencesUtils.getBooleanValue(TestEnv.context(), "privacy_agreed"));
        assertFalse(HonorInstanceId.getInstance(TestEnv.context()).isAutoInitEnabled());
        TestEnv.waitUntil(() -> TestEnv.signRecords(cloud, false) == 1); // the withdrawal, uploaded
        assertEquals("", SharedPreferencesUtils.getStringValueForUser(TestEnv.context(), TestEnv.CHILD, "APPSORDER"));
        assertFalse(SharedPreferencesUtils.getBooleanValueForUser(TestEnv.context(), TestEnv.CHILD,
                "prevent_fraud_switch"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void reConsentDialogOutlivesARotationAndItsAgreeStillLoads() {
        TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        SharedPreferencesUtils.setIntPreference(TestEnv.context(), "agreement_version_key", 1);
        ActivityController<MainActivity> screen = screens.track(Robolectric.buildActivity(MainActivity.class).setup());
        screen.recreate();
        MainActivity main = screen.get();
        TestEnv.waitUntil(() -> true);

        List<PrivacyUpdateDialogFragment> shown = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PrivacyUpdateDialogFragment)
                .map(f -> (PrivacyUpdateDialogFragment) f).collect(Collectors.toList());
        assertEquals(1, shown.size());
        AlertDialog dialog = (AlertDialog) shown.get(0).getDialog();
        assertEquals(Collections.singletonList(dialog), ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing()).collect(Collectors.toList()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(main.findViewById(R.id.bind_layout), R.id.iv_nick_name, "Mia");
    }
}
