/*
 * Requests the location of a family member's device and waits for the answer, with retries limited
 * by time. requestMembersLocation sends a bind request and schedules a check 60 seconds later. If
 * no TripleStringEvent has arrived by then, it sends again, up to three sends, and the attempt
 * with retry 3 schedules a failure check instead. loadSuccess sets the shared loaded flag, which
 * stops any pending retry or failure. Both outcomes are published as a sticky AuthResultEvent, and
 * cancelRequests drops everything still scheduled.
 */
package com.hihonor.parentcontrol.parent.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.callback.IntPredicate;
import com.hihonor.parentcontrol.parent.data.database.helper.LocationDbHelper;
import com.hihonor.parentcontrol.parent.event.AuthResultEvent;
import com.hihonor.parentcontrol.parent.event.TripleStringEvent;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.client.LocationRequestClient;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.view.ContentView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程定位的Presenter
 */
public class RemotePositioningPresenter extends BasePresenter {
    private static final String TAG = "RemotePositioningPresenter";

    private ContentView view;

    /**
     * Set only by loadSuccess and cleared at the start of each request. retryRequest and
     * onLoadFailed both read it after their delay.
     */
    private boolean loaded = false;

    /**
     * Bound to the Looper of the thread that builds the presenter (the screen's main thread); it
     * holds the pending retry and failure checks until the screen is destroyed.
     */
    private final Handler handler = new Handler();

    public RemotePositioningPresenter(ContentView view) {
        if (view != null) {
            this.view = view;
        }
    }

    /**
     * Removes any earlier sticky result first, then posts a failed result that carries only the
     * user id.
     */
    private void onLoadFailed(String usrId) {
        if (!loaded) {
            view.showFailure();
            EventBusHelper.removeSticky(AuthResultEvent.class);
            EventBusHelper.postSticky(new AuthResultEvent(false, usrId));
        }
    }

    private void retryRequest(String usrId, int retry) {
        if (!loaded) {
            requestMembersLocation(usrId, retry + 1);
        }
    }

    /**
     * Only logs the response code. A code of 0 returns true; any other code is logged as an error
     * and returns false to LocationRequestClient.
     */
    private IntPredicate responseCallback = result -> {
        Logger2.info(TAG, "onResponse ->> result: " + result);
        boolean isOk = true;
        if (result != 0) {
            isOk = false;
            Logger2.error(TAG, "err code:" + result);
        }
        return isOk;
    };

    /**
     * 获取家庭成员管控的设备的经纬度
     *
     * @param usrId usrId
     * @param retry retry
     */
    public void requestMembersLocation(String usrId, int retry) {
        // An empty id fails at once, but the failure view is shown only if loaded is still false.
        if (TextUtils.isEmpty(usrId)) {
            Logger2.error(TAG, "requestMembersLocation -> usrId null");
            onLoadFailed(usrId);
            return;
        }
        // Without this reset, a success from an earlier request would stop the retries and the
        // failure check of this one.
        loaded = false;
        final long delay = 60000;
        // Example: a first call with retry 0 sends at 0 s, 60 s and 120 s. At 180 s the call with
        // retry 3 sends nothing and schedules the failure check for 240 s.
        if (retry < 3) {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "requestMembersLocation -> requestMembersLocation traceId:"
                + traceId);
            LocationRequestClient.getInstance().requestBind(usrId, traceId, responseCallback);
            // The cache entry for this user is reset, with false, each time a request is sent.
            LocationDbHelper.getInstance().resetCacheEntry(usrId, false);
            handler.postDelayed(() -> retryRequest(usrId, retry), delay);
        } else {
            handler.postDelayed(() -> onLoadFailed(usrId), delay);
        }
    }

    /**
     * Drops the pending retry and failure checks; the screen calls this when it is destroyed.
     */
    public void cancelRequests() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sticky, so a TripleStringEvent posted before this presenter subscribed is still delivered
     * once it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void loadSuccess(TripleStringEvent tripleEvent) {
        if (tripleEvent == null) {
            return;
        }
        Logger2.info(TAG, "loadSuccess -> enter.");
        loaded = true;
        view.showSuccess();
        // The consumed event and any old result are removed, so neither is delivered again, before
        // the success result is posted with the id, name and type.
        EventBusHelper.removeSticky(TripleStringEvent.class);
        EventBusHelper.removeSticky(AuthResultEvent.class);
        EventBusHelper.postSticky(new AuthResultEvent(true,
            tripleEvent.getId(), tripleEvent.getName(), tripleEvent.getType()));
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
