package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.datastructure.BlackUrlsInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.BlackUrlsPdu;
import com.hihonor.parentcontrol.parent.util2.BrowserUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WebBlacklistTest {
    private static final String KID = "kid-web";

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Test
    public void addedDomainsAreStoredAndUploadedUntilRemovedAndInvalidOrDuplicateInputIsRefused() {
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Ada");
        WebBlacklistActivity screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.action_enter_delete).getVisibility());

        // A full address is stored as its lower-case host, and the list goes to the cloud.
        AlertDialog dialog = addDialog(screen, "https://www.Example.com/games?id=1");
        assertFalse(dialog.isShowing());
        TestEnv.waitUntil(() -> uploaded(cloud).equals(Set.of("www.example.com")));
        assertEquals(List.of("www.example.com"), shown(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_enter_delete).getVisibility());

        // Not a web address: the dialog stays open with the error, nothing is stored.
        dialog = addDialog(screen, "no address");
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.web_input_error), errorOf(dialog));
        // Already blocked (a bare host is taken as it is).
        dialog = addDialog(screen, "WWW.EXAMPLE.COM");
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.web_input_same_error), errorOf(dialog));
        assertEquals(List.of("www.example.com"),
                BrowserUtils.getDomainNames(TestEnv.PARENT, KID));

        addDialog(screen, "news.example.org");
        TestEnv.waitUntil(() -> uploaded(cloud).equals(Set.of("www.example.com", "news.example.org")));
        assertEquals(Set.of("www.example.com", "news.example.org"), new HashSet<>(shown(screen)));

        // Removed one by one, down to the empty list, which is uploaded too.
        delete(screen, "www.example.com");
        TestEnv.waitUntil(() -> uploaded(cloud).equals(Set.of("news.example.org")));
        delete(screen, "news.example.org");
        TestEnv.waitUntil(() -> uploaded(cloud).isEmpty());
        assertEquals(List.of(), shown(screen));
    }

    @Test
    public void deleteModeDeletesTheCheckedDomainsAndUploadsTheRest() {
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Ada");
        // The list the parent set before (on this or another phone) is what the cloud holds; the screen fetches it.
        cloudHolds(cloud, "a.example.com", "b.example.com", "c.example.com");

        WebBlacklistActivity screen = open();
        TestEnv.waitUntil(() -> shown(screen).size() == 3);

        screen.findViewById(R.id.action_enter_delete).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.action_add_app).getVisibility());
        // Nothing checked yet: delete is disabled.
        assertFalse(screen.findViewById(R.id.action_delete_app).isEnabled());
        row(screen, "b.example.com").findViewById(R.id.web_check_box).performClick();
        row(screen, "c.example.com").findViewById(R.id.web_check_box).performClick();
        assertTrue(screen.findViewById(R.id.action_delete_app).isEnabled());
        screen.findViewById(R.id.action_delete_app).performClick();

        TestEnv.waitUntil(() -> uploaded(cloud).equals(Set.of("a.example.com")));
        assertEquals(List.of("a.example.com"), BrowserUtils.getDomainNames(TestEnv.PARENT, KID));
        assertEquals(List.of("a.example.com"), shown(screen));
        // Delete mode is left after deleting: the add action is back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_add_app).getVisibility());

        // Back in delete mode leaves the mode, not the screen.
        screen.findViewById(R.id.action_enter_delete).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_add_app).getVisibility());
    }

    @Test
    public void deletingEveryFetchedDomainUploadsTheEmptyList() {
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Ada");
        cloudHolds(cloud, "a.example.com", "b.example.com");
        WebBlacklistActivity screen = open();
        TestEnv.waitUntil(() -> shown(screen).size() == 2);

        screen.findViewById(R.id.action_enter_delete).performClick();
        screen.findViewById(R.id.action_select_app).performClick();
        screen.findViewById(R.id.action_delete_app).performClick();
        TestEnv.waitUntil(() -> uploaded(cloud).isEmpty());
        assertEquals(List.of(), BrowserUtils.getDomainNames(TestEnv.PARENT, KID));
    }

    // ---- helpers ----

    /**
     * The cloud holds that list for the child, as set before on this or another phone; this phone stores none and,
     * as after a restart, has fetched none.
     */
    private static void cloudHolds(CloudStandIn cloud, String... domains) {
        StrategyRequestClient.getInstance().saveStrategyLoadCache(KID, "blackUrls", -1);
        StrategyRequestClient.getInstance().saveVersionCache(KID, "blackUrls", "");
        BlackUrlsInfo info = new BlackUrlsInfo();
        info.setBlackUrlList(List.of(domains));
        info.initStrategyHead(KID, TestEnv.PARENT, "");
        BlackUrlsPdu pdu = new BlackUrlsPdu();
        pdu.setBlackUrlsInfo(info);
        StrategyRequestClient.getInstance().sendStrategy(KID, pdu, code -> true, true, "trace");
        TestEnv.waitUntil(() -> uploaded(cloud).size() == domains.length);
    }

    private WebBlacklistActivity open() {
        WebBlacklistActivity screen = screens.open(WebBlacklistActivity.class);
        TestEnv.waitForPool(); // its blackUrls query answers before the taps
        return screen;
    }

    /** Opens the add dialog, types the address and confirms. */
    private static AlertDialog addDialog(WebBlacklistActivity screen, String address) {
        screen.findViewById(R.id.action_add_app).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(dialog).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Deletes the domain in delete mode. */
    private static void delete(WebBlacklistActivity screen, String domain) {
        screen.findViewById(R.id.action_enter_delete).performClick();
        row(screen, domain).findViewById(R.id.web_check_box).performClick();
        screen.findViewById(R.id.action_delete_app).performClick();
    }

    private static EditText firstEditText(AlertDialog dialog) {
        ViewGroup layout = dialog.findViewById(R.id.layout_error_tip);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                return (EditText) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no address field");
    }

    /** The error line the dialog shows under the address field. */
    private static String errorOf(AlertDialog dialog) {
        ViewGroup layout = dialog.findViewById(R.id.layout_error_tip);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && !(child instanceof EditText) && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    private static ListView list(WebBlacklistActivity screen) {
        ListView list = screen.findViewById(R.id.web_list_view);
        shadowOf(list).populateItems();
        return list;
    }

    private static List<String> shown(WebBlacklistActivity screen) {
        List<String> out = new ArrayList<>();
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(TestEnv.textOf(list.getChildAt(i), R.id.web_domain));
        }
        return out;
    }

    private static View row(WebBlacklistActivity screen, String domain) {
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (domain.equals(TestEnv.textOf(row, R.id.web_domain))) {
                return row;
            }
        }
        throw new AssertionError("no row " + domain);
    }

    /** The blackUrlList of the blackUrls strategy the cloud keeps for the child. */
    private static Set<String> uploaded(CloudStandIn cloud) {
        Set<String> out = new HashSet<>();
        JsonObject content = TestEnv.uploadedStrategy(cloud, KID, "blackUrls");
        if (content != null && content.has("blackUrlList")) {
            content.getAsJsonArray("blackUrlList").forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }
}
