package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;

import java.util.List;

/**
 * Delivers parsed strategies, or an error code, for a user id.
 */
public interface StrategyCallback {
    void onStrategiesLoaded(List<StrategyInfo> strategyList, String userId);

    void onStrategyCount(int errorCode, String userId);
}
