package com.hihonor.parentcontrol.parent.location;

/**
 * What a LocationLoaderAdapter loads. Mode 2 (the mode the place picker asks for) locates this
 * phone once per screen; mode 1 would also keep locating, every 10 s.
 */
public class LocationLoaderOption {
    public static final int MODE_CONTINUAL = 1;

    public static final int MODE_ONCE = 2;

    private int mode = MODE_ONCE;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    GaodeLocationAdapter.LocationMode toLocationMode() {
        return mode == MODE_CONTINUAL ? GaodeLocationAdapter.LocationMode.CONTINUAL
                : GaodeLocationAdapter.LocationMode.ONCE;
    }
}
