/*
 * Shows a workout program as a list of entries grouped into numbered days, and lets the user add
 * days, delete entries, drag entries between days and save the program. The entries and the edit
 * flag are static, so they outlive this fragment's view. They are loaded from the arguments only
 * while the flag is null, and onDestroy resets them. The adapter reports a drag through a listener
 * that builds a floating overlay; the list's touch listener moves it and, on release, compares its
 * top with the visible rows to pick a day and an insertion index. A day with no exercises is kept
 * as a placeholder entry that holds only a day number.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.server.SaveWorkoutAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.ToastUtils;
import com.peldeno.neolife.utils.WorkoutDaysAdapter;
import com.peldeno.neolife.views.ProgressWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyWorkoutsDaysFragment extends Fragment
{

    private WorkoutDaysAdapter mAdapter;
    private FrameLayout mRoot;
    /**
     * Floating copy of the dragged row, added to mRoot during a drag and null otherwise; the touch
     * listener treats a non-null value as a drag in progress.
     */
    private View mDragView;

    /**
     * Argument keys: PROGRAM holds the WorkoutDetails array, TITLE the heading, ID the stored
     * program id (absent before the first save) and EDITABLE whether to open in edit mode.
     */
    public static final String PROGRAM = "com.peldeno.neolife.fragments.MyWorkoutsDaysFragment.PROGRAM";
    public static final String TITLE = "com.peldeno.neolife.fragments.MyWorkoutsDaysFragment.TITLE";
    public static final String ID = "com.peldeno.neolife.fragments.MyWorkoutsDaysFragment.ID";
    public static final String EDITABLE = "com.peldeno.neolife.fragments.MyWorkoutsDaysFragment.EDITABLE";

    private static final String TAG = "MyWorkoutsListFragment";

    /**
     * Null means the static state has not been loaded yet; onCreateView loads it only in that
     * case, and onDestroy sets it back to null.
     */
    public static Boolean isEditable;

    private Button mAdd;
    private StickyListHeadersListView mList;
    /**
     * Entries ordered by day, where an empty day is a single entry built from just its day number;
     * static so it survives view recreation and can be read through getDetailsList.
     */
    private static List<WorkoutDetails> mDetailsList;
    /**
     * Set from outside; onStart consumes it by scrolling to the last row after a delay, then
     * clears it.
     */
    public static boolean shouldScrollToBottom = false;
    private Button mEdit;
    private Button mBack;
    private ProgressWheelView mProgress;
    /**
     * Time of the last touch that closed a swiped row or deleted an entry; item clicks within 800
     * ms of it are dropped so the same gesture does not also open the details screen.
     */
    private long lastTouch = -1;
    private boolean shouldSave = true; // false when the user chose to discard changes
    private View mFooterView;


    /**
     * Returns the live static list rather than a copy, so changes made through it show after
     * notifyDataSetChanged; it is null after onDestroy.
     */
    public static List<WorkoutDetails> getDetailsList(){
        return mDetailsList;
    }

    /**
     * Unboxes the static Boolean, so it must only be called while isEditable is loaded, between
     * onCreateView and onDestroy.
     */
    public boolean isEditable() {
        return isEditable;
    }

    public Button getBackButton(){
        return mBack;
    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing the static state makes the next instance reload from its own arguments instead
        // of inheriting this program's list.
        isEditable = null;
        mDetailsList = null;
        shouldScrollToBottom = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_workouts_days, null);
        // Screen height, taken from index 1 of the resolution pair, sets the auto-scroll zones in
        // the drag handler.
        mDisplayHeight = DisplayUtils.getScreenResolution(getActivity())[1];
        DisplayUtils.setupWindow(getActivity(), view);

        mRoot = (FrameLayout) view.findViewById(R.id.root);
        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        mBack = (Button) view.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode both answers of the save prompt go through mEdit's handler; the
                // negative answer first clears shouldSave so that handler discards instead of
                // saving.
                if (isEditable) {
                    AlertUtils.showSaveDayAlert(getActivity(), new AlertActionListener() {
                        @Override
                        public void onPositiveAction() {
                            mEdit.performClick();
                        }

                        @Override
                        public void onNegativeAction() {
                            shouldSave = false;
                            mEdit.performClick();
                        }
                    });
                } else
                    getActivity().onBackPressed();
            }
        });


        mAdd = (Button) view.findViewById(R.id.add);
        mAdd.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                AlertUtils.showAddDayWorkoutAlert(getActivity(), mTitle, new AlertActionListener() {
                    @Override
                    public void onPositiveAction() { //добавить день
                        // The new day number is one more than the highest day present, read from
                        // the part of getDayAndPosition before the first "~~~"; on an empty list
                        // it stays 1. For days 1, 1, 2 the loop ends with newDay 3.
                        int newDay = 1;
                        for (WorkoutDetails wd : mDetailsList) {
                            int testDay = Integer.parseInt(wd.getDayAndPosition().split("~~~")[0]);
                            if (testDay >= newDay)
                                newDay = testDay + 1;
                        }
                        // A day-only entry stands for the new empty day, and scrolling to the last
                        // index brings it into view.
                        mDetailsList.add(new WorkoutDetails(newDay));
                        mAdapter.notifyDataSetChanged();

                        new ToastUtils(getActivity(), R.string.new_day_added, Toast.LENGTH_SHORT, 0);
                        mList.smoothScrollToPosition(mDetailsList.size() - 1);
                    }

                    @Override
                    public void onNegativeAction() { // добавить новое упражнение - переходим на страницу с типами упражнений
                        // Replaces this fragment on the back stack; on return, onCreateView
                        // rebuilds the view from the static list because isEditable is no longer
                        // null.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                                .replace(R.id.container, new WorkoutTypesFragment()).addToBackStack(TAG).commit();
                    }
                });

            }
        });

        mTitle = getArguments().getString(TITLE);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);


        mList = (StickyListHeadersListView) view.findViewById(R.id.items);

        // The 10 dp header view sits before the data rows, which is why the drag code shifts child
        // and visible positions by one.
        mList.addHeaderView(headerView(), null, false);
        mList.addFooterView(footerView(), null, false);

        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A tap while a row is swiped open only closes it; the event is consumed and
                // lastTouch stamped so the matching item click is dropped.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && mAdapter.getSwipedView() != null) {
                    mAdapter.closeSwipedView();
                    lastTouch = System.currentTimeMillis();
                    return true;
                } else if (mDragView != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // With a single entry there is nowhere to move it, so a release just ends
                        // the drag.
                        if (mDetailsList.size() > 1) {
                            // The overlay's top is the drop point that is compared against the row
                            // marks built below.
                            int top = mDragView.getTop();

                            // First visible data index, reduced by one for the header view once
                            // the list is scrolled past it.
                            final int firstVisiblePosition = mList.getFirstVisiblePosition() == 0 ? 0 : mList.getFirstVisiblePosition() - 1;

                            // получаем список элементов, с привязанными к ним hunk-ами
                            ArrayList<ListItem> topsOfViews = new ArrayList<>();
                            int currentDay = 0;
                            boolean hasHeader = false; // имеется ли в списке header
                            // Builds marks for each visible row, placed at the row top plus a
                            // fixed dp offset. Rows of 15 dp or less are the header; once one is
                            // seen, child indexes run one ahead of data indexes. currentDay starts
                            // from the first row's own day and grows by one at each later row that
                            // carries a day mark, so it assumes the visible days are consecutive.
                            for (int i = 0; i < mList.getWrappedList().getChildCount(); i++) {
                                View child = mList.getWrappedList().getChildAt(i);
                                if (child.getHeight() > DisplayUtils.dpToPx(getActivity(), 15)) {
                                    int position = hasHeader ? i - 1 : i; // при наличии заголовка в массиве элементов списка позиция элементов со сдвигом на 1 влево
                                    // если случай A
                                    if (child.getHeight() < DisplayUtils.dpToPx(getActivity(), 35)) {
                                        if (currentDay == 0) currentDay = mDetailsList.get(position + firstVisiblePosition).getDay();
                                        else {
                                            currentDay++;
                                        }

                                        topsOfViews.add(new ListItem(child.getTop() + DisplayUtils.dpToPx(getActivity(), 50), currentDay));
                                    }
                                    // если случай C
                                    else if (child.getHeight() > DisplayUtils.dpToPx(getActivity(), 85)) {
                                        if (currentDay == 0) currentDay = mDetailsList.get(position + firstVisiblePosition).getDay();
                                        else {
                                            currentDay++;
                                        }
                                        topsOfViews.add(new ListItem(child.getTop() + DisplayUtils.dpToPx(getActivity(), 50), currentDay));

                                        topsOfViews.add(new ListItem(child.getTop() + DisplayUtils.dpToPx(getActivity(), 75), mDetailsList.get(position + firstVisiblePosition), currentDay));
                                    }
                                    // если просто random-упражнение в середине дня - случай B
                                    else {
                                        if (currentDay == 0) currentDay = mDetailsList.get(position + firstVisiblePosition).getDay();
                                        topsOfViews.add(new ListItem(child.getTop() + DisplayUtils.dpToPx(getActivity(), 50), mDetailsList.get(position + firstVisiblePosition), currentDay));
                                    }

                                } else {
                                    hasHeader = true;
                                }
                            }

                            // -------------- получаем рабочий клон элемента --------------
                            WorkoutDetails copyDetails = null;
                            // The entry is dropped as a copy with id -1 at the new place, and the
                            // original is removed only after the copy is in the list.
                            try {
                                copyDetails = (WorkoutDetails) mDraggedWD.clone();
                                copyDetails.setId(-1);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            getOldPosition();
                            // The day is chosen first, then the index within it; -9 means the drop
                            // landed on the dragged entry itself, and the list is then left
                            // unchanged.
                            int newDay = getDraggedDay(top, topsOfViews); // определяем день, в который идем
                            final int newPosition = getDraggedPosition(top, newDay, topsOfViews); // определяем позицию, в которую идем в нужном дне

                            if (newPosition != -9) {

                                copyDetails.setDay(newDay);
                                mDetailsList.add(newPosition, copyDetails);

                                // проверяем на наличие пустых дней и добавляем их вместо убранных. оставляя видимость, что в нужно дне нет упражнений (который стал пустым)
                                int daysCount = 0;
                                // When moving to another day, daysCount counts the entries still
                                // in the old day. A value of 1 means only the original is left, so
                                // a placeholder for that day goes in at its index before the
                                // original is removed. A move within the same day leaves daysCount
                                // at 0.
                                int daysFirstOccurrence = 0;
                                for (int i = 0; i < mDetailsList.size(); i++) {
                                    if (mDetailsList.get(i).getDay() == mDraggedWD.getDay()) {
                                        if (newDay != mDraggedWD.getDay()) {
                                            daysCount++;
                                            daysFirstOccurrence = i;
                                        }
                                    }
                                }

                                if (daysCount == 1)
                                    mDetailsList.add(daysFirstOccurrence, new WorkoutDetails(mDraggedWD.getDay()));

                                // удаляем нашего родимого (который был поставлен в DragListener)
                                long code = System.currentTimeMillis();
                                // The original is stamped with the current time after the copy was
                                // made, and the first entry carrying that stamp is removed.
                                mDraggedWD.setTimeOfDrop(code);
                                Iterator<WorkoutDetails> it = mDetailsList.listIterator();
                                while (it.hasNext()) {
                                    WorkoutDetails wd = it.next();

                                    if (wd.getTimeOfDrop() == code) {
                                        it.remove();
                                        break;
                                    }
                                }


                                // добавляем дней, в которых не оказалось упражнений
                                // самое первое упр-ие == не day 1 - добавляем день 1
                                // если между 2 соседними упр-ми дней >= 2 - ставим пустые дни
                                for (int i = 0; i < mDetailsList.size(); i++) {
                                    // Fills gaps in the day numbers. A list that does not start at
                                    // day 1 gets a day-1 placeholder at the front, and each later
                                    // step inserts the day just below any entry that is more than
                                    // one day past its predecessor. Example: days [3, 3] become
                                    // [1, 3, 3] at i = 0 and [1, 2, 3, 3] at i = 1.
                                    if (i == 0) {
                                        if (mDetailsList.get(0).getDay() != 1)
                                            mDetailsList.add(0, new WorkoutDetails(1));
                                    } else {
                                        if (mDetailsList.get(i - 1).getDay() + 1 < mDetailsList.get(i).getDay()) {
                                            mDetailsList.add(i, new WorkoutDetails(mDetailsList.get(i).getDay() - 1));
                                        }
                                    }
                                }

                            }
                        }
                        // Runs on every release during a drag, even one that moved nothing: it
                        // drops the overlay and restores full alpha on any entry below 1.
                        isDragged = false;
                        mRoot.removeView(mDragView);
                        mDragView = null;
                        for (WorkoutDetails wd : mDetailsList)
                            if (wd.getAlpha() < 1)
                                wd.setAlpha(1);
                        mAdapter.notifyDataSetChanged();
                    }


                    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // isDragged tells cancelDrag that the finger moved, so the drag ends here
                        // on release rather than through cancelDrag.
                        isDragged = true;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // The overlay follows the touch y. The list scrolls 70 dp over 300 ms when
                        // y is in the top fifth or below three quarters of the screen height; on a
                        // 1920 px screen that is y < 384 or y > 1440.
                        params.topMargin = (int) event.getY();
                        mDragView.setLayoutParams(params);
                        if (event.getY() < mDisplayHeight / 5) {
                            mList.smoothScrollBy(-DisplayUtils.dpToPx(getActivity(), 70), 300);
                        } else if (event.getY() > (mDisplayHeight / 4) * 3) {
                            mList.smoothScrollBy(DisplayUtils.dpToPx(getActivity(), 70), 300);
                        }
                        return true;
                    }
                    // Other actions during a drag are passed on to the list.
                    return false;
                } else return false;
            }
        });

        // Loads the static state once, either from the arguments when they hold a program or as an
        // empty editable program; a recreated view keeps the list as edited so far.
        if (isEditable == null) {
            if (getArguments().containsKey(PROGRAM)) {
                isEditable = getArguments().getBoolean(EDITABLE);
                WorkoutDetails[] detailsArray = (WorkoutDetails[]) getArguments().getParcelableArray(PROGRAM);
                mDetailsList = new LinkedList<>(Arrays.asList(detailsArray));
            } else {
                isEditable = true;
                mDetailsList = new LinkedList<>();
            }
        }

        // mFooterView already exists because footerView ran above; its divider is hidden when the
        // program is empty.
        if (mDetailsList != null) {
            if (mDetailsList.size() == 0)
                mFooterView.setVisibility(View.INVISIBLE);
        } else
            mDetailsList = new LinkedList<>();



        // The adapter shares the same list object, so edits made in place plus
        // notifyDataSetChanged refresh the rows.
        mAdapter = new WorkoutDaysAdapter(getActivity(), mDetailsList, mWorkoutAdapterListener);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {

                if (mAdapter.getSwipedView() == null && lastTouch + 800 < System.currentTimeMillis()) {
                    WorkoutDetails details = (WorkoutDetails) parent.getAdapter().getItem(pos);
                    Bundle arguments = new Bundle();
                    arguments.putParcelable(MyWorkoutsDetailsFragment.PROGRAM, details);
                    arguments.putBoolean(MyWorkoutsDetailsFragment.EDITABLE, isEditable);

                    MyWorkoutsDetailsFragment fragment = new MyWorkoutsDetailsFragment();
                    fragment.setArguments(arguments);

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, fragment).addToBackStack(TAG).commit();
                }
            }

        });


        mEdit = (Button) view.findViewById(R.id.edit);
        mEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The button's label holds the mode: while it reads edit, the screen is in view
                // mode. Entering edit mode on an empty program opens the add dialog straight away.
                if (mEdit.getText().toString().equals(getResources().getString(R.string.edit))) {
                    mEdit.setText(getResources().getString(R.string.save));
                    mAdd.setVisibility(View.VISIBLE);
                    isEditable = true;
                    if (mDetailsList.size() == 0)
                        mAdd.performClick();
                    mAdapter.setEditable(true);
                } else {
                    // Saving needs a connection; when offline, the listener's positive action
                    // opens Wi-Fi settings. The label and mode switch back only in save's success
                    // callback, so a failed or skipped save stays in edit mode.
                    if (shouldSave) {
                        if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                            @Override
                            public void onPositiveAction() {
                                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }

                            @Override
                            public void onNegativeAction() {

                            }
                        }))
                            save();
                    } else {
                        // Discard path: shouldSave is reset for the next time and edit mode is
                        // left without saving, while the in-memory list keeps its edits.
                        shouldSave = true;
                        mEdit.setText(getResources().getString(R.string.edit));
                        mAdd.setVisibility(View.GONE);
                        isEditable = false;
                        mAdapter.setEditable(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // New programs, or ones passed with EDITABLE set, open straight into edit mode by running
        // the same click handler.
        if (isEditable && mEdit.getText().toString().equals(getResources().getString(R.string.edit)))
            mEdit.performClick();

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });



        return view;
    }//end onCreateView method

    @Override
    public void onStart() {
        super.onStart();
        // The 500 ms delay lets the list lay out before the last row is selected; the flag is
        // cleared even if the view is gone by then.
        if (shouldScrollToBottom) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mList != null && mList.getAdapter() != null) {
                        mAdapter.notifyDataSetChanged();
                        mList.requestFocusFromTouch();
                        mList.setSelection(mAdapter.getCount() - 1);
                    }
                    shouldScrollToBottom = false;
                }
            }, 500);
        }
    }

    private int mDisplayHeight;

    private boolean isDragged = false;

    private WorkoutDetails mDraggedWD;
    private int mDragViewOriginalY;
    private int mDragViewOriginalHeight;

    WorkoutDaysAdapter.WorkoutAdapterListener mWorkoutAdapterListener = new WorkoutDaysAdapter.WorkoutAdapterListener() {
        @Override
        public void deleteItem(WorkoutDetails wd) {

            // Stamping lastTouch stops the delete tap from also opening the entry.
            lastTouch = System.currentTimeMillis();

            // If the entry is the only one in its day, a placeholder for that day is inserted
            // first so the day stays after removal; deleting the single entry of day 2 leaves a
            // day-2 placeholder.
            int countDays = 0;
            int firstPos = 0;
            for (int i = 0; i < mDetailsList.size(); i++) {
                if (mDetailsList.get(i).getDay() == wd.getDay()) {
                    countDays++;
                    firstPos = i;
                }
            }
            if (countDays == 1)
                mDetailsList.add(firstPos, new WorkoutDetails(wd.getDay()));

            // Only the first entry equal to wd is removed.
            Iterator<WorkoutDetails> it = mDetailsList.listIterator();
            while (it.hasNext()) {
                WorkoutDetails t = it.next();

                if (t.equals(wd)) {
                    it.remove();
                    break;
                }
            }


            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void dragItem(int dy, int y, View viewToDrag, WorkoutDetails wd) {
            // The dragged entry and the row geometry are recorded on every call, but the overlay
            // is built only on the first call of a drag.
            mDraggedWD = wd;
            mDragViewOriginalY = y;
            mDragViewOriginalHeight = viewToDrag.getHeight();
            if (mDragView == null) {


                mDragView = getActivity().getLayoutInflater().inflate(R.layout.item_drag_workout_details, null); // сам же создаем ему view, чтобы его двигать

                mDragView.setAlpha(0.9f);

                if (((ImageView) viewToDrag.findViewById(R.id.image)).getDrawable() != null)
                    ((ImageView) mDragView.findViewById(R.id.image)).setImageDrawable(((ImageView) viewToDrag.findViewById(R.id.image)).getDrawable());
                ((TextView) mDragView.findViewById(R.id.name)).setText(((TextView) viewToDrag.findViewById(R.id.name)).getText().toString());

                ((TextView) mDragView.findViewById(R.id.name)).setText(((TextView) viewToDrag.findViewById(R.id.name)).getText().toString());
                ((TextView) mDragView.findViewById(R.id.param1)).setText(((TextView) viewToDrag.findViewById(R.id.param1)).getText().toString());
                ((TextView) mDragView.findViewById(R.id.param2)).setText(((TextView) viewToDrag.findViewById(R.id.param2)).getText().toString());
                ((TextView) mDragView.findViewById(R.id.param3)).setText(((TextView) viewToDrag.findViewById(R.id.param3)).getText().toString());

                // Elevation is only set on API levels above KITKAT_WATCH, where setElevation
                // exists.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                    mDragView.setElevation(12);

                mRoot.addView(mDragView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The overlay starts 24 dp above the reported y until the first ACTION_MOVE places
                // it at the touch point.
                params.topMargin = y - DisplayUtils.dpToPx(getActivity(), 24);
                mDragView.setLayoutParams(params);
            }
        }

        @Override
        public void cancelDrag() {
            // Ignored once the finger has moved, because the release in the touch listener then
            // ends the drag.
            if (!isDragged) {
                mRoot.removeView(mDragView);
                mDragView = null;
                for (WorkoutDetails wd : mDetailsList)
                    if (wd.getAlpha() < 1)
                        wd.setAlpha(1);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private void save()
    {
        // A missing ID marks a program never saved and is sent as -1.
        int id;
        if (getArguments().containsKey(ID))
            id = getArguments().getInt(ID);
        else
            id = -1;
        mProgress.show();
        new SaveWorkoutAsync(getActivity(), DBHelper.getInstance(getActivity()).getUser().getKey(), mTitle, id, mDetailsList, new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The callbacks may arrive after the fragment is detached, so UI work runs only
                // while isAdded.
                if (isAdded()) {
                    mProgress.hide();
                    new ToastUtils(getActivity(), R.string.synced_succ, Toast.LENGTH_SHORT, 0);
                    // Later saves then read this id from the arguments instead of sending -1.
                    if (id == -1) getArguments().putInt(MyWorkoutsDaysFragment.ID, (Integer) response); // запоминаем id при первом сохранении
                    mEdit.setText(getResources().getString(R.string.edit));
                    mAdd.setVisibility(View.GONE);
                    isEditable = false;
                    mAdapter.setEditable(false);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    mProgress.hide();
                    new ToastUtils(getActivity(), R.string.sync_failed, Toast.LENGTH_SHORT, 1);
                }
            }
        }).execute();

    }

    private String mTitle;

    /**
     * A 10 dp spacer above the first row; the drag code recognises it by its small height.
     */
    private View headerView() {
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * A half-dp divider below the last row, kept in mFooterView; setBackgroundDrawable is used
     * below API 16, where setBackground is absent.
     */
    private View footerView()
    {
        mFooterView = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 0.5f));
        mFooterView.setLayoutParams(params);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            mFooterView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        else
            mFooterView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        return mFooterView;
    }

    /**
     * A mark built during a drop: top is a y offset into its row, wd is null for a day mark and
     * set for an exercise, and day is the day the mark belongs to.
     */
    private class ListItem {
        int top;
        WorkoutDetails wd;
        int day = -1;

        public ListItem(int top, WorkoutDetails wd, int day) {
            this.top = top;
            this.wd = wd;
            this.day = day;
        }
        public ListItem(int top, int day) {
            this.top = top;
            this.day = day;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public WorkoutDetails getWd() {
            return wd;
        }

        public void setWd(WorkoutDetails wd) {
            this.wd = wd;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }

    /**
     * Index of the first entry equal to the dragged one, or 0 when none matches.
     */
    private int getOldPosition() {
        for (int i = 0; i < mDetailsList.size(); i++)
            if (mDetailsList.get(i).equals(mDraggedWD)){
                return i;
            }
        return 0;
    }

    /**
     * Picks the day of the last day mark at or above draggedTop; if the visible rows start
     * mid-day, a synthetic mark at 50 dp carries the first row's day. Example: with marks at 100
     * px (day 2) and 400 px (day 3), a top of 250 gives day 2, a top of 500 gives day 3, and a top
     * of 50 also gives day 2, since the first mark wins when nothing is above it.
     */
    private int getDraggedDay(int draggedTop, ArrayList<ListItem> topsOfViews) {
        ArrayList<ListItem> headers = new ArrayList<>();

        if (topsOfViews.get(0).getWd() != null) {
            headers.add(new ListItem(DisplayUtils.dpToPx(getActivity(), 50), topsOfViews.get(0).getDay()));
        }

        for (ListItem li : topsOfViews)
            if (li.getWd() == null)
                headers.add(li);

        int day = -1;
        if (headers.size() == 0) {
            day = topsOfViews.get(0).getDay();
        } else if (headers.size() == 1) {
            day = headers.get(0).getDay();
        } else {
            for (int i = 1; i < headers.size(); i++) {
                if (draggedTop < headers.get(i).getTop()) {
                    return headers.get(i - 1).getDay();
                }
            }
            day = headers.get(headers.size() - 1).getDay();
        }

        return day;
    }

    /**
     * Scans from the end for the last entry whose id is below 99999, and returns null when none
     * qualifies.
     */
    private WorkoutDetails getLastRealElement(List<WorkoutDetails> list) {
        for (int i = list.size() - 1; i > -1; i--)
            if (list.get(i).getId() < 99999) {
                return list.get(i);
            }
        return null;
    }

    /**
     * Returns the index in mDetailsList at which to insert the copy, or -9 when it would land on
     * the dragged entry. Within the target day it takes the first entry whose visible mark lies
     * below draggedTop; failing that, it takes the index of the first entry of day + 1, which
     * places the copy at the end of the day.
     */
    private int getDraggedPosition(int draggedTop, int day, ArrayList<ListItem> topsOfViews) {
        int draggedPosition = -1;

        ArrayList<ListItem> topsOfViews_NoHeaders = new ArrayList<>();
        for (ListItem li: topsOfViews)
            if (li.getWd() != null)
                topsOfViews_NoHeaders.add(li);

        for (int i = 0; i < mDetailsList.size(); i++) {
            if (mDetailsList.get(i).getDay() == day) {
                // случай, когда летящий наш пешик попал в рамки того или иного упр-я в эталонном массиве
                for (int j = 0; j < topsOfViews_NoHeaders.size(); j++)
                    if (topsOfViews_NoHeaders.get(j).getWd().equals(mDetailsList.get(i))) {
                        if ((topsOfViews_NoHeaders.get(j).getTop() > draggedTop)) {
                            if (topsOfViews_NoHeaders.get(j).getWd().equals(mDraggedWD)) { //если мы тащим над самим собой
                                draggedPosition = -9;
                            } else draggedPosition = i;
                            break;
                        }
                    }
                if (draggedPosition != -1) break;
            } else if (mDetailsList.get(i).getDay() == day + 1) { // мы в конце существующего дня
                if (draggedPosition == -1) {
                    draggedPosition = i;
                    break;
                }
            }
        }


        // если первый день является последним и мы бросаем за его рамки
        if (draggedPosition != -9)
            if (draggedPosition == -1) {
                // Fallbacks when nothing matched: append when the drop is below the last visible
                // mark and that mark is the last real entry, use index 0 for day 1, and otherwise
                // insert just after the last entry of an earlier day, scanning from the end.
                if (getLastRealElement(mDetailsList) != null && getLastRealElement(mDetailsList).equals(topsOfViews.get(topsOfViews.size() - 1).getWd()) && (draggedTop > topsOfViews.get(topsOfViews.size() - 1).getTop())) {
                    draggedPosition = mDetailsList.size();
                } else if (day == 1)
                    draggedPosition = 0;
                else // мы разместились в нутри 2-х дней, где день N уже существует, а день N+1 будет
                    for (int i = mDetailsList.size() - 1; i > 0; i--) {
                        if (mDetailsList.get(i - 1).getDay() < day) {
                            draggedPosition = i;
                            break;
                        }
                    }
            }
        return draggedPosition;
    }


    /**
     * Counts the entries of the given day, placeholders included.
     */
    private int getDaysCountInList(int day) {
        int count = 0;
        for (WorkoutDetails wd : mDetailsList)
            if (wd.getDay() == day)
                count++;

        return count;
    }

}
