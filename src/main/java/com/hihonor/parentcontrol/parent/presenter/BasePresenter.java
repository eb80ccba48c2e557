package com.hihonor.parentcontrol.parent.presenter;

import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;

/**
 * 页面通用事件处理类
 */
public abstract class BasePresenter extends BaseEventBusListener implements ScanCallback {
}
