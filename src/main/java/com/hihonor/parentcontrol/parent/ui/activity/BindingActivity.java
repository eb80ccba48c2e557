/*
 * Runs the parent side of an account-binding request. It shows an animated waiting screen, sends
 * the bind request through BindingPresenter, counts down, and then shows either a success screen
 * or a failure screen that maps the error code. onCreate needs both the presenter and the inflated
 * views to exist once super.onCreate returns; createPauseResumeListener builds the presenter and
 * showLoading finds the views. The presenter reports back through showBindAccount, setDuration,
 * refresh and showBindResult. The bindingInProgress flag is shared by these callbacks: while it is
 * true, countdown text and the timeout apply, and once a result is shown they are ignored.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.client.AccountLoginClient;
import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;
import com.hihonor.parentcontrol.parent.net.NetworkUtil;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.BindingPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.util2.DisplayUtils;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;
import com.hihonor.parentcontrol.parent.util2.TraceIdGenerator;
import com.hihonor.parentcontrol.parent.view.TimeLimitView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.LinkedHashMap;

/**
 * 绑定账号界面
 */
public class BindingActivity extends BaseMapActivity implements TimeLimitView {

    private static final String TAG = "BindingActivity";

    /**
     * Puts the countdown line under the binding tip in setDuration.
     */
    private static final String LINE_SEPARATOR = System.lineSeparator();

    /**
     * Set to this in onCreate before super.onCreate, so the presenter built in
     * createPauseResumeListener receives a non-null context.
     */
    private Context context = null;

    private BindingPresenter presenter = null;

    private AnimationDrawable animationDrawable;

    /**
     * These strings start empty; initData fills them from the logged-in account and the intent
     * extras, and isValid and the display code compare against them.
     */
    private String studentNick = "";

    private String studentId = "";

    private String virtualDeviceId = "";

    private String selfUserId = "";

    private String selfNickName = "";

    /**
     * Starts true so countdown ticks and the refresh timeout work from the first frame;
     * showBindResult clears it and restartBind sets it again.
     */
    private boolean bindingInProgress = true;

    private HwImageView bindImageView;

    private HwButton bindNextButton;

    private HwTextView bindResult;

    private HwTextView bindResultTips;

    private HwTextView studentAccountLabel;

    private HwTextView studentAccountName;

    private HwTextView selfAccountLabel;

    private HwTextView selfAccountName;

    private LinearLayout bindImageShow;

    private LinearLayout bindImagePhone;

