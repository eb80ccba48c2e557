package com.hihonor.parentcontrol.parent.log;

/**
 * 日志占位类。
 *
 */
public class LogStub {
    /**
     * 空实现，不做任何处理。
     *
     * @param msg 信息
     */
    public static void print(String msg) {
    }
}
