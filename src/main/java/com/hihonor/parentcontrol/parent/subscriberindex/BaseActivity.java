package com.hihonor.parentcontrol.parent.subscriberindex;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.view.BaseView;

/**
 * 需要在父监护页面展示的Activity继承此类
 *
 */
public abstract class BaseActivity extends FragmentActivity implements Subscriber, BaseView {

    // 页面支持生命周期监听
    private ScanCallback pauseResumeListener;

    @Override
    public void runOnUi(Runnable runnable){
        runOnUiThread(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created once, before any pause or resume. A null result means the page
        // has no pause/resume handling.
        pauseResumeListener = createPauseResumeListener();
        showLoading();
    }

    @Override
    protected void onPause() {
        // For a BaseEventBusListener, stop() unregisters it, so no events reach the page while it
        // is paused.
        super.onPause();
        ScanCallback listener = this.pauseResumeListener;
        if (listener != null) {
            listener.stop();
        }
    }

    @Override
    protected void onResume() {
        // start() registers a BaseEventBusListener again, so the page receives events only between
        // resume and pause.
        super.onResume();
        ScanCallback listener = this.pauseResumeListener;
        if (listener != null) {
            listener.start();
        }
    }

    /**
     * create LifeCycleListener.
     *
     * @return ScanCallback
     */
    protected abstract ScanCallback createPauseResumeListener();
}
