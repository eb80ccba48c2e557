/*
 * Declares start and stop notifications for a scanning process.
 */
package com.hihonor.parentcontrol.parent.scan;

/**
 * 扫描回调接口
 */
public interface ScanCallback {

    void start();

    void stop();
}
