/*
 * Marks the picker's sound as loaded once a sample finishes loading.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.media.SoundPool;

/**
 * 声音加载完成后触发此监听
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final HwAdvancedNumberPicker picker;

    SoundLoadListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A status of 0 means the load succeeded. Failures leave the flag unchanged, and it is
        // never cleared here.
        if (status == 0) {
            picker.mSoundLoaded = true;
        }
    }
}
