package com.hihonor.parentcontrol.parent.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.AndroidCaStoreProvider;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.request.SignHttpRequest;
import com.hihonor.parentcontrol.parent.sign.SignRecord;
import com.hihonor.parentcontrol.parent.utils.SignRecordDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The agreement sign records and their upload to the agreement server (the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SignServiceTest {
    private CloudStandIn cloud;
    private Context context;

    @Before
    public void setUp() {
        AndroidCaStoreProvider.install(); // the phone trusts the stand-in's certificate
        cloud = TestEnv.cloud();
        context = TestEnv.context();
    }

    @Test
    public void signingUploadsTheRecordAndRevokingUploadsTheWithdrawal() {
        String user = "signer-" + System.nanoTime(); // the sign_record table outlives a test
        SignService.getInstance().checkSign("at-1", context, user);
        TestEnv.waitUntil(() -> !cloud.signRecords().isEmpty());
        JsonObject signed = cloud.signRecords().get(0);
        assertEquals("at-1", signed.get("accessToken").getAsString());
        assertEquals(10044, signed.get("agrType").getAsInt());
        assertTrue(signed.get("isAgree").getAsBoolean());
        TestEnv.waitUntil(() -> records(user, true).size() == 1 && records(user, true).get(0).isUploadResult());

        SignService.getInstance().checkSign("at-1", context, user); // already signed: nothing more is sent
        SignService.getInstance().checkUnSign("at-1", context, user);
        TestEnv.waitUntil(() -> cloud.signRecords().size() >= 2);
        assertEquals(2, cloud.signRecords().size());
        assertFalse(cloud.signRecords().get(1).get("isAgree").getAsBoolean());
        TestEnv.waitUntil(() -> records(user, true).isEmpty() && records(user, false).size() == 1);
    }

    @Test
    public void rejectedEmptyMalformedOrUnsentSigningIsNoSuccess() {
        assertTrue(sign("at-1"));
        assertFalse(sign("")); // the server wants an access token
        cloud.injectNext("user", 200, "");
        assertFalse(sign("at-1"));
        cloud.injectNext("user", 200, "<html>busy</html>");
        assertFalse(sign("at-1"));
        CloudStandIn.stop();
        try {
            assertFalse(sign("at-1"));
        } finally {
            TestEnv.cloud();
        }
    }

    /** One upload as SignService sends it; whether the server took it. */
    private boolean sign(String token) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_request", "{\"signInfo\":[{\"agrType\":10044,\"isAgree\":true}]}");
        bundle.putString("extra_access_token", token);
        return new SignHttpRequest(context, bundle).execute().isSuccess();
    }

    private List<SignRecord> records(String user, boolean agreed) {
        return SignRecordDbUtil.queryRecords(context, user, agreed);
    }
}
