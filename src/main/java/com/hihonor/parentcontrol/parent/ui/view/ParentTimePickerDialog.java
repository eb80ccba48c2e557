/*
 * Shows a ParentTimePicker in a dialog with its own title view and its own confirm and cancel
 * buttons, all inflated in the constructor. Each button dismisses the dialog and then passes the
 * picker to the TimePickerActionListener, while the title follows the picker's time text through
 * onTimeTextChanged. Window width is set in show() and again on every layout change of the
 * window's decor view: a fixed dimen on tablets, full width in multi-window and in phone portrait,
 * and 65% of the screen in phone landscape. Title area height is set only in show(), using the
 * landscape dimen for multi-window and phone landscape.
 */
package com.hihonor.parentcontrol.parent.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwtimepicker.utils.HwTimePickerUtils;

/**
 * 家长时间选择对话框
 */
public class ParentTimePickerDialog extends AlertDialog implements ParentTimePicker.OnTimeTextChangedListener {
    private TimePickerActionListener callback;
    private HwTextView positiveButton;
    private HwTextView negativeButton;
    private ParentTimePicker timePicker;
    private HwTextView titleText;
    private LinearLayout titleLayout;
    /**
     * Starts empty; setTitleText only stores a new value, which is applied at the next show().
     */
    private String title = "";
    private Context context;
    private Activity activity;
    /**
     * Kept so addLayoutListener can remove the previous listener before adding a new one.
     */
    private View.OnLayoutChangeListener layoutListener;

    /**
     * 对话框按钮被按下时触发事件的接口
     */
    public interface TimePickerActionListener {
        /**
         * 当确认按钮被按下时，将被触发此事件
         *
         * @param view 时间选择器
         */
        public void onPositiveClick(ParentTimePicker view);

        /**
         * 当取消按钮被按下时，将被触发此事件
         *
         * @param view 时间选择器
         */
        public void onNegativeClick(ParentTimePicker view);
    }

    /**
     * 类构造函数
     *
     * @param activity - 启动对话框的活动
     * @param callback - 如何响应按钮被按下的回调
     */
    public ParentTimePickerDialog(Activity activity, TimePickerActionListener callback) {
        // Delegates with the default time picker dialog theme from resources.
        this(activity, R.style.Theme_Magic_HwTimePickerDialog, callback);
    }

