/*
 * Shows the workouts of one type, taken from WorkoutTypesFragment.workouts and filtered by the
 * typeId argument (-1 keeps all of them), and lets the user search them by name and tick them.
 * Ticked workouts are appended as WorkoutDetails to MyWorkoutsDaysFragment.getDetailsList().
 * mWorkouts holds the fixed set for this type. mWorkoutsCopy is the adapter's list and the search
 * rebuilds it in place. Tick state lives on the shared Workout objects, so onDestroyView resets
 * it. The fragment must be built through newInstance, because onCreateView reads both arguments.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeno.neolife.R;
import com.peldeno.neolife.models.Workout;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.models.WorkoutImage;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.ToastUtils;
import com.peldeno.neolife.views.ReboundSearchEditText2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WorkoutTypeListFragment extends Fragment {

	private static final String TAG = WorkoutTypeListFragment.class.getSimpleName();

	/**
	 * Argument keys written by newInstance and read in onCreateView; a fragment created without
	 * newInstance has no arguments bundle to read.
	 */
	private static final String TITLE = "title";
	private static final String TYPE_ID = "typeId";

	private ListView mList;
	private ArrayAdapter<Workout> mAdapter;
	/**
	 * Every workout of the chosen type, fixed once onCreateView has run; search filtering reads
	 * from it and saving writes from it, whatever the current filter.
	 */
	private ArrayList<Workout> mWorkouts;
	/**
	 * Backing list of mAdapter, so it is only cleared and refilled in place, never reassigned; a
	 * new list would not be seen by the adapter.
	 */
	private ArrayList<Workout> mWorkoutsCopy;

	private ReboundSearchEditText2 mSearch;

	public static Fragment newInstance(String title, int typeId) {
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putInt(TYPE_ID, typeId);
		Fragment fragment = new WorkoutTypeListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workout_type_list, null);
		DisplayUtils.setupWindow(getActivity(), view);

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE));

		mSearch = (ReboundSearchEditText2) view.findViewById(R.id.search);
		mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mSearch.getText().toString().length() == 0) {
						mSearch.gotFocus(DisplayUtils.getScreenResolution(getActivity())[0]);
					}
				}
				else {
					IOUtils.hideKeyboard(getActivity(), mSearch);
					if (mSearch.getText().toString().length() == 0) {
						mSearch.lostFocus();
					}
				}
			}
		});
		FrameLayout searchForm = (FrameLayout) view.findViewById(R.id.search_back);
		searchForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mSearch.hasFocus()) {
					mSearch.requestFocus();
					IOUtils.showKeyboard(getActivity(), mSearch);
				}
			}
		});
		mSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The match is a case-insensitive substring test on the name against the trimmed
				// query, so " push" matches "Push-up". Workouts with a null name drop out of any
				// non-blank search, and a blank or whitespace-only query restores the full list.
				if (s.toString().trim().length() > 0) {
					mWorkoutsCopy.clear();
					for (Workout w : mWorkouts) {
						if (w.getName() != null && w.getName().toLowerCase().contains(s.toString().toLowerCase().trim())) {
							mWorkoutsCopy.add(w);
						}
					}
				}
				else {
					mWorkoutsCopy.clear();
					mWorkoutsCopy.addAll(mWorkouts);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		mList = (ListView) view.findViewById(R.id.items);
		// The header is not selectable but still takes position 0, so the click handler asks
		// parent.getAdapter() for the item instead of indexing mAdapter.
		mList.addHeaderView(headerView(), null, false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Workout)parent.getAdapter().getItem(position)).setChecked(!((Workout)parent.getAdapter().getItem(position)).isChecked());
				// Copies the new state to every entry in mWorkouts with the same id, so duplicates
				// by id stay in step.
				for (Workout w : mWorkouts) {
					if (w.getId() == ((Workout)parent.getAdapter().getItem(position)).getId()) {
						w.setChecked(((Workout)parent.getAdapter().getItem(position)).isChecked());
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		int typeId = getArguments().getInt(TYPE_ID);
		mWorkouts = new ArrayList<>();
		mWorkoutsCopy = new ArrayList<>();
		// -1 is the id that WorkoutTypesFragment gives its "all" type, so every workout is listed.
		if (typeId == -1) {
			mWorkouts.addAll(WorkoutTypesFragment.workouts);
			mWorkoutsCopy.addAll(WorkoutTypesFragment.workouts);
		}
		else {
			for (Workout w : WorkoutTypesFragment.workouts) {
				if (w.getWorkoutTypeId() == typeId) {
					mWorkouts.add(w);
					mWorkoutsCopy.add(w);
				}
			}
		}

		// Rows render mWorkoutsCopy, so each in-place change to it is followed by
		// notifyDataSetChanged.
		mAdapter = new ArrayAdapter<Workout>(getActivity(), R.layout.item_workout_type_list, mWorkoutsCopy) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Workout workout = getItem(position);

				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_workout_type_list, null);
					viewHolder = new ViewHolder();
					viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					viewHolder.description = (TextView) convertView.findViewById(R.id.description);
					viewHolder.check = (ImageView) convertView.findViewById(R.id.check);
					convertView.setTag(viewHolder);
				}
				else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				if (workout.getName() != null) {
					viewHolder.name.setText(workout.getName());
				}
				else {
					viewHolder.name.setText("");
				}
				if (workout.getDescription() != null && workout.getDescription().length() > 0) {
					viewHolder.description.setText(workout.getDescription());
					viewHolder.description.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.description.setText("");
					viewHolder.description.setVisibility(View.GONE);
				}
				// INVISIBLE rather than GONE keeps the check's space, so row layout does not shift
				// when an item is ticked.
				viewHolder.check.setVisibility(workout.isChecked() ? View.VISIBLE : View.INVISIBLE);
				loadImageFromAssets(workout.getTag(), viewHolder.image);
				return convertView;
			}
		};
		mList.setAdapter(mAdapter);

		view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back twice, leaving this list and the screen beneath it, after the details
				// are appended and the toast is shown.
				MyWorkoutsDaysFragment.shouldScrollToBottom = true;
				addWorkoutDetails();
				new ToastUtils(getActivity(), R.string.workouts_added, Toast.LENGTH_SHORT, 0);
				getActivity().onBackPressed();
				getActivity().onBackPressed();
			}
		});

		return view;
	}

	private void addWorkoutDetails() {
		// The new entries continue the last existing entry. With the last entry at day 3, order 4
		// and two ticked workouts, both get day 3, with orders 5 and 6. An empty list starts at
		// day 1, order 1. Ticks hidden by the current search are saved too, since mWorkouts is
		// walked.
		int day = detectDay(MyWorkoutsDaysFragment.getDetailsList());
		int order = detectOrder(MyWorkoutsDaysFragment.getDetailsList());
		for (Workout w : mWorkouts) {
			if (w.isChecked()) {
				MyWorkoutsDaysFragment.getDetailsList().add(new WorkoutDetails(w, day, order++));
			}
		}
	}

	private int detectDay(List<WorkoutDetails> detailsList) {
		return detailsList.size() == 0 ? 1 : detailsList.get(detailsList.size() - 1).getDay();
	}

	private int detectOrder(List<WorkoutDetails> detailsList) {
		return detailsList.size() == 0 ? 1 : detailsList.get(detailsList.size() - 1).getOrderNo() + 1;
	}

	private void loadImageFromAssets(String tag, ImageView image) {
		try {
			if (tag != null) {
				// A null tag, a null thumb path or an IOException on opening the asset all show
				// ic_workout_default. The image is decoded on every getView call.
				String thumb = new WorkoutImage(tag).getThumb();
				if (thumb != null) {
					InputStream istr = getActivity().getAssets().open(thumb);
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					istr.close();
					image.setImageBitmap(bitmap);
				}
				else {
					image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_workout_default));
				}
			}
			else {
				image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_workout_default));
			}
		}
		catch (IOException e) {
			image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_workout_default));
		}
	}

	@Override
	public void onDestroyView() {
		// The Workout objects are shared through WorkoutTypesFragment.workouts, so ticks would
		// otherwise still be set the next time a list is opened.
		for (Workout w : mWorkouts) {
			if (w.isChecked()) {
				w.setChecked(false);
			}
		}
		super.onDestroyView();
	}

	private View headerView() {
		// A 10dp blank spacer placed above the first row.
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Caches the row's child views in the row tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView name;
		public ImageView check;
		public TextView description;
	}
}
