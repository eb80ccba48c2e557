/*
 * Exercises a round trip over the event bus. sendTestEvent posts a TestEvent with a fixed message.
 * loadSuccess receives it on the main thread, shows its content through TitleView and then calls
 * AccountDbHelper.insertOrUpdate with null.
 */
package com.hihonor.parentcontrol.parent.presenter;

import com.hihonor.parentcontrol.parent.data.database.helper.AccountDbHelper;
import com.hihonor.parentcontrol.parent.event.TestEvent;
import com.hihonor.parentcontrol.parent.subscriberindex.EventBusHelper;
import com.hihonor.parentcontrol.parent.view.TitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Eventbus测试Presenter
 */
public class TestEventPresenter extends BasePresenter {
    private TitleView view;

    public TestEventPresenter(TitleView view) {
        this.view = view;
    }

    public void sendTestEvent() {
        // Delivered to each registered TestEvent subscriber, which includes this presenter's
        // loadSuccess while it is registered.
        EventBusHelper.post(new TestEvent("test event bus msg"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadSuccess(TestEvent event) {
        if (event == null) {
            return;
        }
        view.showMessage(event.getContent());
        new AccountDbHelper().insertOrUpdate(null);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
