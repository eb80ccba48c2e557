package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.push.sdk.HonorInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen routes from its conditions and finishes itself. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** Launches HomeActivity; returns the screen it opened. */
    private static Intent launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        return shadowOf(home).getNextStartedActivity();
    }

    static void installAccountApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hihonor.id";
        info.versionCode = versionCode;
        shadowOf(TestEnv.context().getPackageManager()).installPackage(info);
    }

    @Test
    public void routesByConsentNetworkAccountAppAndSignIn() {
        HonorInstanceId push = HonorInstanceId.getInstance(TestEnv.context());
        push.setAutoInitEnabled(false);
        assertEquals(PrivacyActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse("push starts only after consent", push.isAutoInitEnabled());

        TestEnv.consent();
        ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent offline = launch();
        assertEquals(NetErrorActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals("action_to_login_activity", offline.getStringExtra("action_on_network_connected"));
        assertFalse(push.isAutoInitEnabled());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The account app is missing, then too old (below 30000000).
        assertEquals(HmsUpdateActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(push.isAutoInitEnabled());
        installAccountApp(29_999_999);
        assertEquals(HmsUpdateActivity.class.getName(), launch().getComponent().getClassName());

        installAccountApp(30_000_000);
        AccountLoginClient.getInstance().clearAccountState();
        assertEquals(HwAccountLoginActivity.class.getName(), launch().getComponent().getClassName());

        TestEnv.cloud();
        TestEnv.signIn();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
