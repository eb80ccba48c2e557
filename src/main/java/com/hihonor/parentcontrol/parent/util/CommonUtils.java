/*
 * Static helpers for the parent app, with no instance state. They store per-phone flags and
 * timestamps through SharedPreferencesUtils, query package versions, device features and system
 * properties, and download, decode and round avatar bitmaps. They also adjust view margins and the
 * keyboard, format coordinates as degrees, minutes and seconds, and end the app. Call chains
 * include getBitmapFromUrl → getBitmapDataFromUrl → decodeBitmap, drawHeaderBoundary →
 * createRoundedDrawable → scaleBitmapTo40Dp, and setViewTopMarginDefault → setViewTopMarginByRatio
 * → getTopMarginByRatio plus updateMarginLayoutParamsForView. The only shared value is isTablet,
 * computed once at class load. Methods given null input mostly log and return a neutral value
 * instead of throwing.
 */
package com.hihonor.parentcontrol.parent.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.agreement.ActivityTracker;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.hms.framework.common.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class CommonUtils {
    /**
     * Package whose installed version code isHonorIdOutdated checks.
     */
    private static final String HIHONOR_ID_PKG = "com.hihonor.id";

    /**
     * Each of the five prefixes below gets the phone string appended, giving one preference key
     * per phone; for example, CONTRACT_TIME_FLAG plus "123" becomes contract_time_flag_123.
     */
    private static final String CONTRACT_REST_REMINDER_FLAG = "contract_rest_reminder_flag_";

    private static final String CONTRACT_TIME_FLAG = "contract_time_flag_";

    private static final String CONTRACT_DEACTIVATETIME_FLAG = "contract_deactivatetime_flag_";

    private static final String CONTRACT_APPLIMIT_FLAG = "contract_app_limit_flag_";

    private static final String WAIT_AGREE_LEFT_TIME = "wait_agree_left_time_";

    /**
     * Fraction of the window height that setViewTopMarginDefault uses before the bar heights are
     * subtracted.
     */
    private static final float TOP_MARGIN_RATIO = 0.3f;

    /**
     * Stroke width in pixels of the ring drawn by drawHeaderBoundary.
     */
    private static final int STROKE_WIDTH = 1;

    /**
     * Read once when the class loads, from the ro.build.characteristics property; an empty value
     * or any text other than tablet (case ignored) gives false.
     */
    public static final boolean isTablet = "tablet"
            .equalsIgnoreCase(VersionCompat.getProperty("ro.build.characteristics", ""));

    /**
     * isSpecificDeviceModel compares this as decimal text, not as a number.
     */
    private static final int TINT_888_COMPAT_MODE_OBKEY_VALUE = 156;

    /**
     * Minutes per degree and seconds per minute in toDmsString.
     */
    private static final int SEXAGESIMAL_BASE = 60;

    /**
     * Matches digit groups joined by single dots, such as 10.2.3; a sign, letters, or a leading,
     * trailing or doubled dot all fail to match.
     */
    private static final String INTEGER_REG = "\\d+(\\.\\d+)*";

    /**
     * Target edge length in dp for scaleBitmapTo40Dp.
     */
    private static final int ROUND_PHOTO_DIP_FOR_DP = 40;

    /**
     * drawHeaderBoundary divides the bitmap width by this to get both the center and the radius of
     * the ring.
     */
    private static final float ROUND_BITMAP_DRAWABLE_RATIO = 2.0f;

    /**
     * These three symbols follow the degrees, minutes and seconds in the toDmsString output.
     */
    private static final String DEGREE_SYMBOL = "\u00B0";

    private static final String MINUTE_SYMBOL = "\u2019";

    private static final String SECOND_SYMBOL = "\u201D";

    /**
     * Rounds seconds to a whole number with no decimal places.
     */
    private static final String DECIMAL_FORMAT = "%.0f";

    private static final int DEFAULT_PIXEL = 0;

    /**
     * Integer.MIN_VALUE stands in for null so callers can keep a primitive int, but a stored
     * MIN_VALUE then looks the same as null.
     */
    public static int intValueOrMin(Integer original) {
        return (null != original ? original : Integer.MIN_VALUE);
    }

    /**
     * True when the tintKey property is true, or on any API level above 28 whatever the property
     * says.
     */
    public static boolean needsCompatMode() {
        return (VersionCompat.getBoolean(VersionCompat.tintKey, false)) || (28 < Build.VERSION.SDK_INT);
    }

    public static boolean hasCameraFlash(Context context) {
        return (null == context ? false : context.getPackageManager().hasSystemFeature("android.hardware.camera.flash"));
    }

    public static boolean isRtlLayout() {
        // TextUtils returns 1 for right-to-left; only the default locale is checked, not a view's
        // own direction.
        return (1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    /**
     * Defaults to true when neither lookup finds config_voice_capable; the internal package is
     * tried first, and the first id found decides.
     */
    public static boolean hasVoiceCapability(Context context) {
        if (null == context) {
            return false;
        }

        boolean hasCapability = true;
        Resources res = context.getResources();
        if (null == res) {
            return false;
        }

        // getIdentifier returns 0 when no resource has that name, hence the 0 < id tests.
        int id = res.getIdentifier("config_voice_capable", "bool", "com.android.internal");
        if (0 < id) {
            hasCapability = res.getBoolean(id);
        } else {
            id = res.getIdentifier("config_voice_capable", "bool", "android");
            if (0 < id) {
                hasCapability = res.getBoolean(id);
            }
        }
        return hasCapability;
    }

    /**
     * isHonorIdOutdated
     *
     * @param context context
     * @return boolean isOutdated
     */
    public static boolean isHonorIdOutdated(Context context) {
        int version = getPackageVersionCode(context, HIHONOR_ID_PKG);
        // A null context or an uninstalled package makes getPackageVersionCode return 0, so either
        // case also counts as outdated.
        return version < 30000000;
    }

    /**
     * Returns "" for a null context, for an own package that can't be found, or for an empty
     * versionName, so it never returns null.
     */
    public static String getVersionName(Context context) {
        if (null == context) {
            Logger2.debug("CommonUtils", "getVersionName: null == context");
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            String packageName = context.getPackageName();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException packageNameNotFound) {
            Logger2.error("CommonUtils", "getVersionName -> NameNotFoundException");
            return "";
        }
        String versionName = "";
        if (!TextUtils.isEmpty(packageInfo.versionName)) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * The setter/getter pairs below share the key scheme prefix plus phone; an empty phone is
     * rejected, so a key made of the prefix alone is never written or read.
     */
    public static void setContractTimeFlag(Context context, String phone, boolean flag) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "setContractTimeSetFlag -> context null");
            return;
        }
        String keyName = CONTRACT_TIME_FLAG + phone;
        SharedPreferencesUtils.setBooleanValue(context, keyName, flag);
    }

    /**
     * Returns false for invalid input; otherwise it returns whatever SharedPreferencesUtils
     * yields, including its default for a key never set.
     */
    public static boolean getContractTimeFlag(Context context, String phone) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "getContractTimeSetFlag -> context null");
            return false;
        }
        String keyName = CONTRACT_TIME_FLAG + phone;
        return SharedPreferencesUtils.getBooleanValue(context, keyName);
    }

    public static void setContractRestReminderFlag(Context context, String phone, boolean flag) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "setContractRestReminderFlag -> context null");
            return;
        }
        String keyName = CONTRACT_REST_REMINDER_FLAG + phone;
        SharedPreferencesUtils.setBooleanValue(context, keyName, flag);
    }

    public static boolean getContractRestReminderFlag(Context context, String phone) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "getContractRestReminderFlag -> context null");
            return false;
        }
        String keyName = CONTRACT_REST_REMINDER_FLAG + phone;
        return SharedPreferencesUtils.getBooleanValue(context, keyName);
    }

    public static void setContractDeactivateTimeFlag(Context context, String phone, boolean flag) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "setContractDeactivateTimeSetFlag -> context null");
            return;
        }
        String keyName = CONTRACT_DEACTIVATETIME_FLAG + phone;
        SharedPreferencesUtils.setBooleanValue(context, keyName, flag);
    }

    public static boolean getContractDeactivateTimeFlag(Context context, String phone) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "getContractDeactivateTimeSetFlag -> context null");
            return false;
        }
        String keyName = CONTRACT_DEACTIVATETIME_FLAG + phone;
        return SharedPreferencesUtils.getBooleanValue(context, keyName);
    }

    public static void setContractAppLimitFlag(Context context, String phone, boolean flag) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "setContractDeactivateTimeSetFlag -> context null");
            return;
        }
        String keyName = CONTRACT_APPLIMIT_FLAG + phone;
        SharedPreferencesUtils.setBooleanValue(context, keyName, flag);
    }

    public static boolean getContractAppLimitFlag(Context context, String phone) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "getContractAppLimitSetFlag -> context null");
            return false;
        }
        String keyName = CONTRACT_APPLIMIT_FLAG + phone;
        return SharedPreferencesUtils.getBooleanValue(context, keyName);
    }

    /**
     * Stores the long under WAIT_AGREE_LEFT_TIME plus phone; its unit is whatever the caller
     * passes in.
     */
    public static void setWaitAgreeLeaveTime(Context context, String phone, long timestamp) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "setWaitAgreeLastLeaveTimeeForChilid -> context null");
            return;
        }
        String keyName = WAIT_AGREE_LEFT_TIME + phone;
        SharedPreferencesUtils.setLongValue(context, keyName, timestamp);
    }

    public static long getWaitAgreeLeaveTime(Context context, String phone) {
        if (null == context || TextUtils.isEmpty(phone)) {
            Logger2.error("CommonUtils", "getWaitAgreeLastLeaveTimeForChilid -> context null");
            // -1 marks invalid arguments only; for a valid phone, the stored value or the
            // SharedPreferencesUtils default comes back instead.
            return -1L;
        }
        String keyName = WAIT_AGREE_LEFT_TIME + phone;
        return SharedPreferencesUtils.getLongValue(context, keyName);
    }

    public static int getHwAttrDimenValue(Context context, int attrId, int dimenId) {
        if (null == context) {
            Logger2.error("CommonUtils", "getHwAttrDimenValue -> context null");
            return 0;
        }
        int pixelValue;
        // Up to API 28, or when the theme does not define attrId as a dimension resource, the fixed
        // dimen is used. Later levels resolve attrId from the theme.
        TypedValue typedValue = new TypedValue();
        if (28 >= Build.VERSION.SDK_INT || !context.getTheme().resolveAttribute(attrId, typedValue, true)
                || typedValue.resourceId == 0) {
            pixelValue = context.getResources().getDimensionPixelSize(dimenId);
        } else {
            pixelValue = context.getResources().getDimensionPixelSize(typedValue.resourceId);
        }
        return pixelValue;
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        if (null == context) {
            Logger2.warn("CommonUtils", "dip2px-> get null parameters.");
            return DEFAULT_PIXEL;
        }
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Round-trips today through the yyyy-MM-dd pattern to get a Date at local midnight, then
     * formats it as a long date in the system locale rather than the app locale; returns null only
     * if that parse fails.
     */
    public static String getCurFormatTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datetime = simpleDateFormat.format(System.currentTimeMillis());
        try {
            Date curDate = simpleDateFormat.parse(datetime);
            DateFormat longDateFormat = DateFormat
                    .getDateInstance(DateFormat.LONG, getSystemLocale());
            return longDateFormat.format(curDate);
        } catch (ParseException e) {
            Logger2.error("CommonUtils", "getCurFormatTime -> ParseException");
            return null;
        }
    }

    /**
     * Returns 0 for a null map, a null key, or a missing or unconvertible entry, so a stored 0 and
     * an absent key look the same.
     */
    public static int getIntValue(ContentValues values, String key) {
        if (null == values) {
            return 0;
        }
        if (null == key) {
            return 0;
        }
        Integer value = values.getAsInteger(key);
        if (null == value) {
            Logger2.error("CommonUtils", "getInt ->> get null i. ");
            return 0;
        }
        return value;
    }

    /**
     * getSystemLocale
     *
     * @return systemLocale
     */
    private static Locale getSystemLocale() {
        Locale systemLocale = null;
        // From API 24 on, the configuration holds a locale list whose first entry is the primary
        // system locale.
        if (24 <= Build.VERSION.SDK_INT) {
            systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            systemLocale = Resources.getSystem().getConfiguration().locale;
        }
        return systemLocale;
    }

    /**
     * Scales width and height independently to a square of 40 dp, so non-square input is
     * stretched; density is cut to an int first, so density 2.75 gives 2 and a target of 80 px.
     */
    private static Bitmap scaleBitmapTo40Dp(Context context, Bitmap bitmap) {
        final int factor = (int) context.getResources().getDisplayMetrics().density;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float densityFactor = factor * ROUND_PHOTO_DIP_FOR_DP;
        final float scaleX = densityFactor / width;
        final float scaleY = densityFactor / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Removes every fragment held directly by the activity's support fragment manager in one
     * transaction; commitAllowingStateLoss lets this commit even after the state has been saved,
     * though then the removal can be lost on restore.
     */
    public static void clearCacheFragments(FragmentActivity activity) {
        if (null == activity) {
            Logger2.error("CommonUtils", "clearCacheFragments -> get null activity");
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (null == manager) {
            Logger2.error("CommonUtils", "clearCacheFragments -> get null manager");
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (null == transaction) {
            Logger2.error("CommonUtils", "clearCacheFragments -> get null transaction");
            return;
        }
        List<Fragment> fragmentList = manager.getFragments();
        if ((null == fragmentList) || (fragmentList.isEmpty())) {
            return;
        }

        for (Fragment childFragment : fragmentList) {
            if (null != childFragment) {
                transaction.remove(childFragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Resources resources,
            Bitmap bitmap) {
        if (null == resources || null == bitmap) {
            return null;
        }

        Bitmap scaledBitmap = scaleBitmapTo40Dp(context, bitmap);
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, scaledBitmap);
        drawable.setAntiAlias(true);
        // the corner radius comes from the larger side of the unscaled bitmap
        int radius = bitmap.getWidth();
        if (radius < bitmap.getHeight()) {
            radius = bitmap.getHeight();
        }
        // Dividing by 1.0f only turns the int radius into a float.
        drawable.setCornerRadius(radius / 1.0f);
        return drawable;
    }

    public static BitmapDrawable toBitmapDrawable(byte[] photoData) {
        Bitmap bitmap = decodeBitmap(photoData);
        return (null == bitmap ? null : new BitmapDrawable(bitmap));
    }

    /**
     * Null or empty data gives null without decoding; BitmapFactory also returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap decodeBitmap(byte[] photoData) {
        return (((null == photoData) || (0 == photoData.length)) ? null
                : BitmapFactory.decodeByteArray(photoData, 0, photoData.length));
    }

    /**
     * Blocking network read on the caller's thread. Only connections that are HttpURLConnection,
     * as for http and https, are read, and other schemes return null. A malformed URL throws
     * MalformedURLException, an IOException, so it ends in null too.
     */
    public static byte[] getBitmapDataFromUrl(String src) {
        if (TextUtils.isEmpty(src)) {
            Logger2.debug("CommonUtils", "getBitmapDataFromUrl error:  src is null");
            return null;
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(src);
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                return null;
            }
            connection = (HttpURLConnection) conn;
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            // The byte array is read to the end of the stream before the finally block closes the
            // stream and the connection.
            return IoUtils.toByteArray(inputStream);
        } catch (IOException e) {
            Logger2.error("CommonUtils", "getBitmapDataFromUrl IOException.");
        } finally {
            // Runs on every exit, including the early non-HTTP return, where both variables are
            // still null.
            CursorUtils.closeStream(inputStream);
            CursorUtils.closeConnection(connection);
        }
        return null;
    }

    public static Bitmap getBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger2.debug("CommonUtils", "getBitmapFromURL error:  src is null");
            return null;
        }
        byte[] photoData = getBitmapDataFromUrl(url);
        // Null if the download or the decode fails.
        return decodeBitmap(photoData);
    }

    public static void setViewTopMarginDefault(Activity activity, final View view) {
        setViewTopMarginByRatio(activity, view, TOP_MARGIN_RATIO);
    }

    /**
     * The margin depends on window and bar sizes, so it is applied at the next global layout, not
     * at once; a dead observer throws IllegalStateException, which is logged here and inside the
     * listener.
     */
    public static void setViewTopMarginByRatio(final Activity activity, final View view,
            final float ratio) {
        if ((null == activity) || (null == view)) {
            Logger2.debug("CommonUtils", "setViewTopMarginByRatio: null == activity || null == view");
            return;
        }
        try {
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        ViewTreeObserver obs = view.getViewTreeObserver();
                        // The listener removes itself before doing its work, so the margin is
                        // applied once, not on every later layout.
                        obs.removeOnGlobalLayoutListener(this);
                    } catch (IllegalStateException illegalState) {
                        Logger2.error("CommonUtils", "IllegalStateException ->> " + illegalState.toString());
                    }

                    int topMargin = getTopMarginByRatio(activity, ratio);
                    // The -1 arguments leave the left, right and bottom margins unchanged, and a
                    // negative computed top, such as when the bars outgrow the ratio share, leaves
                    // the top margin unchanged too.
                    updateMarginLayoutParamsForView(view, -1, topMargin, -1, -1);
                }
            });
        } catch (IllegalStateException illegalState) {
            Logger2.error("CommonUtils", "IllegalStateException ->> " + illegalState);
        }
    }

    /**
     * Example: window height 2000 and ratio 0.3 give 600; minus an action bar of 150 and a status
     * bar of 80, that is 370. A null activity gives -1, which updateMarginLayoutParamsForView
     * treats as keeping the margin.
     */
    private static int getTopMarginByRatio(Activity activity, float ratio) {
        if (null == activity) {
            Logger2.debug("CommonUtils", "getTopMarginByRatio: null == activity");
            return -1;
        }

        int windowHeight = ScreenUtils.getWindowHeight(activity);
        int topMargin = (int) (windowHeight * ratio);
        int actionBarHeight = ScreenUtils.getActionBarHeight(activity);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        int result = topMargin - actionBarHeight - statusBarHeight;
        Logger2.debug("CommonUtils", "result ->>" + result);
        return result;
    }

    /**
     * updateMarginLayoutParamsForView
     *
     * @param view View
     * @param left int
     * @param top int
     * @param right int
     * @param bottom int
     * @return updated MarginLayoutParams
     */
    public static ViewGroup.MarginLayoutParams updateMarginLayoutParamsForView(final View view, int left,
            int top, int right, int bottom) {
        // A negative argument keeps that side's current margin, so -1 is the usual value for
        // leaving it alone; null layout params fail the instanceof test and return null.
        if (null == view) {
            return null;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            Logger2.warn("CommonUtils", " updateMarginLayoutParamsForView:"
                    + "unsupported LayoutParams[" + params + "]");
            return null;
        }
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.leftMargin = (0 > left ? marginParams.leftMargin : left);
        marginParams.topMargin = (0 > top ? marginParams.topMargin : top);
        marginParams.rightMargin = (0 > right ? marginParams.rightMargin : right);
        marginParams.bottomMargin = (0 > bottom ? marginParams.bottomMargin : bottom);
        // Setting the params again makes the view lay out with the new margins.
        view.setLayoutParams(marginParams);
        return marginParams;
    }

    /**
     * Reads the int versionCode field; returns 0 for null or empty arguments or an uninstalled
     * package.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        if ((null == context) || (null == pkgName)) {
            Logger2.error("CommonUtils", "getPackageVersionCode get invalid parameters.");
            return 0;
        }

        int versionCode = 0;
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.error("CommonUtils", "getPackageVersionCode get invalid parameters.");
            return versionCode;
        }

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("CommonUtils", "getAppVerCode catch Exception: " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Compares two dotted version strings.
     *
     * @param firstVersion first version
     * @param secondVersion second version
     * @return 0 if equal, 1 if the first is higher, 2 if the second is higher, -1 on invalid input
     */
    public static int compareVersion(String firstVersion, String secondVersion) {
        if ((TextUtils.isEmpty(firstVersion)) || (TextUtils.isEmpty(secondVersion))) {
            Logger2.error("CommonUtils", "versionCompare -> null param");
            return -1;
        }
        // The pattern is compiled on each call; input such as "1.a" or "-1" fails it and returns
        // -1.
        Pattern pattern = Pattern.compile(INTEGER_REG);
        if (!(pattern.matcher(firstVersion).matches())
                || !(pattern.matcher(secondVersion).matches())) {
            return -1;
        }
        String[] versionSeg1 = firstVersion.split("\\.");
        String[] versionSeg2 = secondVersion.split("\\.");
        int minLen = versionSeg1.length;
        if (minLen >= versionSeg2.length) {
            minLen = versionSeg2.length;
        }
        int diff = 0;
        try {
            // Only the first minLen segments are compared; when all of them match, diff stays 0
            // and 0 is returned. Example: "10.2" against "9.5" gives 10 - 9 = 1 at the first
            // segment, so 1 is returned.
            for (int index = 0; index < minLen; index++) {
                diff = Integer.parseInt(versionSeg1[index])
                        - Integer.parseInt(versionSeg2[index]);
                if (0 != diff) {
                    return (0 < diff ? 1 : 2);
                }
            }
        } catch (NumberFormatException e) {
            Logger2.error("CommonUtils", "NumberFormatException");
            return -1;
        }
        return diff;
    }

    public static boolean isSpecificDeviceModel() {
        // The property under optBKey defaults to "0" when it is unset.
        String bKeyValue = VersionCompat.getProperty(VersionCompat.optBKey, "0");
        return String.valueOf(TINT_888_COMPAT_MODE_OBKEY_VALUE).equals(bKeyValue);
    }

    public static void showOrHideKeyboard(Context context, View focusView, boolean isShow) {
        if (null == context) {
            Logger2.error("CommonUtils", "showOrHideKeyboard-> get null parameters.");
            return;
        }
        Object obj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns early when the service lookup gives null or an object of another type.
        if (!(obj instanceof InputMethodManager)) {
            Logger2.error("CommonUtils", "showOrHideKeyboard-> get null InputMethodManager.");
            return;
        }
        InputMethodManager imm = (InputMethodManager) obj;

        if (null == focusView) {
            Logger2.error("CommonUtils", "Can't get hide KeyBoard as no focus view.");
            return;
        }
        // A view with no window token is not attached to a window, and both keyboard calls need
        // that window.
        if (null == focusView.getWindowToken()) {
            Logger2.error("CommonUtils", "Can't get hide KeyBoard as no token.");
            return;
        }
        if (isShow) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The sign of data is dropped, so the output carries no hemisphere or direction. Minutes are
     * truncated; seconds are worked out in BigDecimal from the double's decimal text, then rounded
     * to whole. Example: 12.5 gives 12 degrees, 0.5 × 60 = 30 minutes, and (0.5 × 60 − 30) × 60 =
     * 0 seconds.
     */
    public static String toDmsString(double data) {
        double gpsData = Math.abs(data);
        // 度
        int gpsDegree = (int) gpsData;

        // 分
        int gpsMinute = (int) ((gpsData - gpsDegree) * SEXAGESIMAL_BASE);

        // 转换为BigDecimal类型
        BigDecimal gpsValueBig = new BigDecimal(Double.toString(gpsData));
        BigDecimal wholeDegreesBig = new BigDecimal(Integer.toString(gpsDegree));
        BigDecimal gpsIndex = new BigDecimal(Integer.toString(SEXAGESIMAL_BASE));

        // 秒
        double gpsSecond = gpsValueBig.subtract(wholeDegreesBig)
                .multiply(gpsIndex)
                .subtract(new BigDecimal(Integer.toString(gpsMinute)))
                .multiply(gpsIndex).doubleValue();

        return gpsDegree + DEGREE_SYMBOL + gpsMinute
                + MINUTE_SYMBOL + String.format(Locale.ENGLISH, DECIMAL_FORMAT, gpsSecond)
                + SECOND_SYMBOL;
    }

    /**
     * drawHeaderBoundary
     *
     * @param context context
     * @param headerImage headerImage
     * @param bitmap bitmap
     * @param roundColor roundColor
     */
    public static void drawHeaderBoundary(Context context, HwImageView headerImage,
            Bitmap bitmap, int roundColor) {
        if (null == context) {
            Logger2.error("CommonUtils", "drawHeaderBoundary -> null context.");
            return;
        }
        if (null == headerImage) {
            Logger2.error("CommonUtils", "drawHeaderBoundary -> null imageView.");
            return;
        }
        if (null == bitmap) {
            Logger2.error("CommonUtils", "drawHeaderBoundary -> null bitmap.");
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // roundColor is a color resource id that the context resolves, not a raw ARGB value.
        paint.setColor(context.getColor(roundColor));
        paint.setStrokeWidth(STROKE_WIDTH);

        // Drawing goes onto a mutable copy, leaving the caller's bitmap unchanged.
        Bitmap bitmapTemp = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmapTemp);
        float halfWidth = bitmapTemp.getWidth() / ROUND_BITMAP_DRAWABLE_RATIO;
        // Center and radius both come from half the width, so the circle fits a square bitmap; the
        // ring is drawn at full size, before createRoundedDrawable scales the copy to 40 dp.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth, paint);
        RoundedBitmapDrawable roundedDrawable = createRoundedDrawable(context, context.getResources(), bitmapTemp);
        headerImage.setImageDrawable(roundedDrawable);
    }

    /**
     * Finishes every activity ActivityTracker has recorded, then kills this process by its own
     * pid.
     */
    public static void exitApp() {
        Logger2.warn("CommonUtils", "exitApp called");
        ActivityTracker.INSTANCE.finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
