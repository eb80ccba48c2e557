/*
 * Runs a QR and DataMatrix scanner on Scan Kit's RemoteView, limited to a frame computed from
 * dimension resources, with a moving scan line, a flash toggle and a beep. onCreate builds the
 * RemoteView, animator, flash button and sound after super.onCreate; the views it looks up come
 * from the layout set in showLoading, so that layout must already be in place. Each lifecycle
 * callback is passed on to remoteView. Results go through ScanResultCallback to the presenter made
 * in createPauseResumeListener. The presenter then calls back: pauseScan and resumeScan stop and
 * restart scanning together with the line, showTitle and setState allow at most one toast per 3000
 * ms, showContent beeps, and showDialog opens BindingActivity and finishes.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.presenter.HmsScanPresenter;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.view.ControlView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

/**
 * Scan screen built on the Scan Kit RemoteView; decoded results go to the HmsScanPresenter, and
 * the ControlView callbacks pause, resume and report back to the user.
 */
public class HmsScanActivity extends BaseMapActivity implements ControlView {
    /**
     * In milliseconds: the shortest gap between toasts, and also the delay before the toast
     * reference is cleared.
     */
    private static final long SNS_ENTRANCE_START_INTERVAL = 3000L;
    private static final String TAG = "HmsScanActivity";
    private FrameLayout frameLayout;
    private RemoteView remoteView;
    private long currentTime = 0;
    /**
     * Starts at 0, so the first toast always passes the 3000 ms check.
     */
    private long lastToastTime = currentTime;
    private HwImageView flashButton;
    private View backButton;
    private HwProgressBar progressBar;
    private Toast toast;
    private Handler handler = new Handler();
    /**
     * Posted after each toast to drop the reference 3000 ms later.
     */
    private Runnable clearToastRunnable = new Runnable() {
        @Override
        public void run() {
            toast = null;
        }
    };

    private SoundPool soundPool;
    private int beepSoundId;
    private HmsScanPresenter resultHandler;
    private View finderLine; // 扫描线（支持动画控制）
    private ObjectAnimator scanLineAnimator;

    /**
     * 计算扫描框区域
     *
     * @return 扫描框的Rect
     */
    private Rect computeScanFrameRect() {
        // 获取屏幕尺寸
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 扫描框尺寸
        float topMarginPercent = getResources().getFloat(R.dimen.scan_top_margin_percent);
        int frameWidth = getResources().getDimensionPixelSize(R.dimen.scan_frame_width);
        int frameHeight = getResources().getDimensionPixelSize(R.dimen.scan_frame_height);
        // 计算扫描框位置
        int left;
        int top;
        int right;
        int bottom;
        Rect scanRect = new Rect();
        // Example: a 1080x2340 screen, margin 0.25 and a 720x720 frame give top 585, bottom 1305,
        // left 180 and right 900; with an odd width such as 721, integer halving makes the box 720
        // wide.
        top = (int) (screenHeight * topMarginPercent);
        bottom = top + frameHeight;
        // 横向居中
        left = screenWidth / 2 - frameWidth / 2;
        right = screenWidth / 2 + frameWidth / 2;
        scanRect.left = left;
        scanRect.top = top;
        scanRect.right = right;
        scanRect.bottom = bottom;
        return scanRect;
    }

    @Override
    protected boolean isReceiverEnabled() {
        return false;
    }

    @Override
    protected ScanCallback createPauseResumeListener() {
        resultHandler = new HmsScanPresenter(this);
        return resultHandler;
    }

