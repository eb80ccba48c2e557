/*
 * Process-wide singleton that drives the lifecycle of every logic in LogicRegistry. Its
 * initialize, inherited from AbsLogic, stores the context, handler and service. It then
 * initializes each registered logic with them, in registry order. uninitialize tears each logic
 * down the same way, and getLogicByName looks a logic up by its registry key.
 */
package com.hihonor.parentcontrol.parent.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.Map;

public class LogicManager extends AbsLogic {

    private static LogicManager instance = null;

    /**
     * The context argument is ignored; state arrives only through initialize.
     */
    private LogicManager(Context context) {

    }

    /**get LogicManager
     * @return LogicManager instance
     */
    public static LogicManager getInstance(Context context) {
        // Created on the first call; later calls return the same instance and ignore their context
        // argument.
        if (instance == null) {
            instance = new LogicManager(context);
        }
        return instance;
    }

    @Override
    protected void onInitialize(Context context, Handler handler) {
        Logger2.debug("LogicManager", "init ->> begin.");

        for (Map.Entry<String, AbsLogic> entry :
                LogicRegistry.getLogics().entrySet()) {
            String nameKey = entry.getKey();
            Logger2.debug("LogicManager", "Add Logic ' " + nameKey + " ' begin.");
            long timeCosted = System.currentTimeMillis();
            // Each logic gets this manager's service. A logic that is already initialized just
            // logs a warning and keeps its earlier state.
            entry.getValue().initialize(context, handler, getService());

            // Elapsed wall-clock milliseconds for this one logic's initialize, used only for the
            // debug log.
            timeCosted = System.currentTimeMillis() - timeCosted;
            Logger2.debug("LogicManager", "Add Logic ' " + nameKey + " ' end, cost "
                    + timeCosted);
        }
    }

    @Override
    protected void onUninitialize() {
        Logger2.debug("LogicManager", "uninit ->> begin.");

        for (Map.Entry<String, AbsLogic> entry : LogicRegistry.getLogics().entrySet()) {
            entry.getValue().uninitialize();
        }
    }

    /**get logic by name
     * @param name name
     * @return absLogic
     */
    public AbsLogic getLogicByName(String name) {
        AbsLogic absLogic = null;
        // Null and empty names return null, and an unknown name also returns null, so callers see
        // the same result in both cases.
        if (null == name || TextUtils.isEmpty(name)) {
            Logger2.error("LogicManager", "getLogicByName ->> get invalid parameter.");
            return null;
        }

        for (Map.Entry<String, AbsLogic> entry : LogicRegistry.getLogics().entrySet()) {
            if (name.equals(entry.getKey())) {
                absLogic = entry.getValue();
                break;
            }
        }

        return absLogic;
    }
}
