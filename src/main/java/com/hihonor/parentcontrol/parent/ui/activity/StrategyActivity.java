package com.hihonor.parentcontrol.parent.ui.activity;

import com.hihonor.parentcontrol.parent.datastructure.pdu.StrategyPdu;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.presenter.NoBusPresenterTwo;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;

public abstract class StrategyActivity extends BaseMapActivity {
    /**
     * Obtain the current policy status.
     *
     * @return the strategy of current status
     */
    protected abstract StrategyPdu fetchStrategy();

    /**
     * The current status is obtained in async mode.
     */
    protected void loadStrategyAsync() {
        // The result is assigned on a pool thread. Until that task finishes, currentStrategy is
        // null and isStrategyChanged reports a change.
        ThreadPoolManager.getInstance().postRunnable(() -> currentStrategy = fetchStrategy());
    }

    /**
     * Check whether the policy status is changed.
     *
     * @param lastStrategy Last updated strategy
     * @return {@code true} modified; {@code false} not modified
     */
    protected boolean isStrategyChanged(StrategyPdu lastStrategy) {
        // No loaded strategy counts as changed. A loaded strategy compared with a null previous
        // one counts as unchanged.
        if (currentStrategy == null) {
            return true;
        }

        if (lastStrategy == null) {
            return false;
        }

        // Strategies are compared by their Gson JSON form, so instances with equal serialized
        // fields are equal. A null JSON for the current strategy counts as changed.
        String currentJson = GsonUtil.toJson(currentStrategy);
        String lastJson = GsonUtil.toJson(lastStrategy);
        return currentJson == null || !currentJson.equals(lastJson);
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        return new NoBusPresenterTwo();
    }

    private volatile StrategyPdu currentStrategy;
}
