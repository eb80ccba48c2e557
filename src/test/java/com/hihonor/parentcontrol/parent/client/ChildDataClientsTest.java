package com.hihonor.parentcontrol.parent.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.callback.AppListCallback;
import com.hihonor.parentcontrol.parent.callback.LocationCallback;
import com.hihonor.parentcontrol.parent.callback.MessageListCallback;
import com.hihonor.parentcontrol.parent.callback.StatisticsCallback;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;
import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;
import com.hihonor.parentcontrol.parent.datastructure.PreventFraudInfo;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListRequestPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.AppListResponsePdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.PreventFraudPdu;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatReqPduBuilder;
import com.hihonor.parentcontrol.parent.datastructure.pdu.StatisticsRequestPdu;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The clients that read the child's data or send it something, as the screens call them, against the cloud stand-in:
 * location, statistics and app list, strategy upload and fetch, push relay, child messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildDataClientsTest {
    private static final String CHILD = TestEnv.CHILD;

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestEnv.signInWithBoundChild(CHILD, "Mia");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(TaggedValueEvent.class);
        AccountLoginClient.getInstance().clearSelectedAccount();
    }

    @Test
    public void locationRequestAsksTheChildAndReadsItsPosition() {
        assertEquals(0, locate(CHILD));
        assertEquals(List.of(TestEnv.PARENT), cloud.locationRequests(CHILD));

        cloud.putLocation(CHILD, 31.25, 121.5, 1_700_000_000_000L);
        Object located = positions(CHILD);
        LocationsInfo position = (LocationsInfo) ((List<?>) located).get(0);
        assertEquals(31.25, position.getLatitude(), 1e-9);
        assertEquals(1_700_000_000_000L, position.getUpdateTime());
        assertEquals(200005, positions("child-9")); // not this parent's child
    }

    @Test
    public void statisticsAndAppListComeFromTheChildsReports() {
        JsonObject usage = JsonParser.parseString("{\"granularity\":1,\"content\":{\"phoneUsage\":{\"total\":[3600000]},"
                + "\"appUsage\":{\"com.example.game\":[600000]}}}").getAsJsonObject();
        usage.addProperty("cycleTime", System.currentTimeMillis() - 1000);
        cloud.putStatistics(CHILD, usage);
        StatisticsRequestPdu today = new StatisticsRequestPdu();
        StatReqPduBuilder.buildPhoneUsageStatType(today);
        StatReqPduBuilder.buildToDayStatGran(today);
        today.setDstUserId(CHILD);
        StatisticsInfo stat = (StatisticsInfo) ((List<?>) statistics(today)).get(0);
        assertEquals(List.of(3600000L), stat.getContent().getPhoneUsage().get("total"));
        assertEquals(null, stat.getContent().getAppUsage()); // only the dimension asked for

        JsonArray installed = JsonParser.parseString("[{\"deviceId\":\"dev-child-1\",\"appList\":"
                + "[{\"packageName\":\"com.example.game\",\"package\":\"Game\"}]}]").getAsJsonArray();
        cloud.putAppList(CHILD, installed);
        AppListResponsePdu apps = (AppListResponsePdu) appList();
        assertEquals("com.example.game", apps.getAppListInfo().get(0).getAppList().get(0).getPackageName());

        cloud.injectNext("queryStatisticsInfo.do", 200, "{\"resultCode\":500001}");
        assertEquals(500001, statistics(today));
        cloud.injectNext("queryAppInstalledList.do", 200, "not json");
        assertEquals(7, appList());
    }

    @Test
    public void strategyUploadThenQueryReturnsTheSameStrategy() {
        PreventFraudInfo info = new PreventFraudInfo();
        info.setPreventFraudSwitchStatus(true);
        PreventFraudPdu pdu = new PreventFraudPdu();
        pdu.setPreventFraudInfo(info);
        assertEquals(0, upload(pdu));
        TaggedValueEvent result = EventBus.getDefault().getStickyEvent(TaggedValueEvent.class);
        assertEquals("antiScam", result.getValue());
        assertEquals(0, result.getSize());
        // The child is told which strategy changed (push 1021).
        TestEnv.waitUntil(() -> !cloud.pushesTo(CHILD).isEmpty());
        assertEquals("1021", cloud.pushesTo(CHILD).get(0).get("command").getAsString());
        assertEquals("antiScam", cloud.pushesTo(CHILD).get(0).get("strategyType").getAsString());

        StrategyInfo fetched = (StrategyInfo) ((List<?>) strategies("antiScam")).get(0);
        assertEquals("antiScam", fetched.getStrategyType());
        assertTrue(JsonParser.parseString(fetched.getContent()).getAsJsonObject()
                .get("preventFraudSwitchStatus").getAsBoolean());

        assertEquals(3, strategies("restReminder")); // nothing kept for that type
        cloud.injectNext("queryStrategyService.do", 200, "{\"resultCode\":200005}");
        assertEquals(200005, strategies("antiScam"));
        cloud.injectNext("generateStrategyService.do", 200, "");
        assertEquals(3, upload(pdu));
    }

    @Test
    public void pushRelayCarriesTheCommandToTheChild() {
        CommonPushClient.getInstance().sendQueryStatPushMessage(CHILD);
        TestEnv.waitUntil(() -> !cloud.pushesTo(CHILD).isEmpty());
        JsonObject relayed = cloud.pushesTo(CHILD).get(0);
        assertEquals("1011", relayed.get("command").getAsString());
        assertEquals(TestEnv.PARENT, relayed.get("fromUserId").getAsString());

        // The contract reminder goes to the selected child, and nowhere without one.
        AccountLoginClient.getInstance().clearSelectedAccount();
        CommonPushClient.getInstance().sendRemindPushMessage();
        AccountLoginClient.getInstance().setSelectedAccountId(CHILD);
        CommonPushClient.getInstance().sendRemindPushMessage();
        TestEnv.waitUntil(() -> cloud.pushesTo(CHILD).size() == 2);
        assertEquals("1023", cloud.pushesTo(CHILD).get(1).get("command").getAsString());
    }

    @Test
    public void messagesAreQueriedFromAndSentToTheChild() {
        int id = cloud.addStudentMessage(CHILD, TestEnv.PARENT, 1004, "{\"type\":2}");
        MessageInfo message = (MessageInfo) ((List<?>) messagesAfter(0)).get(0);
        assertEquals(id, message.getMessageId());
        assertTrue(message.getMessage().contains("1004"));
        assertEquals(3, messagesAfter(id)); // none newer
        cloud.injectNext("queryMessage.do", 503, "");
        assertEquals(3, messagesAfter(0));

        AtomicReference<Integer> sent = new AtomicReference<>();
        AlertDispatcher.getInstance().sendAlertRules(CHILD, "trace", new ArrayList<>(), code -> {
            sent.set(code);
            return true;
        });
        TestEnv.waitUntil(() -> sent.get() != null);
        assertEquals(0, (int) sent.get());
        String body = cloud.messagesTo(CHILD).get(0).get("message").getAsString();
        assertEquals(1000, JsonParser.parseString(body).getAsJsonObject().get("command").getAsInt());
    }

    @Test
    public void noNetworkReachesTheCallersAsErrors() {
        CloudStandIn.stop();
        try {
            assertEquals(1, locate(CHILD));
            assertEquals(3, strategies("antiScam"));
            assertEquals(3, messagesAfter(0));
            assertEquals(7, appList());
        } finally {
            TestEnv.cloud();
        }
    }

    /** As RemotePositioningPresenter asks for the child's live position. */
    private static int locate(String childId) {
        AtomicReference<Integer> answer = new AtomicReference<>();
        LocationRequestClient.getInstance().requestBind(childId, "trace", code -> {
            answer.set(code);
            return code == 0;
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** The positions kept on the server, or the error code, as MainPresenter reads them. */
    private static Object positions(String childId) {
        AtomicReference<Object> answer = new AtomicReference<>();
        LocationRequestClient.getInstance().requestLocations(childId, "trace", new LocationCallback() {
            @Override
            public void onLocationsLoaded(List<LocationsInfo> locations) {
                answer.set(locations);
            }

            @Override
            public boolean isLocationEnabled(int code) {
                answer.set(code);
                return code == 0;
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    private static Object statistics(StatisticsRequestPdu request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        StatisticsRequestClient.getInstance().requestStatistics(request, new StatisticsCallback() {
            @Override
            public void onStatisticsLoaded(String childId, List<StatisticsInfo> list) {
                answer.set(list);
            }

            @Override
            public void onStatisticsCount(String childId, int code) {
                answer.set(code);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** As MainPresenter.requestAppList asks for it. */
    private static Object appList() {
        AppListRequestPdu request = new AppListRequestPdu();
        request.buildDefaultPdu();
        request.setDstUserId(CHILD);
        AtomicReference<Object> answer = new AtomicReference<>();
        StatisticsRequestClient.getInstance().requestAppList(request, new AppListCallback() {
            @Override
            public void onAppListLoaded(String childId, AppListResponsePdu pdu) {
                answer.set(pdu);
            }

            @Override
            public void onError(int code) {
                answer.set(code);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** As a strategy screen uploads it (notifyChild=true: the child is told too). */
    private static int upload(PreventFraudPdu pdu) {
        AtomicReference<Integer> answer = new AtomicReference<>();
        StrategyRequestClient.getInstance().sendStrategy(CHILD, pdu, code -> {
            answer.set(code);
            return code == 0;
        }, true, "trace");
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    private static Object strategies(String type) {
        AtomicReference<Object> answer = new AtomicReference<>();
        StrategyRequestClient.getInstance().queryStrategy(CHILD, type, "trace", new StrategyCallback() {
            @Override
            public void onStrategiesLoaded(List<StrategyInfo> list, String childId) {
                answer.set(list);
            }

            @Override
            public void onStrategyCount(int code, String childId) {
                answer.set(code);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** As MessageHelper.updateStdMessage asks for the messages newer than the last one kept. */
    private static Object messagesAfter(int lastId) {
        AtomicReference<Object> answer = new AtomicReference<>();
        QueryMessageClient.getInstance().queryMessages(CHILD, lastId, new MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageInfo> messages) {
                answer.set(messages);
            }

            @Override
            public void onError(int code) {
                answer.set(code);
            }
        });
        TestEnv.waitUntil(() -> answer.get() != null);
        return answer.get();
    }
}
