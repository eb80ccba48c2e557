/*
 * Response to a strategy query: Gson fills strategyList with strategy entries and resultDesc with
 * a description, on top of the base response fields. The int constructor sets only the result code
 * and leaves the list null, so code can create a result that has no strategies.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;

import java.util.List;

public class StrategyQueryRspPdu extends BaseResponsePdu {

    @Expose
    @SerializedName("strategyList")
    private List<StrategyInfo> mStrategyInfoList;

    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    public StrategyQueryRspPdu() {
    }

    public StrategyQueryRspPdu(int resultCode) {
        setResultCode(resultCode);
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public List<StrategyInfo> getStrategyInfoList() {
        return mStrategyInfoList;
    }

    public void setResultDesc(String resultDesc) {
        this.mResultDesc = resultDesc;
    }

    public void setStrategyInfoList(List<StrategyInfo> strategyInfoList) {
        this.mStrategyInfoList = strategyInfoList;
    }

    @Override
    public String toString() {
        // Appends only the description to the base text; the strategy list is not printed.
        return super.toString() + ", resultDesc:" + mResultDesc;
    }
}
