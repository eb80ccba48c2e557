package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user agreement and the privacy statement pages. */
@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {
    private static final String SITE = "https://www.vendor.example/minisite/cloudservice/";

    /** Opens the page; checks the address it loads and that mail links go to an email app. */
    private static void checkPage(Class<? extends Activity> page, String address) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SITE + address + "?country=OVS&language=en_"));
        assertTrue(url, url.endsWith("&branchid=3"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        assertTrue(activity.getActionBar().isShowing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:privacy@vendor.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@vendor.example", mail.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "other.htm"));
        assertFalse(activity.isFinishing());
    }

    /** Offline, the page hands over to the offline screen, naming itself as the target. */
    private static void checkOffline(Class<? extends Activity> page, String target) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetErrorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("action_on_network_connected"));
    }

    @Test
    public void pagesLoadTheVendorPagesAndHandMailLinksToAnEmailApp() {
        checkPage(UserAgreementActivity.class, "parental-control-agreement/agreement-statement.htm");
        checkPage(ParentControlPrivacyActivity.class, "parental-control/privacy-statement.htm");
    }

    @Test
    public void offlinePagesOpenTheOfflineScreenForThemselves() {
        shadowOf(TestEnv.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        checkOffline(UserAgreementActivity.class, "action_to_parent_agreement");
        checkOffline(ParentControlPrivacyActivity.class, "action_to_parent_privacy");
    }
}
