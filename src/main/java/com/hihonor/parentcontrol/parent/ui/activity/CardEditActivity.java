/*
 * Lets the user reorder three cards on the main screen: usage statistics, location sharing and app
 * usage. showLoading builds the card list first and then the RecyclerView. initCards reads each
 * card's stored order value for the current account, sorts the list and sets state 0 on cards
 * whose order is 1000 or more. Dragging works through an ItemTouchHelper that onViewHolderBound
 * starts for a given holder.
 */
package com.hihonor.parentcontrol.parent.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.callback.ViewHolderListener;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.database.helper.BindAccountDbHelper;
import com.hihonor.parentcontrol.parent.report.ReporterUtils;
import com.hihonor.parentcontrol.parent.presenter.MainPresenter;
import com.hihonor.parentcontrol.parent.presenter.NoBusPresenter;
import com.hihonor.parentcontrol.parent.subscriberindex.BaseEventBusListener;
import com.hihonor.parentcontrol.parent.callback2.ManageCardTouchCallback;
import com.hihonor.parentcontrol.parent.ui.adapter.CardEditViewAdapter;
import com.hihonor.parentcontrol.parent.ui.card.ManageViewCardData;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * main card edit view
 */
public class CardEditActivity extends BaseMapActivity implements ViewHolderListener {
    private static final String TAG = "CardEditActivity";

    /**
     * Defaults only; initCardsOrder always overwrites all three fields.
     */
    private int appUsageOrder = 0;

    private int usageStatsOrder = 1;

    private int locationOrder = 2;

    /**
     * Set before super.onCreate so it is ready when showLoading uses it.
     */
    private Context context;

    private CardEditViewAdapter adapter;

    private ItemTouchHelper touchHelper;

    private NoBusPresenter presenter;

    private ArrayList<ManageViewCardData> cardList;

    private void initCardsOrder() {
        String userId = MainPresenter.getCurrentAccountId();
        // Rule version 0 uses old defaults (usage statistics 1, app usage 1002, location 0); any
        // other version, or a null account id, uses 0, 1 and 2. With the old defaults and no
        // stored values, app usage gets 1002 and normalizeStates sets its state to 0.
        if (userId != null && BindAccountDbHelper.getInstance().getRuleVersion(userId) == 0) {
            Log.i(TAG, "createCardsWithDefaultOrder: isoldman");
            // Stored values are looked up per account, keyed by getEnglishString of each card's
            // title resource.
            usageStatsOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.usage_statistics),
                    1);
            appUsageOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.app_usage_title),
                    1002);
            locationOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.location_share),
                    0);
        } else {
            usageStatsOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.usage_statistics),
                    0);
            appUsageOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.app_usage_title),
                    1);
            locationOrder = SharedPreferencesUtils.getIntValueForUser(context, userId,
                    SharedPreferencesUtils.getEnglishString(context, R.string.location_share),
                    2);
        }
        cardList.add(
            new ManageViewCardData(getString(R.string.usage_statistics), R.string.usage_statistics, usageStatsOrder, this));
        cardList.add(new ManageViewCardData(getString(R.string.location_share), R.string.location_share, locationOrder, this));
        cardList.add(new ManageViewCardData(getString(R.string.app_usage_title), R.string.app_usage_title, appUsageOrder, this));
        // Sorting uses ManageViewCardData's own natural ordering.
        Collections.sort(cardList);
    }

    private void initCards() {
        // Sized for the three cards; initCardsOrder must fill the list before normalizeStates
        // walks it.
        cardList = new ArrayList<>(3);
        initCardsOrder();
        normalizeStates();
    }

    private void initRecycler() {
        RecyclerView recyclerView = findViewById(R.id.manage_card_recycler);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                // Rebinds every row when the finger lifts; returning false lets the RecyclerView
                // and the touch helper still receive the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // The adapter gets this activity as its ViewHolderListener; touchHelper is created right
        // after, and onViewHolderBound depends on it.
        adapter = new CardEditViewAdapter(context, cardList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        ManageCardTouchCallback manageCardCallback = new ManageCardTouchCallback(adapter, this);
        touchHelper = new ItemTouchHelper(manageCardCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void normalizeStates() {
        for (ManageViewCardData cardData : cardList) {
            // Any order value of 1000 or more marks the card with state 0.
            if (cardData.getOrder() >= 1000) {
                cardData.setState(0);
            }
        }
    }

    @Override
    protected BaseEventBusListener createPauseResumeListener() {
        presenter = new NoBusPresenter();
        return presenter;
    }

    @Override
    public void showLoading() {
        setContentView(R.layout.activity_card_edit);
        initCards();
        initRecycler();
    }

    @Override
    public void onViewHolderBound(RecyclerView.ViewHolder holder) {
        // Starts a drag on the given row and reports event 800001190.
        touchHelper.startDrag(holder);
        ReporterUtils.reportEvent(context, 800001190);
    }


    @Override
    public void onBackPressed() {
        // Reports 800001192 after the default back handling.
        super.onBackPressed();
        ReporterUtils.reportCode(800001192);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTheme(int resId) {
        // Ignores resId and uses VersionCompat.getFlagThree unless it equals
        // VersionCompat.sdkVersionCode.
        int theme = VersionCompat.getFlagThree();
        if (theme != VersionCompat.sdkVersionCode) {
            super.setTheme(theme);
        }
    }
}
