/*
 * Lets a parent pick one of three video content ratings, stored as the codes 0, 6 and 18, for the
 * selected child account. onCreate and onResume read the account and the stored rating into option
 * and originOption, then check the matching radio button. onResume also requests the rating
 * labels; the callback stores a JSON array and posts to a Handler that shows or hides the option
 * views. showLoading inflates the layout and wires the three buttons. A click on a rating other
 * than the applied one sends a video strategy to the server and writes the combined ratings to the
 * local database.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.data.database.helper.RatingInfoDbHelper;
import com.hihonor.parentcontrol.parent.data.RatingInfo;
import com.hihonor.parentcontrol.parent.datastructure.SwitchStatusInfo;
import com.hihonor.parentcontrol.parent.datastructure.pdu.SwitchStatusPdu;
import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.callback.JsonCallback;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.util2.VideoRatingUtils;
import com.hihonor.parentcontrol.parent.util2.ContentRatingUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视频评级
 *
 */
public class VideoRatingActivity extends ControllerActivity {
    private static final String TAG = "VideoRatingActivity";

    private static final int MSG_UPDATEVIEW = 1;

    private static final int MSG_HIDEVIEW = 2;

    private String deviceId;

    private View childLayout;

    private View youthLayout;

    private View adultLayout;

    private HwTextView ratingDescView;

    private RelativeLayout ratingDescLayout;

    private HwRadioButton childRadio;

    private HwRadioButton youthRadio;

    private HwRadioButton adultRadio;

    private String userId;

    private String selectedAccount;

    private HwTextView adultTitleView;

    private HwTextView adultHintView;

    private HwTextView childHintView;

    private HwTextView childTitleView;

    private HwTextView youthHintView;

    private HwTextView youthTitleView;

    /**
     * Current rating code. The initial -1 matches no radio button, so refreshOptionSelection only
     * logs it.
     */
    private String option = "-1";

    /**
     * Last applied rating code. A click on the option equal to it does nothing, and
     * refreshOptionSelection sets it to option.
     */
    private String originOption = "-1";

    /**
     * Label data from queryVideoRatings: elements 0, 1 and 2 feed the child, youth and adult rows.
     * It stays null until the first onJsonLoaded.
     */
    private JSONArray ratingsArray;

    private View headerView;

    private View headerView2;

    /**
     * The Handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler runs on the looper of the thread that built the activity.
            // JSON callbacks post here instead of touching views directly, and any other what
            // value is ignored.
            switch (msg.what) {
                case MSG_UPDATEVIEW:
                    showDisplayViews();
                    break;
                case MSG_HIDEVIEW:
                    hideDisplayViews();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The On report switch listener.
     */
    private IntPredicate switchReportListener = new IntPredicate() {
        @Override
        public boolean matches(int reportResultCode) {
            Logger2.debug(TAG, "mOnReportSwitchInfo -> retCode : " + reportResultCode);
            // Only result code 0 counts as a successful strategy report; every other code is
            // logged and yields false.
            return reportResultCode == 0;
        }
    };

    // 视频评级从0到18分为：适合幼儿，适合青少年，适合成人
    private String getChildTitle() {
        String ret = "";
        if (ratingsArray == null) {
            Logger2.warn(TAG, "getChildTitle() is null");
            return ret;
        } else {
            try {
                // Each of these getters returns an empty string when ratingsArray is null. It also
                // returns an empty string when the index is missing or the key is absent, since
                // org.json reports both as JSONException. The index picks the row: 0 child, 1
                // youth, 2 adult.
                ret = ratingsArray.getJSONObject(0).getString("ratingLabel");
            } catch (JSONException e) {
                Logger2.error(TAG, "getChildTitle JSONException");
            }
            return ret;
        }

    }

