/*
 * Page that arranges function shortcuts in two three-column grids: a selected list that can be
 * reordered by dragging, and a list of other functions. AppOrderPresenter loads the items, handles
 * add, remove and move requests from the adapters, and pushes results back through showMergedList.
 * Edit mode starts from the edit button, a long press, or a tap on an empty slot in the selected
 * grid. Leaving through the edit button saves the order; back undoes the edits by restoring
 * snapshots of both lists.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.screen.FunctionTouchCallback;
import com.hihonor.parentcontrol.parent.screen.ScreenUtils;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.view.UsageListView;
import com.hihonor.parentcontrol.parent.data.FunctionItem;
import com.hihonor.parentcontrol.parent.presenter.AppOrderPresenter;
import com.hihonor.parentcontrol.parent.scan.ScanCallback;
import com.hihonor.parentcontrol.parent.ui.adapter.FunctionAdapter;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * other function page
 */
public class OtherFunctionActivity extends BaseMapActivity implements UsageListView {

    private Context context;
    /**
     * Controls the toolbar icons, the adapters' edit state and whether dragging is enabled. Back
     * and the edit button behave differently while it is true.
     */
    private boolean editMode;
    private boolean supportGeo;
    private boolean supportRestReminder;
    private HwImageView editButton;
    private int userType;
    private RecyclerView normalRecycler;
    private RecyclerView allRecycler;
    private View firstTitleView;
    private View secondTitleView;
    private FunctionTouchCallback touchCallback;
    private FunctionAdapter selectedAdapter;
    private FunctionAdapter otherAdapter;
    private List<FunctionItem> selectedItems;
    private List<FunctionItem> otherItems;
    private AppOrderPresenter presenter;

    /**
     * Snapshots of both lists that back restores. They are taken after loadOrder and replaced
     * whenever showMergedList is called with resetOrder.
     */
    private List<FunctionItem> selectedCopy = new ArrayList<>();
    private List<FunctionItem> otherCopy = new ArrayList<>();

