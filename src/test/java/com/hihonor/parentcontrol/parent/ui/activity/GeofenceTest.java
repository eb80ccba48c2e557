package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import cloudstandin.CloudStandIn;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.GeofenceInfo;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Geofences made from a searched place with radius, times and days, edited and deleted; each uploads geoFence. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInAndSelectChild(TestEnv.CHILD, "Mia");
        // The helper is a process-wide singleton that takes the parent from the login event it subscribes to.
        GeofenceDbHelper.getInstance().onLoginSuccess(new AccountStateEvent(AccountStateEvent.LoginState.SUCCESS,
                AccountLoginClient.getInstance().getAccountInfo()));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
        // The database helper outlives the test's application, so the next test starts without fences.
        for (GeofenceInfo fence : stored()) {
            GeofenceDbHelper.getInstance().deleteGeofence(TestEnv.context(), fence);
        }
    }

    private List<GeofenceInfo> stored() {
        return GeofenceDbHelper.getInstance().getGeofencesByUser(TestEnv.context(), TestEnv.CHILD);
    }

    /** The geoFenceInfo list of the child's kept geoFence strategy, or null. */
    private JsonArray uploaded() {
        JsonObject kept = TestEnv.uploadedStrategy(cloud, TestEnv.CHILD, "geoFence");
        return kept == null ? null : kept.getAsJsonArray("geoFenceInfo");
    }

    private static void pickTime(Activity activity, int rowId, int hour, int minute) {
        activity.findViewById(rowId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fenceMadeFromASearchedPlaceIsStoredAndUploaded() {
        CreateGeofence activity = Robolectric.buildActivity(CreateGeofence.class).setup().get();

        // Search a place and pick the first tip.
        activity.findViewById(R.id.poi_search_text).performClick();
        TestEnv.waitUntil(() -> activity.findViewById(R.id.poi_search_action) != null);
        ((SearchView) activity.findViewById(R.id.poi_search_action)).setQuery("Gate 22.5431,114.0579", false);
        ListView tips = activity.findViewById(R.id.list_result);
        TestEnv.waitUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        TestEnv.waitUntil(() -> true);
        AMap map = ((MapView) activity.findViewById(R.id.map_without_button)).getMap();
        Circle circle = map.getCircles().get(map.getCircles().size() - 1);
        // The place under the map's pin (lifted a little above the centre the camera moved to).
        assertEquals(22.5431, circle.getCenter().latitude, 1e-3);
        assertEquals(114.0579, circle.getCenter().longitude, 1e-3);

        // School (Monday to Friday), 08:00 to 16:30, 500 m.
        activity.findViewById(R.id.school).performClick();
        pickTime(activity, R.id.layout_item_arrive_time_new, 8, 0);
        // Leaving less than an hour after arriving is refused.
        pickTime(activity, R.id.layout_item_leave_time_new, 8, 30);
        activity.findViewById(R.id.base_add).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(0, stored().size());
        pickTime(activity, R.id.layout_item_leave_time_new, 16, 30);
        ((SeekBar) activity.findViewById(R.id.set_radius)).setProgress(500);
        assertEquals(500, circle.getRadius(), 1e-6);
        activity.findViewById(R.id.base_add).performClick();
        assertTrue(activity.isFinishing());

        List<GeofenceInfo> fences = stored();
        assertEquals(1, fences.size());
        GeofenceInfo fence = fences.get(0);
        assertEquals("School", fence.getPlaceName());
        assertEquals(circle.getCenter().latitude, fence.getLatitude(), 1e-9);
        assertEquals(circle.getCenter().longitude, fence.getLongitude(), 1e-9);
        assertEquals(500, fence.getRadius());
        assertEquals(480, fence.getStartTime());
        assertEquals(990, fence.getEndTime());
        assertEquals("1,2,3,4,5", fence.getRepeatDay());
        assertEquals("1", fence.getRuleId());

        TestEnv.waitUntil(() -> uploaded() != null);
        JsonObject sent = uploaded().get(0).getAsJsonObject();
        assertEquals(1, uploaded().size());
        assertEquals(fence.getGeofenceId(), sent.get("geofenceId").getAsString());
        assertEquals(500, sent.get("radius").getAsInt());
        assertEquals(480, sent.get("startTime").getAsInt());
        assertEquals("1,2,3,4,5", sent.get("repeatDay").getAsString());
    }

    private static GeofenceInfo saveFence(String ruleId, String id, String name, int radius, String days, int start, int end) {
        GeofenceInfo fence = new GeofenceInfo();
        fence.setUserId(TestEnv.CHILD);
        fence.setParentId(TestEnv.PARENT);
        fence.setRuleId(ruleId);
        fence.setGeofenceId(id);
        fence.setPlaceName(name);
        fence.setSimpleAddress(name + " Road");
        fence.setPlaceAddress(name + " Road 1");
        fence.setLatitude(22.53);
        fence.setLongitude(114.05);
        fence.setRadius(radius);
        fence.setRepeatDay(days);
        fence.setStartTime(start);
        fence.setEndTime(end);
        assertTrue(GeofenceDbHelper.getInstance().saveGeofence(TestEnv.context(), fence));
        return fence;
    }

    private static RecyclerView laidOut(RecyclerView cards) {
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        return cards;
    }

    /** Opens the editor the card started, sets the radius and saves. */
    private static void editRadius(Intent started, int radius) {
        CreateGeofence editor = Robolectric.buildActivity(CreateGeofence.class, started).setup().get();
        ((SeekBar) editor.findViewById(R.id.set_radius)).setProgress(radius);
        editor.findViewById(R.id.base_add).performClick();
        assertTrue(editor.isFinishing());
    }

    private int storedRadius(String geofenceId) {
        for (GeofenceInfo fence : stored()) {
            if (fence.getGeofenceId().equals(geofenceId)) {
                return fence.getRadius();
            }
        }
        return -1;
    }

    @Test
    public void twoFencesEditedFromTheMapCardAndTheListThenOneDeleted() {
        saveFence("1", "fence-school", "School", 450, "1,2,3,4,5", 450, 1020);
        saveFence("2", "fence-grandma", "Grandma", 250, "1,3,5,6,7", 0, 0);

        // The map screen's cards show each fence's days and times; the first one opens its fence in the editor.
        ActivityController<SetGeofenceActivity> map = Robolectric.buildActivity(SetGeofenceActivity.class).setup();
        RecyclerView mapCards = laidOut(map.get().findViewById(R.id.geofence_card_list));
        assertEquals(2, mapCards.getAdapter().getItemCount());
        assertEquals("Mon to Fri 7:30 AM\u20145:00 PM",
                TestEnv.textOf(mapCards.getChildAt(0), R.id.geofence_item_card_guard_rule));
        mapCards.getChildAt(0).performClick();
        Intent fromMap = TestEnv.nextStartedActivity(map.get(), CreateGeofence.class);
        assertEquals("fence-school", fromMap.getStringExtra("geofenceId"));
        map.pause();
        editRadius(fromMap, 600);
        map.resume();
        assertEquals(600, storedRadius("fence-school"));
        assertEquals(250, storedRadius("fence-grandma"));
        TestEnv.waitUntil(() -> uploaded() != null && uploaded().size() == 2
                && uploaded().get(0).getAsJsonObject().get("radius").getAsInt() == 600);

        // The list screen's second card edits Grandma and comes back with its new radius on the card.
        EditGeofenceActivity list = Robolectric.buildActivity(EditGeofenceActivity.class).setup().get();
        RecyclerView cards = laidOut(list.findViewById(R.id.edit_geofence_card_list));
        assertEquals(2, cards.getAdapter().getItemCount());
        // Five days with Sunday among them are listed by name, not shown as the Mon-Fri range.
        assertEquals(" Mon Wed Fri Sat Sun", TestEnv.textOf(cards.getChildAt(1), R.id.geofence_item_card_guard_rule));
        cards.getChildAt(1).performClick();
        Intent fromList = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("fence-grandma", fromList.getStringExtra("geofenceId"));
        editRadius(fromList, 900);
        shadowOf(list).receiveResult(fromList, Activity.RESULT_OK, new Intent());
        assertEquals(900, storedRadius("fence-grandma"));
        laidOut(cards);
        assertTrue(TestEnv.textOf(cards.getChildAt(1), R.id.geofence_item_card_guard_radius).contains("900"));
        // The edit's send lands before the delete's, as between a user's taps.
        TestEnv.waitUntil(() -> uploaded() != null && uploaded().size() == 2
                && uploaded().toString().contains("\"radius\":900"));

        // Deleting School keeps Grandma, here and in the uploaded strategy.
        cards.getChildAt(0).findViewById(R.id.delete_rule).performClick();
        list.findViewById(R.id.base_add).performClick();
        assertEquals(1, stored().size());
        assertEquals("fence-grandma", stored().get(0).getGeofenceId());
        TestEnv.waitUntil(() -> uploaded() != null && uploaded().size() == 1 && "fence-grandma"
                .equals(uploaded().get(0).getAsJsonObject().get("geofenceId").getAsString()));
    }

    @Test
    public void searchLeftBeforeItsTipsArriveEndsQuietly() {
        ActivityController<CreateGeofence> screen = Robolectric.buildActivity(CreateGeofence.class).setup();
        CreateGeofence activity = screen.get();
        activity.findViewById(R.id.poi_search_text).performClick();
        TestEnv.waitUntil(() -> activity.findViewById(R.id.poi_search_action) != null);
        ((SearchView) activity.findViewById(R.id.poi_search_action)).setQuery("Gate", false);
        screen.pause().stop().destroy(); // before the tips answer
        TestEnv.waitUntil(() -> true);
        assertTrue(activity.isDestroyed());
    }
}
