package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;

import java.util.List;

/**
 * Delivers parsed strategies or a count, each with the raw JSON.
 */
public interface StrategyCallback {
    void onStrategiesLoaded(List<StrategyInfo> strategyList, String jsonResult);

    void onStrategyCount(int count, String jsonResult);
}
