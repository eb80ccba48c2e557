/*
 * Shared constants for the advanced number picker: sizes, row counts, colours, text-size
 * percentages and timing values. All are public static final fields on a class that cannot be
 * instantiated. Most are compile-time constants, but SHOW_INPUT_CONTROLS_DELAY_MILLIS calls
 * ViewConfiguration.getDoubleTapTimeout() and is read once, when the class is first loaded. The
 * row values fit together: with PICKER_LINES_DEFAULT of 5, rows run from index 0 to 4, so
 * SELECTOR_DEFAULT_MIDDLE_ITEM_INDEX 2 is the centre row and LINES_ABOVE_SELECTOR 2 rows sit above
 * it. The colours are ARGB ints, and DEFAULT_SECONDARY_COLOR has the same value as the deprecated
 * DEFAULT_SLAVER_COLOR.
 */
package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.view.ViewConfiguration;

/**
 * 数字选择器公共常量类
 *
 */
public class HwConstants {
    /**
     * As a compile-time int constant, this value is copied into every class that reads it, so
     * after a change those classes must be rebuilt.
     */
    public static final int UNITS_NUM = 1000;

    /**
     * 最小宽度
     */
    public static final int MIN_WIDTH = 96;

    /**
     * 滚轮的状态
     */
    public static final int SELECTOR_WHEEL_STATE_NONE = 0;
    /**
     * States are told apart only by value, so SMALL must stay distinct from NONE (0) and LARGE.
     */
    public static final int SELECTOR_WHEEL_STATE_SMALL = 1;
    /**
     * LARGE must stay distinct from NONE and SMALL for the same reason.
     */
    public static final int SELECTOR_WHEEL_STATE_LARGE = 2;

    /**
     * 两次单击的间隔时间
     */
    public static final int SHOW_INPUT_CONTROLS_DELAY_MILLIS = ViewConfiguration.getDoubleTapTimeout();

    /**
     * 表示非指定的尺寸
     */
    public static final int SIZE_UNSPECIFIED = -1;

    /**
     * 右边界
     */
    public static final int RIGHT_BOUNDS = 50;

    /**
     * 更改颜色
     */
    public static final int CHANGE_COLOR = 103;

    /**
     * 数字10
     */
    public static final int NUM_TEN = 10;

    /**
     * 分钟小于10则加MIN_LESS_TEN前缀
     */
    public static final String MIN_LESS_TEN = "0";

    /**
     * 默认长按按钮触发后数值更新的间隔
     */
    public static final long DEFAULT_LONG_PRESS_UPDATE_INTERVAL = 300;

    /**
     * 选择器上方的行数
     */
    public static final int LINES_ABOVE_SELECTOR = 2;

    /**
     * 横屏时选择器显示的行数
     */
    public static final int PICKER_LINES_LAND = 3;

    /**
     * 选择器默认显示的行数
     */
    public static final int PICKER_LINES_DEFAULT = 5;

    /**
     * 默认滚轮的中间项索引
     */
    public static final int SELECTOR_DEFAULT_MIDDLE_ITEM_INDEX = 2;

    /**
     * 滚轮最大的速度偏移
     */
    public static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 6;

    /**
     * 滚轮文本颜色对应的亮度
     */
    public static final int SELECTOR_WHEEL_BRIGHT_ALPHA = 255;

    /**
     * 渐变的强度值
     */
    public static final float TOP_AND_BOTTOM_FADING_EDGE_STRENGTH = 0.9f;

    /**
     * 选择项分隔线之间默认的距离
     */
    public static final int UNSCALED_DEFAULT_SELECTION_DIVIDERS_DISTANCE = 40;

    /**
     * 默认的分隔线高度
     */
    public static final int UNSCALED_DEFAULT_SELECTION_DIVIDER_HEIGHT = 2;

    /**
     * 选择器将顶边的文本向下滑动的像素数
     */
    public static final int SELECTOR_TOP_OFFSET = 15;

    /**
     * 选择器底边的文本向上滑动的像素大小
     */
    public static final int SELECTOR_BOTTOM_OFFSET = 11;

    /**
     * 选择器文本间隙高度系数
     */
    public static final double SELECTOR_TEXT_GAP_HEIGHT_PONIT = 1.7;

    /**
     * 系统字体大小百分比为100
     */
    public static final int SYSTEM_TEXT_SIZE_100 = 100;

    /**
     * 系统字体大小百分比为115
     */
    public static final int SYSTEM_TEXT_SIZE_115 = 115;

    /**
     * 系统字体大小百分比为130
     */
    public static final int SYSTEM_TEXT_SIZE_130 = 130;

    /**
     * 数组默认长度
     */
    public static final int ARRAY_DEFAULT_LEN = 10;

    /**
     * TimeLandscapeScreen18_9
     */
    public static final int TIMESPINNERLAND18_9 = 10;

    /**
     * 默认的主要高亮颜色
     */
    public static final int DEFAULT_SELECTOR_COLOR = 0xFF007DFF;

    /**
     * 默认的次要高亮颜色
     */
    public static final int DEFAULT_SECONDARY_COLOR = 0xE5000000;

    /**
     * 默认的次要颜色
     */
    @Deprecated
    public static final int DEFAULT_SLAVER_COLOR = 0xE5000000;

    /**
     * 时间选择器调整高度
     */
    public static final int TIME_PICK_ADJUST_HEIGHT = 21;

    /**
     * 透明度百分比
     */
    public static final float ALPHALIGHTPERCENT = 0.3f;

    /**
     * 私有构造函数
     */
    private HwConstants() {
    }
}
