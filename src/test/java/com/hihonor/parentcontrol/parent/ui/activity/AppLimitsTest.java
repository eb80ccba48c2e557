package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.apptime.AppTimeProviderHelper;
import com.hihonor.parentcontrol.parent.apptime.GroupInfoProviderHelper;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.AppTime;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.StrategyStateDbHelper;
import com.hihonor.parentcontrol.parent.event.StatusEvent;

import com.hihonor.push.sdk.HonorMessageService;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppLimitsTest {
    private static final String KID = "kid-apps";

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Test
    public void appListShowsTheChildsAppsAndTheDialogStoresAndUploadsLimits() {
        CloudStandIn cloud = childWithApps("test.limits.chess", "Chess", "test.limits.draw", "Draw");
        AppListActivity list = screens.open(AppListActivity.class);
        RecyclerView rv = list.findViewById(R.id.app_recycler_view);
        runUntil(() -> rv.getVisibility() == View.VISIBLE && rows(rv).size() == 2);
        // In name order; the app the child removed isn't listed.
        assertEquals(List.of("Chess", "Draw"), new ArrayList<>(rows(rv).keySet()));

        // Search narrows the list to the matching app.
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("dra", false);
        runUntil(() -> rows(rv).size() == 1);
        assertTrue(rows(rv).containsKey("Draw"));
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("", false);
        runUntil(() -> rows(rv).size() == 2);

        // A tapped app opens with its 30-minute limit switched on; Chess gets 1:30.
        confirmDialog(list, rows(rv).get("Chess"), dialog -> {
            assertTrue(((Switch) dialog.findViewById(R.id.switch_time_limit_dialog)).isChecked());
            android.widget.TimePicker picker = dialog.findViewById(R.id.guide_dialog_picker);
            picker.setHour(1);
            picker.setMinute(30);
        });
        assertApp(cloud, "test.limits.chess", 1, 1, 90);

        // Block Draw.
        confirmDialog(list, rows(rv).get("Draw"), dialog -> click(dialog, R.id.switch_forbid_switch_dialog));
        assertApp(cloud, "test.limits.draw", 1, 1, 0);
        assertEquals(Map.of("test.limits.chess", "1:90", "test.limits.draw", "1:0"), uploadedAppTimes(cloud));

        // Chess unlimited (always allowed); Draw's block switched off again: no rule, left out of the upload.
        confirmDialog(list, rows(rv).get("Chess"), dialog -> click(dialog, R.id.switch_enableSwitch_dialog));
        assertApp(cloud, "test.limits.chess", 0, 0, 90);
        confirmDialog(list, rows(rv).get("Draw"), dialog -> {
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()); // a blocked app can be confirmed
            click(dialog, R.id.switch_forbid_switch_dialog);
        });
        runUntil(() -> !uploadedAppTimes(cloud).containsKey("test.limits.draw"));
        assertEquals(Map.of("test.limits.chess", "0:90"), uploadedAppTimes(cloud));
        assertEquals(0, AppTimeProviderHelper.getAppTime(list, "test.limits.draw", KID).getStatus());
    }

    @Test
    public void anUploadThatFailedIsSentAgainWhenTheNextVisitEnds() {
        CloudStandIn cloud = childWithApps("test.limits.chess", "Chess");
        AppListActivity list = screens.open(AppListActivity.class);
        RecyclerView rv = list.findViewById(R.id.app_recycler_view);
        runUntil(() -> rv.getVisibility() == View.VISIBLE && rows(rv).size() == 1);
        cloud.injectNext("generateStrategyService.do", 503, "");
        confirmDialog(list, rows(rv).get("Chess"), dialog -> { });
        runUntil(() -> StrategyStateDbHelper.getInstance().getStrategyResult(TestEnv.PARENT, KID, "appLimit") == 1);
        assertNull(cloud.strategy(KID, "appLimit"));

        // Leaving the list again sends the stored limits.
        AppListActivity again = screens.open(AppListActivity.class);
        again.onBackPressed();
        assertApp(cloud, "test.limits.chess", 1, 1, 30);
        runUntil(() -> StrategyStateDbHelper.getInstance().getStrategyResult(TestEnv.PARENT, KID, "appLimit") == 0);
    }

    @Test
    public void groupsAreCreatedEditedAndDeletedAndUploaded() {
        CloudStandIn cloud = childWithApps("test.limits.chess", "Chess", "test.limits.draw", "Draw",
                "test.limits.paint", "Paint");
        AppListActivity list = screens.open(AppListActivity.class);
        RecyclerView rv = list.findViewById(R.id.app_recycler_view);
        runUntil(() -> rv.getVisibility() == View.VISIBLE && rows(rv).size() == 3);

        // New group: Chess and Draw, 2:00 a day.
        list.findViewById(R.id.batch_setting_button).performClick();
        groupDialog(list, batch -> {
            assertFalse(batch.findViewById(R.id.next_button).isEnabled());
            rows(batchList(batch)).get("Chess").performClick();
            rows(batchList(batch)).get("Draw").performClick();
            return R.id.next_button;
        }, dialog -> {
            android.widget.TimePicker picker = dialog.findViewById(R.id.guide_dialog_picker);
            picker.setHour(2);
            picker.setMinute(0);
        });
        runUntil(() -> uploadedGroups(cloud).size() == 1);
        JsonObject group = uploadedGroups(cloud).get(0).getAsJsonObject();
        assertEquals("Chess and more", group.get("groupName").getAsString());
        assertEquals(120, group.get("limitTime").getAsInt());
        assertEquals(1, group.get("groupType").getAsInt());
        assertEquals(Set.of("test.limits.chess", "test.limits.draw"), apps(group));
        runUntil(() -> rows(rv).keySet().equals(Set.of("Chess and more", "Paint")));

        // Edit: Paint takes Draw's place, 0:45 a day.
        rows(rv).get("Chess and more").performClick();
        groupDialog(list, batch -> {
            rows(batchList(batch)).get("Draw").performClick();
            rows(batchList(batch)).get("Paint").performClick();
            return R.id.update_button;
        }, dialog -> {
            android.widget.TimePicker picker = dialog.findViewById(R.id.guide_dialog_picker);
            picker.setHour(0);
            picker.setMinute(45);
        });
        runUntil(() -> uploadedGroups(cloud).size() == 1
                && uploadedGroups(cloud).get(0).getAsJsonObject().get("limitTime").getAsInt() == 45);
        assertEquals(Set.of("test.limits.chess", "test.limits.paint"), apps(uploadedGroups(cloud).get(0).getAsJsonObject()));
        runUntil(() -> rows(rv).keySet().equals(Set.of("Chess and more", "Draw")));

        // Delete, confirmed.
        rows(rv).get("Chess and more").performClick();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        AppBatchSettingsActivity batch = screens.open(AppBatchSettingsActivity.class, request);
        runUntil(() -> rows(batchList(batch)).size() == 3);
        batch.findViewById(R.id.del_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(batch.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        runUntil(() -> uploadedGroups(cloud).size() == 0 && cloud.strategy(KID, "appLimit") != null);
        runUntil(() -> rows(rv).keySet().equals(Set.of("Chess", "Draw", "Paint")));
        assertEquals(0, GroupInfoProviderHelper.queryAllGroupInfosAsList(list, KID).size());
    }

    @Test
    public void iconsAreRequestedFromTheChildAndShownWhenItUploadsThem() throws Exception {
        CloudStandIn cloud = childWithApps("test.limits.chess", "Chess");
        // The cloud knows the app but holds no icon file for it yet.
        cloud.putAppIcon("test.limits.chess", "", 1L);
        AppListActivity list = screens.open(AppListActivity.class);
        RecyclerView rv = list.findViewById(R.id.app_recycler_view);
        runUntil(() -> rv.getVisibility() == View.VISIBLE && rows(rv).size() == 1);

        // The child is asked, through the push relay, to upload the icon.
        runUntil(() -> cloud.pushesTo(KID).stream().anyMatch(p -> String.valueOf(p.get("message"))
                .contains("appIconUpload")));
        JsonObject push = cloud.pushesTo(KID).stream()
                .filter(p -> String.valueOf(p.get("message")).contains("appIconUpload")).findFirst().get();
        assertEquals("1015", push.get("command").getAsString());
        JsonObject ask = JsonParser.parseString(push.get("message").getAsString()).getAsJsonObject();
        assertEquals("test.limits.chess", ask.get("packageName").getAsString());

        // The child uploads it and tells the parent (push 1013); the list row shows it.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] png = png();
        files.createContext("/chess.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        files.start();
        try {
            cloud.putAppIcon("test.limits.chess",
                    "http://127.0.0.1:" + files.getAddress().getPort() + "/chess.png", 2L);
            JsonObject reply = new JsonObject();
            reply.addProperty("command", "1013");
            reply.addProperty("fromUserId", KID);
            reply.addProperty("toUserId", TestEnv.PARENT);
            reply.addProperty("message", ask.toString());
            HonorMessageService.deliver(TestEnv.context(), reply.toString());
            runUntil(() -> shownIcon(rv, "Chess") instanceof BitmapDrawable
                    && ((BitmapDrawable) shownIcon(rv, "Chess")).getBitmap().getWidth() == 7);
            assertEquals(png.length, AppListDbHelper.getInstance().queryFirstByPackage("test.limits.chess").getIcon().length);
        } finally {
            files.stop(0);
        }
    }

    // ---- helpers ----

    interface DialogAction {
        void on(AlertDialog dialog);
    }

    /** The child bound and selected, with its installed apps (and one it removed) as its phone reported them. */
    private static CloudStandIn childWithApps(String... pkgAndName) {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(KID, "Leo");
        JsonArray apps = new JsonArray();
        for (int i = 0; i < pkgAndName.length; i += 2) {
            apps.add(app(pkgAndName[i], pkgAndName[i + 1]));
        }
        JsonArray removed = new JsonArray();
        removed.add(app("test.limits.old", "Old"));
        cloud.putAppList(KID, appListInfo(apps), appListInfo(removed));
        // The app's own loading: members from the cloud, then the app list into the data store (and its icon cache).
        EventBus.getDefault().removeStickyEvent(StatusEvent.class);
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.requestMembersList();
        TestEnv.waitUntil(() -> client.getMembers() != null
                && client.getMembers().stream().anyMatch(m -> KID.equals(m.getBindingUserId())));
        client.startLoadCardInfo();
        runUntil(() -> EventBus.getDefault().getStickyEvent(StatusEvent.class) != null
                && EventBus.getDefault().getStickyEvent(StatusEvent.class).getValue() == 3);
        assertFalse(AppListDbHelper.getInstance().isStudentAppListEmpty(KID));
        TestEnv.markChildSelected(KID);
        return cloud;
    }

    private static JsonObject app(String pkg, String name) {
        JsonObject app = new JsonObject();
        app.addProperty("package", pkg);
        app.addProperty("packageName", name);
        app.addProperty("updateTime", 1L);
        return app;
    }

    private static JsonArray appListInfo(JsonArray apps) {
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", "dev-" + KID);
        info.addProperty("deviceName", "Pad");
        info.add("appList", apps);
        JsonArray all = new JsonArray();
        all.add(info);
        return all;
    }

    /** Runs the main looper, its clock moving on, while the app's worker threads finish. */
    private static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    interface BatchAction {
        /** Works the batch list, returns the id of the button that opens the dialog. */
        int on(AppBatchSettingsActivity batch);
    }

    /** The batch screen the list just opened, worked and confirmed through its dialog, its result handed back. */
    private void groupDialog(AppListActivity list, BatchAction onBatch, DialogAction onDialog) {
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AppBatchSettingsActivity.class.getName(), request.getComponent().getClassName());
        AppBatchSettingsActivity batch = screens.open(AppBatchSettingsActivity.class, request);
        runUntil(() -> batchList(batch).getVisibility() == View.VISIBLE && rows(batchList(batch)).size() == 3);
        int button = onBatch.on(batch);
        assertTrue(batch.findViewById(button).isEnabled());
        batch.findViewById(button).performClick();
        confirmDialogStarted(batch, onDialog);
        assertTrue(batch.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
    }

    private static RecyclerView batchList(AppBatchSettingsActivity batch) {
        return batch.findViewById(R.id.app_recycler_view);
    }

    private static Set<String> apps(JsonObject group) {
        Set<String> out = new HashSet<>();
        group.getAsJsonArray("appList").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static Drawable shownIcon(RecyclerView rv, String name) {
        return ((ImageView) rows(rv).get(name).findViewById(R.id.app_icon)).getDrawable();
    }

    /** A 7 x 7 PNG, as the child's phone would upload it. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Shown rows by their name. */
    private static Map<String, View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        Map<String, View> rows = new java.util.LinkedHashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.put(TestEnv.textOf(row, R.id.child_app_name), row);
        }
        return rows;
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Taps the row, works the dialog it opens, confirms, and hands the result back to the list. */
    private void confirmDialog(Activity host, View row, DialogAction action) {
        row.performClick();
        confirmDialogStarted(host, action);
    }

    private void confirmDialogStarted(Activity host, DialogAction action) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TimeLimitDialogActivity.class.getName(), request.getComponent().getClassName());
        TimeLimitDialogActivity dialogActivity = screens.open(TimeLimitDialogActivity.class, request);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        action.on(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogActivity.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(dialogActivity).getResultCode(),
                shadowOf(dialogActivity).getResultIntent());
    }

    /** The stored app_time row and the uploaded appLimit entry of the app agree with the choice. */
    private static void assertApp(CloudStandIn cloud, String pkg, int type, int status, int minutes) {
        runUntil(() -> (type + ":" + minutes).equals(uploadedAppTimes(cloud).get(pkg)));
        AppTime stored = AppTimeProviderHelper.getAppTime(TestEnv.context(), pkg, KID);
        assertEquals(type, stored.getType());
        assertEquals(status, stored.getStatus());
        assertEquals(minutes, stored.getTimeTotal());
    }

    /** package -> "type:limitTime" of the appLimit strategy the cloud keeps for the child. */
    private static Map<String, String> uploadedAppTimes(CloudStandIn cloud) {
        Map<String, String> out = new HashMap<>();
        JsonObject content = TestEnv.uploadedStrategy(cloud, KID, "appLimit");
        if (content != null && content.has("appTimeList")) {
            content.getAsJsonArray("appTimeList").forEach(e -> out.put(
                    e.getAsJsonObject().get("packageName").getAsString(),
                    e.getAsJsonObject().get("type").getAsInt() + ":" + e.getAsJsonObject().get("limitTime").getAsInt()));
        }
        return out;
    }

    /** The groupList of the uploaded appLimit strategy (empty when none). */
    private static JsonArray uploadedGroups(CloudStandIn cloud) {
        JsonObject content = TestEnv.uploadedStrategy(cloud, KID, "appLimit");
        return content != null && content.has("groupList") ? content.getAsJsonArray("groupList") : new JsonArray();
    }
}
