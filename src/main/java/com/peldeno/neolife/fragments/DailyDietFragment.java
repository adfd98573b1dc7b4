/*
 * Shows a titled, scrollable list of diet meals that arrive as fragment arguments. newInstance
 * packs the title and a parcelable meal array into a Bundle, and onCreateView reads both back,
 * sets the title only when one was given, and hands the meals to a DailyDietAdapter on a
 * sticky-header list. The list is padded with a 10 dp blank spacer on top and a 0.5 dp divider
 * line below the last row. The back button defers to the activity's own back handling.
 */
package com.peldeno.neolife.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.models.DailyDietMeal;
import com.peldeno.neolife.utils.DailyDietAdapter;
import com.peldeno.neolife.utils.DisplayUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DailyDietFragment extends Fragment {

	private static final String TAG = "DailyDietFragment";

	/**
	 * Argument names
	 */
	private static final String 
	TITLE = "com.peldeno.neolife.fragments.DailyDietFragment.TITLE",
	MEALS = "com.peldeno.neolife.fragments.DailyDietFragment.MEALS";

	/**
	 * Use this factory rather than the constructor: the arguments Bundle survives fragment
	 * recreation, and onCreateView reads the title and meals from it under the TITLE and MEALS
	 * keys.
	 */
	public static DailyDietFragment newInstance(String title, DailyDietMeal[] meals) {
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putParcelableArray(MEALS, meals);
		DailyDietFragment fragment = new DailyDietFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Assigned in onCreateView from the arguments, not in onCreate, so it is only set once the
	 * view has been built.
	 */
	private DailyDietMeal[] mMeals;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate layout 
		View view = inflater.inflate(R.layout.fragment_daily_diet, null);

		// Set status bar color and margin
		DisplayUtils.setupWindow(getActivity(), view);

		// Close
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		// Set title
		String title = getArguments().getString(TITLE);
		// A null title leaves whatever text the layout already gives the title view.
		if (title != null) {
			((TextView)view.findViewById(R.id.title)).setText(title);
		}

		// Reads back the array that newInstance stored under MEALS.
		mMeals = (DailyDietMeal [])getArguments().getParcelableArray(MEALS);
		
		StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.items);
		// Header and footer are added before setAdapter, which older ListView versions require;
		// passing false makes them unselectable, so taps on them are ignored.
		list.addHeaderView(headerView(), null, false);
		list.addFooterView(footerView(), null, false);
        DailyDietAdapter adapter = new DailyDietAdapter(getActivity(), mMeals);
		list.setAdapter(adapter);

		return view;
	}

	/**
	 * Builds a blank, full-width, 10 dp-high view that leaves a gap above the first meal row.
	 */
	private View headerView() {
		View headerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				DisplayUtils.dpToPx(getActivity(), 10));
		
		headerView.setLayoutParams(params);

		return headerView;
	}

	/**
	 * Builds a full-width 0.5 dp line painted with divider_list, closing the list under its last
	 * row.
	 */
	private View footerView() {
		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				DisplayUtils.dpToPx(getActivity(), 0.5f));
		
		footerView.setLayoutParams(params);
		// setBackground only exists from API 16 (JELLY_BEAN), so older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			footerView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		} else {
			footerView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		}

		return footerView;
	}
}
