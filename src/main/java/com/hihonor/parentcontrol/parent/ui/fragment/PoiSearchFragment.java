/*
 * Lets the user search for a place by text and returns the chosen place to the host activity. Each
 * non-blank change in the search box starts an asynchronous AMap input-tip request; onGetInputtips
 * then builds a new PoiListAdapter, shows the result count and wires up the item click. Choosing a
 * row first goes back, then passes name, district plus address and coordinates to the
 * PoiSelectListener taken in onAttach. VersionCompat.isUseNewApi chooses which list field is used,
 * and initViews and onGetInputtips must agree on it.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.hihonor.android.widget.ListView;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.ui.activity.CreateGeofence;
import com.hihonor.parentcontrol.parent.ui.activity.PoiLocationActivity;
import com.hihonor.parentcontrol.parent.ui.adapter.PoiListAdapter;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.map.AMapUtil;
import com.hihonor.uikit.phone.hwsearchview.widget.HwSearchView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * 地点搜索页面
 */
public class PoiSearchFragment extends Fragment implements SearchView.OnQueryTextListener, Inputtips.InputtipsListener {
    private static final String TAG = "PoiSearchFragment";

    /**
     * Used only when VersionCompat.isUseNewApi is false; listView is used otherwise, and the
     * unused one stays null.
     */
    private huawei.android.widget.ListView legacyListView;

    private ListView listView;

    private LinearLayout sumLayout;

    private HwSearchView searchView;

    private HwTextView sumDisplay;

    /**
     * Replaced on every successful answer, so item clicks read the latest tips.
     */
    private PoiListAdapter adapter;

    /**
     * Stays null when the host activity does not implement PoiSelectListener, and selections are
     * then dropped.
     */
    private PoiSelectListener listener = null;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // A tip counts only when its name, district, address and point are all non-null; any other
        // tip is ignored without a message.
        private boolean isValidTip(Tip tip) {
            if (tip != null && tip.getName() != null && tip.getDistrict() != null && tip.getAddress() != null && tip
                    .getPoint() != null) {
                return true;
            }
            return false;
        }