    /**
     * resid is ignored; a theme is applied only when VersionCompat does not return INVALID_THEME.
     */
    @Override
    public void setTheme(int resid) {
        int theme = VersionCompat.getFlagTwo();
        if (theme != VersionCompat.INVALID_THEME) {
            super.setTheme(theme);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also sets the title on the action bar, but only when one exists and the title is
        // non-empty.
        if (getActionBar() != null && !TextUtils.isEmpty(title)) {
            getActionBar().setTitle(title);
        }
    }

    private void onEditClicked() {
        // Leaving edit mode this way keeps the changes and saves them through the presenter.
        // Entering edit mode turns on dragging, which enterEditMode does not do by itself.
        if (editMode) {
            exitEditMode();
            presenter.saveOrder();
        } else {
            enterEditMode();
            touchCallback.setDragEnabled(true);
        }
    }

    /**
     * Depends on presenter, which createPauseResumeListener creates, and on normalRecycler and
     * editButton being set by showLoading.
     */
    private void initAdapters() {
        // The filter options must be set before loadApps.
        presenter.setFilterOptions(userType, supportGeo, supportRestReminder);
        presenter.loadApps();
        selectedItems = new ArrayList<>();
        otherItems = new ArrayList<>();
        // Removing an item or moving it by drag in the selected grid goes to the presenter by
        // position.
        selectedAdapter = new FunctionAdapter(this, selectedItems,
                0, new FunctionAdapter.OnItemActionListener() {
                    @Override
                    public void onItemDelete(int pos) {
                        presenter.deselectApp(pos);
                    }

                    @Override
                    public void onItemMove(int from, int to) {
                        presenter.moveApp(from, to);
                    } }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!editMode) {
                            enterEditMode();
                            if (touchCallback != null) {
                                touchCallback.setDragEnabled(true);
                            } }
                        // Returns false so the long press is not consumed after edit mode is
                        // switched on.
                        return false;
                    } }, new FunctionAdapter.OnEmptyClickListener() {
                    @Override
                    public void onClick() {
                        if (!editMode) {
                            enterEditMode();
                            if (touchCallback != null) {
                                touchCallback.setDragEnabled(true);
                            } } } });
        normalRecycler.setAdapter(selectedAdapter);
        touchCallback = new FunctionTouchCallback(selectedAdapter);
        // The drag helper is attached only to the selected grid, so only selected items can be
        // reordered.
        new ItemTouchHelper(touchCallback).attachToRecyclerView(normalRecycler);

        allRecycler = findViewById(R.id.recycler_all);
        // Vertical scrolling is turned off, so the grid does not scroll by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false; }
        };
        allRecycler.setLayoutManager(gridLayoutManager);
        otherAdapter = new FunctionAdapter(this, otherItems,
                1, new FunctionAdapter.OnItemAddListener() {
                    @Override
                    public void add(int pos) {
                        // Tapping add on an item in the other grid asks the presenter to select it
                        // by position.
                        presenter.selectApp(pos); } }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!editMode) {
                            enterEditMode();
                            if (touchCallback != null) {
                                touchCallback.setDragEnabled(true);
                            }
                        }
                        return false; } });
        allRecycler.setAdapter(otherAdapter);
        // The snapshots are taken after loadOrder, so they hold whatever the lists contain at
        // that point.
        presenter.loadOrder();
        selectedCopy.addAll(selectedItems);
        otherCopy.addAll(otherItems);
    }

    /**
     * Dragging is not enabled here. Callers turn it on through touchCallback.
     */
    private void enterEditMode() {
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_cancel);
        }
        editButton.setImageDrawable(getDrawable(R.drawable.ic_public_ok));
        editButton.setContentDescription(getString(R.string.finish_done));
        editMode = true;
        selectedAdapter.setEditMode(true);
        otherAdapter.setEditMode(true);
    }

    private void exitEditMode() {
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setNavigationIcon(R.drawable.ic_public_back);
        } else {
            oldToolbar.setNavigationIcon(R.drawable.ic_public_back);
        }
        editButton.setImageDrawable(getDrawable(R.drawable.ic_public_edit));
        editButton.setContentDescription(getString(R.string.edit_content));
        editMode = false;
        // Dragging is switched off here, unlike in enterEditMode, so every exit path disables it.
        touchCallback.setDragEnabled(false);
        selectedAdapter.setEditMode(false);
        otherAdapter.setEditMode(false);
    }

    @Override
    protected ScanCallback createPauseResumeListener() {
        // The presenter is created here and returned as the scan callback. This same instance
        // serves the list operations.
        presenter = new AppOrderPresenter(this, this);
        return presenter;
    }

    @Override
    public void showRecords(List<FunctionItem> records) {}

    @Override
    public void showUsageList(int userType, int control, List<FunctionItem> records) {
        // Only userType and control are passed on; records is ignored.
        selectedAdapter.swapItems(userType, control);
    }

    @Override
    public void showMergedList(List<FunctionItem> selected, List<FunctionItem> other, boolean resetOrder) {
        // The lists reach the adapters only when they are ArrayList instances.
        if (selected instanceof ArrayList) {
            selectedAdapter.setData((ArrayList<FunctionItem>) selected);
        }
        if (other instanceof ArrayList) {
            otherAdapter.setData((ArrayList<FunctionItem>) other);
        }
        // A reset order moves the restore point, so a later back returns to this state rather than
        // the first load.
        if (resetOrder) {
            selectedCopy.clear();
            selectedCopy.addAll(selected);
            otherCopy.clear();
            otherCopy.addAll(other); }
    }

    @Override
    public void showLoading() {
        context = this;
        editMode = false;
        Intent intent = getIntent();
        // Missing extras default to 0 and false. initAdapters passes these values to the
        // presenter's filter before loading.
        userType = intent.getIntExtra("user_type", 0);
        supportGeo = intent.getBooleanExtra("support_geo", false);
        supportRestReminder = intent.getBooleanExtra("support_rest_reminder", false);
        ScreenUtils.setTranslucentStatusBar(this,
        getResources().getColor(R.color.main_activity_background));
        setContentView(R.layout.activity_other_fuction);
        setTitle(R.string.other_function);
        if (VersionCompat.isUseNewApi()) {
            honorToolbar.setBackgroundColor(getResources().getColor(R.color.main_activity_background));
        } else {
            oldToolbar.setBackgroundColor(getResources().getColor(R.color.main_activity_background));
        }
        editButton = findViewById(R.id.base_add);
        editButton.setContentDescription(getString(R.string.edit_content));
        editButton.setImageDrawable(getDrawable(R.drawable.ic_public_edit));
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            onEditClicked(); } });
        normalRecycler = findViewById(R.id.recycler_normal);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false; }
        };
        normalRecycler.setLayoutManager(gridLayoutManager);

        firstTitleView = findViewById(R.id.title_first);
        HwTextView leftView = firstTitleView.findViewById(R.id.title_left);
        leftView.setText(R.string.permanent_function);
        HwTextView rightView = firstTitleView.findViewById(R.id.title_right);
        rightView.setText(R.string.long_click_to_order);

        secondTitleView = findViewById(R.id.title_second);
        HwTextView leftViewS = secondTitleView.findViewById(R.id.title_left);
        leftViewS.setText(R.string.other_function);

        // Runs last because it needs the recycler, the edit button and the intent values set
        // above.
        initAdapters(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back discards the edits. It restores both adapters and the presenter from
        // the snapshots and leaves edit mode without calling saveOrder.
        if (editMode) {
            if (selectedCopy instanceof ArrayList) {
                selectedAdapter.setData((ArrayList<FunctionItem>) selectedCopy);
            }
            if (otherCopy instanceof ArrayList) {
                otherAdapter.setData((ArrayList<FunctionItem>) otherCopy);
            }
            presenter.setLists(selectedCopy, otherCopy);
            exitEditMode();
        } else {
            super.onBackPressed(); }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key in edit mode, onBackPressed undoes the edits and the event is consumed;
        // otherwise finish() is called and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                onBackPressed();
                return true;
            }
            finish(); }
        return super.onKeyDown(keyCode, event);
    }
}