    @Override
    public void clearAll() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void initBackButton() {
        // 返回按钮使用toolbar的导航描述
        backButton = findViewById(R.id.back_img);
        if (VersionCompat.isUseNewApi()) {
            honorToolbar = (HwToolbar) findViewById(R.id.base_toolbar);
            if (honorToolbar != null) {
                CharSequence contentDescription = honorToolbar.getNavigationContentDescription();
                backButton.setContentDescription(contentDescription);
            } else {
                Logger2.warn(TAG, "mToolbar is not init,please check!");
            }
        } else {
            oldToolbar = (huawei.android.widget.HwToolbar) findViewById(R.id.base_toolbar);
            if (oldToolbar != null) {
                CharSequence contentDescription = oldToolbar.getNavigationContentDescription();
                backButton.setContentDescription(contentDescription);
            } else {
                Logger2.warn(TAG, "mToolbar is not init,please check!");
            }
        }
        // 设置返回按钮点击事件
        backButton.setOnClickListener(view -> onBackPressed());

        ViewGroup.LayoutParams layoutParams = backButton.getLayoutParams();
        // The window uses a translucent status bar, so the back button is pushed down by the
        // status bar height to stay below it.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            params.setMargins(params.leftMargin, params.topMargin + statusBarHeight,
                    params.rightMargin, params.bottomMargin);
            backButton.setLayoutParams(params);
        }
    }

    public void initScanLineAnimator() {
        // 初始化扫描线
        finderLine = findViewById(R.id.scan_finder_line);
        // The line travels the frame height plus its own height, so it passes fully through the
        // frame.
        final float scanLineHeight = getResources().getDimensionPixelSize(R.dimen.scan_frame_height)
                + getResources().getDimensionPixelSize(R.dimen.scan_line_height);
        // 配置扫描线动画（在顶部和底部之间往复移动）
        scanLineAnimator = ObjectAnimator.ofFloat(finderLine, "translationY", 0, scanLineHeight);
        scanLineAnimator.setDuration(getResources().getInteger(R.integer.scan_anim_duration));
        // 2. 设置加速减速插值器（起始慢加速→中间快→结束时慢减速）
        scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 3. 设置无限循环重复，重复模式为REVERSE（往复循环）
        scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);

        scanLineAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                // Each repeat reverses direction, and 180 minus the rotation swaps it between 180
                // and 0, so the line flips as it turns.
                float currentRotation = finderLine.getRotation();
                float newRotation = 180 - currentRotation;
                finderLine.setRotation(newRotation);
            }

            @Override
            public void onAnimationStart(final Animator animation) {

            }
        });
        // 启动动画
        scanLineAnimator.start();
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_tmp_scan);
        // The layout uses its own back button instead of the base toolbar.
        setToolbarVisible(false);
        initBackButton();
        initProgressBar();
    }

    public void initFlashButton() {
        // 闪光灯按钮
        flashButton = findViewById(R.id.flush_btn);
        flashButton.setContentDescription(getString(R.string.turn_on_flashlight));
        // Without flash hardware the button is hidden but still takes up its space.
        if (!CommonUtils.hasCameraFlash(this)) {
            flashButton.setVisibility(View.INVISIBLE);
        }
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon and description show the next action: after the light turns off, the
                // button offers to turn it on.
                if (remoteView.getLightStatus()) {
                    Logger2.debug(TAG, "light on to off, show switch-on view");
                    remoteView.switchLight();
                    flashButton.setContentDescription(getString(R.string.turn_on_flashlight));
                    flashButton.setImageResource(R.drawable.scankit_flashlight_on);
                } else {
                    Logger2.debug(TAG, "light off to on, show switch-off view");
                    remoteView.switchLight();
                    flashButton.setContentDescription(getString(R.string.turn_off_flashlight));
                    flashButton.setImageResource(R.drawable.scankit_flashlight_off);
                }
            }
        });

        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            // Remembers the last reported visibility, so repeated reports with the same value are
            // ignored.
            boolean lastVisible = false;
            @Override
            public void onVisibleChanged(boolean visible) {
                if (lastVisible == visible) {
                    return;
                }
                lastVisible = visible;
                Logger2.debug(TAG, "setOnLightVisibleCallback onVisibleChanged:" + visible);
                if (visible) {
                    flashButton.setVisibility(View.VISIBLE);
                } else if (!remoteView.getLightStatus()) {
                    Logger2.debug(TAG, "is light off status, set to GONE");
                    flashButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initProgressBar() {
        // 进度条初始化
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    public void initRemoteView(Bundle savedInstanceState) {
        // 将自定义布局添加到页面中
        frameLayout = findViewById(R.id.frame_layout);
        // 设置需要识别的码制：二维码和DataMatrix
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(computeScanFrameRect())
                .setFormat(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE).build();
        // 初始化扫码视图
        remoteView.onCreate(savedInstanceState);
        // 将该view添加到布局中。
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);
        // 设置扫码结果回调
        remoteView.setOnResultCallback(new ScanResultCallback());
    }

    @Override
    public void showDialog(String uid, String virtualDevice, String nickname) {
        // The caller gets RESULT_OK because this activity finishes right after starting
        // BindingActivity; the virtual device extra is added only when it is not empty.
        setResult(RESULT_OK);
        Intent intent = new Intent(HmsScanActivity.this, BindingActivity.class);
        intent.putExtra("student_usr_id", uid);
        if (!TextUtils.isEmpty(virtualDevice)) {
            intent.putExtra("virtual_device_id", virtualDevice);
        }
        intent.putExtra("intent_nick_name", nickname);
        startActivity(intent);
        finish();
    }

    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showTitle(final String title) {
        // Example: with the last toast at 10000, a call at 12000 is skipped (gap 2000) and a call
        // at 13000 shows a toast.
        currentTime = System.currentTimeMillis();
        // 标题非空且距上次提示超过间隔时显示Toast
        if (!TextUtils.isEmpty(title) && (currentTime - lastToastTime) >= SNS_ENTRANCE_START_INTERVAL) {
            toast = Toast.makeText(HmsScanActivity.this, title, Toast.LENGTH_SHORT);
            toast.show();
            // Drops any pending clear, so the only clear left runs 3000 ms after this toast.
            handler.removeCallbacksAndMessages(null);
            // 间隔时长后清除toast引用
            handler.postDelayed(clearToastRunnable, SNS_ENTRANCE_START_INTERVAL);
            lastToastTime = currentTime;
        }
    }

    @Override
    public void resumeScan() {
        Logger2.debug(TAG, "resumeScan");
        // Paired with pauseScan: continuous scanning and the scan line resume together.
        remoteView.resumeContinuouslyScan();
        startScanLineAnimation();
    }

    // 开始扫描线动画
    private void startScanLineAnimation() {
        // The rotation is reset to 180 so the flips in onAnimationRepeat start from a known value.
        finderLine.setRotation(180);
        finderLine.setVisibility(View.VISIBLE);
        scanLineAnimator.start();
    }

    // 停止扫描线动画
    private void stopScanLineAnimation() {
        // Cancelling leaves the line at its last position, so it is hidden, and its rotation is
        // reset for the next start.
        scanLineAnimator.cancel();
        finderLine.setVisibility(View.GONE);
        finderLine.setRotation(180);
    }

    @Override
    public void setState(int status) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastToastTime >= SNS_ENTRANCE_START_INTERVAL) {
            // The int form of makeText takes status as a string resource id; unlike showTitle
            // there is no empty check, only the time gap.
            toast = Toast.makeText(HmsScanActivity.this, status, Toast.LENGTH_SHORT);
            toast.show();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(clearToastRunnable, SNS_ENTRANCE_START_INTERVAL);
            lastToastTime = currentTime;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate and so before any content view this class sets, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 状态栏、导航栏透明并保持屏幕常亮

        Window window = getWindow();
        if (window != null) {

            // 添加状态栏、导航栏透明及屏幕常亮标志
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 初始化扫码视图
        initRemoteView(savedInstanceState);
        // 配置扫描线
        initScanLineAnimator();
        // 其他初始化
        initFlashButton();
        initSound();
    }

    private void initSound() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // With a single stream, only one beep plays at a time.
        builder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        soundPool = builder.build();

        // SoundPool loads in the background, so a play call made before loading finishes may make
        // no sound.
        beepSoundId = soundPool.load(this, R.raw.sns_beep, 1);
    }

    @Override
    public void setTheme(int resid) {
        // The requested resid is ignored; when getFlagFour equals INVALID_THEME no theme is applied
        // at all.
        int style = VersionCompat.getFlagFour();
        if (style != VersionCompat.INVALID_THEME) {
            super.setTheme(style);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the sound pool and stops the line before the scanner view is destroyed after
        // super.onDestroy.
        if (soundPool != null) {
            soundPool.release();
        }
        scanLineAnimator.cancel();
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    public void pauseScan() {
        Logger2.debug(TAG, "pauseScan");
        remoteView.pauseContinuouslyScan();
        stopScanLineAnimation();
    }

    @Override
    public void showContent() {
        // The pool is created again if it is null, before the beep is played.
        if (soundPool == null) {
            initSound();
        }
        // Plays once at 0.1 volume on both channels, with priority 0, no loop and normal speed.
        soundPool.play(beepSoundId, 0.1f, 0.1f, 0, 0, 1);
    }

    /**
     * scan result callback
     */
    private class ScanResultCallback implements OnResultCallback {

        @Override
        public void onResult(HmsScan[] result) {
            Logger2.warn(TAG, "onResult called");
            // Passes the raw result array to the presenter, which decides whether to pause, toast,
            // beep or open binding.
            resultHandler.onScanResult(result);
        }
    }
}
