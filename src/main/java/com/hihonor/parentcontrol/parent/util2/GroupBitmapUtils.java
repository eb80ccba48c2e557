/*
 * Builds a square group icon from the app icons of up to four packages. buildGroupIcon loads the
 * icons through loadBitmaps, which gets each icon from getAppIcon and turns it into a Bitmap. It
 * then hands them to drawGroupBitmap, which paints a faint rounded backdrop and lays the icons out
 * as one centred row, a one-over-two pyramid or a 2x2 grid. buildDrawable wraps the result as a
 * BitmapDrawable. getAppIcon tries the package manager first, then the database cache, then a
 * bundled default icon.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.data.database.helper.AppListDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.tools.barchart.BarChartUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupBitmapUtils {
    /**
     * Wraps with the context's Resources so the drawable takes the display density. If no icon
     * could be loaded, buildGroupIcon returns null and the drawable is built around a null bitmap.
     */
    public static BitmapDrawable buildDrawable(Context context, List<String> pkgList) {
        if (context == null || pkgList == null) {
            Logger2.warn("GroupBitmapUtils", "buildGroupBitmapDrawable-> get null parameters.");
            return null;
        }

        Bitmap bitmap = buildGroupIcon(context, pkgList);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 利用包名构建应用分组图标
     *
     * @param context 上下文
     * @param pkgList 包名集合
     * @return bitmap
     */
    public static Bitmap buildGroupIcon(Context context, List<String> pkgList) {
        if (context == null || pkgList == null) {
            Logger2.warn("GroupBitmapUtils", "buildGroupIcon-> get null parameters.");
            return null;
        }
        List<Bitmap> bitmaps = loadBitmaps(context, pkgList);
        int groupIconSize = BarChartUtils.dip2px(context, 48.0f);   // 48 dp
        int groupIconItemDistance = BarChartUtils.dip2px(context, 4.0f); // 4 dp between children items
        int groupIconCornerRadius = BarChartUtils.dip2px(context, 8.0f); // 8 dp corner radius
        // The child edge leaves room for three gaps across the side: two outer margins and one
        // gutter. With a side of 48 px and a distance of 4 px, size = (48 - 12) / 2 = 18, and 4 +
        // 18 + 4 + 18 + 4 = 48 fills the side exactly.
        return drawGroupBitmap(bitmaps, groupIconSize,
                (groupIconSize - groupIconItemDistance * 3) / 2,
                groupIconItemDistance, groupIconCornerRadius);
    }

    private static List<Bitmap> loadBitmaps(Context context, List<String> pkgList) {
        List<Bitmap> bitmaps = new ArrayList();
        // The cap applies to the first four entries, not to the first four usable ones. Empty
        // names and unknown drawable types are skipped after the cap, so the result can hold fewer
        // than four bitmaps, or none.
        int limitSize = pkgList.size() > 4 ? 4 : pkgList.size();
        for (int i = 0; i < limitSize; i++) {
            String pkg = pkgList.get(i);
            if (!TextUtils.isEmpty(pkg)) {
                Drawable drawable = getAppIcon(context, pkg);
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmaps.add(bitmap);
                } else if (drawable instanceof AdaptiveIconDrawable) {
                    // Adaptive icons are rasterised at their intrinsic size. setBounds must come
                    // before draw, because a Drawable with default empty bounds draws nothing.
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmaps.add(bitmap);
                } else {
                    // Any other drawable type is dropped, so that package simply has no tile in
                    // the group.
                    Logger2.error("GroupBitmapUtils", "unknown drawable:" + drawable);
                }
            }
        }
        return bitmaps;
    }

    /**
     * side is the output edge, size is each child's edge, distance is the margin and gutter, and
     * radius is the backdrop's corner radius. A null or empty list yields null.
     */
    public static Bitmap drawGroupBitmap(List<Bitmap> bitmapList, int side, int size, int distance,
            int radius) {
        if (bitmapList == null || bitmapList.isEmpty()) {
            return null;
        }

        // 新建一个相同大小的新的图片，底色设置为透明
        Bitmap groupBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas groupCanvas = new Canvas(groupBitmap);
        // 设置透明度为0.05 保证透明底板
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(0.05f, 0f, 0f, 0f));
        groupCanvas.drawRoundRect(new RectF(0, 0, side, side), radius, radius, paint);

        int n = bitmapList.size();
        for (int p = 0; p < n; p++) {
            // extractThumbnail scales and centre-crops each source icon to a size x size square.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitmapList.get(p), size, size);
            // With one icon, the original bitmap is returned as is: unscaled, with no backdrop and
            // without the canvas drawn so far.
            if (n == 1) {
                return bitmapList.get(0);
            }
            float left;
            float top;
            if (n == 2) {
                // Two icons form one vertically centred row. With side 48 and size 18: top = 15,
                // left = 4 for p = 0 and 26 for p = 1.
                top = (side - size) / 2.0f;
                left = p * (size + distance) + distance;
            } else if (n == 3) {
                // Three icons make a pyramid. With side 48, size 18 and distance 4: icon 0 sits at
                // (15, 4), centred on top; icons 1 and 2 sit at (4, 26) and (26, 26).
                if (p == 0) {
                    top = distance;
                    left = (side - size) / 2.0f;
                } else {
                    top = size + distance * 2.0f;
                    left = (p - 1) * size + distance * p;
                }
            } else {
                // Four icons fill a 2x2 grid. p % 2 picks the column and p < 2 picks the row, so
                // with size 18 and distance 4 the tiles land at (4, 4), (26, 4), (4, 26) and (26,
                // 26).
                left = p % 2 * (size + distance) + distance;
                top = p < 2 ? distance : distance * 2.0f + size;
            }
            RectF dstF = new RectF(left, top, left + size, top + size);
            groupCanvas.drawBitmap(bitmap, null, dstF, null);
        }
        return groupBitmap;
    }

    /**
     * Falls back in order: the installed package's icon, then the icon cached by AppListDbHelper,
     * then R.drawable.default_app_icon. A missing package is only logged.
     */
    private static Drawable getAppIcon(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;

        try {
            drawable = packageManager.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger2.warn("GroupBitmapUtils", "getDrawableByPackage -> NameNotFoundException");
        }

        // 尝试使用缓存中的图标
        if (drawable == null) {
            drawable = AppListDbHelper.getInstance().getCachedIcon(pkgName);
        }

        // 使用默认图标
        if (drawable == null) {
            drawable = context.getDrawable(R.drawable.default_app_icon);
        }

        return drawable;
    }
}
