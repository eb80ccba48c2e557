/* Stand-in for the Scan Kit view RemoteView (not served by any registry): a FrameLayout that keeps its bounding box,
 * formats, light state and callbacks and follows the lifecycle calls it is given. There is no camera: the scanned
 * text is given at run time with RemoteView.scan(text) (tests, start command), which reaches the view that is
 * resumed with continuous scanning on and, if it asked for QR codes, calls its OnResultCallback on the main thread
 * with one HmsScan (QRCODE_SCAN_TYPE, original value = text). scan returns whether it was delivered. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.lang.ref.WeakReference;

public class RemoteView extends FrameLayout {
    private static WeakReference<RemoteView> resumed = new WeakReference<>(null);

    private Rect boundingBox;
    private int formats;
    private boolean continuousScan = true;
    private boolean lightOn;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightVisibleCallback;

    public RemoteView(Context context) {
        super(context);
    }

    public RemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean scan(String text) {
        RemoteView view = resumed.get();
        if (view == null || !view.continuousScan || view.resultCallback == null
                || (view.formats != 0 && (view.formats & HmsScanBase.QRCODE_SCAN_TYPE) == 0)) {
            return false;
        }
        HmsScan[] result = {new HmsScan(text, HmsScanBase.QRCODE_SCAN_TYPE)};
        OnResultCallback callback = view.resultCallback;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = new WeakReference<>(this);
    }

    public void onPause() {
        if (resumed.get() == this) {
            resumed = new WeakReference<>(null);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        onPause();
        resultCallback = null;
        lightVisibleCallback = null;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightVisibleCallback = callback;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public void pauseContinuouslyScan() {
        continuousScan = false;
    }

    public void resumeContinuouslyScan() {
        continuousScan = true;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int formats;

        public Builder setContext(Activity activity) {
            context = activity;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            boundingBox = rect == null ? null : new Rect(rect);
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            this.formats = format;
            for (int other : formats) {
                this.formats |= other;
            }
            return this;
        }

        public RemoteView build() {
            if (context == null) {
                throw new IllegalStateException("RemoteView.Builder needs setContext");
            }
            RemoteView view = new RemoteView(context);
            view.boundingBox = boundingBox;
            view.formats = formats;
            return view;
        }
    }
}
