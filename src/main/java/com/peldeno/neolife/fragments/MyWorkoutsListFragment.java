/*
 * Shows the signed-in user's workout programs in a swipeable list, and opens a days screen to
 * create, view or edit a program. On view creation the program list is fetched from the server;
 * its result builds the adapter and enables the Edit button. The Edit button switches the list's
 * swipe mode, and that swipe flag serves as the edit-mode state: it controls the delete buttons,
 * tap behaviour and whether the days screen is editable. Tapping a row fetches that program's
 * days, flattens and sorts their details, and hands them to the days fragment. Deleting a row asks
 * for confirmation, calls the server, then removes the program from the shared backing list.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.AlertPositiveActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.models.WorkoutDay;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.models.WorkoutProgram;
import com.peldeno.neolife.server.DeleteWorkoutAsync;
import com.peldeno.neolife.server.GetWorkoutListAsync;
import com.peldeno.neolife.server.GetWorkoutProgramAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.ToastUtils;
import com.peldeno.neolife.views.ProgressWheelView;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenu;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuCreator;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuItem;
import com.peldeno.neolife.views.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyWorkoutsListFragment extends Fragment {

    private static final String TAG = "MyWorkoutsListFragment";

    private SwipeMenuListView mList;
    private ProgressWheelView mProgress;
    private Button mAdd, mEdit;
    /**
     * The program last tapped in the list; the shared response listener reads its ID once the days
     * arrive, so it must be set before the request starts.
     */
    private WorkoutProgram program;
    private User mUser;
    /**
     * Mutable list shared with mAdapter, so removing a program here and notifying the adapter
     * updates the visible list.
     */
    private List<WorkoutProgram> mPrograms;
    private ArrayAdapter<WorkoutProgram> mAdapter;
    /**
     * Days returned by the most recent program fetch.
     */
    private WorkoutDay[] mDays;
    /**
     * Title handed to the days screen: the program's stored name when viewing, or the name typed
     * in the dialog when in edit mode.
     */
    private String mTitle;

    /**
     * Shared callback for every program-days request started by a row tap.
     */
    private ApiResponseListener mApiResponseListener = new ApiResponseListener() {
        @Override
        public void onSuccess(Object response) {
            // Server callbacks can arrive after the fragment is detached, when getActivity() would
            // return null, so all UI work is skipped then.
            if (isAdded()) {
                mProgress.hide();

                mDays = (WorkoutDay[]) response;
                // The days fragment receives one flat, sorted array of details rather than the day
                // objects.
                WorkoutDetails[] details = getListOfDetails(mDays);
                Bundle b = new Bundle();
                b.putParcelableArray(MyWorkoutsDaysFragment.PROGRAM, details);
                b.putString(MyWorkoutsDaysFragment.TITLE, mTitle);
                b.putInt(MyWorkoutsDaysFragment.ID, program.getProgramID());
                // Current swipe state decides whether the days screen opens editable, so a tap
                // made in edit mode opens it for editing.
                b.putBoolean(MyWorkoutsDaysFragment.EDITABLE, mList.isSwipeEnabled());

                MyWorkoutsDaysFragment fr = new MyWorkoutsDaysFragment();
                fr.setArguments(b);


                // Added to the back stack so Back returns to this list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.container, fr)
                        .addToBackStack(TAG)
                        .commit();
            }
        }

        @Override
        public void onError(String mes) {
            if (isAdded()) {
                mProgress.hide();
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(),
                        R.string.warning, mes);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_workouts_list, null);
        DisplayUtils.setupWindow(getActivity(), v);
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mAdd = (Button) v.findViewById(R.id.add);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create custom alert with edit field
                AlertUtils.showAddAlert(getActivity(), R.string.program_name, null, new AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction(MaterialDialog dialog, String name) {
                        // Rejects names shorter than two characters, e.g. "A", and leaves the
                        // dialog open so the user can retype.
                        if (name.length() < 2) {
                            Toast toast = Toast.makeText(getActivity(), R.string.enter_program, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // If user is online, proceed, else show alert with proposition to enable wifi
                            if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                                @Override
                                public void onPositiveAction() {
                                    getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }

                                @Override
                                public void onNegativeAction() {

                                }
                            })) {
                                dialog.dismiss();
                                // Only reached when online; the program is not created here, only
                                // its name is passed to the days screen.
                                doCreation(name);
                            }
                        }
                    }
                });
            }
        });
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_workouts));

        mUser = DBHelper.getInstance(getActivity()).getUser();
        mList = (SwipeMenuListView) v.findViewById(R.id.items);
        // The list starts in view mode; swipe-to-delete stays off until Edit is pressed.
        mList.enableSwipe(false);
        // A non-selectable spacer header occupies adapter position 0, so every row's adapter
        // position is one more than its index in mPrograms.
        mList.addHeaderView(headerView(), null, false);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The AdapterView's adapter includes the header, so i can be used directly; the
                // header itself is not selectable and never reaches here.
                program = (WorkoutProgram) adapterView.getAdapter().getItem(i);
                // In edit mode a tap offers a name dialog prefilled with the current name;
                // otherwise the days are fetched straight away under the stored name.
                if (mList.isSwipeEnabled()) {
                    AlertUtils.showAddAlert(getActivity(), R.string.program_name, program.getProgramName(), new AlertPositiveActionListener() {
                        @Override
                        public void onPositiveAction(MaterialDialog dialog, String name) {
                            if (name.length() < 2) {
                                Toast toast = Toast.makeText(getActivity(), R.string.enter_program, Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                                    @Override
                                    public void onPositiveAction() {
                                        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }

                                    @Override
                                    public void onNegativeAction() {

                                    }
                                })) {
                                    dialog.dismiss();
                                    mProgress.show();
                                    // The typed name is kept before the request so the shared
                                    // listener passes it as the title.
                                    mTitle = name;
                                    new GetWorkoutProgramAsync(getActivity(), mUser.getKey(), program.getProgramID(), mApiResponseListener).execute();
                                }
                            }
                        }
                    });
                } else {
                    mTitle = program.getProgramName();
                    if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                        @Override
                        public void onPositiveAction() {
                            getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }

                        @Override
                        public void onNegativeAction() {

                        }
                    })) {
                        mProgress.show();
                        new GetWorkoutProgramAsync(getActivity(), mUser.getKey(), program.getProgramID(), mApiResponseListener).execute();
                    }
                }
            }
        });
        // Must be assigned before getPrograms(), which shows this progress view immediately.
        mProgress = (ProgressWheelView) v.findViewById(R.id.progress);

        // Asynchronous: mPrograms is filled later in the callback, which is where the Edit button
        // is normally enabled.
        getPrograms();

        mEdit = (Button) v.findViewById(R.id.edit);
        // Only takes effect if mPrograms already holds programs when the view is built; otherwise
        // the fetch callback enables Edit.
        if (mPrograms != null && mPrograms.size() > 0) {
            mEdit.setEnabled(true);
        }
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label is the toggle state: "edit" means view mode, so pressing
                // it switches to swipe mode and relabels it "done", and vice versa.
                if (mEdit.getText().toString().equals(getResources().getString(R.string.edit))) {
                    mEdit.setText(getResources().getString(R.string.done));
                    mList.enableSwipe(true);
                } else {
                    mEdit.setText(getResources().getString(R.string.edit));
                    mList.enableSwipe(false);
                }
                // Rebinds every row so delete buttons appear or hide for the new mode.
                mAdapter.notifyDataSetChanged();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads all of the user's programs and builds the adapter from them; any earlier list is
     * replaced.
     */
    private void getPrograms() {
        mProgress.show();
        new GetWorkoutListAsync(getActivity(), mUser.getKey(), new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (isAdded()) {
                    mProgress.hide();

                    // Copied into a LinkedList because the list from Arrays.asList is fixed-size
                    // and would reject the remove done after a deletion.
                    mPrograms = new LinkedList<>(Arrays.asList((WorkoutProgram[]) response));
                    if (mPrograms.size() > 0) {
                        mEdit.setEnabled(true);
                    }
                    initAdapter(mPrograms, getActivity().getLayoutInflater());
                }
            }

            @Override
            public void onError(String mes) {
                if (isAdded()) {
                    mProgress.hide();
                    // An "empty" message means the user has no programs yet, so the add dialog
                    // opens automatically.
                    if (mes.equals("empty")) {
                        mAdd.performClick();
                    } else {
                        AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(),
                                R.string.warning, mes);
                    }
                }
            }
        }).execute();
    }

    /**
     * Opens the days screen for a new program: title and editable flag only, with no ID or
     * details, unlike the view and edit path.
     */
    private void doCreation(String programName) {
        // Send bundle to days fragment for creating program
        Bundle b = new Bundle();
        b.putString(MyWorkoutsDaysFragment.TITLE, programName);
        b.putBoolean(MyWorkoutsDaysFragment.EDITABLE, true);

        MyWorkoutsDaysFragment fr = new MyWorkoutsDaysFragment();
        fr.setArguments(b);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                .replace(R.id.container, fr)
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Flattens every day's details into one list and sorts it; e.g. day 2 with [c] and day 1 with
     * [a, b] give [a, b, c] if their positions sort that way.
     */
    private WorkoutDetails[] getListOfDetails(WorkoutDay[] days) {
        List<WorkoutDetails> detailsList = new ArrayList<>();
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < days[i].getWorkoutDetailsList().size(); j++) {
                detailsList.add(days[i].getWorkoutDetailsList().get(j));
            }
        }

        // Details are sorted by day number, then by position within the day
        Collections.sort(detailsList, new DetailsComparator());

        // Preallocating the exact size lets toArray fill this array rather than allocate another.
        WorkoutDetails[] details = new WorkoutDetails[detailsList.size()];
        return detailsList.toArray(details);
    }

    /**
     * Days compare as numbers, so day 10 sorts after day 2; within a day the position strings
     * compare character by character, ignoring case.
     */
    private class DetailsComparator implements Comparator<WorkoutDetails> {
        @Override
        public int compare(WorkoutDetails s1, WorkoutDetails s2) {
            // Subtraction gives the sign of the day difference; only when days are equal do the
            // position strings decide.
            return s1.getDay() != s2.getDay() ? s1.getDay() - s2.getDay() : s1.getDayAndPosition().compareToIgnoreCase(s2.getDayAndPosition());
        }
    }

    // Create the adapter for list of programs
    private void initAdapter(List<WorkoutProgram> programList, final LayoutInflater inflater) {
        // Rows reuse recycled views through ViewHolder; views are found by ID only when a new row
        // is inflated.
        mAdapter = new ArrayAdapter<WorkoutProgram>(getActivity(), R.layout.item_my_workout_program, programList) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                WorkoutProgram p = getItem(position);
                View v = convertView;
                ViewHolder holder;

                if (v == null) {
                    v = inflater.inflate(R.layout.item_my_workout_program, null);

                    holder = new ViewHolder();
                    holder.delete = (ImageButton) v.findViewById(R.id.remove);
                    holder.title = (TextView) v.findViewById(R.id.title);
                    holder.date = (TextView) v.findViewById(R.id.date);

                    v.setTag(holder);

                } else {
                    holder = (ViewHolder) v.getTag();
                }

                // Set visibility of delete button
                if (mList.isSwipeEnabled()) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

                // Set click listener for delete button
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds one to skip the header, e.g. the first program (position 0) opens
                        // the swipe menu at list position 1.
                        mList.smoothOpenMenu(position+1);
                    }
                });

                if (p.getProgramName() != null) {
                    holder.title.setText(p.getProgramName());
                }

                if (p.getProgramDateAdded() != null) {
                    // Keeps only the text before the first space; a value with no space is shown
                    // whole.
                    holder.date.setText(p.getProgramDateAdded().split(" ")[0]);
                }

                return v;
            }
        };

        mList.setAdapter(mAdapter);
        // Every row gets the same one-item menu, so the item index passed back is always the
        // delete item.
        mList.setMenuCreator(mSwipeMenuCreator);
        mList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu swipeMenu, int index) {
                AlertUtils.showAlertWithTwoButtons(AlertUtils.TYPE_WARNING,
                        getActivity(), R.string.warning, R.string.want_to_delete_prog, R.string.delete, R.string.cancel, new AlertActionListener() {
                            @Override
                            public void onPositiveAction() {
                                if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                                    @Override
                                    public void onPositiveAction() {
                                        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }

                                    @Override
                                    public void onNegativeAction() {

                                    }
                                })) {

                                    // The list has a header view, so adapter positions are shifted by one
                                    final WorkoutProgram p = (WorkoutProgram) mList.getAdapter().getItem(position + 1);
                                    mProgress.show();
                                    new DeleteWorkoutAsync(getActivity(), mUser.getKey(), p.getProgramID(), new ApiResponseListener() {
                                        @Override
                                        public void onSuccess(Object response) {
                                            if (isAdded()) {
                                                mProgress.hide();
                                                new ToastUtils(getActivity(), R.string.deleted_succ, Toast.LENGTH_SHORT, 0);
                                                // Removes only the first program equal to the
                                                // deleted one, then stops.
                                                Iterator<WorkoutProgram> itr = mPrograms.listIterator();
                                                while (itr.hasNext()) {
                                                    WorkoutProgram prog = itr.next();
                                                    if (prog.equals(p)) {
                                                        itr.remove();
                                                        break;
                                                    }
                                                }
                                                mAdapter.notifyDataSetChanged();
                                                // After deleting the last program the add dialog
                                                // opens, as on an empty initial load.
                                                if (mPrograms.size() == 0) {
                                                    mAdd.performClick();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(String mes) {
                                            if (isAdded()) {
                                                mProgress.hide();
                                                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(),
                                                        R.string.warning, mes);
                                            }
                                        }
                                    }).execute();
                                }
                            }

                            @Override
                            public void onNegativeAction() {

                            }
                        });

                return false;
            }
        });
    }

    /**
     * Builds each row's swipe menu with a single delete item.
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            menu.addMenuItem(removeItem());
        }
    };

    /**
     * Delete button of the swipe menu: 90 dp wide, converted to pixels for this screen, with a
     * white "delete" label.
     */
    private SwipeMenuItem removeItem() {
        SwipeMenuItem removeItem = new SwipeMenuItem(getActivity());
        removeItem.setBackground(R.drawable.bck_list_swipe_remove);
        removeItem.setWidth(DisplayUtils.dpToPx(getActivity(), 90));
        removeItem.setTitle(getResources().getString(R.string.delete));
        removeItem.setTitleColor(getResources().getColor(android.R.color.white));

        return removeItem;
    }

    /**
     * Blank 10 dp-high spacer used as the list header; it causes the one-position offset applied
     * in the click and delete handlers.
     */
    private View headerView() {
        View view = new View(getActivity());
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(getActivity(), 10));
        view.setLayoutParams(param);
        return view;
    }

    /**
     * Caches a row's child views in its tag so rebinding skips findViewById.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView date;
        public ImageButton delete;
    }
}
