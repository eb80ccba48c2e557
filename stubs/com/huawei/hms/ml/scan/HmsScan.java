/* Stand-in for the Scan Kit class HmsScan (not served by any registry): one decoded code, its text and format. */
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {
    public HmsScan(String originalValue, int scanType) {
        super(originalValue, scanType);
    }
}
