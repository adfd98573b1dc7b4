/*
 * Hosts the diet list as a child fragment and lets two radio buttons switch it between general and
 * daily diets, starting with general. Each switch replaces the child in the list container with a
 * fresh list fragment, which fetches its data again. The progress wheel from this layout is
 * published through a static field so the child lists can show and hide it.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.peldeno.neolife.R;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.views.ProgressWheelView;

public class MyDietsTypesFragment extends Fragment {

    private static final String TAG = "MyDietsTypesFragment";

    private RadioButton mLeftRadio;
    private RadioButton mRightRadio;
    /**
     * This is shared with the child list fragments. It is reassigned on each onCreateView and
     * cleared in onDestroyView, and the children check it for null before use.
     */
    public static ProgressWheelView progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diets_types, null);
        DisplayUtils.setupWindow(getActivity(), rootView);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the activity, which pops whatever is on its stack.
                getActivity().onBackPressed();
            }
        });
        // The button with id workout selects general diets, and the one with id muscle selects
        // daily diets.
        mLeftRadio = (RadioButton) rootView.findViewById(R.id.workout);
        mRightRadio = (RadioButton) rootView.findViewById(R.id.muscle);
        mLeftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only to the newly checked button, so the other button's uncheck event
                // starts no second transaction.
                if (isChecked) {
                    getChildFragmentManager().beginTransaction().replace(R.id.list_container,
                            MyDietsListFragment.newInstance(MyDietsListFragment.GENERAL_DIETS)).commit();
                }
            }
        });
        mRightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getChildFragmentManager().beginTransaction().replace(R.id.list_container,
                            MyDietsListFragment.newInstance(MyDietsListFragment.DAILY_DIETS)).commit();
                }
            }
        });
        // Set before the first child transaction is committed, and that commit runs later, so the
        // child finds the wheel already assigned.
        progress = (ProgressWheelView) rootView.findViewById(R.id.progress);
        // Uses replace, so recreating this view swaps the child instead of stacking another list.
        getChildFragmentManager().beginTransaction().replace(R.id.list_container,
                MyDietsListFragment.newInstance(MyDietsListFragment.GENERAL_DIETS)).commit();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the class-wide reference so the destroyed view is not kept alive through the
        // static field.
        progress = null;
        super.onDestroyView();
    }
}
