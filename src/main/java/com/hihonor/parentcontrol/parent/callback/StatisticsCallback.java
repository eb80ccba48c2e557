package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;

import java.util.List;

/**
 * Delivers parsed statistics, or an error code, for a student id.
 */
public interface StatisticsCallback {
    void onStatisticsLoaded(String studentId, List<StatisticsInfo> list);

    void onStatisticsCount(String studentId, int errorCode);
}
