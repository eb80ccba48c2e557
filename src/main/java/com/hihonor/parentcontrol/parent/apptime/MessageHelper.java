/*
 * Fetches pending messages for one student from the server and runs the command each one carries.
 * updateStdMessage reads the last handled message id, stored under a per-student key, and asks
 * QueryMessageClient for newer messages. Its callback passes the list to processNewMessages, which
 * sorts it, skips repeats and parses each message's JSON into a DispatchedMessage. It then saves
 * the message and hands the payload to the matching CmdHandler. A shared "isFirstQuery"
 * preference, true by default, makes the first non-empty batch be saved but not executed; the flag
 * is cleared after that batch or on error code 3.
 */
package com.hihonor.parentcontrol.parent.apptime;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.callback.MessageListCallback;
import com.hihonor.parentcontrol.parent.cmd.CmdHandler;
import com.hihonor.parentcontrol.parent.cmd.CmdHandlerFactory;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.json.GsonUtil;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.data.database.helper.MessageDbHelper;
import com.hihonor.parentcontrol.parent.datastructure.DispatchedMessage;
import com.hihonor.parentcontrol.parent.datastructure.MessageInfo;
import com.hihonor.parentcontrol.parent.client.QueryMessageClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.Iterator;
import java.util.List;

public class MessageHelper {
    private final Context context;

    private final String studentId;

    public MessageHelper(Context context, String studentId) {
        this.context = context;
        this.studentId = studentId;
    }

    /**
     * True when the bind-preferences entry for accountId is non-empty; it is used only as a
     * fallback when the database lookup throws.
     */
    private boolean hasBindInfo(String accountId) {
        return !TextUtils.isEmpty(BindAccountDbHelper.getInstance().getBindPrefs(accountId));
    }

    /**
     * An absent key reads as -1, which max raises to 0, so a student never queried before asks for
     * messages after id 0.
     */
    private int getLocalLatestMsgId() {
        return Math.max(SharedPreferencesUtils.getIntValueOrMinusOne(
                AppContextHolder.getAppContext(), "std_latest_msg_id_" + studentId), 0);
    }

    /**
     * A binding matches when a record exists for bindingUserId. If the query throws, the answer
     * comes from hasBindInfo instead, so a failing database does not by itself block commands.
     */
    private boolean isBindingMatched(String bindingUserId) {
        boolean isMatched = true;
        BindingAccount bindingAccount;
        boolean isLookupFailed;
        try {
            bindingAccount = BindAccountDbHelper.getInstance().queryByBindingUserId(bindingUserId);
            isLookupFailed = false;
        } catch (Exception e) {
            Logger2.error(MessageHelper.class.getSimpleName(), "e = " + e.getLocalizedMessage());
            bindingAccount = null;
            isLookupFailed = true;
        }
        if (isLookupFailed) {
            return hasBindInfo(bindingUserId);
        }
        if (bindingAccount == null) {
            isMatched = false;
        }
        return isMatched;
    }

    /**
     * The binding is checked before the first-query flag. The flag is read for each message, but
     * processNewMessages clears it only after its loop, so every message in the first batch
     * returns false here.
     */
    private boolean shouldProcess(MessageInfo messageInfo) {
        boolean isFirstQuery =
                SharedPreferencesUtils.getBooleanValueOrDefault(context, "isFirstQuery", true);
        boolean isBindingMatched = isBindingMatched(messageInfo.getStudentId());
        if (!isBindingMatched) {
            Logger2.warn(MessageHelper.class.getSimpleName(),
                    "current bindinfo is not matched");
            return false;
        }
        if (isFirstQuery) {
            Logger2.warn(MessageHelper.class.getSimpleName(), "isFirstQuery");
            return false;
        }
        return true;
    }

    private void processNewMessages(List<MessageInfo> messageInfoList, int oldValue) {
        if (!messageInfoList.isEmpty()) {
            // Newest message id first
            messageInfoList.sort((info, otherInfo) -> otherInfo.getMessageId() - info.getMessageId());
            int latestMessageId = oldValue;
            int newMessageId = -1;
            Iterator<MessageInfo> iterator = messageInfoList.iterator();
            while (iterator.hasNext()) {
                MessageInfo next = iterator.next();
                String msg = next.getMessage();
                // After sorting, equal ids sit next to each other, so comparing with the previous
                // id skips every repeat after the first. Example: ids 7, 6, 7 sort to 7, 7, 6, and
                // the second 7 is skipped.
                if (newMessageId == next.getMessageId()) {
                    Logger2.warn(MessageHelper.class.getSimpleName(),
                            "processNewMessageList duplicate messageID");
                } else {
                    newMessageId = next.getMessageId();
                    // The id raises the high-water mark even if the message is empty or fails to
                    // parse below, so a bad message is not asked for again.
                    latestMessageId = Math.max(latestMessageId, next.getMessageId());
                    if (TextUtils.isEmpty(msg)) {
                        Logger2.warn(MessageHelper.class.getSimpleName(),
                                "processNewMessageList failed, empty message.");
                    } else {
                        DispatchedMessage parseMessage =
                                GsonUtil.fromJson(msg, DispatchedMessage.class);
                        if (parseMessage == null) {
                            Logger2.warn(MessageHelper.class.getSimpleName(),
                                    "processNewMessageList failed, parse message failed");
                        } else {
                            next.setMessageCommand(parseMessage.getCommand());
                            CmdHandler handler =
                                    new CmdHandlerFactory().createHandler(parseMessage.getCommand());
                            MessageDbHelper messageDbHelper =
                                    MessageDbHelper.getInstance();
                            // The order of the && matters. A message with no handler is not saved,
                            // the save runs before shouldProcess, and a failed save stops the
                            // command, so a message can be stored yet not executed.
                            if (handler != null && messageDbHelper.saveMessageInfo(context, next)
                                    && shouldProcess(next)) {
                                handler.processCommand(AppContextHolder.getAppContext(),
                                        parseMessage.getData());
                            }
                        }
                    }
                }
            }
            // This is reached only for a non-empty list; an empty result leaves the first-query
            // flag set.
            SharedPreferencesUtils.setBooleanValue(context, "isFirstQuery", false);
            Logger2.warn(MessageHelper.class.getSimpleName(),
                    "processNewMessageList newMsgId:" + latestMessageId);
            // The id is written only when it has moved forward. Example: oldValue 5 with ids 7 and
            // 6 stores 7, while a batch of only 3 and 4 stores nothing.
            if (latestMessageId > oldValue) {
                SharedPreferencesUtils.setIntValue(context,
                        "std_latest_msg_id_" + studentId, latestMessageId);
            }
        }
    }

    public void updateStdMessage() {
        int localLatestMsgId = getLocalLatestMsgId();
        Logger2.debug(MessageHelper.class.getSimpleName(),
                "updateStdMessage : localLatestMsgId:" + localLatestMsgId);
        // The query is asynchronous; localLatestMsgId is captured here and becomes oldValue in the
        // callback.
        QueryMessageClient.getInstance().queryMessages(studentId, localLatestMsgId, new MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MessageInfo> list) {
                processNewMessages(list, localLatestMsgId);
            }

            @Override
            public void onError(int errorCode) {
                // Error code 3 also clears the first-query flag, so later batches run their
                // commands; other codes only log.
                if (errorCode == 3) {
                    SharedPreferencesUtils.setBooleanValue(context, "isFirstQuery", false);
                }
                Logger2.warn(MessageHelper.class.getSimpleName(), "queryMessage failed, error code:" + errorCode);
            }
        });
    }
}
