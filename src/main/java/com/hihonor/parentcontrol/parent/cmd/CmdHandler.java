package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;

/**
 * 指令 处理
 *
 */
public interface CmdHandler {
    /**
     * 指令处理
     *
     * @param context              Context
     * @param paramsFromCmdMessage 参数
     */
    void processCommand(Context context, String paramsFromCmdMessage);
}
