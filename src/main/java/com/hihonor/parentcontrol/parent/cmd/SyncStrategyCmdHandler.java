/*
 * Refreshes the locally applied control strategies when a sync command arrives. The command's
 * parameters are only null-checked. The child queried is the account last selected in shared
 * preferences. The strategy client is asked for a fixed set of strategy types under a new trace
 * id. Strategies delivered to the callback are applied one by one through a StrategyLoadHelper
 * built from the logged-in account's user id and the returned user id.
 */
package com.hihonor.parentcontrol.parent.cmd;

import android.content.Context;

import com.hihonor.parentcontrol.parent.apptime.StrategyLoadHelper;
import com.hihonor.parentcontrol.parent.callback.StrategyCallback;
import com.hihonor.parentcontrol.parent.datastructure.StrategyInfo;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.client.StrategyRequestClient;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;

import java.util.List;

/**
 * sync service
 *
 */
public class SyncStrategyCmdHandler implements CmdHandler {

    private void syncStrategies(final Context context) {
        // The target child comes from stored preferences, not from the command message.
        String currentChildId = SharedPreferencesUtils.getStringValue(context,
                "my_last_selected_account");

        // A new trace id is generated for each sync request.
        String traceId = TraceIdGenerator.generateTraceId();

        StrategyRequestClient.getInstance().queryStrategy(currentChildId,
                "availableDuration|sleepTimes|appLimit|blackUrls|switch|geoFence|noOperation|restReminder|antiScam|locationAlert",
                traceId, new StrategyCallback() {
                    @Override
                    public void onStrategiesLoaded(List<StrategyInfo> strategyInfos, String userId) {
                        // A null list or user id ends the sync without applying anything.
                        if (strategyInfos == null || userId == null) {

                            return;
                        }
                        StrategyLoadHelper loadHelper =
                                new StrategyLoadHelper(AccountLoginClient.getInstance()
                                        .getAccountInfo().getUserId(), userId, context);
                        // Strategies are applied in the order the callback delivers them.
                        for (StrategyInfo strategyInfo : strategyInfos) {
                            loadHelper.applyStrategy(strategyInfo);
                        }
                    }

                    @Override
                    public void onStrategyCount(int strategyCount, String userId) {
                    }
                });
    }

    @Override
    public void processCommand(Context context, String paramsFromCmdMessage) {
        // The parameter content is not used beyond this null check.
        if (context == null || paramsFromCmdMessage == null) {
            return;
        }
        syncStrategies(context);
    }
}
