/*
 * Builds round map-marker icons. cropCircleBitmap centre-crops a source bitmap to a square, scales
 * it and masks it to a circle. drawMarkBitmap or drawDefaultMarkBitmap then draw that circle
 * inside a white ring on a square canvas, and drawDefaultMarkBitmap can also turn the result grey
 * through toGrayscale. createMarkBitmap chooses between that marker and the unchanged source, and
 * the other public helpers stack one bitmap horizontally centred on another or turn a Drawable
 * into a Bitmap or Icon. Every method is static and draws only onto ARGB_8888 bitmaps it creates.
 */
package com.hihonor.parentcontrol.parent.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.util.Log;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

public class ImageDecodeUtils {
    /**
     * 颜色定义
     *
     */
    enum MarkColor {
        /**
         * The only entry is the outer ring colour: full red, green and blue, which is white.
         */
        OUT(0xFF, 0xFF, 0xFF);

        private int red;

        private int green;

        private int blue;

        MarkColor(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    // 创建标记图片
    public static Bitmap createMarkBitmap(Context context, Bitmap source, int mapIconMaxHeight, boolean usePlaceHolder) {
        if (null == context) {
            Log.e("ImageDecodeUtils", "createBitmap got context is null, return");
            return null;
        }
        // With usePlaceHolder true, a null source yields null from drawMarkBitmap. With it false,
        // the source is returned as is, even when it is null.
        return usePlaceHolder ? drawMarkBitmap(context, source, mapIconMaxHeight) : source;
    }

    public static Bitmap overlayBitmap(Bitmap bottomBitmap, Bitmap topBitmap, float topBitmapLocationY) {
        if (null == bottomBitmap || null == topBitmap) {
            Log.e("ImageDecodeUtils", "createBitmap got src is null, return");
            return null;
        }
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int bottomWidth = bottomBitmap.getWidth();
        int bottomHeight = bottomBitmap.getHeight();
        int topBitmapWidth = topBitmap.getWidth();
        // The output takes the bottom bitmap's size, so any part of the top bitmap beyond it is
        // cut off.
        Bitmap overlayBitmap = Bitmap.createBitmap(bottomWidth, bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.setDrawFilter(pfd);
        // 先把第一张图画到画布
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        // 再把第二张图水平居中画到第一张图上
        canvas.drawBitmap(topBitmap, (bottomWidth - topBitmapWidth) / 2f, topBitmapLocationY, null);
        canvas.save();
        canvas.restore();

        return overlayBitmap;
    }

    private static void drawCircleBorder(Canvas canvas, int radius, int width, int height, Paint paint) {
        // 圆心的x坐标
        float circleX = (width) / 2.0f;
        // 圆心的y坐标
        float circleY = (height) / 2.0f;
        // 画出圆 圆心x坐标，圆心y坐标，圆的半径，paint对象
        canvas.drawCircle(circleX, circleY, radius - 1, paint);
    }

    private static Paint createBorderPaint(int color, int strokeWidth) {
        Paint paintRim = new Paint();
        // 去除锯齿
        paintRim.setAntiAlias(true);
        // 对位图进行滤波处理
        paintRim.setFilterBitmap(true);
        // 设置是否使用图像抖动处理
        paintRim.setDither(true);
        paintRim.setColor(color);
        // 去除填充
        paintRim.setStyle(Paint.Style.STROKE);
        paintRim.setStrokeWidth(strokeWidth);

        return paintRim;
    }

    public static Icon drawableToIcon(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * 把Drawable转换成Bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (null == drawable) {
            Logger2.error("ImageDecodeUtils", "drawableToBitamp -> get null params");
            return null;
        }
        // Needs a drawable with a positive intrinsic size, because Bitmap.createBitmap rejects
        // zero or negative dimensions and drawables without an intrinsic size report -1.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay set after this method
        // returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 将bitmap裁成圆形, 内切圆半径为size
     *
     * @param bitmap bitmap
     * @param size 半径
     * @return 裁切后的bitmap
     */
    private static Bitmap cropCircleBitmap(Bitmap bitmap, int size) {
        // size is a radius, so the output is 2 * size pixels square. size must be positive for the
        // scaling step.
        int widthPX = size * 2;
        int heightPX = size * 2;
        Bitmap result;
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        // Centre-crops to a square of the shorter side: a 200 x 120 bitmap is cropped from x = 40
        // to a 120 x 120 square.
        if (bitHeight > bitWidth) {
            // 以象素尺寸更短的为标准
            result = Bitmap.createBitmap(bitmap, 0, (bitHeight - bitWidth) / 2, bitWidth, bitWidth);
        } else if (bitHeight < bitWidth) {
            result = Bitmap.createBitmap(bitmap, (bitWidth - bitHeight) / 2, 0, bitHeight, bitHeight);
        } else {
            result = bitmap;
        }

        // Scales only when the square is not already the target size: for size 46, the 120 square
        // becomes 92 x 92.
        if (result.getWidth() != widthPX || result.getHeight() != heightPX) {
            result = Bitmap.createScaledBitmap(result, widthPX, heightPX, true);
        }

        // 裁成圆形，使用SRC_IN，显示相交部分的源图像
        Bitmap circleBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(circleBitmap);
        // 先绘制圆形部分
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(result.getWidth() / 2f, result.getHeight() / 2f, result.getWidth() / 2f, paint);
        // 再填充原图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
        canvas.drawBitmap(result, rect, rect, paint);

        return circleBitmap;
    }

    /**
     * 转换为灰度图像
     *
     * @param bitmap 原图
     * @return 灰度图
     */
    private static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance and keeps alpha, so transparent corners
        // stay transparent.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * 绘制图标
     * @param context context
     * @param source source
     * @param mapIconMaxHeight MapIconMaxHeight
     * @return 返回bitmap
     */
    public static Bitmap drawMarkBitmap(Context context, Bitmap source, int mapIconMaxHeight) {
        if (null == context || null == source) {
            Logger2.error("ImageDecodeUtils", "getMarkBitmap -> get null params");
            return null;
        }
        // mapIconMaxHeight must be positive and more than twice strokeWidth, so that innerRadius
        // is positive for cropCircleBitmap.
        Bitmap markBitmap = Bitmap.createBitmap(mapIconMaxHeight, mapIconMaxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markBitmap);

        int colorOutRim = Color.rgb(MarkColor.OUT.red, MarkColor.OUT.green, MarkColor.OUT.blue);
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.map_mark_icon_bond_thickness);
        // Example: size 100 and stroke 4 give innerRadius 46. The ring is drawn at radius 4 / 2 +
        // 46 - 1 = 47 and covers about 45 to 49. The 92-pixel image is drawn at offset 50 - 46 = 4
        // and fills radius 46 around the centre at 50.
        int innerRadius = mapIconMaxHeight / 2 - strokeWidth;

        Paint paintRim = createBorderPaint(colorOutRim, strokeWidth);
        drawCircleBorder(canvas, strokeWidth / 2 + innerRadius, mapIconMaxHeight, mapIconMaxHeight, paintRim);

        Bitmap result = cropCircleBitmap(source, innerRadius);
        // Integer division is used here, so an odd size places the image half a pixel up and left
        // of exact centre.
        canvas.drawBitmap(result, mapIconMaxHeight / 2 - innerRadius, mapIconMaxHeight / 2 - innerRadius, null);

        return markBitmap;
    }

    /**
     * 绘制默认的图标
     *
     * @param context     context
     * @param source      ：传入的图像
     * @param isIconDefault boolean类型，为true时将彩色图转成灰色图
     * @return markBitmap
     */
    public static Bitmap drawDefaultMarkBitmap(Context context, Bitmap source, boolean isIconDefault) {
        if (null == context || null == source) {
            Logger2.error("ImageDecodeUtils", "getMarkBitmap -> get null params");
            return null;
        }
        // Same layout as drawMarkBitmap, except the size comes from a dimension resource instead
        // of a parameter.
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.map_mark_icon_size);
        Bitmap markBitmap = Bitmap.createBitmap(maxHeight, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markBitmap);

        int colorOutRim = Color.rgb(MarkColor.OUT.red, MarkColor.OUT.green, MarkColor.OUT.blue);
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.map_mark_icon_bond_thickness);
        int innerRadius = maxHeight / 2 - strokeWidth;

        Paint paintRim = createBorderPaint(colorOutRim, strokeWidth);
        drawCircleBorder(canvas, strokeWidth / 2 + innerRadius, maxHeight, maxHeight, paintRim);

        Bitmap result = cropCircleBitmap(source, innerRadius);
        // Float offsets keep the image exactly centred even when maxHeight is odd.
        canvas.drawBitmap(result, maxHeight / 2.0f - innerRadius, maxHeight / 2.0f - innerRadius, null);

        // 将彩色图转成灰色图
        if (isIconDefault) {
            markBitmap = toGrayscale(markBitmap);
        }

        return markBitmap;
    }
}
