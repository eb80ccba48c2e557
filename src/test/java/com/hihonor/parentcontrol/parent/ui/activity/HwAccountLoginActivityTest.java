package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cloudstandin.CloudStandIn;

import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.parentcontrol.parent.AndroidCaStoreProvider;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The sign-in screen, its error screen and the error screen's retry limit. */
@RunWith(RobolectricTestRunner.class)
public class HwAccountLoginActivityTest {
    private CloudStandIn cloud;
    private final List<ActivityController<HwAccountLoginActivity>> screens = new ArrayList<>();

    @Before
    public void signedOut() {
        cloud = TestEnv.cloud();
        TestEnv.consent();
        AccountLoginClient.getInstance().clearAccountState();
        EventBusHelper.removeSticky(AccountStateEvent.class);
        EventBusHelper.removeSticky(StatusEvent.class);
    }

    /** Closes the sign-in screens, so their presenters stop listening for later tests' sign-ins. */
    @After
    public void closeScreens() {
        screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private HwAccountLoginActivity openLogin() {
        ActivityController<HwAccountLoginActivity> screen = Robolectric.buildActivity(HwAccountLoginActivity.class);
        screens.add(screen);
        return screen.setup().get();
    }

    /** Like TestEnv.waitUntil, with the screen's own delays (shown no sooner than 1 s after sign-in began) let pass. */
    private static void waitWithDelays(BooleanSupplier condition) {
        TestEnv.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void signInRegistersThePushTokenSignsTheConsentAndOpensTheDashboard() {
        AndroidCaStoreProvider.install(); // the phone trusts the stand-in's certificate
        TestEnv.account(TestEnv.PARENT);
        HwAccountLoginActivity login = openLogin();
        waitWithDelays(login::isFinishing);
        assertEquals(MainActivity.class.getName(), TestEnv.nextStartedClass(login));
        assertTrue(AccountLoginClient.getInstance().isLoggedIn());
        assertTrue(cloud.tokenOf(TestEnv.PARENT) != null);
        assertEquals(login.getString(R.string.login_success), TestEnv.textOf(login, R.id.textView));
        TestEnv.waitUntil(() -> TestEnv.signRecords(cloud, true) > 0); // the consent, signed for the parent
        assertEquals(1, cloud.signRecords().size());
    }

    @Test
    public void failedSignInShowsTheErrorScreenWhoseRetryIsOfferedFiveTimes() {
        TestEnv.account(TestEnv.PARENT);
        cloud.injectNext("registDeviceToken.do", 500, "");
        HwAccountLoginActivity login = openLogin();
        waitWithDelays(login::isFinishing);
        assertEquals(LoginErrorActivity.class.getName(), TestEnv.nextStartedClass(login));
        assertFalse(AccountLoginClient.getInstance().isLoggedIn());
        assertNull(cloud.tokenOf(TestEnv.PARENT));

        // The retry count lives for the process: go on until the summary shows, which starts the count again.
        for (int i = 0; i < 6 && retry(Robolectric.buildActivity(LoginErrorActivity.class).setup().get()); i++) {
        }
        for (int i = 0; i < 5; i++) {
            assertTrue("retry " + (i + 1), retry(Robolectric.buildActivity(LoginErrorActivity.class).setup().get()));
        }
        LoginErrorActivity last = Robolectric.buildActivity(LoginErrorActivity.class).setup().get();
        assertFalse(retry(last));
        assertEquals(last.getString(R.string.login_fail_summary_5), TestEnv.textOf(last, R.id.login_fail_text));
        assertTrue(retry(Robolectric.buildActivity(LoginErrorActivity.class).setup().get()));
    }

    /** Taps Retry if the error screen offers it; checks that it signs in again. */
    private static boolean retry(LoginErrorActivity error) {
        View button = error.findViewById(R.id.login_fail_btn);
        if (button.getVisibility() != View.VISIBLE) {
            return false;
        }
        button.performClick();
        assertTrue(error.isFinishing());
        assertEquals(HwAccountLoginActivity.class.getName(), TestEnv.nextStartedClass(error));
        return true;
    }

    @Test
    public void leavingTheAccountAppsSignInClosesTheScreenWithoutTheErrorScreen() {
        CloudAccountManager.clearAccountData(TestEnv.context()); // no account on the phone: the account app asks
        HwAccountLoginActivity login = openLogin();
        waitWithDelays(login::isFinishing);
        assertNull(TestEnv.nextStartedClass(login));
        assertFalse(AccountLoginClient.getInstance().isLoggedIn());
    }

    @Test
    public void pushServiceTooOldOffersTheSystemUpdateThenEnds() {
        TestEnv.account(TestEnv.PARENT);
        System.setProperty("standin.push.errorCode", "8002008");
        try {
            HwAccountLoginActivity login = openLogin();
            TestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(login.getString(R.string.update_system), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnv.waitUntil(() -> true);
            Intent update = shadowOf(login).getNextStartedActivity();
            assertEquals("com.hihonor.ouc", update.getPackage());
            assertEquals("android.settings.SYSTEM_UPDATE_SETTINGS", update.getAction());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.clearProperty("standin.push.errorCode");
        }
    }
}