    private void initImageLayout() {
        bindImageShow = findViewById(R.id.bind_image_show);
        ViewGroup.LayoutParams layoutParam = bindImageShow.getLayoutParams();
        // The image area takes half the screen height, e.g. 1200 px on a 2400 px screen.
        layoutParam.height = DisplayUtils.getScreenHeight(this) / 2;
        bindImageShow.setLayoutParams(layoutParam);
        bindImagePhone = findViewById(R.id.bind_image_phone);
        // Runs on every global layout pass, so the padding follows later size changes; pads
        // bindImagePhone by half the image width on each side, e.g. a 300 px image gives 150 px
        // left and right. Requires bindImageView to be found already, which showLoading does
        // before calling this.
        bindImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int length = bindImageView.getWidth() / 2;
                bindImagePhone.setPadding(length, 0, length, 0);
            }
        });
    }

    /**
     * Returns false only when the intent has no extras or the student id is empty or equals the
     * parent's own id. In the last two cases showBindResult has already been called. A missing
     * "student_usr_id" key leaves studentId as "" and still returns true. Needs showLoading to
     * have run first, because showAccountNames writes to its views.
     */
    private boolean initData() {
        AccountLoginClient client = AccountLoginClient.getInstance();
        AccountInfo info = client.getAccountInfo();
        // Without account info selfUserId stays empty, so isValid rejects every message, because
        // it requires a non-empty target equal to selfUserId.
        if (info != null) {
            selfUserId = info.getUserId();
            selfNickName = info.getNickName();
            if (TextUtils.isEmpty(selfNickName)) {
                // Falls back to the masked user name when the account has no nickname.
                selfNickName = StringMasker.mask(info.getUserName());
            }
        }

        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            Logger2.error(TAG, "onCreate ->> null intent");
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("virtual_device_id")) {
            virtualDeviceId = bundle.getString("virtual_device_id");
            Logger2.info(TAG, "initData -> virtualDevice:");
        }
        if (bundle.containsKey("intent_nick_name")) {
            studentNick = bundle.getString("intent_nick_name");
            Logger2.info(TAG, "initData -> studentNick:" + StringMasker.mask(studentNick));
        }
        // Runs before the student id checks, so the names are shown even when an error result
        // follows straight away.
        showAccountNames();
        // studentId有可能为空
        if (bundle.containsKey("student_usr_id")) {
            // A null value also counts as empty for TextUtils.isEmpty, giving result 7, which
            // showBindResult shows as "bind failed" plus 7 and reports as error code 8.
            studentId = intent.getExtras().getString("student_usr_id");
            if (TextUtils.isEmpty(studentId)) {
                showBindResult(7);
                return false;
            }
            // Binding to one's own account gives result 8, which hides the retry button.
            if (studentId.equals(selfUserId)) {
                showBindResult(8);
                return false;
            }

            Logger2.info(TAG, "initData -> studentId:" + StringMasker.mask(studentId));
        }
        return true;
    }

    /**
     * Sends event 800001128 with the compact code chosen in showBindResult, not the raw server
     * result.
     */
    private void reportErrorCode(int errorCode) {
        LinkedHashMap<String, String> params = ReporterUtils.newParams();
        params.put("errorCode", String.valueOf(errorCode));
        ReporterUtils.reportMapWithContext(context, 800001128, params);
    }

    private void restartBind(int errorCode) {
        // The network check comes first; results 8 and 200004 are never retried and only show a
        // toast, even when the retry button is visible.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(getString(R.string.alert_network_not_available));
            return;
        }
        if (errorCode == 8) {
            showToast(getString(R.string.same_account_tip));
            return;
        } else if (errorCode == 200004) {
            showToast(getString(R.string.bind_error_relation_full));
            return;
        }

        String traceId = TraceIdGenerator.generate();
        Logger2.info(TAG, "restartBind -> requestBindAccount traceId:" + traceId);

        // The new request goes out before the waiting animation and countdown are restored.
        presenter.requestBind(studentId, virtualDeviceId, traceId);

        bindingInProgress = true;

        // The drawable is replaced and re-read because showBindResult stopped the previous
        // animation and nulled it.
        bindImageView.setImageDrawable(getResources().getDrawable(R.drawable.binding_account));
        Drawable drawable = bindImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) drawable;
        }

        animationDrawable.start();
        // Re-arms the timer so refresh can report the 100004 timeout again for this attempt.
        presenter.restartCountdown();

        bindNextButton.setVisibility(View.GONE);
        bindResult.setText(getString(R.string.binding_title));
    }

    /**
     * Shared by result 0 and result 200003. It replaces the button listener so the button sets
     * isFirstQuery to true and then returns to the main screen.
     */
    private void showBindSuccess() {
        bindImageView.setImageDrawable(getResources().getDrawable(R.drawable.par_con_bind_connect_succeed));

        bindResult.setText(getString(R.string.bind_success_title));
        bindNextButton.setText(getString(R.string.bind_done));

        bindNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setBooleanValue(context, "isFirstQuery", true);
                goToMain();
            }
        });
    }

    /**
     * Only non-empty names overwrite the texts from the layout.
     */
    private void showAccountNames() {
        if (!TextUtils.isEmpty(selfNickName)) {
            selfAccountName.setText(selfNickName);
        }
        if (!TextUtils.isEmpty(studentNick)) {
            studentAccountName.setText(studentNick);
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Centres the toast and shifts it down by a quarter of the display height, e.g. 600 px on
        // a 2400 px display.
        toast.setGravity(Gravity.CENTER, 0, size.y / 4);
        toast.show();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the activities above
        // it; this screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isValid(String originId, String targetId) {
        // Accepts a message only from the current student to this parent; both ids must be
        // non-empty, so nothing passes before initData has stored a student id.
        return !TextUtils.isEmpty(originId) && originId.equals(studentId) && !TextUtils.isEmpty(targetId)
            && targetId.equals(selfUserId);
    }

    @Override
    public void showBindAccount(String name) {
        Logger2.debug(TAG, "showBindAccount -> " + StringMasker.mask(name));
        // A nickname from the intent always wins; the server-supplied name is used, masked, only
        // when no nickname was given. With both empty, the text is set to "".
        if (TextUtils.isEmpty(name) || !TextUtils.isEmpty(studentNick)) {
            studentAccountName.setText(studentNick);
            return;
        }
        studentNick = StringMasker.mask(name);
        studentAccountName.setText(studentNick);
    }

    @Override
    public void showBindResult(int result) {
        // Ends the in-progress state, cancels the countdown and stops the animation first, so late
        // ticks or a timeout cannot overwrite the result.
        bindingInProgress = false;
        presenter.cancelCountdown();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            // Nulling the drawable also keeps onResume from starting it again after a result.
            animationDrawable = null;
        }

        bindNextButton.setVisibility(View.VISIBLE);

        // Result 0 and result 200003 (relation already exists) lead to the success screen; every
        // other result leads to the failure screen with a retry button. For example, 60001 shows
        // need_rescan and reports code 8, and an unknown 12345 shows the fail title with 12345
        // appended and also reports 8.
        if (result == 0) {
            bindResultTips.setText(getString(R.string.bind_tmp_success_tip, studentNick));
            showBindSuccess();

            ReporterUtils.reportEvent(context, 800001126);
        } else if (result == 200003) {
            bindResultTips.setText(getString(R.string.bind_error_relation_existed));
            showBindSuccess(); // 复用
            reportErrorCode(3);
        } else {
            if (result == 200004) {
                bindResultTips.setText(getString(R.string.bind_error_relation_full));
                reportErrorCode(4);
            } else if (result == 200006) {
                bindResultTips.setText(getString(R.string.refuse_bind_account_title));
                reportErrorCode(6);
            } else if (result == 100004) {
                // The quantity 3 picks the plural form, and the second 3 fills the format
                // argument.
                bindResultTips.setText(getResources().getQuantityString(R.plurals.no_response_tip,
                    3, 3));
                reportErrorCode(7);
            } else if (result == 8) {
                bindResultTips.setText(getString(R.string.same_account_tip));
                // INVISIBLE hides the retry button but keeps its space, so the layout does not
                // shift.
                bindNextButton.setVisibility(View.INVISIBLE);
                reportErrorCode(5);
            } else if (result == 200008) {
                bindResultTips.setText(getString(R.string.bind_error_relation_existed_detail));
                bindNextButton.setVisibility(View.INVISIBLE);
                reportErrorCode(9);
            } else if (result == 60001) {
                bindResultTips.setText(getString(R.string.need_rescan));
                reportErrorCode(8);
            } else {
                bindResultTips.setText(getString(R.string.bind_fail_title) + result);
                reportErrorCode(8);
            }

            bindImageView.setImageDrawable(getResources().getDrawable(R.drawable.par_con_bind_connect_fail));

            bindResult.setText(getString(R.string.bind_fail_title));
            bindNextButton.setText(getString(R.string.bind_again));

            bindNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured result lets restartBind refuse to retry codes 8 and 200004.
                    restartBind(result);
                    ReporterUtils.reportEvent(context, 800001129);
                }
            });
        }
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        // Relies on context having been set in onCreate before super.onCreate.
        presenter = new BindingPresenter(this, context);
        return presenter;
    }

    /**
     * Inflates the layout and looks up every view. This must happen before initData or
     * showBindResult touch them.
     */
    @Override
    public void showLoading() {
        setContentView(R.layout.activity_binding);
        bindNextButton = (HwButton) findViewById(R.id.bind_next_action);
        bindResult = (HwTextView) findViewById(R.id.bind_result);
        bindResultTips = (HwTextView) findViewById(R.id.bind_result_tips);
        bindImageView = findViewById(R.id.binding_animation);
        // The cast throws if the layout's drawable is not an AnimationDrawable; the field is kept
        // so onResume, onDestroy and showBindResult can start or stop it.
        animationDrawable = (AnimationDrawable) bindImageView.getDrawable();

        studentAccountLabel = findViewById(R.id.student_account);
        studentAccountLabel.setText(getResources().getString(R.string.safe_device));
        selfAccountLabel = findViewById(R.id.self_account);
        selfAccountLabel.setText(getResources().getString(R.string.my_device));
        studentAccountName = findViewById(R.id.student_account_name);
        selfAccountName = findViewById(R.id.self_account_name);

        initImageLayout();
    }

    @Override
    public void refresh() {
        if (bindingInProgress) {
            // A refresh while still binding is treated as a timeout and mapped to 100004, which
            // shows the no-response tip.
            showBindResult(100004);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always lands on MainActivity instead of simply finishing this screen.
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without extras, neither the countdown nor the request starts, and the waiting layout
        // stays on screen.
        if (intent == null || intent.getExtras() == null) {
            Logger2.debug(TAG, "onCreate ->> null intent");
            return;
        }
        // The countdown starts before the request. If initData fails, it has already called
        // showBindResult, which cancels the countdown again.
        presenter.restartCountdown();

        if (initData()) {
            String traceId = TraceIdGenerator.generate();
            Logger2.info(TAG, "onCreate -> requestBindAccount traceId:" + traceId);
            presenter.requestBind(studentId, virtualDeviceId, traceId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and the countdown so neither keeps running after the activity is
        // destroyed.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        presenter.cancelCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation restarts only while binding; after a result the field is null or the
        // result image has replaced it.
        if (bindingInProgress && animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    public void setDuration(long time) {
        if (bindingInProgress) {
            // Converts milliseconds to whole seconds by truncation, e.g. 59999 gives 59, which
            // also picks the plural form.
            int timeSecond = (int) ((time) / 1000);
            bindResultTips.setText(getString(R.string.binding_tip) + LINE_SEPARATOR
                    + getResources().getQuantityString(R.plurals.binding_tip_countdown,
                    timeSecond, timeSecond));
        }
    }

    @Override
    public void setTheme(int resId) {
        // Ignores resId and applies the theme from VersionCompat.getFlagThree, unless that value
        // equals VersionCompat.sdkVersionCode.
        int theme = VersionCompat.getFlagThree();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }
}
