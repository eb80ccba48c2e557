/*
 * An abstract activity base that shows a search bar under a toolbar, covers the content with a
 * mask layer while the query is blank, animates the search closed and throttles refresh callbacks.
 * showLoading builds the page with setContentViewDirect, binds the toolbar and search view, looks
 * up the mask and container views, then calls createSearchFragment. Query events pass from the
 * HwSearchView listener into mask visibility, the searchActive flag and notifyQueryUpdate, then on
 * to the subclass's onQueryTextChange or onQueryTextSubmit. searchActive decides whether back
 * press and onStop cancel the search. Each toolbar step picks one of two toolbar types by
 * VersionCompat.isUseNewApi().
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.animation.Animator;
import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.hihonor.android.view.HwSearchAnimationUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util.CommonUtils;
import com.hihonor.parentcontrol.parent.util2.SearchViewUtils;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView;

public abstract class SearchBarActivity extends ControllerActivity {
    /**
     * Callback when the query text is changed by user.
     * @param newText newText
     * @return true if the listener has consumed the event; false otherwise.
     */
    public abstract boolean onQueryTextChange(String newText);

    /**
     * Callback when the query text is submitted by user.
     * @param query query
     * @return true if the listener has consumed the event; false otherwise.
     */
    public abstract boolean onQueryTextSubmit(String query);

    /**
     * Bound in initActionBar only when the new API is used; oldToolbar2 is bound otherwise, so
     * exactly one of the two is non-null after showLoading.
     */
    protected HwToolbar hwToolbar;

    protected huawei.android.widget.HwToolbar oldToolbar2;

    private HwSearchView searchView;

    protected HwImageView searchBackButton;

    private LinearLayout maskLayer;

    private RelativeLayout searchToolbarContainer;

    private LinearLayout searchHolder;

    /**
     * Set true on any non-empty query text and cleared only by cancelSearchAnimation, so clearing
     * the text by hand leaves it true.
     */
    private boolean searchActive = false;

    /**
     * Zero means no refresh has run yet; otherwise it holds the time in milliseconds of the last
     * refresh.
     */
    private long lastQueryTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-search runs the cancel path, clearing the query and the
        // searchActive flag.
        if (searchActive) {
            cancelSearchAnimation();
        }
    }

    @Override
    public void showLoading() {
        // setContentViewDirect skips BaseMapActivity's wrapper, so the base class's toolbar fields
        // and network banner stay unset and its setTitle only logs; setToolbarTitle targets this
        // page's toolbar instead. initActionBar must come before initSearchView and
        // updateBackButtonHeight because both rely on the toolbar fields.
        setContentViewDirect(R.layout.activity_search_bar);
        initActionBar();
        initSearchView();
        // Lock the screen to portrait unless running on a tablet.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The mask is looked up after initSearchView has attached the query listener, which is why
        // showMaskLayer and hideMaskLayer check it for null.
        maskLayer = (LinearLayout) findViewById(R.id.ll_search_mask_layer);
        searchToolbarContainer = (RelativeLayout) findViewById(R.id.rl_search_toolbar_container);
        searchHolder = (LinearLayout) findViewById(R.id.ll_search_sv_holder);
        // The returned fragment is not used here.
        createSearchFragment();
    }

    /**
     * Cancel search animation.
     */
    protected void cancelSearchAnimation() {
        // The animator may be null; in that case no listener is added, but the padding animation,
        // back image alignment and clearing of searchActive still run. With an animator, the query
        // and focus are cleared when it starts, and the mask and keyboard are hidden when it ends.
        Animator animator;
        if (VersionCompat.isUseNewApi()) {
            animator = HwSearchAnimationUtils.getSearchBelowActionBarCancelAnimator(this, hwToolbar, searchView,
                    maskLayer, searchHolder, searchBackButton);
            if (animator != null) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        searchView.clearFocus();
                        searchView.setQuery("", false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMaskLayer();
                        CommonUtils.showOrHideKeyboard(getApplicationContext(), getCurrentFocus(), false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            SearchViewUtils.animateSearchViewPadding(animator, searchView, false, this);
            SearchViewUtils.alignBackImage(hwToolbar, searchBackButton, this);
            // Cleared straight away rather than when the animation ends, so a second back press
            // during the animation goes to super.onBackPressed.
            searchActive = false;
        } else {
            animator = huawei.android.view.HwSearchAnimationUtils.getSearchBelowActionBarCancelAnimator(this, oldToolbar2, searchView,
                    maskLayer, searchHolder, searchBackButton);
            if (animator != null) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        searchView.clearFocus();
                        searchView.setQuery("", false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideMaskLayer();
                        CommonUtils.showOrHideKeyboard(getApplicationContext(), getCurrentFocus(), false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            SearchViewUtils.animateSearchViewPadding(animator, searchView, false, this);
            SearchViewUtils.alignBackImageLegacy(oldToolbar2, searchBackButton, this);
            searchActive = false;
        }


    }

    /**
     * Sets the title on this page's search toolbar; does nothing if showLoading has not bound it
     * yet.
     */
    protected void setToolbarTitle(int titleId) {
        if (VersionCompat.isUseNewApi()) {
            if (hwToolbar != null) {
                hwToolbar.setTitle(titleId);
            }
        } else {
            if (oldToolbar2 != null) {
                oldToolbar2.setTitle(titleId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an active search; only the next one leaves the page.
        if (searchActive) {
            cancelSearchAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar height can change with the configuration, so the back button height is
        // measured again.
        updateBackButtonHeight();
    }

    /**
     * Create a search page fragment.
     */
    protected abstract Fragment createSearchFragment();

    private void hideMaskLayer() {
        if (maskLayer != null) {
            maskLayer.setVisibility(View.GONE);
        }
    }

    /**
     * The status bar takes the toolbar background colour only when that background is a plain
     * ColorDrawable. The toolbar's navigation icon reuses the back button's drawable, and both
     * route taps to onBackPressed, so either one cancels an active search first. The default title
     * is hidden so the custom search content can show.
     */
    private void initActionBar() {
        Logger2.debug("SearchBarActivity", "initActionBar start");
        if (VersionCompat.isUseNewApi()) {
            hwToolbar = findViewById(R.id.hw_toolbar_search_actionbar);
            final Drawable srcDrawable = hwToolbar.getBackground().mutate();
            if (srcDrawable instanceof ColorDrawable && getWindow() != null) {
                final int color = ((ColorDrawable) srcDrawable).getColor();
                getWindow().setStatusBarColor(color);
            }
            setActionBar(hwToolbar);
            searchBackButton = (HwImageView) findViewById(R.id.iv_search_back);
            updateBackButtonHeight();
            searchBackButton.setOnClickListener(view -> onBackPressed());

            hwToolbar.setNavigationIcon(searchBackButton.getDrawable());
            setActionBar(hwToolbar);
            hwToolbar.setNavigationOnClickListener(view -> onBackPressed());

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        } else {
            oldToolbar2 = findViewById(R.id.hw_toolbar_search_actionbar);
            final Drawable srcDrawable = oldToolbar2.getBackground().mutate();
            if (srcDrawable instanceof ColorDrawable && getWindow() != null) {
                final int color = ((ColorDrawable) srcDrawable).getColor();
                getWindow().setStatusBarColor(color);
            }
            setActionBar(oldToolbar2);
            searchBackButton = (HwImageView) findViewById(R.id.iv_search_back);
            updateBackButtonHeight();
            searchBackButton.setOnClickListener(view -> onBackPressed());
            oldToolbar2.setNavigationIcon(searchBackButton.getDrawable());
            setActionBar(oldToolbar2);
            oldToolbar2.setNavigationOnClickListener(view -> onBackPressed());

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }

    }

    /**
     * Gives the search close button an accessible description when the view contains it.
     */
    private void initSearchView() {
        searchView = (HwSearchView) findViewById(R.id.search_view);
        searchView.setPaddingRelative(searchView.getPaddingStart(), searchView.getPaddingTop(),
                searchView.getPaddingEnd(), searchView.getPaddingBottom());
        View btnCloseSearch = searchView.findViewById(R.id.search_close_btn);
        if (btnCloseSearch != null) {
            btnCloseSearch.setContentDescription(getString(R.string.edit_delete_query));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A null query returns false without reaching the subclass or changing any state.
                if (newText == null) {
                    Logger2.error("SearchBarActivity", "onQueryTextChange -> newQuery is null");
                    return false;
                }
                // Blank means empty after trimming, while searchActive needs only a non-empty
                // string: for "  " the mask shows and searchActive still becomes true.
                if (newText.trim().length() == 0) {
                    showMaskLayer();
                } else {
                    hideMaskLayer();
                }

                if (!newText.isEmpty()) {
                    searchActive = true;
                }

                notifyQueryUpdate();
                return SearchBarActivity.this.onQueryTextChange(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                notifyQueryUpdate();
                return SearchBarActivity.this.onQueryTextSubmit(query);
            }
        });
    }

    /**
     * post defers the work until after layout so the toolbar has a measured height; a height of 0
     * means not laid out yet and leaves the button unchanged. With RelativeLayout params the
     * button is set to the toolbar height, so a 56-pixel toolbar gives a 56-pixel button.
     */
    private void updateBackButtonHeight() {
        if (VersionCompat.isUseNewApi()) {
            hwToolbar.post(new Runnable() {
                @Override
                public void run() {
                    int toolbarHeight = hwToolbar.getHeight();
                    if (toolbarHeight == 0) {
                        return;
                    }
                    if (searchBackButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams =
                                (RelativeLayout.LayoutParams) searchBackButton.getLayoutParams();
                        relativeLayoutParams.height = toolbarHeight;
                        searchBackButton.setLayoutParams(relativeLayoutParams);
                    }
                }
            });
        } else {
            oldToolbar2.post(new Runnable() {
                @Override
                public void run() {
                    int toolbarHeight = oldToolbar2.getHeight();
                    if (toolbarHeight == 0) {
                        return;
                    }
                    if (searchBackButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeLayoutParams =
                                (RelativeLayout.LayoutParams) searchBackButton.getLayoutParams();
                        relativeLayoutParams.height = toolbarHeight;
                        searchBackButton.setLayoutParams(relativeLayoutParams);
                    }
                }
            });
        }
    }

    private void showMaskLayer() {
        if (maskLayer != null) {
            maskLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook for subclasses, called at most once per five seconds of query activity; it does nothing
     * by default.
     */
    protected void onSearchRefresh() {
    }

    /**
     * The first call refreshes at once and records the time; later calls refresh only once at
     * least 5000 ms have passed. Example: calls at 1000, 3000 and 6500 ms refresh at 1000, skip
     * 3000 (only 2000 ms later) and refresh at 6500 (5500 ms later). Skipped calls schedule
     * nothing later, so the last change in a burst may get no refresh.
     */
    private void notifyQueryUpdate() {
        if (lastQueryTime == 0) {
            onSearchRefresh();
            lastQueryTime = System.currentTimeMillis();
            return;
        }
        // Refresh at most once every five seconds.
        if (System.currentTimeMillis() - lastQueryTime >= 5000L) {
            lastQueryTime = System.currentTimeMillis();
            onSearchRefresh();
        }
    }
}
