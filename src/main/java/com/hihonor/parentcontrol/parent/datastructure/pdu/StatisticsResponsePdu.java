/*
 * Statistics response that Gson fills with a result description and a list of statistics entries
 * under the JSON field statistics, alongside the base response fields. Both stay null when absent
 * from the reply, and the setters let code build a response by hand.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.StatisticsInfo;

import java.util.List;

/**
 * 统计数据回复的Pdu
 *
 */
public class StatisticsResponsePdu extends BaseResponsePdu {

    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    @Expose
    @SerializedName("statistics")
    private List<StatisticsInfo> mStatistics;


    public String getResultDesc() {
        return mResultDesc;
    }

    public List<StatisticsInfo> getStatistics() {
        return mStatistics;
    }

    public void setResultDesc(String resultDesc) {
        mResultDesc = resultDesc;
    }

    public void setStatistics(List<StatisticsInfo> statistics) {
        mStatistics = statistics;
    }

}
