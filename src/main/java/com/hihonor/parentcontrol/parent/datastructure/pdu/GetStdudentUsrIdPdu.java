/*
 * Request that sends a QR code string, held in the encrypted-code field and written under the JSON
 * key "qrCode", along with the base request fields. Its toString prints that value and nothing
 * from the base.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetStdudentUsrIdPdu extends BaseRequestPdu {
    @Expose
    @SerializedName("qrCode")
    private String mEncryptedQrCode;

    public String getEncryptedQrCode() {
        return mEncryptedQrCode;
    }

    public void setEncryptedQrCode(String encryptedQrCode) {
        this.mEncryptedQrCode = encryptedQrCode;
    }

    @Override
    public String toString() {
        return "qrCode: " + mEncryptedQrCode;
    }
}
