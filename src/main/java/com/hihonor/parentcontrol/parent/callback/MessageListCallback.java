/*
 * Receives a list of loaded messages, or an integer error code.
 */
package com.hihonor.parentcontrol.parent.callback;

import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;

import java.util.List;

public interface MessageListCallback {
    void onMessagesLoaded(List<MessageInfo> messages);

    void onError(int errorCode);
}
