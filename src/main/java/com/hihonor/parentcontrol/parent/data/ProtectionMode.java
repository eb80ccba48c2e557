/*
 * Fixed set of three protection modes, each carrying a numeric id from 101 to 103, a string key, a
 * title string resource and a sound resource; all three point at the same guard_beep sound. The
 * getters only read these final values.
 */
package com.hihonor.parentcontrol.parent.data;

import com.hihonor.parentcontrol.parent.R;

/**
 * ProtectionMode
 *
 */
public enum ProtectionMode {
    ANTI_FRAUD(101, "anti_fraud", R.string.anti_fraud_title, R.raw.guard_beep),
    ANTI_LOST(102, "anti_lost", R.string.anti_lost_title, R.raw.guard_beep),
    NO_ACTION(103, "no_action", R.string.no_action_title, R.raw.guard_beep);

    private final int id;
    private final String key;
    private final int titleResId;
    private final int soundResId;

    ProtectionMode(int id, String key, int titleResId, int soundResId) {
        this.id = id;
        this.key = key;
        this.titleResId = titleResId;
        this.soundResId = soundResId;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
