package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What every screen built on BaseMapActivity does (shown on its plainest one, TestActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseMapActivityTest {
    private static void connectivityChanged() {
        TestEnv.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestEnv.waitUntil(() -> true);
    }

    @Test
    public void offlinePromptFollowsTheNetworkAndOpensTheSettings() {
        ConnectivityManager cm = TestEnv.context().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        View prompt = screen.get().findViewById(R.id.net_error_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        connectivityChanged();
        assertEquals(View.GONE, prompt.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(View.VISIBLE, prompt.getVisibility());

        prompt.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.pause().stop().destroy();
    }

    @Test
    public void accountGoneFromThePhoneSendsTheScreenBackToTheLauncher() {
        TestEnv.cloud();
        TestEnv.signIn();
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        TestEnv.waitUntil(() -> true);
        assertFalse(screen.get().isFinishing());
        assertTrue(AccountLoginClient.getInstance().isLoggedIn());

        // The parent signs out of the account app while the screen is in the background.
        screen.pause();
        CloudAccountManager.clearAccountData(TestEnv.context());
        screen.resume();
        TestEnv.waitUntil(screen.get()::isFinishing);
        Intent launcher = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(AccountLoginClient.getInstance().isLoggedIn());
        screen.pause().stop().destroy();
    }
}
