/*
 * Location query response holding a list of LocationsInfo. The constructor takes the result code
 * directly, and toDataMaskString builds a length-limited masked log text from the entries.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.parentcontrol.parent.datastructure.LocationsInfo;

import java.util.List;

public class GetLocationResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("locations")
    private List<LocationsInfo> mLocations;

    public GetLocationResponsePdu(int resultCode) {
        setResultCode(resultCode);
    }

    public List<LocationsInfo> getLocations() {
        return mLocations;
    }

    public void setLocations(List<LocationsInfo> locationList) {
        this.mLocations = locationList;
    }

    @Override
    public String toDataMaskString() {
        StringBuilder sb = new StringBuilder(super.toDataMaskString());
        if (mLocations != null) {
            for (LocationsInfo location : mLocations) {
                String maskedText = location.toDataMaskString();
                // 判断是否超过最大字符长度
                if (sb.length() > 1024 || maskedText.length() > 1024) {
                    continue;
                }
                sb.append(location.toDataMaskString());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "locations: " + mLocations;
    }
}