    /**
     * 类构造函数
     *
     * @param activity - 启动对话框的活动
     * @param style - 包括它的主题
     * @param callback - 如何响应按钮被按下的回调
     */
    public ParentTimePickerDialog(Activity activity, int style, TimePickerActionListener callback) {
        super(activity, style);

        this.callback = callback;
        this.context = getContext();
        this.activity = activity;

        // If inflation returns null, the view fields stay null; the later methods check them for
        // null.
        View contentView = View.inflate(this.context, R.layout.parent_time_picker_dialog, null);
        if (contentView != null) {
            setView(contentView);
            bindButtons(contentView);

            // Clears the icon; the title is shown by the custom title view instead.
            setIcon(0);
            titleText = contentView.findViewById(R.id.hwtimepicker_title);
            // title is still empty at this point, so the title view starts blank.
            applyTitle(this.title);
            timePicker = contentView.findViewById(R.id.hwtimepicker);
            timePicker.setOnTimeTextChangedListener(this);
            titleLayout = contentView.findViewById(R.id.hwtimepicker_title_layout);
        }

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Animation_Magic_HwTimePickerDialog);
        }
    }

    /**
     * Both buttons dismiss the dialog first and then call back only when both the picker and the
     * callback exist; picker focus is cleared before the callback receives it.
     */
    private void bindButtons(View contentView) {
        positiveButton = contentView.findViewById(R.id.hwtimepicker_positive_btn);
        negativeButton = contentView.findViewById(R.id.hwtimepicker_negative_btn);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParentTimePickerDialog.this.dismiss();
                if (ParentTimePickerDialog.this.timePicker != null && ParentTimePickerDialog.this.callback != null) {
                    ParentTimePickerDialog.this.timePicker.clearFocus();
                    ParentTimePickerDialog.this.callback.onPositiveClick(
                        ParentTimePickerDialog.this.timePicker);
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParentTimePickerDialog.this.dismiss();
                if (ParentTimePickerDialog.this.timePicker != null && ParentTimePickerDialog.this.callback != null) {
                    ParentTimePickerDialog.this.timePicker.clearFocus();
                    ParentTimePickerDialog.this.callback.onNegativeClick(
                        ParentTimePickerDialog.this.timePicker);
                }
            }
        });
    }

    /**
     * Sets the title area to the landscape or portrait dimen; it does nothing when there is no
     * activity or no resources.
     */
    private void updateTitleAreaHeight(boolean isLandscape) {
        if (activity == null) {
            return;
        }

        final Resources rs = activity.getResources();
        if (rs == null) {
            return;
        }
        if (isLandscape) {
            setLandscapeTitleHeight(rs);
        } else {
            setPortraitTitleHeight(rs);
        }
    }

    private void setPortraitTitleHeight(Resources rs) {
        if (titleLayout != null && titleText != null) {
            int titleLayoutHeight =
                (int) rs.getDimension(R.dimen.hwtimepicker_alert_dialog_title_area_height);
            ViewGroup.LayoutParams layoutParams =
                titleLayout.getLayoutParams();
            layoutParams.height = titleLayoutHeight;
        }
    }

    private void setLandscapeTitleHeight(Resources rs) {
        if (titleLayout != null && titleText != null) {
            int titleLayoutHeight = (int) rs
                .getDimension(R.dimen.hwtimepicker_alert_dialog_title_area_height_land);
            ViewGroup.LayoutParams layoutParams =
                titleLayout.getLayoutParams();
            layoutParams.height = titleLayoutHeight;
        }
    }

    /**
     * Chooses width and title height: tablets get a fixed dimen width and the portrait title
     * height whatever the orientation, multi-window gets full width with the landscape title
     * height, and phones follow the orientation. The picker is told to update its layout even when
     * there is no activity.
     */
    private void adjustWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context == null) {
            return;
        }

        final int orientation = context.getResources().getConfiguration().orientation;
        if (activity != null) {
            DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();

            WindowManager.LayoutParams lp = window.getAttributes();

            if (HwTimePickerUtils.isTablet(activity)) {
                setTabletWidth(lp);
                updateTitleAreaHeight(false);
            } else {
                if (HwTimePickerUtils.isMultiWindowActivity(activity)) {
                    setMultiWindowWidth(lp, dm);
                    updateTitleAreaHeight(true);
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setPhoneWidth(true, lp, dm);
                        updateTitleAreaHeight(true);
                    } else {
                        setPhoneWidth(false, lp, dm);
                        updateTitleAreaHeight(false);
                    }
                }
            }

            window.setAttributes(lp);
        }

        if (timePicker != null) {
            timePicker.updateLayout();
        }
    }

    private void setMultiWindowWidth(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        if (null != lp && null != dm) {
            lp.width = dm.widthPixels;
        }
    }

    private void setTabletWidth(WindowManager.LayoutParams lp) {
        if (null != lp && null != activity) {
            lp.width = (int) (activity.getResources()
                .getDimension(R.dimen.hwtimepicker_alert_dialog_width_in_tablet));
        }
    }

    private void setPhoneWidth(boolean isLandScape, WindowManager.LayoutParams lp,
        DisplayMetrics dm) {
        if (isLandScape) {
            // Example: a 2400-pixel wide landscape screen gives a 1560-pixel wide dialog.
            lp.width =
                (int) (dm.widthPixels * 0.65);
        } else {
            lp.width = dm.widthPixels;
        }
    }

    /**
     * A null title or a missing title view leaves the text unchanged.
     */
    private void applyTitle(String title) {
        if (title != null && titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void onTimeTextChanged(ParentTimePicker view, String timeText) {
        if (view != null) {
            view.setOnTimeTextChangedListener(this);
        }

        if (timeText != null) {
            applyTitle(timeText);
        }
    }

    /**
     * 返回此对话框中包含的时间选择器
     *
     * @return 此对话框中包含的时间选择器
     */
    public ParentTimePicker getTimePicker() {
        return timePicker;
    }

    /**
     * Clears picker focus on every key press; a null event returns false without reaching the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (timePicker != null) {
            timePicker.clearFocus();
        }

        if (event != null) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle is ignored; otherwise the default state is restored and the time-text
        // listener is attached again.
        if (null == savedInstanceState) {
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (timePicker != null) {
                timePicker.setOnTimeTextChangedListener(this);
            }
        } catch (BadParcelableException ex) {
            Log.e("HwTimePickerDialog", "onRestoreInstanceState: Bad parcel target.");
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Without a picker, 1 is stored for both hour and minute.
        int hour = timePicker == null ? 1 : timePicker.getHour();
        int minute = timePicker != null ? timePicker.getMinute() : 1;

        try {
            state.putInt("hour", hour);
            state.putInt("minute", minute);
        } catch (BadParcelableException ex) {
            Log.e("HwTimePickerDialog", "onSaveInstanceState: Bad parcel target.");
        }
        return state;
    }

    @Override
    protected void onStart() {
        super.onStart();
        addLayoutListener();
    }

    /**
     * 窗口布局变化时重新调整对话框宽度
     */
    protected void addLayoutListener() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        // onStart runs again each time the dialog is shown, so the old listener is removed first
        // to keep only one attached.
        if (layoutListener != null) {
            window.getDecorView().removeOnLayoutChangeListener(layoutListener);
        }
        // Repeats the width choice from adjustWindowLayout on every layout change, but leaves the
        // title height as it is.
        layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int orientation =
                        ParentTimePickerDialog.this.context.getResources().getConfiguration().orientation;

                    DisplayMetrics dm = ParentTimePickerDialog.this.context.getResources()
                        .getDisplayMetrics();

                    WindowManager.LayoutParams lp = window.getAttributes();
                    if (HwTimePickerUtils.isTablet(ParentTimePickerDialog.this.activity)) {
                        ParentTimePickerDialog.this.setTabletWidth(lp);
                    } else {
                        if (HwTimePickerUtils.isMultiWindowActivity(ParentTimePickerDialog.this.activity)) {
                            ParentTimePickerDialog.this.setMultiWindowWidth(lp, dm);
                        } else {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                ParentTimePickerDialog.this.setPhoneWidth(true, lp, dm);
                            } else {
                                ParentTimePickerDialog.this.setPhoneWidth(false, lp, dm);
                            }
                        }
                    }

                    window.setAttributes(lp);
                }
            };
        window.getDecorView().addOnLayoutChangeListener(layoutListener);
    }

    @Override
    public void show() {
        // The stored title and the computed width are applied after super.show(), so they act on
        // the window that is now showing.
        super.show();
        applyTitle(this.title);
        adjustWindowLayout();
    }

    public void setTitleText(String title) {
        this.title = title;
    }
}
