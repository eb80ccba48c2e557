package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.event.AuthResultEvent;
import com.hihonor.push.sdk.HonorMessageService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The child's last location on the map; a refresh asks the cloud and takes the child's pushed answer. */
@RunWith(RobolectricTestRunner.class)
public class RemotePositioningActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInAndSelectChild(TestEnv.CHILD, "Mia");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void push(String command, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("command", command);
        o.addProperty("fromUserId", TestEnv.CHILD);
        o.addProperty("fromUserName", "Mia");
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        HonorMessageService.deliver(TestEnv.context(), o.toString());
    }

    private static LatLng markerOn(AMap map) {
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        return markers.get(0).getPosition();
    }

    @Test
    public void lastLocationShowsAndRefreshTakesTheChildsPushedAnswer() {
        // The child's answer to an earlier request (1007) is what the screen opens with.
        push("1007", "latitude", "22.5431", "longitude", "114.0579", "errorCode", "0",
                "timeStamp", String.valueOf(System.currentTimeMillis()));
        TestEnv.waitUntil(() -> !LocationDbHelper.getInstance()
                .queryByParentAndUser(TestEnv.PARENT, TestEnv.CHILD).isEmpty());
        EventBus.getDefault().removeAllStickyEvents();

        RemotePositioningActivity activity = Robolectric.buildActivity(RemotePositioningActivity.class).setup().get();
        TestEnv.waitUntil(() -> true);
        AMap map = ((TextureMapView) activity.findViewById(R.id.map)).getMap();
        assertEquals(22.5431, markerOn(map).latitude, 1e-6);
        assertEquals(114.0579, markerOn(map).longitude, 1e-6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_time).getVisibility());

        // Refresh: the app asks the cloud for the child's position...
        activity.findViewById(R.id.navigate_button).performClick();
        assertFalse(activity.findViewById(R.id.navigate_button).isEnabled()); // until an answer or the time-out
        TestEnv.waitUntil(() -> cloud.locationRequests(TestEnv.CHILD).contains(TestEnv.PARENT));

        // ...and the child reports it is ready on the server (1008): the app fetches it and moves the marker.
        cloud.putLocation(TestEnv.CHILD, 22.5531, 114.0679, System.currentTimeMillis());
        push("1008");
        TestEnv.waitUntil(() -> map.getMarkers().size() == 1 && Math.abs(markerOn(map).latitude - 22.5531) < 1e-6);
        assertEquals(114.0679, markerOn(map).longitude, 1e-6);
        assertEquals(22.5531, LocationDbHelper.getInstance()
                .queryByParentAndUser(TestEnv.PARENT, TestEnv.CHILD).get(0).getLatitude(), 1e-6);
        TextView address = activity.findViewById(R.id.detail_address_text);
        TestEnv.waitUntil(() -> address.getText().toString().contains("22.553100"));
        assertTrue(activity.findViewById(R.id.location_fail).getVisibility() != View.VISIBLE);
    }

    @Test
    public void leavingTheScreenWhileWaitingEndsItsRetriesAndTimeOut() {
        // Nothing stored: opening asks the cloud, then asks again each minute and reports a failure after three.
        ActivityController<RemotePositioningActivity> screen =
                Robolectric.buildActivity(RemotePositioningActivity.class).setup();
        TestEnv.waitUntil(() -> cloud.locationRequests(TestEnv.CHILD).size() == 1);
        screen.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        TestEnv.waitForPool();
        assertEquals(1, cloud.locationRequests(TestEnv.CHILD).size());
        assertNull(EventBus.getDefault().getStickyEvent(AuthResultEvent.class));
    }
}
