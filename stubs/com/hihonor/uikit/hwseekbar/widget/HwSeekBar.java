/* Stand-in for the UI kit widget com.hihonor.uikit.hwseekbar.widget.HwSeekBar (not served by any registry): a
   SeekBar that reports to a listener typed with itself, and can show its progress as a tip (the view's tooltip). */
package com.hihonor.uikit.hwseekbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HwSeekBar extends SeekBar {
    private boolean showTipText = true;

    private OnSeekBarChangeListener listener;

    public HwSeekBar(Context context) {
        this(context, null);
    }

    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTip();
                if (listener != null) {
                    listener.onProgressChanged(HwSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(HwSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(HwSeekBar.this);
                }
            }
        });
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(HwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(HwSeekBar seekBar);

        void onStopTrackingTouch(HwSeekBar seekBar);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setShowTipText(boolean show) {
        showTipText = show;
        updateTip();
    }

    private void updateTip() {
        setTooltipText(showTipText ? String.valueOf(getProgress()) : null);
    }
}
