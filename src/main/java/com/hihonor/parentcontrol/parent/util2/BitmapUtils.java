/*
 * Loads, saves and shows round profile images, keeping a PNG copy of each in the app's private
 * files directory. A SharedPreferences flag per file name ("image_cache_" plus the name) records
 * whether that copy exists. loadImage is the main entry: if the flag is set it decodes the local
 * file and shows it, otherwise it downloads on the ThreadPoolManager pool, shows the result, saves
 * it and sets the flag. cacheBitmapFromUrl runs the same download, save and flag steps without
 * showing anything. The flag is set only after saveBitmap returns true, and loadImage clears it
 * when a flagged file fails to decode.
 */
package com.hihonor.parentcontrol.parent.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.task.ThreadPoolManager;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util.CursorUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * bitmap util.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * load rit map from file.
     *
     * @param context Context
     * @param fileName name of the img
     * @return a bitmap or null
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // A null or empty name returns the placeholder drawable rather than null, so callers still
        // get an image to show.
        if (TextUtils.isEmpty(fileName)) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.account_image_null);
        }
        // This path is the same directory that openFileOutput writes to in saveBitmap, so the file
        // name is the shared key between saving and loading.
        String savePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
        return BitmapFactory.decodeFile(savePath);
    }

    /**
     * Preserves image information.
     *
     * @param inputBitmap input bitmap
     * @param saveFileName file name
     */
    public static boolean saveBitmap(Context context, Bitmap inputBitmap, String saveFileName) {
        // Returns false without touching storage when any argument is missing.
        if (context == null || inputBitmap == null || TextUtils.isEmpty(saveFileName)) {
            Logger2.error(TAG, "cacheBitMap get invalid params");
            return false;
        }
        boolean saved = false;
        OutputStream outStream = null;
        try {
            // MODE_PRIVATE creates the file, or overwrites an existing one with the same name, so
            // saving again replaces the earlier image.
            outStream = context.openFileOutput(saveFileName, Context.MODE_PRIVATE);
            // PNG is lossless, so Android ignores the quality value of 100 here.
            inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            saved = true;
            // Only the first character of the file name is logged.
            Logger2.warn(TAG, "cacheBitmap bitmap success:" + saveFileName.charAt(0));
        } catch (IOException e) {
            saved = false;
            Logger2.debug(TAG, "hava error on child picture save" + e.getMessage());
        } finally {
            // The stream is closed in finally so the file handle is released whether or not
            // compress and flush succeeded.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Logger2.debug(TAG, "io instream close error on save photo");
                }
            }
        }
        return saved;
    }

    /**
     * save image asynchronously.
     *
     * @param context  Context
     * @param imageUrl url
     */
    public static void cacheBitmapFromUrl(Context context, String imageUrl, String cacheName) {
        if (context == null || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(cacheName)) {
            Logger2.error(TAG, "cacheBitMap get invalid params");
            return;
        }
        ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<Integer>() {
            @Override
            public Integer run() {
                // If the download fails, loadFromUrl returns null and saveBitmap then returns
                // false, so the flag stays unset.
                final Bitmap bitMap = loadFromUrl(imageUrl);
                final boolean saved = saveBitmap(context, bitMap, cacheName);
                if (saved) {
                    setBitmapCached(context, cacheName, true);
                }
                return 0;
            }
        }, null);
    }

    /**
     * a bitmap is stored locally.
     *
     * @param context Context
     * @param cacheName file name
     */
    public static boolean isBitmapCached(Context context, String cacheName) {
        // The key prefix must match the one in setBitmapCached, or the flag written there is never
        // read back.
        return SharedPreferencesUtils.getBooleanValue(context, "image_cache_" + cacheName);
    }

    /**
     * mark a bitmap file has saved.
     *
     * @param context Context
     * @param cacheName file name
     * @param isCached is cached
     */
    public static void setBitmapCached(Context context, String cacheName, boolean isCached) {
        SharedPreferencesUtils.setBooleanValue(context, "image_cache_" + cacheName, isCached);
    }

    /**
     * load a bitmap from url.
     *
     * @param imageUrl url
     * @return bitmap
     */
    private static Bitmap loadFromUrl(String imageUrl) {
        Bitmap bitmap = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger2.error(TAG, "loadFromUrl IOException");
        } finally {
            // The error stream is closed along with the input stream before disconnecting, so both
            // are released on success and on failure.
            CursorUtils.close(input);
            if (connection != null) {
                CursorUtils.close(connection.getErrorStream());
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * sign bitmap to HwImageView.
     *
     * @param context Context
     * @param showView view
     * @param showBitmap bitmap
     */
    public static void showAsRound(Context context, HwImageView showView, Bitmap showBitmap) {
        // A missing view or context stops here, before any post call that would need the view.
        if (context == null || showView == null) {
            Logger2.error(TAG, "showAsRound get invalid params");
            return;
        }
        // A null bitmap, for example from a failed download, shows the placeholder image instead.
        if (showBitmap == null) {
            // Updates go through post because showAsRound is also called from a pool thread in
            // loadImage, and the view must be changed on its own thread.
            showView.post(() -> showView.setImageResource(R.drawable.account_image_null));
            Logger2.warn(TAG, "showAsRound bitmap is null");
            return;
        }

        // If CommonUtils cannot build the rounded drawable, the placeholder is shown instead.
        Drawable drawable = CommonUtils.createRoundedDrawable(context, context.getResources(), showBitmap);
        if (drawable == null) {
            Logger2.warn(TAG, "showAsRound drawable is null");
            showView.post(() -> showView.setImageResource(R.drawable.account_image_null));
            return;
        } else {
            showView.post(() -> showView.setImageDrawable(drawable));
        }
    }

    /**
     * Use Uri to load image.
     *
     * @param showView Image view
     * @param imageUrl  Uri of image
     */
    public static boolean loadImage(final Context context, final HwImageView showView, final String fileName, final String imageUrl) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger2.error(TAG, "loadImg get invalid params");
            return false;
        }
        // A flagged name whose file no longer decodes is not trusted: the flag is cleared and the
        // method calls itself once more, which now takes the download branch. This call still
        // returns false, even though it has started the download.
        if (isBitmapCached(context, fileName)) {
            final Bitmap img = loadBitmap(context, fileName);
            if (img == null) {
                Logger2.warn(TAG, "is bitmap cached ? it is get null, please check");
                setBitmapCached(context, fileName, false);
                if (!TextUtils.isEmpty(imageUrl)) {
                    loadImage(context, showView, fileName, imageUrl);
                }
                return false;
            }
            showAsRound(context, showView, img);
        } else {
            if (TextUtils.isEmpty(imageUrl)) {
                Logger2.error(TAG, "loadImg get invalid url");
                return false;
            }
            // The download, display and save run on a pool thread. The result returned below only
            // means the work was started, not that the image was shown.
            ThreadPoolManager.getInstance().submitTask(new ThreadPoolManager.Job<Integer>() {
                @Override
                public Integer run() {
                    final Bitmap bitmap = loadFromUrl(imageUrl);
                    showAsRound(context, showView, bitmap);
                    // The image is shown before it is saved, so a failed save only leaves the flag
                    // unset and the next call downloads again.
                    final boolean isCached = saveBitmap(context, bitmap, fileName);
                    if (isCached) {
                        setBitmapCached(context, fileName, true);
                    }
                    return 0;
                }
            }, null);
        }
        return true;
    }
}
