package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.push.sdk.HonorInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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

    /** The account app's removal broadcast signs the parent out and forgets the children kept locally. */
    @Test
    public void accountRemovalClearsTheChildList() throws Exception {
        CloudStandIn cloud = TestEnv.cloud();
        // The client (a singleton) registers its receiver once per process; an earlier test's Application, which
        // held it, is gone, so let this sign-in register it again.
        Field registered = AccountLoginClient.class.getDeclaredField("accountReceiverRegistered");
        registered.setAccessible(true);
        registered.setBoolean(AccountLoginClient.getInstance(), false);
        TestEnv.signIn();
        TestEnv.bindChild(cloud, TestEnv.CHILD, "Mia");
        TestEnv.bindChild(cloud, "child-2", "Leo");
        AccountLoginClient client = AccountLoginClient.getInstance();
        client.requestMembersList();
        TestEnv.waitUntil(() -> BindAccountDbHelper.getInstance().queryByBindingUserId(TestEnv.CHILD) != null
                && BindAccountDbHelper.getInstance().queryByBindingUserId("child-2") != null);
        try {
            TestEnv.context().sendBroadcast(new Intent("com.hihonor.id.ACTION_REMOVE_ACCOUNT"));
            TestEnv.waitUntil(() -> !client.isLoggedIn());
            assertNull(BindAccountDbHelper.getInstance().queryByBindingUserId(TestEnv.CHILD));
            assertTrue(client.getMembers().isEmpty());
            // Each child's cached binding goes with it.
            assertTrue(TextUtils.isEmpty(BindAccountDbHelper.getInstance().getBindPrefs(TestEnv.CHILD)));
            assertTrue(TextUtils.isEmpty(BindAccountDbHelper.getInstance().getBindPrefs("child-2")));
        } finally {
            TestEnv.account(TestEnv.PARENT); // the removal signed the account SDK stand-in out
        }
    }
}
