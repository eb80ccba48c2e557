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
        // Signs in as the login screen does (HwAccountLoginPresenter.startLogin): the app asks the push SDK for its
        // token. (The client asks on its own only when the singleton is made, once per JVM, so another test class
        // that signs in first would leave TestEnv.signIn's token as the registered one.)
        TestEnv.account(TestEnv.PARENT);
        TestEnv.consent();
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.clearAccountState();
        client.postRunnable(null);
        TestEnv.waitUntil(client::isLoggedIn);
        // The token the push SDK gave the app's push-token presenter is the one registered.
        assertEquals(HonorInstanceId.getInstance(TestEnv.context()).getPushToken(), cloud.tokenOf(TestEnv.PARENT));
        assertEquals(TestEnv.PARENT, AccountLoginClient.getInstance().getAccountInfo().getUserId());

        TestEnv.bindChild(cloud, TestEnv.CHILD, "Mia");
        assertEquals(1, cloud.boundChildren(TestEnv.PARENT).size());
    }
}
