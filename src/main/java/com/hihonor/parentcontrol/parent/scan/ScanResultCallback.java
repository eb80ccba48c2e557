/*
 * Adds delivery of HMS scan results to the start/stop scan callbacks.
 */
package com.hihonor.parentcontrol.parent.scan;

import com.huawei.hms.ml.scan.HmsScan;

public interface ScanResultCallback extends ScanCallback {

    void onScanResult(HmsScan[] result);
}
