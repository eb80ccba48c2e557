package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.push.sdk.HonorInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginClientTest {
    @Test
    public void signInRegistersThePushTokenWithTheCloud() throws Exception {
        CloudStandIn cloud = TestEnv.cloud();
        // Signed in from a clean state with the token the app asks the push SDK for, as at its start (the
        // client asks only when first created, so in a JVM where other tests ran first it is asked here).
        TestEnv.account(TestEnv.PARENT);
        TestEnv.consent();
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.clearAccountState();
        client.postRunnable(null);
        TestEnv.waitUntil(client::isLoggedIn);
        // The token the push SDK gave is the one registered.
        assertEquals(HonorInstanceId.getInstance(TestEnv.context()).getPushToken(), cloud.tokenOf(TestEnv.PARENT));
        assertEquals(TestEnv.PARENT, AccountLoginClient.getInstance().getAccountInfo().getUserId());

        TestEnv.bindChild(cloud, TestEnv.CHILD, "Mia");
        assertEquals(1, cloud.boundChildren(TestEnv.PARENT).size());
    }
}
