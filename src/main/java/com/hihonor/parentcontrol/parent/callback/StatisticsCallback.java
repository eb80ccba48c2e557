package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;

import java.util.List;

/**
 * Delivers parsed statistics or a count, each with the raw JSON.
 */
public interface StatisticsCallback {
    void onStatisticsLoaded(String jsonResult, List<StatisticsInfo> list);

    void onStatisticsCount(String jsonResult, int count);
}
