/*
 * Abstract base for strategy payloads, holding the strategy type string that subclasses such as
 * SleepTimesPdu set in their constructors.
 */
package com.hihonor.parentcontrol.parent.datastructure.pdu;

/**
 * 所有子策略类的基类，方便直接类型匹配，所有策略都要继承此类
 *
 */
public abstract class StrategyPdu {

    /**
     * 策略类型
     */
    protected String mStrategyType;

    public String getStrategyType() {
        return mStrategyType;
    }

}