    private String getChildHint() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                ret = ratingsArray.getJSONObject(0).getString("ratingHint");
            } catch (JSONException e) {
                Logger2.error(TAG, "getChildHint JSONException");
            }
            return ret;
        }
    }

    private String getTeenTitle() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                ret = ratingsArray.getJSONObject(1).getString("ratingLabel");
            } catch (JSONException e) {
                Logger2.error(TAG, "getTeenTitle JSONException");
            }
            return ret;
        }
    }

    private String getTeenHint() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                ret = ratingsArray.getJSONObject(1).getString("ratingHint");
            } catch (JSONException e) {
                Logger2.error(TAG, "getTeenHint JSONException");
            }
            return ret;
        }
    }

    private String getAdultTitle() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                ret = ratingsArray.getJSONObject(2).getString("ratingLabel");
            } catch (JSONException e) {
                Logger2.error(TAG, "getAdultTitle JSONException");
            }
            return ret;
        }
    }

    private String getAdultHint() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                ret = ratingsArray.getJSONObject(2).getString("ratingHint");
            } catch (JSONException e) {
                Logger2.error(TAG, "getAdultHint JSONException");
            }
            return ret;
        }
    }

    private String getRatingDesc() {
        String ret = "";
        if (ratingsArray == null) {
            return ret;
        } else {
            try {
                // The shared description text is read from the first element only.
                ret = ratingsArray.getJSONObject(0).getString("ratingDesc");
            } catch (JSONException e) {
                Logger2.error(TAG, "getRatingDesc JSONException");
            }
            return ret;
        }
    }

    private void loadRatingData() {
        VideoRatingUtils.queryVideoRatings(new JsonCallback() {
            @Override
            public void onStart() {
                Logger2.info(TAG, "onError called");
                //请求失败时调用
                Message msgHide = Message.obtain(handler, MSG_HIDEVIEW);

                // onStart posts MSG_HIDEVIEW, which hides the rows, description and headers.
                // onJsonLoaded stores the array before posting MSG_UPDATEVIEW, so showDisplayViews
                // reads the new data.
                handler.sendMessage(msgHide);
            }

            @Override
            public void onJsonLoaded(JSONArray param) {
                ratingsArray = param;
                Logger2.info(TAG, "onFinish called");
                //请求成功时调用，返回一个Json组
                Message msgUpdate = Message.obtain(handler, MSG_UPDATEVIEW);
                handler.sendMessage(msgUpdate);
            }
        });
    }

    /**
     * Requires showLoading to have run, because every view used here is found there.
     */
    private void hideDisplayViews() {
        Logger2.info(TAG, "hideDisplayString called");
        childLayout.setVisibility(View.GONE);
        youthLayout.setVisibility(View.GONE);
        adultLayout.setVisibility(View.GONE);
        ratingDescLayout.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        headerView2.setVisibility(View.GONE);
    }

    private void loadAccountOption() {
        // Reads the last selected account, plus the user and device ids when account info exists;
        // if getAccountInfo returns null, the previous userId and deviceId are kept. option and
        // originOption are both reset to the stored video rating.
        selectedAccount = SharedPreferencesUtils.getStringValue(VideoRatingActivity.this, "my_last_selected_account");
        AccountInfo accountInfo = AccountLoginClient.getInstance().getAccountInfo();
        if (accountInfo != null) {
            userId = accountInfo.getUserId();
            deviceId = accountInfo.getDeviceId();
        }
        option = ContentRatingUtils.getStoredVideoRating();
        originOption = option;
        Logger2.info(TAG, "mOption = " + option + ",mOriginOption = " + originOption);
    }

    private void initYouthOption() {
        youthLayout = findViewById(R.id.video_rating_youth);
        youthRadio = youthLayout.findViewById(R.id.radio_btn);
        // Each row's listener uses the same order. It sets option and returns if that equals
        // originOption. Otherwise it updates originOption and the radios, sends the strategy to
        // the server, then saves locally. The youth code is 6.
        youthRadio.setOnClickListener(v -> {
            option = "6";
            if ("6".equals(originOption)) {
                return;
            }
            Logger2.info(TAG, "GradeSeven changed");
            refreshOptionSelection();

            sendStrategy();
            saveRatingSetting();
        });
        youthTitleView = youthLayout.findViewById(android.R.id.title);
        youthHintView = youthLayout.findViewById(android.R.id.summary);
    }

    private void initChildOption() {
        childLayout = findViewById(R.id.video_rating_child);
        childRadio = childLayout.findViewById(R.id.radio_btn);
        childRadio.setOnClickListener(v -> {
            // Child rating code is 0. Clicking it while it is already applied changes nothing.
            option = "0";
            if ("0".equals(originOption)) {
                return;
            }
            Logger2.info(TAG, "GradeThree changed");
            refreshOptionSelection();

            sendStrategy();
            saveRatingSetting();
        });
        childTitleView = childLayout.findViewById(android.R.id.title);
        childHintView = childLayout.findViewById(android.R.id.summary);
    }

    private void initAdultOption() {
        adultLayout = findViewById(R.id.video_rating_adult);
        adultRadio = adultLayout.findViewById(R.id.radio_btn);
        adultRadio.setOnClickListener(v -> {
            // Adult rating code is 18, handled in the same order as the other rows.
            option = "18";
            if ("18".equals(originOption)) {
                return;
            }
            Logger2.info(TAG, "GradeTwelve changed");
            refreshOptionSelection();

            sendStrategy();
            saveRatingSetting();
        });
        adultTitleView = adultLayout.findViewById(android.R.id.title);
        adultHintView = adultLayout.findViewById(android.R.id.summary);
    }

    private void initRatingViews() {
        ratingDescLayout = findViewById(R.id.rl_rating_desc);
        ratingDescView = findViewById(R.id.video_rating_desc);
        headerView = findViewById(R.id.video_header);
        headerView2 = findViewById(R.id.video_header2);
    }

    private void saveRatingSetting() {
        // Every other category is copied from its stored install, music, market or reader rating
        // and support rating, and only the video rating takes option. The saved record therefore
        // keeps all other categories unchanged.
        RatingInfo ratingInfo = new RatingInfo();
        ratingInfo.setInstallRating(ContentRatingUtils.getStoredInstallRating());
        ratingInfo.setMusicRating(ContentRatingUtils.getStoredMusicRating());
        ratingInfo.setMarketRating(ContentRatingUtils.getStoredMarketRating());
        ratingInfo.setVideoRating(option);
        ratingInfo.setReaderRating(ContentRatingUtils.getStoredReaderRating());
        ratingInfo.setVideoSupportRating(ContentRatingUtils.getStoredVideoSupportRating());
        ratingInfo.setMusicSupportRating(ContentRatingUtils.getStoredMusicSupportRating());
        ratingInfo.setReaderSupportRating(ContentRatingUtils.getStoredReaderSupportRating());
        ratingInfo.setMarketSupportRating(ContentRatingUtils.getStoredMarketSupportRating());
        RatingInfoDbHelper.getInstance().saveRatingInfo(ratingInfo);
    }

    private void sendStrategy() {
        // Wraps option in a SwitchStatusInfo with content video and a strategy head built from the
        // selected account, userId and deviceId. It is sent with a freshly generated trace id, and
        // the result code goes to switchReportListener.
        SwitchStatusInfo switchStatusInfo = new SwitchStatusInfo();
        switchStatusInfo.setContent("video");
        switchStatusInfo.setVideoControl(option);
        switchStatusInfo.initStrategyHead(selectedAccount, userId, deviceId);

        SwitchStatusPdu switchStatusPdu = new SwitchStatusPdu();
        switchStatusPdu.setSwitch(switchStatusInfo);
        Logger2.debug(TAG, "generateStrategy -> " + switchStatusPdu.toString());
        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "sendMarketRating -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(
                selectedAccount, switchStatusPdu, switchReportListener, true, traceId);
    }

    private void setAdultChecked(boolean mChecked) {
        // The null checks let refreshOptionSelection run from onCreate before showLoading has
        // found the radio buttons.
        if (adultRadio != null) {
            adultRadio.setChecked(mChecked);
        }
    }

    private void setChildChecked(boolean mChecked) {
        if (childRadio != null) {
            childRadio.setChecked(mChecked);
        }
    }

    private void setYouthChecked(boolean mChecked) {
        if (youthRadio != null) {
            youthRadio.setChecked(mChecked);
        }
    }

    private void showDisplayViews() {
        // Also requires the views bound in showLoading. Titles, hints and the description come
        // from ratingsArray and are empty text when it is null.
        childLayout.setVisibility(View.VISIBLE);
        youthLayout.setVisibility(View.VISIBLE);
        adultLayout.setVisibility(View.VISIBLE);
        ratingDescLayout.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        headerView2.setVisibility(View.VISIBLE);

        childTitleView.setText(getChildTitle());
        childHintView.setText(getChildHint());

        youthTitleView.setText(getTeenTitle());
        youthHintView.setText(getTeenHint());

        adultTitleView.setText(getAdultTitle());
        adultHintView.setText(getAdultHint());
        ratingDescView.setText(getRatingDesc());
        Logger2.info(TAG, "updateDisplayString called");
    }

    private void updateRadioStates(boolean childSelected, boolean youthSelected, boolean adultSelected) {
        setChildChecked(childSelected);
        setYouthChecked(youthSelected);
        setAdultChecked(adultSelected);
    }

    private void refreshOptionSelection() {
        // Marks option as applied and checks exactly one radio for 0, 6 or 18. Any other code,
        // such as the initial -1, leaves the radios as they were.
        originOption = option;
        if (option.equals("0")) {
            updateRadioStates(true, false, false);
        } else if (option.equals("6")) {
            updateRadioStates(false, true, false);
        } else if (option.equals("18")) {
            updateRadioStates(false, false, true);
        } else {
            Logger2.debug(TAG, "mOption : " + option);
        }
    }

    @Override
    public void showLoading() {
        // Inflates the rating layout and binds all views. showDisplayViews, hideDisplayViews and
        // the click handlers all depend on this having run first.
        setContentView(R.layout.activity_video_rating);
        initRatingViews();
        initChildOption();
        initYouthOption();
        initAdultOption();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // onCreate only loads the account and stored rating; the labels are requested in onResume,
        // which also reloads that state.
        setupActionBar();
        loadAccountOption();
        refreshOptionSelection();
    }

    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume called");
        super.onResume();
        // Requests labels, then re-reads the stored rating so the radios match it each time the
        // screen resumes.
        loadRatingData();
        loadAccountOption();
        refreshOptionSelection();
    }

    public void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.content_restrict_movie_title);
            // Passing the same value as flag and mask turns on only the up arrow and leaves the
            // other display options unchanged.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public void setTheme(int theme) {
        // The requested theme is ignored. The theme from getFlagThree is applied unless it equals
        // VERSION_CODE, in which case no theme is set here.
        int themeId = VersionCompat.getFlagThree();
        if (themeId != VersionCompat.VERSION_CODE) {
            super.setTheme(themeId);
        }
    }
}
