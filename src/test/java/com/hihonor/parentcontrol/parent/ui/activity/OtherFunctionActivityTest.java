package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Arranging the function shortcuts ("more functions"), and the dashboard's row following them. */
@RunWith(RobolectricTestRunner.class)
public class OtherFunctionActivityTest {
    private static final String NO_RESPONSE = "No-response reminder", ANTI_FRAUD = "Anti-fraud reminder",
            GEOFENCES = "Geofences", SCREEN_TIME = "Screen time", APP_LIMITS = "App limits", DOWNTIME = "Downtime";

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private OtherFunctionActivity launchFunctions() {
        // The extras MainActivity's "more" entry passes for a child on rule version 0 with geofences and rest reminders.
        Intent intent = new Intent(TestEnv.context(), OtherFunctionActivity.class)
                .putExtra("user_type", 0).putExtra("support_geo", true).putExtra("support_rest_reminder", true);
        return screens.open(OtherFunctionActivity.class, intent);
    }

    /** The names shown in a grid or row, placeholders ("") left out. */
    private static List<String> names(ViewGroup grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_function);
            if (name != null && name.getText().length() > 0) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void tap(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.tv_function);
            if (text != null && name.contentEquals(text.getText())) {
                grid.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + names(grid));
    }

    private static String saved(String key) {
        return SharedPreferencesUtils.getStringValueForUser(TestEnv.context(), TestEnv.CHILD, key);
    }

    @Test
    public void shortcutOrderPersistsAndTheDashboardRowFollowsIt() {
        CloudStandIn cloud = TestEnv.signInWithBoundChild(TestEnv.CHILD, "Mia");
        JsonObject info = new JsonObject();
        info.addProperty("statusKey", "000110"); // rule version 0, rest reminder and geofence supported
        cloud.putChildInfo(TestEnv.CHILD, info);
        TestEnv.selectChild(TestEnv.CHILD);

        OtherFunctionActivity functions = launchFunctions();
        ViewGroup permanent = functions.findViewById(R.id.recycler_normal);
        ViewGroup others = functions.findViewById(R.id.recycler_all);
        View edit = functions.findViewById(R.id.base_add);
        assertEquals(Arrays.asList(NO_RESPONSE, ANTI_FRAUD, GEOFENCES), names(permanent));
        assertEquals(Arrays.asList(SCREEN_TIME, APP_LIMITS, DOWNTIME), names(others));

        // Edit: drop anti-fraud, add app limits; a fourth is refused; done saves both lists as digit strings.
        edit.performClick();
        tap(permanent, ANTI_FRAUD);
        tap(others, APP_LIMITS);
        tap(others, SCREEN_TIME);
        assertEquals(functions.getString(R.string.toast_maximum_quantity, 3), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(NO_RESPONSE, GEOFENCES, APP_LIMITS), names(permanent));
        assertEquals(Arrays.asList(SCREEN_TIME, DOWNTIME, ANTI_FRAUD), names(others));
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("135", saved("APPSORDER"));
        assertEquals("462", saved("ALLSORDER"));

        // Back in edit mode undoes what was not saved.
        edit.performClick();
        tap(permanent, NO_RESPONSE);
        functions.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(NO_RESPONSE, GEOFENCES, APP_LIMITS), names(permanent));
        assertEquals("135", saved("APPSORDER"));

        // Out of edit mode a tap opens the feature.
        tap(permanent, APP_LIMITS);
        assertEquals(AppListActivity.class.getName(), TestEnv.nextStartedClass(functions));
        screens.close(functions);

        OtherFunctionActivity again = launchFunctions();
        assertEquals(Arrays.asList(NO_RESPONSE, GEOFENCES, APP_LIMITS),
                names(again.findViewById(R.id.recycler_normal)));
        assertEquals(Arrays.asList(SCREEN_TIME, DOWNTIME, ANTI_FRAUD), names(again.findViewById(R.id.recycler_all)));

        ViewGroup row = screens.open(MainActivity.class).findViewById(R.id.remote_config_layout);
        TestEnv.waitUntil(() -> names(row).equals(Arrays.asList(NO_RESPONSE, GEOFENCES, APP_LIMITS)));
        assertEquals(R.id.more, row.getChildAt(row.getChildCount() - 1).getId());
    }
}
