package com.hihonor.parentcontrol.parent;

import static org.junit.Assert.assertEquals;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenEvent;
import com.hihonor.parentcontrol.parent.service.HmsPushMessageService;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application start subscribes the push presenters, so what the push service hands over reaches sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ParentApplicationTest {
    @Test
    public void aNewPushTokenReachesSignInThroughThePresenterStartedWithTheApplication() {
        CloudStandIn cloud = TestEnv.cloud();
        TestEnv.signIn();
        AccountLoginClient.getInstance().clearAccountState(); // signed out in the app, still on the phone
        try {
            Robolectric.setupService(HmsPushMessageService.class).onNewToken("token-from-push-service");
            TestEnv.waitUntil(AccountLoginClient.getInstance()::isLoggedIn);
            assertEquals("token-from-push-service", cloud.tokenOf(TestEnv.PARENT));
        } finally {
            EventBusHelper.removeSticky(PushTokenEvent.class);
        }
    }
}
