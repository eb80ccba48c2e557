/*
 * Holds the fixed set of logic instances, keyed by name and created once when the class loads.
 */
package com.hihonor.parentcontrol.parent.logic;

import com.hihonor.parentcontrol.parent.logic2.AlertLogic;
import com.hihonor.parentcontrol.parent.logic2.LocationDataLogic;
import com.hihonor.parentcontrol.parent.logic2.PositionPolicy;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class LogicRegistry {
    /**
     * A LinkedHashMap keeps insertion order, so LogicManager visits LocationDataLogic, AlertLogic,
     * then PositionPolicy.
     */
    private static final HashMap<String, AbsLogic> logics = new LinkedHashMap<>();

    static {
        logics.put("LocationDataLogic", new LocationDataLogic());
        logics.put("AlertLogic", new AlertLogic());
        logics.put("PositionPolicy", new PositionPolicy());
    }

    /**
     * Returns the shared map itself, so any change a caller makes is seen by every user.
     */
    public static HashMap<String, AbsLogic> getLogics() {
        return logics;
    }
}
