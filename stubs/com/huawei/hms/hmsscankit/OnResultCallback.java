/* Stand-in for the Scan Kit interface OnResultCallback (not served by any registry): decoded codes. */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
