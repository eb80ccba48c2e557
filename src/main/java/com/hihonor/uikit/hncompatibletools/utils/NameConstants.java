package com.hihonor.uikit.hncompatibletools.utils;

/**
 * 本类保存了action、permission及各类的类名
 *
 */
public class NameConstants {
    // 保存了action
    private static final String ACTION = "com.huawei.intent.action.CLICK_STATUSBAR";

    // 保存了permission
    private static final String PERMISSION = "huawei.permission.CLICK_STATUSBAR_BROADCAST";

    // 保存了HiView类的类名
    private static final String CLASS_NAME_HIVIEW = "com.huawei.android.app.HiView";

    // 保存了HiEvent类的类名
    private static final String CLASS_NAME_HIEVENT = "com.huawei.android.app.HiEvent";

    // 保存了HwAppBarLayout类的类名
    private static final String CLASS_NAME_APPBARLAYOUT = "huawei.android.widget.appbar.HwAppBarLayout";

    // 保存了HwExpandedAppbarController类的类名
    private static final String CLASS_NAME_APPBARCONTROLLER = "huawei.android.widget.appbar.HwExpandedAppbarController";

    // 保存了HwBlurEngine类的类名
    private static final String CLASS_NAME_BLURENGINE = "huawei.android.widget.effect.engine.HwBlurEngine";

    // 保存了HwShadowEngine类的类名
    private static final String CLASS_NAME_SHADOWENGINE = "huawei.android.widget.effect.engine.HwShadowEngine";

    // 保存了RadiusSizeUtils类的类名
    private static final String CLASS_NAME_RADIUSSIZEUTILS = "huawei.android.widget.RadiusSizeUtils";

    // 保存了ViewEx类的类名
    private static final String CLASS_NAME_VIEWEX = "com.huawei.android.view.ViewEx";

    // 保存了HapticFeedbackConstantsEx类的类名
    private static final String CLASS_NAME_FEEDBACKCONSTANTSEX = "com.huawei.android.view.HapticFeedbackConstantsEx";

    // 保存了WindowManagerEx类的类名
    private static final String CLASS_NAME_WINDOWMANAGEREX = "com.huawei.android.view.WindowManagerEx";

    // 保存了SystemPropertiesEx类的类名
    private static final String CLASS_NAME_SYSTEMPROPERTIESEX = "com.huawei.android.os.SystemPropertiesEx";

    // 保存了VibratorEx类的类名
    private static final String CLASS_NAME_VIBRATOREX = "com.huawei.android.os.VibratorEx";

    // 保存了ExtDisplaySizeUtilEx类的类名
    private static final String CLASS_NAME_EXTDISPLAYSIZEUTILEX = "com.huawei.android.view.ExtDisplaySizeUtilEx";

    // 保存了LayoutParamsEx类的类名
    private static final String CLASS_NAME_LAYOUTPARAMSEX = "com.huawei.android.view.WindowManagerEx$LayoutParamsEx";
}
