package com.hihonor.uikit.hncompatibletools;

public final class R {
    private R() {
    }
}
