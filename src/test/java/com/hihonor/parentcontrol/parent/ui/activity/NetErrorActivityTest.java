package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offline screen waits for a network, then reopens the screen it was opened for. */
@RunWith(RobolectricTestRunner.class)
public class NetErrorActivityTest {
    private final ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);

    private static NetErrorActivity open(String target) {
        Intent intent = new Intent(TestEnv.context(), NetErrorActivity.class)
                .putExtra("action_on_network_connected", target);
        return Robolectric.buildActivity(NetErrorActivity.class, intent).setup().get();
    }

    private static void connectivityChanged() {
        TestEnv.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestEnv.waitUntil(() -> true);
    }

    @Test
    public void reopensItsTargetWhenTheNetworkComesBack() {
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetErrorActivity login = open("action_to_login_activity");
        NetErrorActivity agreement = open("action_to_parent_agreement");
        NetErrorActivity privacy = open("action_to_parent_privacy");
        NetErrorActivity unknown = open("");

        login.findViewById(R.id.net_set_btn).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
        connectivityChanged(); // still offline
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        connectivityChanged();
        // Each screen reopens its own target (started intents are kept app-wide, newest first).
        assertEquals(ParentControlPrivacyActivity.class.getName(), TestEnv.nextStartedClass(privacy));
        assertEquals(UserAgreementActivity.class.getName(), TestEnv.nextStartedClass(agreement));
        assertEquals(HomeActivity.class.getName(), TestEnv.nextStartedClass(login));
        assertTrue(login.isFinishing() && agreement.isFinishing() && privacy.isFinishing());
        // Without a known target the screen stays.
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertFalse(unknown.isFinishing());
    }
}
