/*
 * A test screen where a button asks the presenter to send a test event and the presenter reports
 * text back through showMessage, which writes it into the title text view. The presenter is
 * created when the base class asks for its pause/resume listener, so it must exist before the
 * button is clicked.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.presenter.TestEventPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.view.TitleView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class TestActivity extends BaseMapActivity implements TitleView {
    private HwTextView titleView;
    private TestEventPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new TestEventPresenter(this);
        return presenter;
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_test);
        titleView = findViewById(R.id.textview);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Depends on createPauseResumeListener having already set presenter.
                presenter.sendTestEvent();
            }
        });
    }

    @Override
    public void setTheme(int defaultResId) {
        // Same rule as the other activities: a flag equal to sdkVersionCode skips setting any
        // theme.
        int currentThemeId = VersionCompat.getFlagThree();
        if (currentThemeId == VersionCompat.sdkVersionCode) {
            return;
        } else {
            super.setTheme(currentThemeId);
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages that arrive before showLoading has found the text view are dropped.
        if (titleView != null) {
            titleView.setText(message);
        }
    }
}