        /**
         * onItemClick
         *
         * @param parent parent
         * @param view view
         * @param position position
         * @param id id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger2.debug(TAG, "OnItemClickListener position :" + position);
            // Going back happens before the tip is read, whatever the tip holds, so even an
            // unusable row closes the search.
            goBack();
            int length = adapter.getCount();
            // Rows outside the adapter's current range are ignored; with 5 tips, position 4 is
            // read and position 5 is skipped.
            if (length > 0 && length > position) {
                Tip tip = (Tip) adapter.getTips().get(position);
                if (isValidTip(tip) && listener != null) {
                    listener.onPoiSelected(
                            tip.getName(),
                            tip.getDistrict() + tip.getAddress(),
                            tip.getPoint().getLatitude(),
                            tip.getPoint().getLongitude());
                }
            }
        }
    };

    /**
     * PoiSelectListener
     */
    public interface PoiSelectListener {
        /**
         * onPoiSelected
         *
         * @param poiName poiName
         * @param searchString searchString
         * @param latitude latitude
         * @param longitude longitude
         */
        void onPoiSelected(String poiName, String searchString, double latitude, double longitude);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger2.debug(TAG, "onClick ");
            if (view == null) {
                return;
            }
            // Only the back_action view triggers goBack; any other view passed here is ignored.
            if (view.getId() == R.id.back_action) {
                goBack();
            }
        }
    };

    private void hideKeyboard() {
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; without a focused view
        // there is no window token, and nothing is hidden.
        Object inputMethodService = getContext().getSystemService("input_method");
        InputMethodManager systemInputMethodManager = null;
        if (inputMethodService instanceof InputMethodManager) {
            systemInputMethodManager = (InputMethodManager) inputMethodService;
        }
        View focusView = getActivity().getCurrentFocus();
        if (systemInputMethodManager != null && focusView != null) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            systemInputMethodManager.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), 2);
        }
    }

    private void initViews(View view) {
        // Both branches bind the same ids and listeners and differ only in which ListView type
        // list_result is assigned to, so the layout's list must match the branch taken.
        if (VersionCompat.isUseNewApi()) {
            view.findViewById(R.id.back_action).setOnClickListener(backClickListener);
            listView = view.findViewById(R.id.list_result);
            listView.setDivider(null);
            searchView = view.findViewById(R.id.poi_search_action);
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.text_poi_search));
            View closeView = searchView.findViewById(R.id.search_close_btn);
            if (closeView != null) {
                closeView.setContentDescription(getString(R.string.edit_delete_query));
            }
            sumDisplay = view.findViewById(R.id.search_sum_display);
            sumLayout = view.findViewById(R.id.search_sum);
        } else {
            view.findViewById(R.id.back_action).setOnClickListener(backClickListener);
            legacyListView = view.findViewById(R.id.list_result);
            legacyListView.setDivider(null);
            searchView = view.findViewById(R.id.poi_search_action);
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.text_poi_search));
            View closeView = searchView.findViewById(R.id.search_close_btn);
            if (closeView != null) {
                closeView.setContentDescription(getString(R.string.edit_delete_query));
            }
            sumDisplay = view.findViewById(R.id.search_sum_display);
            sumLayout = view.findViewById(R.id.search_sum);
        }
    }

    private void goBack() {
        hideKeyboard();
        ComponentActivity parentActivity = getActivity();
        // Back is pressed only when the host is PoiLocationActivity or CreateGeofence; any other
        // host only has its keyboard hidden.
        if (parentActivity != null && parentActivity instanceof PoiLocationActivity) {
            parentActivity.onBackPressed();
        } else if (parentActivity != null && parentActivity instanceof CreateGeofence) {
            parentActivity.onBackPressed();
        }
    }

    private void showKeyboard() {
        Object inputMethodService = getActivity().getSystemService("input_method");
        InputMethodManager systemInputMethodManager = null;
        if (inputMethodService instanceof InputMethodManager) {
            systemInputMethodManager = (InputMethodManager) inputMethodService;
        }
        View focusView = getActivity().getCurrentFocus();
        if (systemInputMethodManager != null && focusView != null) {
            // Toggles with SHOW_IMPLICIT (1) and HIDE_NOT_ALWAYS (2), so the keyboard's state
            // flips instead of being forced open.
            systemInputMethodManager.toggleSoftInputFromWindow(focusView.getApplicationWindowToken(), 1, 2);
        }
    }

    /**
     * onQueryTextChange
     *
     * @param newText newText
     * @return boolean
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Blank text sends no request, so the list keeps its last results; returning false lets
        // SearchView do its default handling.
        if (!AMapUtil.isBlank(newText)) {
            // Each change builds its own Inputtips request, and every successful answer replaces
            // the whole list.
            InputtipsQuery query = new InputtipsQuery(newText, "");
            Inputtips inputtips = new Inputtips(getContext(), query);
            inputtips.setInputtipsListener(this);
            inputtips.requestInputtipsAsyn();
        }
        return false;
    }

    /**
     * onQueryTextSubmit
     *
     * @param query query
     * @return boolean
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing here, since results come only from text changes; false leaves
        // the submit to SearchView's default handling.
        return false;
    }

    @Override
    public void onAttach(Context context) {
        // The host is read before super.onAttach; a host that does not implement PoiSelectListener
        // leaves listener unchanged.
        if (getActivity() instanceof PoiSelectListener) {
            listener = (PoiSelectListener) getActivity();
        }
        super.onAttach(context);
    }

    /**
     * onCreateView
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getActivity());
        }
        View view = inflater.inflate(R.layout.fragment_poi_search, container, false);
        view.setBackgroundResource(R.color.color_white);
        initViews(view);
        return view;
    }

    /**
     * onGetInputtips
     *
     * @param inputtips inputtips
     * @param i i
     */
    @Override
    public void onGetInputtips(List<Tip> inputtips, int i) {
        // An answer that comes after the user left the search has no screen to show in.
        if (!isAdded()) {
            return;
        }
        // Only code 1000 with a non-null list is handled as a result; any other answer is logged
        // and the shown list stays as it was. Both branches do the same work on their own list
        // field.
        if (VersionCompat.isUseNewApi()) {
            if (i == 1000 && inputtips != null) {
                // Each answer gets a fresh adapter, so the click listener is attached again every
                // time and reads this adapter's tips.
                adapter = new PoiListAdapter(getContext(), inputtips);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
                adapter.notifyDataSetChanged();
                if (inputtips.size() != 0) {
                    // 0 is View.VISIBLE and 8 is View.GONE. For example, 3 tips show the plural
                    // form chosen for quantity 3 with 3 filled in, while an empty answer hides the
                    // count row.
                    sumLayout.setVisibility(0);
                    String sumResult = getResources()
                            .getQuantityString(R.plurals.poi_search_result, inputtips.size(),
                                    Integer.valueOf(inputtips.size()));
                    sumDisplay.setText(sumResult);
                } else {
                    sumLayout.setVisibility(8);
                }
            } else {
                Logger2.error(TAG, "onGetInputtips fail,code is :" + i);
            }
        } else if (i == 1000 && inputtips != null) {
            // Same handling as the branch above, applied to legacyListView.
            adapter = new PoiListAdapter(getContext(), inputtips);
            legacyListView.setAdapter(adapter);
            legacyListView.setOnItemClickListener(itemClickListener);
            adapter.notifyDataSetChanged();
            if (inputtips.size() != 0) {
                sumLayout.setVisibility(0);
                String sumResult = getResources()
                        .getQuantityString(R.plurals.poi_search_result, inputtips.size(),
                                Integer.valueOf(inputtips.size()));
                sumDisplay.setText(sumResult);
            } else {
                sumLayout.setVisibility(8);
            }
        } else {
            Logger2.error(TAG, "onGetInputtips fail,code is :" + i);
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG, "onResume ->> begin.");
        // searchView is null until onCreateView has run; focus is requested first because
        // showKeyboard uses the focused view's window token.
        if (searchView != null) {
            searchView.requestFocus();
            showKeyboard();
        }
        super.onResume();
    }
}
