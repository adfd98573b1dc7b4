/*
 * Lists the workout types held in the static types list. Tapping one replaces the container with
 * WorkoutTypeListFragment for that type's name and id and adds the change to the back stack. The
 * static workouts list is the pool that WorkoutTypeListFragment filters by type id. While each row
 * is bound, loadImageFromAssets chooses a bundled image by type id and also overwrites the type's
 * name with a localized string. If types is null, no adapter is set and the list stays empty.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.models.Workout;
import com.peldeno.neolife.models.WorkoutType;
import com.peldeno.neolife.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WorkoutTypesFragment extends Fragment {

	private static final String TAG = WorkoutTypesFragment.class.getSimpleName();

	private ListView mList;

	/**
	 * The adapter uses this list directly, with no copy. loadImageFromAssets renames its entries
	 * in place, so the new names remain after this screen is left.
	 */
	public static ArrayList<WorkoutType> types;
	public static ArrayList<Workout> workouts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workout_types, null);
		DisplayUtils.setupWindow(getActivity(), view);

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mList = (ListView) view.findViewById(R.id.items);
		// The header and footer are not selectable but shift positions, so the click handler reads
		// the item through parent.getAdapter().
		mList.addHeaderView(headerView(), null, false);
		mList.addFooterView(footerView(), null, false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WorkoutType type = (WorkoutType) parent.getAdapter().getItem(position);
				// The same slide animations run on entering and on popping. Because of
				// addToBackStack, back returns to this list.
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top
								, R.anim.slide_in_bottom, R.anim.slide_out_top)
						.replace(R.id.container, WorkoutTypeListFragment.newInstance(type.getName(), type.getId()))
						.addToBackStack(WorkoutTypesFragment.class.getSimpleName()).commit();
			}
		});

		if (types != null) {
			ArrayAdapter<WorkoutType> adapter = new ArrayAdapter<WorkoutType>(getActivity(), R.layout.item_workout_type, types) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					WorkoutType type = getItem(position);

					ViewHolder viewHolder;
					if (convertView == null) {
						convertView = getActivity().getLayoutInflater().inflate(R.layout.item_workout_type, null);
						viewHolder = new ViewHolder();
						viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
						viewHolder.name = (TextView) convertView.findViewById(R.id.name);
						viewHolder.description = (TextView) convertView.findViewById(R.id.description);
						convertView.setTag(viewHolder);
					}
					else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					if (type.getDescription() != null && type.getDescription().length() > 0) {
						viewHolder.description.setText(type.getDescription());
						viewHolder.description.setVisibility(View.VISIBLE);
					}
					else {
						viewHolder.description.setText("");
						viewHolder.description.setVisibility(View.GONE);
					}
					// This must run before the name is set on the row, because it replaces the
					// type's name. Binding the name first would show the old name on a row's first
					// bind.
					loadImageFromAssets(type, type.getId(), viewHolder.image);
					if (type.getName() != null) {
						viewHolder.name.setText(type.getName());
					}
					else {
						viewHolder.name.setText("");
					}
					return convertView;
				}
			};
			mList.setAdapter(adapter);
		}

		return view;
	}

	/**
	 * Ids map to an image and a name string. For example, id 7 gets the legs string and
	 * legs_muscle_group.png, and -1 gets "all". An unknown id clears the image and keeps its name.
	 * An IOException clears the image after the name has already been replaced.
	 */
	private void loadImageFromAssets(WorkoutType type, int id, ImageView image) {
		try {
			InputStream istr;
			if (id == 5) {
				type.setName(getResources().getString(R.string.abdominals));
				istr = getActivity().getAssets().open("musclesgroups/abs_muscle.png");
			} else if (id == 2) {
				type.setName(getResources().getString(R.string.arms));
				istr = getActivity().getAssets().open("musclesgroups/arms_muscle_group.png");
			} else if (id == -1) {
				type.setName(getResources().getString(R.string.all));
				istr = getActivity().getAssets().open("musclesgroups/all_body_muscle_group.png");
			} else if (id == 6) {
				type.setName(getResources().getString(R.string.back_delt));
				istr = getActivity().getAssets().open("musclesgroups/back_muscle_group.png");
			} else if (id == 8) {
				type.setName(getResources().getString(R.string.cardio));
				istr = getActivity().getAssets().open("musclesgroups/cardio_muscle_group.png");
			} else if (id == 3) {
				type.setName(getResources().getString(R.string.chest));
				istr = getActivity().getAssets().open("musclesgroups/chest_muscle_group.png");
			} else if (id == 7) {
				type.setName(getResources().getString(R.string.legs));
				istr = getActivity().getAssets().open("musclesgroups/legs_muscle_group.png");
			} else if (id == 4) {
				type.setName(getResources().getString(R.string.shoulders));
				istr = getActivity().getAssets().open("musclesgroups/shoulders_muscle_group.png");
			} else if (id == 9) {
				type.setName(getResources().getString(R.string.stretch));
				istr = getActivity().getAssets().open("musclesgroups/stretch_muscle_group.png");
			} else if (id == 10) {
				type.setName(getResources().getString(R.string.trx));
				istr = getActivity().getAssets().open("musclesgroups/trx_muscle_group.png");
			} else if (id == 11) {
				type.setName(getResources().getString(R.string.theraband));
				istr = getActivity().getAssets().open("musclesgroups/theraband_muscle_group.png");
			} else if (id == 12) {
				type.setName(getResources().getString(R.string.kettlebell));
				istr = getActivity().getAssets().open("musclesgroups/kettlebell_muscle_group.png");
			} else {
				image.setImageDrawable(null);
				return;
			}
			// The image is decoded from assets on every bind, with no caching.
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			image.setImageBitmap(bitmap);
		}
		catch (IOException e) {
			image.setImageDrawable(null);
		}
	}

	private View headerView() {
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * A 0.5dp divider closing the list. setBackground exists only from Jelly Bean, so older
	 * versions fall back to the deprecated setBackgroundDrawable.
	 */
	private View footerView() {
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 0.5f));
		view.setLayoutParams(params);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection deprecation
			view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		}
		else {
			view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
		}
		return view;
	}

	/**
	 * Row view cache for recycled convertViews. It has no check icon, unlike the holder in
	 * WorkoutTypeListFragment.
	 */
	private static class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView description;
	}
}
