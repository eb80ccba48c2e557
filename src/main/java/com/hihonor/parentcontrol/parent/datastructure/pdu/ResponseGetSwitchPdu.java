/*
 * Response to a switch status query: Gson parses the statusList array into SwitchInfo entries and
 * reads a result description, on top of the base response fields. Each entry holds a device type,
 * a switch type, a status and a device ID. Callers walk getStatusList and read each entry's device
 * ID and status.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取开关信息回复的Pdu
 *
 */
public class ResponseGetSwitchPdu extends BaseResponsePdu {

    @Expose
    @SerializedName("statusList")
    private List<SwitchInfo> mStatusList;

    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    /**
     * Returns the parsed list as it is, which is null when the response had no statusList.
     */
    public List<SwitchInfo> getStatusList() {
        return mStatusList;
    }

    public void setStatusList(List<SwitchInfo> statusList) {
        this.mStatusList = statusList;
    }

    @Override
    public String toString() {
        return "resultDesc:" + mResultDesc + "statusList:" + mStatusList;
    }

    /**
     * 状态信息描述
     *
     */
    public static class SwitchInfo {
        /**
         * deviceType and switchType have no getters: Gson fills them, and only toString reads
         * them.
         */
        @Expose
        @SerializedName("deviceType")
        private String mDeviceType;

        @Expose
        @SerializedName("switchType")
        private String mSwitchType;


        @Expose
        @SerializedName("status")
        private String mStatus;

        @Expose
        @SerializedName("deviceId")
        private String mDeviceId;

        public String getDeviceId() {
            return mDeviceId;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
        }

        public void setStatus(String status) {
            this.mStatus = status;
        }

        @Override
        public String toString() {
            // The device ID is not included in this text.
            return "deviceType:" + mDeviceType + "switchType:" + mSwitchType + "status:" + mStatus;
        }
    }


}
