package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudstandin.CloudStandIn;

import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.callback.StringTripleCallback;
import com.hihonor.parentcontrol.parent.callback.StudentListCallback;
import com.hihonor.parentcontrol.parent.datastructure.StudentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Binding client paths against the cloud stand-in: members, QR check and bind, unbind. */
@RunWith(RobolectricTestRunner.class)
public class BindRequestClientTest {
    private static final String CHILD = TestEnv.CHILD;

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInWithBoundChild(CHILD, "Mia");
    }

    @Test
    public void membersListsTheBoundChildren() {
        Object answer = members();
        assertTrue(answer instanceof List);
        StudentInfo child = (StudentInfo) ((List<?>) answer).get(0);
        assertEquals(CHILD, child.getUserId());
        assertEquals("Mia", child.getExtendInfo().getNickName());

        cloud.injectNext("getBindStudentInfo.do", 200, "{\"resultCode\":200005}");
        assertEquals(200005, members()); // the server's code reaches the caller
    }

    @Test
    public void qrCheckThenBindSendsTheRequestToTheChild() {
        cloud.registerChild("qr-child-2", "child-2", "dev-child-2", "Leo");
        assertEquals("child-2|dev-child-2|Leo", checkQr("qr-child-2"));
        assertEquals(0, bind("child-2", "dev-child-2"));
        assertTrue(cloud.bindRequests(TestEnv.PARENT).contains("child-2"));

        assertEquals(60001, checkQr("qr-unknown"));
        assertEquals(200003, bind(CHILD, "dev-" + CHILD)); // already bound
    }

    @Test
    public void unbindRemovesTheRelation() {
        assertEquals(0, unbind(CHILD));
        assertTrue(cloud.boundChildren(TestEnv.PARENT).isEmpty());
        assertEquals(200005, unbind(CHILD));
    }

    @Test
    public void emptyMalformedOrMissingAnswersAreErrors() {
        cloud.injectNext("getBindStudentInfo.do", 200, "");
        assertEquals(3, members());
        cloud.injectNext("getBindStudentInfo.do", 200, "[\"not a response\"]");
        assertEquals(3, members());
        cloud.injectNext("bindParentStudentRelation.do", 200, "{\"users\":[]}"); // no resultCode
        assertEquals(3, bind("child-2", "dev-child-2"));
        cloud.injectNext("chkQrCode.do", 500, "");
        assertEquals(7, checkQr("qr-" + CHILD));

        CloudStandIn.stop(); // no network: nothing answers
        try {
            assertEquals(3, members());
            assertEquals(3, unbind(CHILD));
            assertEquals(7, checkQr("qr-" + CHILD));
        } finally {
            TestEnv.cloud();
        }
    }

    /** The children list, or the error code, as MainPresenter asks for it. */
    private static Object members() {
        AtomicReference<Object> answer = new AtomicReference<>();
        BindRequestClient.getInstance().requestStudentList("trace", new StudentListCallback() {
            @Override
            public void onStudentsLoaded(List<StudentInfo> students) {
                answer.set(students);
            }

            @Override
            public void onError(int code) {
                answer.set(code);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** "userId|virtualDevId|nickname" of the scanned code, or the error code, as HmsScanPresenter asks for it. */
    private static Object checkQr(String code) {
        AtomicReference<Object> answer = new AtomicReference<>();
        BindRequestClient.getInstance().requestUserId(code, "trace", new StringTripleCallback() {
            @Override
            public void onTriplet(String userId, String deviceId, String nickname) {
                answer.set(userId + "|" + deviceId + "|" + nickname);
            }

            @Override
            public void onError(int error) {
                answer.set(error);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** As BindingPresenter.requestBind sends it. */
    private static int bind(String childId, String deviceId) {
        AtomicReference<Integer> answer = new AtomicReference<>();
        BindRequestClient.getInstance().bindStudent(childId, deviceId, "trace", code -> {
            answer.set(code);
            return code == 0;
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** As StudentAccountInfoActivity sends it; the callback also gets the ids back. */
    private static int unbind(String childId) {
        AtomicReference<Integer> answer = new AtomicReference<>();
        BindRequestClient.getInstance().unbindStudent(childId, "dev-" + childId, "trace", (code, user, device) -> {
            assertEquals(childId, user);
            answer.set(code);
            return true;
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }
}
