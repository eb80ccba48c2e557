/*
 * Supplies greenrobot EventBus with a prebuilt table of which subscriber classes handle which
 * event types, so registration can find handler methods without scanning classes by reflection. A
 * static initializer fills one map when the class loads, and EventBus queries it through
 * getSubscriberInfo each time an object registers. Each entry fixes a method's name, event type,
 * delivery thread, priority and stickiness, so these values must stay in step with the handler
 * methods in the listed classes.
 */
package com.hihonor.parentcontrol.parent.subscriberindex;

import com.hihonor.parentcontrol.parent.behavior.AlertAlarmBehavior;
import com.hihonor.parentcontrol.parent.data.database.helper.AlertRuleDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.GeofenceDbHelper;
import com.hihonor.parentcontrol.parent.event.AccountStateEvent;
import com.hihonor.parentcontrol.parent.event.AppUsageDetailEvent;
import com.hihonor.parentcontrol.parent.event.AuthResultEvent;
import com.hihonor.parentcontrol.parent.event.BandingResponseEvent;
import com.hihonor.parentcontrol.parent.event.BindRequestErrorEvent;
import com.hihonor.parentcontrol.parent.event.BindSuccessEvent;
import com.hihonor.parentcontrol.parent.event.EmptyEvent;
import com.hihonor.parentcontrol.parent.event.IconLoadFinishEvent;
import com.hihonor.parentcontrol.parent.event.StatRepResponseEvent;
import com.hihonor.parentcontrol.parent.event.StatusEvent;
import com.hihonor.parentcontrol.parent.event.StringEvent;
import com.hihonor.parentcontrol.parent.event.TaggedValueEvent;
import com.hihonor.parentcontrol.parent.event.TestEvent;
import com.hihonor.parentcontrol.parent.event.TimeLimitStatEvent;
import com.hihonor.parentcontrol.parent.event.TripleStringEvent;
import com.hihonor.parentcontrol.parent.event.UsageStatEvent;
import com.hihonor.parentcontrol.parent.event.ValueEvent;
import com.hihonor.parentcontrol.parent.logic2.PositionPolicy;
import com.hihonor.parentcontrol.parent.apptime.NetWorkAndLoginHelper;
import com.hihonor.parentcontrol.parent.presenter.AccountAutoCheckPresenter;
import com.hihonor.parentcontrol.parent.presenter.HwAccountLoginPresenter;
import com.hihonor.parentcontrol.parent.presenter.AppListIconPresenter;
import com.hihonor.parentcontrol.parent.presenter.AppUsageDetailPresenter;
import com.hihonor.parentcontrol.parent.presenter.AppUsagePresenter;
import com.hihonor.parentcontrol.parent.presenter.BindingPresenter;
import com.hihonor.parentcontrol.parent.presenter.FinishCalledPresenter;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.presenter.RemotePositioningPresenter;
import com.hihonor.parentcontrol.parent.presenter.TestEventPresenter;
import com.hihonor.parentcontrol.parent.presenter.UsageStatPresenter;
import com.hihonor.parentcontrol.parent.push.handler.PushMessageEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushMessagePresenter;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenEvent;
import com.hihonor.parentcontrol.parent.push.handler.PushTokenPresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/* Maps each subscriber class to the event methods it subscribes. */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class and filled only by the static block, so it is complete before any
     * lookup can run; adding a class twice would keep only the later entry.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {
        // The method is looked up by this name and event type when the presenter registers, so
        // renaming the handler or changing its parameter breaks registration. Sticky true means
        // that if a PushMessageEvent was posted as sticky before registration, the latest one is
        // delivered at once on registering.
        addSubscriberInfo(new SimpleSubscriberInfo(PushMessagePresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onPushMessage", PushMessageEvent.class, ThreadMode.POSTING, 100, true)}));
        addSubscriberInfo(new SimpleSubscriberInfo(PushTokenPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onToken", PushTokenEvent.class, ThreadMode.POSTING, 100, true)}));
        // 2147483646 is Integer.MAX_VALUE - 1. For AccountStateEvent, the two DB helpers at
        // MAX_VALUE are called first, then this class and NetWorkAndLoginHelper, then
        // HwAccountLoginPresenter at 100, then the default-priority subscribers.
        addSubscriberInfo(new SimpleSubscriberInfo(AlertAlarmBehavior.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLoginSuccess", AccountStateEvent.class, ThreadMode.MAIN, 2147483646, false)}));
        // The three-argument form gives priority 0 and no sticky delivery, the defaults used by
        // most entries here.
        addSubscriberInfo(new SimpleSubscriberInfo(AppUsageDetailPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loadSuccess", AppUsageDetailEvent.class, ThreadMode.MAIN)}));
        addSubscriberInfo(new SimpleSubscriberInfo(GeofenceDbHelper.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLoginSuccess", AccountStateEvent.class, ThreadMode.MAIN, Integer.MAX_VALUE, false)}));
        addSubscriberInfo(new SimpleSubscriberInfo(AppListIconPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("refreshIcon", IconLoadFinishEvent.class, ThreadMode.MAIN)}));
        // Priority 100 puts this ahead of any default-priority EmptyEvent subscriber; not sticky,
        // so only events posted after registration arrive.
        addSubscriberInfo(new SimpleSubscriberInfo(FinishCalledPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("needFinishCalled", EmptyEvent.class, ThreadMode.MAIN, 100, false)}));
        // Priority 0 puts this last for AccountStateEvent, tied with AccountAutoCheckPresenter.
        // BACKGROUND means a post from the main thread runs this off the main thread, so it may
        // not finish in step with the MAIN handlers.
        addSubscriberInfo(new SimpleSubscriberInfo(PositionPolicy.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLoginSuccess", AccountStateEvent.class, ThreadMode.BACKGROUND)}));
        addSubscriberInfo(new SimpleSubscriberInfo(UsageStatPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loadSuccess", TimeLimitStatEvent.class, ThreadMode.MAIN)}));
        // Two handlers in one class. IconLoadFinishEvent also reaches AppListIconPresenter and
        // MainPresenter, all at priority 0, so their relative order depends on registration order.
        addSubscriberInfo(new SimpleSubscriberInfo(AppUsagePresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loadSuccess", UsageStatEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("refreshIcon", IconLoadFinishEvent.class, ThreadMode.MAIN)}));
        // Seven of these handlers are sticky at priority 0, so a presenter that registers late
        // still gets the latest bind, unbind, position, strategy and state events. refreshIcon is
        // the one non-sticky handler.
        addSubscriberInfo(new SimpleSubscriberInfo(MainPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("bindSuccess", BindSuccessEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("statReportSuccess", StatRepResponseEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("unbindSuccess", StringEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("onGetChildPosition", TripleStringEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("onStrategyGenerate", TaggedValueEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("onDetailPosition", AuthResultEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("onStudentState", ValueEvent.class, ThreadMode.MAIN, 0, true), new SubscriberMethodInfo("refreshIcon", IconLoadFinishEvent.class, ThreadMode.MAIN)}));
        addSubscriberInfo(new SimpleSubscriberInfo(AccountAutoCheckPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loginCallback", AccountStateEvent.class, ThreadMode.MAIN)}));
        // This ties with AlertAlarmBehavior at the same priority; between equal priorities the
        // order comes from registration order, not from the order of entries in this block.
        addSubscriberInfo(new SimpleSubscriberInfo(NetWorkAndLoginHelper.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", AccountStateEvent.class, ThreadMode.MAIN, 2147483646, false)}));
        addSubscriberInfo(new SimpleSubscriberInfo(TestEventPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loadSuccess", TestEvent.class, ThreadMode.MAIN)}));
        // TripleStringEvent also goes to MainPresenter; both are sticky, so a retained event
        // reaches whichever of the two registers later as well.
        addSubscriberInfo(new SimpleSubscriberInfo(RemotePositioningPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("loadSuccess", TripleStringEvent.class, ThreadMode.MAIN, 0, true)}));
        // Only the BandingResponseEvent handler is sticky; a BindRequestErrorEvent posted before
        // registration is not replayed.
        addSubscriberInfo(new SimpleSubscriberInfo(BindingPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onRequestBindError", BindRequestErrorEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onBindResponseMessage", BandingResponseEvent.class, ThreadMode.MAIN, 0, true)}));
        // The login handler is sticky at priority 100, so on registering it receives the latest
        // AccountStateEvent posted as sticky. The StatusEvent handler is also sticky, at priority
        // 0.
        addSubscriberInfo(new SimpleSubscriberInfo(HwAccountLoginPresenter.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLoginCallback", AccountStateEvent.class, ThreadMode.MAIN, 100, true), new SubscriberMethodInfo("onLoadDataCallBack", StatusEvent.class, ThreadMode.MAIN, 0, true)}));
        // Ties with GeofenceDbHelper at Integer.MAX_VALUE, so which of the two database helpers
        // runs first depends on registration order.
        addSubscriberInfo(new SimpleSubscriberInfo(AlertRuleDbHelper.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLoginSuccess", AccountStateEvent.class, ThreadMode.MAIN, Integer.MAX_VALUE, false)}));
    }

    /**
     * Uses the subscriber class carried in the info as the key, so each entry only needs to state
     * its class once.
     */
    private static void addSubscriberInfo(SubscriberInfo info) {
        subscriberInfoMap.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for the registering class, and for its superclasses too, because every
     * entry sets the superclass-check flag to true.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not listed in the static block; EventBus then finds that
        // class's handlers by reflection instead.
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        return info != null ? info : null;
    }
}
