package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenGetter;
import com.hihonor.push.sdk.HonorInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginClientTest {
    @Test
    public void signInRegistersThePushTokenWithTheCloud() throws Exception {
        CloudStandIn cloud = TestEnv.cloud();
        TestEnv.signIn();
        // Signed in again with the push SDK's own token, fetched by the app's getter (the client only fetches it
        // by itself when it is first made, which is before this test when other tests signed in first).
        AccountLoginClient.getInstance().clearAccountState();
        PushTokenGetter.requestPushToken(TestEnv.context(), null);
        TestEnv.waitUntil(AccountLoginClient.getInstance()::isLoggedIn);
        // The token the push SDK gave the app's push-token presenter is the one registered.
        assertEquals(HonorInstanceId.getInstance(TestEnv.context()).getPushToken(), cloud.tokenOf(TestEnv.PARENT));
        assertEquals(TestEnv.PARENT, AccountLoginClient.getInstance().getAccountInfo().getUserId());

        TestEnv.bindChild(cloud, TestEnv.CHILD, "Mia");
        assertEquals(1, cloud.boundChildren(TestEnv.PARENT).size());
    }
}
