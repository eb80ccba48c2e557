/*
 * Shows a static usage-instructions page inflated from a layout; it holds no state and reads no
 * arguments.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 使用说明
 */
public class IntroduceFragment extends Fragment {
    /**
     * newInstance
     *
     * @return IntroduceFragment
     */
    public static IntroduceFragment newInstance() {
        IntroduceFragment fragment = new IntroduceFragment();
        // The arguments Bundle is empty and nothing in this class reads it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // With no inflater the fragment gets no view, and the failure is only logged.
        if (inflater == null) {
            Logger2.error("IntroduceFragment", "onCreateView -> inflater is null");
            return null;
        }
        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // applied and the view is not attached here.
        return inflater.inflate(R.layout.introduce_page, null);
    }
}
