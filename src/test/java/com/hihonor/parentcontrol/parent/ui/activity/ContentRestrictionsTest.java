package com.hihonor.parentcontrol.parent.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cloudstandin.CloudStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hihonor.parentcontrol.parent.OpenedScreens;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.TestEnv;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.data.SwitchInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.SwitchInfoDbHelper;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.push.sdk.HonorMessageService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ContentRestrictionsTest {
    private static final String KID = "kid-content";

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @After
    public void clearDeviceType() {
        System.clearProperty("standin.account.deviceType");
    }

    @Test
    public void theRatingsTheChildSupportsArriveByPush1027AndShow() {
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Kim");
        ContentBrowserLimitActivity hub = screens.open(ContentBrowserLimitActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.movie_view).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.music_view).getVisibility());

        // The parent asks the child (push 1026) which ratings it supports.
        ContentRatingUtils.sendContentRatingPushMessage("trace");
        TestEnv.waitUntil(() -> cloud.pushesTo(KID).stream().anyMatch(p -> "1026".equals(p.get("command").getAsString())));

        // An answer from a child that isn't the selected one is dropped.
        HonorMessageService.deliver(TestEnv.context(), ratingAnswer("kid-other", "true", "1", "CN|3|8").toString());
        TestEnv.waitUntil(() -> true);
        assertNull(RatingInfoDbHelper.getInstance().getRatingInfo());

        HonorMessageService.deliver(TestEnv.context(), ratingAnswer(KID, "true", "1", "CN|3|8").toString());
        TestEnv.waitUntil(() -> RatingInfoDbHelper.getInstance().getRatingInfo() != null);
        RatingInfo stored = RatingInfoDbHelper.getInstance().getRatingInfo();
        assertEquals("1", stored.getInstallRating());
        assertEquals("CN|3|8", stored.getMarketRating());
        assertEquals("6", stored.getVideoRating());

        // The screen shows the video and music rows (supported) and not the reading row; music is on.
        hub = screens.open(ContentBrowserLimitActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.movie_view).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.music_view).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.reader_view).getVisibility());
        assertTrue(((CompoundButton) hub.findViewById(R.id.music_view).findViewById(R.id.two_line_switch)).isChecked());
        // The install screen works in the rating mode: the age rating row shows, and is the one chosen (1).
        InstallLimitActivity install = screens.open(InstallLimitActivity.class);
        assertEquals(View.VISIBLE, install.findViewById(R.id.age_limit).getVisibility());
        assertTrue(radio(install, R.id.age_limit).isChecked());
    }

    @Test
    public void installRatingsAndTheOldInstallSwitchAreStoredAndUploaded() {
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Kim");
        // No ratings from the child yet (an older version): install limit is an on/off switch.
        InstallLimitActivity install = screens.open(InstallLimitActivity.class);
        TestEnv.waitForPool(); // its "switch" query answers before the taps
        assertEquals(View.GONE, install.findViewById(R.id.age_limit).getVisibility());
        radio(install, R.id.no_limit).performClick();
        TestEnv.waitUntil(() -> uploadedSwitch(cloud) != null && "off".equals(uploadedSwitch(cloud).get("content").getAsString()));
        assertEquals("off", SwitchInfoDbHelper.getInstance().getSwitchOption(TestEnv.PARENT, KID, "content"));
        assertTrue(radio(install, R.id.no_limit).isChecked());
        // Reopened with "off" stored: all limit, then no limit again, each choice is stored and sent.
        install = screens.open(InstallLimitActivity.class);
        TestEnv.waitForPool(); // its "switch" query answers before the taps
        assertTrue(radio(install, R.id.no_limit).isChecked());
        radio(install, R.id.all_limit).performClick();
        TestEnv.waitUntil(() -> "on".equals(uploadedSwitch(cloud).get("content").getAsString()));
        radio(install, R.id.no_limit).performClick();
        TestEnv.waitUntil(() -> "off".equals(uploadedSwitch(cloud).get("content").getAsString()));
        assertEquals("off", SwitchInfoDbHelper.getInstance().getSwitchOption(TestEnv.PARENT, KID, "content"));
        // After a restart (no strategy cached in memory), with the phone's stored choice stale ("on") while the
        // cloud keeps "off": the screen loads "off", and all limit is a change, stored and sent.
        StrategyRequestClient.getInstance().saveStrategyLoadCache(KID, "switch", -1);
        StrategyRequestClient.getInstance().saveVersionCache(KID, "switch", "");
        SwitchInfoDbHelper.getInstance().insertOrUpdate(new SwitchInfo(TestEnv.PARENT, KID,
                AccountLoginClient.getInstance().getAccountInfo().getDeviceId(), "content", "on"));
        install = screens.open(InstallLimitActivity.class);
        TestEnv.waitForPool(); // its "switch" query answers before the taps
        assertTrue(radio(install, R.id.no_limit).isChecked());
        radio(install, R.id.all_limit).performClick();
        TestEnv.waitUntil(() -> "on".equals(uploadedSwitch(cloud).get("content").getAsString()));

        // With ratings supported (age rating chosen on the child): the age row opens the market grades.
        HonorMessageService.deliver(TestEnv.context(), ratingAnswer(KID, "true", "1", "CN|3|8").toString());
        TestEnv.waitUntil(() -> RatingInfoDbHelper.getInstance().getRatingInfo() != null);
        install = screens.open(InstallLimitActivity.class);
        radio(install, R.id.age_limit).performClick();
        assertSwitch(cloud, "install", "installControl", "1");
        Intent next = TestEnv.nextStartedActivity(install, MarketLimitActivity.class);

        MarketLimitActivity market = screens.open(MarketLimitActivity.class, next);
        assertTrue(radio(market, R.id.market_view12).isChecked());
        radio(market, R.id.market_view16).performClick();
        assertSwitch(cloud, "market", "marketControl", "CN|4|8");
        assertTrue(radio(market, R.id.market_view16).isChecked());
        assertFalse(radio(market, R.id.market_view12).isChecked());
        RatingInfo stored = RatingInfoDbHelper.getInstance().getRatingInfo();
        assertEquals("CN|4|8", stored.getMarketRating());
        assertEquals("1", stored.getInstallRating());

        // No limit: stored and sent; the market grade is dropped with it.
        radio(install, R.id.no_limit).performClick();
        assertSwitch(cloud, "install", "installControl", "0");
        stored = RatingInfoDbHelper.getInstance().getRatingInfo();
        assertEquals("0", stored.getInstallRating());
        assertEquals("-1", stored.getMarketRating());
        assertTrue(radio(install, R.id.no_limit).isChecked());
    }

    @Test
    public void videoRatingAndTheMusicSwitchAreStoredAndUploaded() {
        // The catalogue query names the parent's device type, which the account reports.
        System.setProperty("standin.account.deviceType", "0");
        CloudStandIn cloud = TestEnv.signInAndMarkChildSelected(KID, "Kim");
        HonorMessageService.deliver(TestEnv.context(), ratingAnswer(KID, "true", "1", "CN|3|8").toString());
        TestEnv.waitUntil(() -> RatingInfoDbHelper.getInstance().getRatingInfo() != null);
        // The catalogue of video ratings, as the content service hands it out.
        JsonArray ratings = new JsonArray();
        for (String[] r : new String[][] {{"Kids", "Up to 6"}, {"Teens", "Up to 17"}, {"Adults", "All"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("ratingLabel", r[0]);
            o.addProperty("ratingHint", r[1]);
            o.addProperty("ratingDesc", "Ratings by age");
            ratings.add(o);
        }
        cloud.putVideoRatings(ratings);

        VideoRatingActivity video = screens.open(VideoRatingActivity.class);
        TestEnv.waitUntil(() -> video.findViewById(R.id.video_rating_adult).getVisibility() == View.VISIBLE);
        assertEquals("Adults", ((TextView) video.findViewById(R.id.video_rating_adult)
                .findViewById(android.R.id.title)).getText().toString());
        assertTrue(radio(video, R.id.video_rating_youth).isChecked());
        radio(video, R.id.video_rating_adult).performClick();
        assertSwitch(cloud, "video", "videoControl", "18");
        assertEquals("18", RatingInfoDbHelper.getInstance().getRatingInfo().getVideoRating());
        assertFalse(radio(video, R.id.video_rating_youth).isChecked());

        // The music switch (on) turned off: stored, and sent with the stored reading value.
        ContentBrowserLimitActivity hub = screens.open(ContentBrowserLimitActivity.class);
        hub.findViewById(R.id.music_view).findViewById(R.id.two_line_switch).performClick();
        assertSwitch(cloud, "musicAndReader", "musicControl", "0");
        assertEquals("0", uploadedSwitch(cloud).get("readerControl").getAsString());
        RatingInfo stored = RatingInfoDbHelper.getInstance().getRatingInfo();
        assertEquals("0", stored.getMusicRating());
        assertEquals("18", stored.getVideoRating());
    }

    // ---- helpers ----

    /** Push 1027 from the child's phone: what it supports (video, music, market; not reading) and its settings. */
    private static JsonObject ratingAnswer(String from, String support, String install, String market) {
        JsonObject m = new JsonObject();
        m.addProperty("command", "1027");
        m.addProperty("fromUserId", from);
        m.addProperty("toUserId", TestEnv.PARENT);
        m.addProperty("isSupportMarketRating", support);
        m.addProperty("isSupportVideoRating", support);
        m.addProperty("isSupportMusicRating", support);
        m.addProperty("isSupportReaderRating", "false");
        m.addProperty("appRatingStatus", install);
        m.addProperty("hwMarketRatingStatus", market);
        m.addProperty("videoRatingStatus", "6");
        m.addProperty("musicRatingStatus", "1");
        m.addProperty("readerRatingStatus", "0");
        return m;
    }

    private static CompoundButton radio(Activity screen, int rowId) {
        return screen.findViewById(rowId).findViewById(R.id.radio_btn);
    }

    /** The payload of the switch strategy the cloud keeps for the child. */
    private static JsonObject uploadedSwitch(CloudStandIn cloud) {
        return TestEnv.uploadedStrategy(cloud, KID, "switch");
    }

    private static void assertSwitch(CloudStandIn cloud, String content, String field, String value) {
        TestEnv.waitUntil(() -> {
            JsonObject s = uploadedSwitch(cloud);
            return s != null && content.equals(s.get("content").getAsString()) && s.has(field)
                    && value.equals(s.get(field).getAsString());
        });
    }
}
