/*
 * Builds the content restriction screen for one child account and pushes music and reader control
 * changes for it. showLoading inflates the layout and sets up five rows: market, browser and movie
 * rows open other screens, while music and reader rows hold switches. Toggling a switch turns the
 * check state into "1" or "0", saves a full RatingInfo record built from stored ratings plus the
 * new value, then sends a "musicAndReader" strategy. The account, user and device ids used for
 * that send are read once by initData, which onCreate runs. onResume rebuilds only the music and
 * reader rows, so their visibility and switch state follow stored values again.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SwitchStatusPdu;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class ContentBrowserLimitActivity extends ControllerActivity {
    private static final String TAG = "ContentBrowserLimitActivity";

    private String mSelectedAccountId;

    private int mStrategyState = -1;

    /**
     * Passed as the result callback of every strategy send; it only logs the return code and
     * answers true for any code, so a failed send triggers nothing else here.
     */
    private IntPredicate mReportCallback = new IntPredicate() {
        @Override
        public boolean matches(int retCode) {
            Logger2.debug(TAG, "mOnReportSwitchInfo -> retCode : " + retCode);
            return true;
        }
    };

    /**
     * Together with mDeviceId, filled in initData only when the login client has account info;
     * otherwise both stay null when they reach initStrategyHead.
     */
    private String mUserId;

    private String mDeviceId;

    @Override
    public void showLoading() {
        // The init methods below look their rows up in this layout, so it must be set before any
        // of them runs, including the two called again from onResume.
        setContentView(R.layout.activity_content_browser_limit);

        initMarketView();
        initBrowserView();
        initMovieView();
        initMusicView();
        initReaderView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReporterUtils.reportCode(800001317);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        ReporterUtils.reportEvent(this, 800001238);
    }

    @Override
    protected void onResume() {
        // Music and reader rows are rebuilt so their visibility and switch state track stored
        // ratings; the other three rows keep what showLoading set.
        super.onResume();
        initMusicView();
        initReaderView();
    }

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored: the theme comes from VersionCompat, and when that value
        // equals SDK_VERSION_CODE no theme is applied at all.
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.SDK_VERSION_CODE) {
            super.setTheme(themeId);
        }
    }

    /**
     * Whatever the parameter names, the first argument fills the music control and the second the
     * reader control; both slots are always sent together, so the side not toggled must be passed
     * in from storage.
     */
    private void sendMusicReaderControl(String appRating, String videoRating) {
        SwitchStatusInfo info = new SwitchStatusInfo();
        info.setContent("musicAndReader");
        info.setMusicControl(appRating);
        info.setReaderControl(videoRating);
        info.initStrategyHead(mSelectedAccountId, mUserId, mDeviceId);
        sendStrategy(info);
    }

    /**
     * Each row is an included item that uses the platform title and summary ids, which is why the
     * lookups search inside the row view.
     */
    private void initBrowserView() {
        View browserView = findViewById(R.id.browser_view);
        HwTextView title = (HwTextView) browserView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_browser_title);
        HwTextView summary = (HwTextView) browserView.findViewById(android.R.id.summary);
        summary.setText(R.string.content_restrict_browser_summary);
        browserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentBrowserLimitActivity.this.openWebBlacklist();
            }
        });
    }

    private void initData() {
        // The target account is the one last stored under "my_last_selected_account"; every later
        // strategy send goes to this id.
        mSelectedAccountId = SharedPreferencesUtils.getStringValue(
                this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            mUserId = accountInfo.getUserId();
            mDeviceId = accountInfo.getDeviceId();
        }
        Logger2.debug(TAG, "initData -> mStrategyState:" + mStrategyState);
    }

    private void initMarketView() {
        View marketView = findViewById(R.id.market_view);
        HwTextView title = (HwTextView) marketView.findViewById(android.R.id.title);
        title.setText(R.string.content_restrict_install_title);
        HwTextView summary = (HwTextView) marketView.findViewById(android.R.id.summary);
        summary.setText(R.string.content_restrict_install_summary);
        marketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentBrowserLimitActivity.this.openInstallLimit();
            }
        });
    }

    private void initMovieView() {
        View movieView = findViewById(R.id.movie_view);
        View headerView = findViewById(R.id.movie_header);
        // The movie row and its section header are shown or hidden as a pair, so no header is left
        // without its row.
        if (ContentRatingUtils.isVideoRatingSupported()) {
            movieView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            HwTextView title = (HwTextView) movieView.findViewById(android.R.id.title);
            title.setText(R.string.content_restrict_movie_title);
            HwTextView summary = (HwTextView) movieView.findViewById(android.R.id.summary);
            summary.setText(R.string.content_restrict_movie_summary);
            movieView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentBrowserLimitActivity.this.openVideoRating();
                }
            });
        } else {
            movieView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    private void initMusicView() {
        View musicView = findViewById(R.id.music_view);
        View headerView = findViewById(R.id.music_header);
        // Same pairing as the movie row, but checked on each resume, so the row can appear or
        // vanish when returning to this screen.
        if (ContentRatingUtils.isMusicRatingEnabled()) {
            musicView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            HwTextView title = (HwTextView) musicView.findViewById(android.R.id.title);
            title.setText(R.string.content_restrict_music_title);
            HwTextView summary = (HwTextView) musicView.findViewById(android.R.id.summary);
            summary.setText(R.string.content_restrict_music_summary);
            HwSwitch switchView = (HwSwitch) musicView.findViewById(R.id.two_line_switch);
            // On the first build no listener is attached yet, so restoring the stored state here
            // does not save or send anything.
            switchView.setChecked(ContentRatingUtils.isMusicControlOn());
            switchView.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // Order matters: the record is saved locally before the strategy is
                            // sent. Example: switching music on gives "1", which is saved with the
                            // stored reader value, then sent as music "1" with that same reader
                            // value.
                            String checkVal = ContentBrowserLimitActivity.this.toControlValue(
                                    isChecked);
                            ContentBrowserLimitActivity.this.saveMusicControl(checkVal);
                            ContentBrowserLimitActivity.this.sendMusicReaderControl(checkVal,
                                    ContentRatingUtils.getStoredReaderRating());
                        }
                    }
            );
        } else {
            musicView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    private void initReaderView() {
        View readerView = findViewById(R.id.reader_view);
        View headerView = findViewById(R.id.reader_header);
        if (ContentRatingUtils.isReaderRatingEnabled()) {
            readerView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            HwTextView title = (HwTextView) readerView.findViewById(android.R.id.title);
            title.setText(R.string.content_restrict_reader_title);
            HwTextView summary = (HwTextView) readerView.findViewById(android.R.id.summary);
            summary.setText(R.string.content_restrict_reader_summary);
            HwSwitch switchView = (HwSwitch) readerView.findViewById(R.id.two_line_switch);
            switchView.setChecked(ContentRatingUtils.isReaderControlOn());
            switchView.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // Same steps as the music switch, with the roles swapped: the reader
                            // value is the one toggled, and the stored music rating fills the
                            // music slot.
                            String checkVal = ContentBrowserLimitActivity.this.toControlValue(
                                    isChecked);
                            ContentBrowserLimitActivity.this.saveReaderControl(checkVal);
                            ContentBrowserLimitActivity.this.sendMusicReaderControl(
                                    ContentRatingUtils.getStoredMusicRating(), checkVal);
                        }
                    }
            );
        } else {
            readerView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    private void openInstallLimit() {
        startActivity(new Intent(this, InstallLimitActivity.class));
    }

    /**
     * Saves a full record. Music comes from the switch, and reader is read back from
     * getStoredReaderRating(), the same value sendMusicReaderControl sends.
     */
    private void saveMusicControl(String musicControl) {
        RatingInfo ratingInfo = buildStrategyData();
        ratingInfo.setMusicRating(musicControl);
        ratingInfo.setReaderRating(ContentRatingUtils.getStoredReaderRating());
        RatingInfoDbHelper.getInstance().saveRatingInfo(ratingInfo);
    }

    /**
     * Mirror of saveMusicControl: reader comes from the switch, and music is read back from
     * getStoredMusicRating(), the same value the reader listener sends.
     */
    private void saveReaderControl(String readerControl) {
        RatingInfo ratingInfo = buildStrategyData();
        ratingInfo.setMusicRating(ContentRatingUtils.getStoredMusicRating());
        ratingInfo.setReaderRating(readerControl);
        RatingInfoDbHelper.getInstance().saveRatingInfo(ratingInfo);
    }

    /**
     * Wraps the switch info in a PDU and tags the request with a fresh trace id, so each toggle
     * can be followed through the logs on its own.
     */
    private void sendStrategy(SwitchStatusInfo strategyData) {
        SwitchStatusPdu pduEntity = new SwitchStatusPdu();
        pduEntity.setSwitch(strategyData);
        Logger2.debug(TAG, "generateStrategy -> " + pduEntity.toString());
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "sendMusicOrReaderRating -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(mSelectedAccountId, pduEntity,
                mReportCallback, true, traceId);
    }

    /**
     * Copies every stored rating except music and reader, which the two save methods fill in, so
     * saving one switch keeps the install, market, video and support values as they were.
     */
    private RatingInfo buildStrategyData() {
        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.setInstallRating(ContentRatingUtils.getStoredInstallRating());
        ratingInfo.setMarketRating(ContentRatingUtils.getStoredMarketRating());
        ratingInfo.setVideoRating(ContentRatingUtils.getStoredVideoRating());
        ratingInfo.setVideoSupportRating(ContentRatingUtils.getStoredVideoSupportRating());
        ratingInfo.setMusicSupportRating(ContentRatingUtils.getStoredMusicSupportRating());
        ratingInfo.setReaderSupportRating(ContentRatingUtils.getStoredReaderSupportRating());
        ratingInfo.setMarketSupportRating(ContentRatingUtils.getStoredMarketSupportRating());
        return ratingInfo;
    }

    private void openWebBlacklist() {
        startActivity(new Intent(this, WebBlacklistActivity.class));
    }

    private void openVideoRating() {
        startActivity(new Intent(this, VideoRatingActivity.class));
    }

    /**
     * The wire and database form of a switch: checked gives "1", unchecked gives "0".
     */
    private String toControlValue(boolean isChecked) {
        return isChecked ? "1" : "0";
    }
}
