/*
 * Maps a numeric command id to a newly built handler for that command. Each call creates a fresh
 * handler, and any id other than 1000, 1003, 1004, 1005 or 1006 yields null, so callers must check
 * the result.
 */
package com.hihonor.parentcontrol.parent.cmd;

/**
 * command service
 *
 */
public class CmdHandlerFactory {
    /**
     * 创建
     *
     * @param cmdId id
     * @return handler
     */
    public CmdHandler createHandler(int cmdId) {
        switch (cmdId) {
            case 1003:
                return new NoResponseRemindCmdHandler();
            case 1004:
                return new PreventFraudRemindCmdHandler();
            case 1000:
                return new StartLocateCmdHandler();
            case 1006:
                return new SyncStrategyCmdHandler();
            case 1005:
                return new GeoFenceOutCmdHandler();
            default:
                return null;
        }
    }
}
