/*
 * Shows the terms and conditions layout. When the host is a MainActivity it first sends message 0
 * to that activity's drawer-toggle handler, and it then pads the content below the translucent
 * status bar.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.utils.DisplayUtils;

/**
 * Static screen with the terms and conditions.
 */
public class TermsConditionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_conditions, null);
        // Only a MainActivity host receives the drawer-toggle message.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getDrawerToggleHandler().sendEmptyMessage(0);
        }
        // The padding goes on the inner view with id layout, not on the inflated root.
        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));
        return view;
    }
}
