/*
 * Response listing bound devices under the JSON field devices, generic in the entry type. Gson
 * needs T supplied as part of the full parameterized type to build entries of that class.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 响应已绑定的设备信息
 *
 */
public class ResposeBindDeviceInfoPdu<T> extends BaseResponsePdu {
    /**
     * 已绑定的设备信息
     */
    @Expose
    @SerializedName("devices")
    private List<T> mDeviceInfoList;

    public List<T> getDeviceInfoList() {
        return mDeviceInfoList;
    }

    public void setDeviceInfoList(List<T> deviceInfoList) {
        this.mDeviceInfoList = deviceInfoList;
    }
}
