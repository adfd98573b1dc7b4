/*
 * Loads the facilities of the user's branch from the server and lists them by title, and a tap on
 * one opens OneFacilityFragment. onCreateView reuses the news layout, wires the list with a spacer
 * header and a divider footer, and then, only when NetworkUtils.isOnline reports a connection,
 * shows the progress wheel and runs GetFacilitiesAsync with the branch ID taken from DBHelper. Its
 * callbacks hide the wheel and then warn on an empty result, show the error text, or build the
 * adapter through showFacilities. Both callbacks do nothing once the fragment is no longer
 * attached.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Facility;
import com.peldeno.neolife.server.GetFacilitiesAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;

public class FacilitiesFragment extends Fragment {

	private static final String TAG = "FacilitiesFragment";

	/**
	 * Progress wheel shown while the facilities request runs and hidden in both callbacks.
	 */
	private ProgressWheelView mProgress;
	/**
	 * Kept as a field because showFacilities sets its adapter later, when the response arrives.
	 */
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate layout 
		View view = inflater.inflate(R.layout.fragment_news, null);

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
		((TextView)view.findViewById(R.id.title)).setText(R.string.facilities);

		// List
		mList = (ListView) view.findViewById(R.id.items);
		// Header and footer go in before any adapter is set, and passing false keeps them from
		// being selected or clicked.
		mList.addHeaderView(headerView(), null, false);
		mList.addFooterView(footerView(), null, false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from parent.getAdapter() because once a header is added the
				// ListView wraps the adapter and positions count the header, so position 1 is the
				// first facility.
				Facility f = (Facility) parent.getAdapter().getItem(position);
				// Replaces the container with the facility detail and adds the transaction to the
				// back stack, so Back returns to this list; the pop animations reuse the same
				// slide pair.
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(
						R.anim.slide_in_bottom,
						R.anim.slide_out_top,
						R.anim.slide_in_bottom,
						R.anim.slide_out_top)
						.replace(R.id.container, OneFacilityFragment.newInstance(f))
						.addToBackStack(TAG)
						.commit();
			}
		});

		// Progress
		mProgress = (ProgressWheelView)view.findViewById(R.id.progress);

		// When the device is offline no request is made and the list stays empty; the listener's
		// positive action opens the Wi-Fi settings screen and the negative action does nothing.
		if (
				NetworkUtils.isOnline(
						getActivity(), 2, new AlertActionListener() {

							@Override
							public void onPositiveAction() {
								getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
							}

							@Override
							public void onNegativeAction() {
							}
						})
				) {

			mProgress.show();

			// The branch ID comes from the branch DBHelper marks as used by the user.
			new GetFacilitiesAsync(
					getActivity(), 
					DBHelper.getInstance(getActivity()).getUsedByUserBranch().getBranchID(), 
					new ApiResponseListener() {

						@Override
						public void onSuccess(Object response) {
							// The response can arrive after the user has left this screen, when
							// getActivity() would be null, so nothing is touched unless the
							// fragment is still added.
							if (isAdded()) {
								mProgress.hide();

								// The success response is expected to be a Facility array.
								Facility [] result = (Facility [])response;

								// An empty array shows a warning alert instead of an empty list.
								if (result.length == 0) {
									AlertUtils.showAlertWithOneButton(
											AlertUtils.TYPE_WARNING, getActivity(), 
											R.string.warning, R.string.no_facilities);
								} else {
									showFacilities(result);
								}
							}
						}

						@Override
						public void onError(String error) {
							if (isAdded()) {
								mProgress.hide();
								AlertUtils.showAlertWithOneButton(
										AlertUtils.TYPE_ERROR, getActivity(), 
										R.string.warning, error);
							}
						}
					}).execute();
		}

		return view;
	}

	private void showFacilities(Facility []result) {
		// Each row uses the item_workout_program layout, and getView fills only the title.
		ArrayAdapter<Facility> adapter = new ArrayAdapter<Facility>(getActivity(), R.layout.item_workout_program, result) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				Facility item = getItem(position);

				View row = convertView;
				ViewHolder holder = null;

				// A fresh row is inflated only when there is none to recycle, and its views are
				// cached in a ViewHolder stored as the row tag so recycled rows skip findViewById.
				if (row == null) {
					row = getActivity().getLayoutInflater().inflate(R.layout.item_workout_program, null);
					holder = new ViewHolder();
					holder.title = (TextView) row.findViewById(R.id.title);
					holder.date = (TextView) row.findViewById(R.id.date);
					row.setTag(holder);
				} else {
					holder = (ViewHolder) row.getTag();
				}

				// A null title is written as an empty string so a recycled row does not keep the
				// previous facility's title.
				if (item.getFacilityTitle() != null) {
					holder.title.setText(item.getFacilityTitle());
				} else {
					holder.title.setText("");
				}

				return row;
			}
		};

		mList.setAdapter(adapter);
	}

	/**
	 * Caches the row's text views; it is static so it holds no reference to the fragment.
	 */
	private static class ViewHolder {
		public TextView title, date;
	}

	/**
	 * Builds a blank, full-width, 10 dp-high view that leaves a gap above the first facility.
	 */
	private View headerView() {
		View headerView = new View(getActivity());
		ListView.LayoutParams params = new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, 
				DisplayUtils.dpToPx(getActivity(), 10));

		headerView.setLayoutParams(params);

		return headerView;
	}

	/**
	 * Builds a full-width 0.5 dp divider line under the last row; below API 16 the deprecated
	 * setBackgroundDrawable is used because setBackground does not exist there.
	 */
	private View footerView() {
		View footerView = new View(getActivity());
		ListView.LayoutParams params = new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT, 
				DisplayUtils.dpToPx(getActivity(), 0.5f));

		footerView.setLayoutParams(params);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			footerView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		} else {
			footerView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		}

		return footerView;
	}
}
