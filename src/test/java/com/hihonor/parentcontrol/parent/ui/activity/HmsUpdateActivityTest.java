package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account-app update screen waits for the push token, then goes on only with a new enough account app. */
@RunWith(RobolectricTestRunner.class)
public class HmsUpdateActivityTest {
    private static HmsUpdateActivity openUntilFinished() {
        HmsUpdateActivity update = Robolectric.buildActivity(HmsUpdateActivity.class).setup().get();
        TestEnv.waitUntil(update::isFinishing);
        return update;
    }

    @Test
    public void afterThePushTokenGoesHomeOnlyWhenTheAccountAppIsNewEnough() {
        TestEnv.consent();
        // Nobody is signed in yet: this screen comes before sign-in, and must not send the user back to the launcher.
        CloudAccountManager.clearAccountData(TestEnv.context());
        AccountLoginClient.getInstance().clearAccountState();
        assertNull(shadowOf(openUntilFinished()).getNextStartedActivity());

        HomeActivityTest.installAccountApp(30_000_000);
        HmsUpdateActivity updated = openUntilFinished();
        assertEquals(HomeActivity.class.getName(), TestEnv.nextStartedClass(updated));
        assertNull(shadowOf(updated).getNextStartedActivity());

        // The push service refusing the token does not keep the screen waiting.
        System.setProperty("standin.push.errorCode", "907");
        try {
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(openUntilFinished()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("standin.push.errorCode");
        }
    }
}
