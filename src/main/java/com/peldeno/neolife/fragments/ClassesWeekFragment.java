/*
 * Shows the next seven days, starting today, as a list, and opens the class schedule of the day
 * the user taps. A tap stores the day in mCurrentDay, checks connectivity, shows the progress
 * wheel and fetches that weekday's classes for the branch loaded in onCreate. mApiResponseListener
 * then stamps every class with the tapped date. An empty result raises a warning. Otherwise, when
 * a stored user has a key, the user's info is refreshed and saved first, and only then does
 * ClassesDayFragment replace this screen. Without a keyed user the screen is replaced at once.
 * mCurrentDay is shared state between the click handler and the asynchronous callbacks.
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
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.ClassSchedule;
import com.peldeno.neolife.models.Day;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.GetClassesAsync;
import com.peldeno.neolife.server.UserInfoAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.StringUtils;
import com.peldeno.neolife.views.ProgressWheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ClassesWeekFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = ClassesWeekFragment.class.getSimpleName();
    
    private ListView mList;
    private ProgressWheelView mProgress;
    /**
     * Built once per view creation by initCalendar; index 0 is today.
     */
    private Day[] mDays;
    /**
     * The branch the user has selected, read from the local database; its ID scopes the class
     * request.
     */
    private Branch mBranch;
    /**
     * Set on each tap and read later by the callbacks, so a second tap before a response arrives
     * changes which date and weekday the response is paired with.
     */
    private Day mCurrentDay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBranch = DBHelper.getInstance(getActivity()).getUsedByUserBranch();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classes, null);
        DisplayUtils.setupWindow(getActivity(), v);
        
        View back = v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        mDays = initCalendar();
        
        mList = (ListView) v.findViewById(R.id.items);
        // The header is added as non-selectable, so its row ignores taps. ListView then wraps the
        // ArrayAdapter in a header-aware adapter, which shifts every day's position by one.
        mList.addHeaderView(headerView(), null, false);
        
        // Each row is a single TextView showing the weekday name, with the day-of-month image on
        // the left and an arrow on the right.
        ArrayAdapter<Day> adapter = new ArrayAdapter<Day>(getActivity(), R.layout.item_classes_week, mDays) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Day day = getItem(position);
                
                ViewHolder holder;
                View row = convertView;

                if (row == null) {
                    // The inflated root is cast straight to TextView, so item_classes_week must
                    // have a TextView as its root.
                    row = inflater.inflate(R.layout.item_classes_week, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) row;
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }
                
                holder.title.setText(StringUtils.getDayString(getActivity(), day.getDayOfWeek()));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(getDayResource(day.getDateOfMonth()), 0, R.drawable.ic_right_arrow, 0);
                
                return row;
            }
        };
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() returns the header-aware wrapper, whose getItem accounts for
                // the header row. Reading from the ArrayAdapter directly with this position would
                // be off by one.
                mCurrentDay = (Day) parent.getAdapter().getItem(position);
                // When isOnline returns false nothing is fetched. The listener's positive action
                // then opens the Wi-Fi settings screen, and its negative action does nothing.
                if (NetworkUtils.isOnline(getActivity(),
                        2,
                        new AlertActionListener() {

                            @Override
                            public void onPositiveAction() {
                                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }

                            @Override
                            public void onNegativeAction() {
                                // alert canceled
                            }
                        })) {
                    // The wheel is hidden in the error paths and for a day without classes. On
                    // success the whole screen is replaced.
                    mProgress.show();
                    new GetClassesAsync(getActivity(), mCurrentDay.getDayOfWeek(), mBranch.getBranchID(), mApiResponseListener).execute();
                }
            }
        });
        
        // This is assigned after the click listener is attached, which works because clicks can
        // only arrive after onCreateView returns.
        mProgress = (ProgressWheelView) v.findViewById(R.id.progress);
        
        return v;
    }
    
    /**
     * A blank 10dp spacer above the first day; it is purely visual.
     */
    private View headerView() {
        View headerView = new View(getActivity());
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10));
        headerView.setLayoutParams(headerParams);
        return headerView;
    }
    
    /**
     * Every callback first checks isAdded, because the request can finish after the fragment has
     * been detached, when getActivity would be null.
     */
    ApiResponseListener mApiResponseListener = new ApiResponseListener() {
        
        @Override
        public void onSuccess(Object result) {
            if (!isAdded()) {
                return;
            }
            // The result is cast unchecked to a list of ClassSchedule, so the request must deliver
            // exactly that type.
            final ArrayList<ClassSchedule> classes = (ArrayList<ClassSchedule>) result;
            for (ClassSchedule classSchedule : classes) {
                classSchedule.setDate(mCurrentDay.getDate());
            }
            if (classes.size() == 0) {
                mProgress.hide();
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING,
                        getActivity(),
                        R.string.warning,
                        R.string.no_classes_this_day);
            } else {
                final User user = DBHelper.getInstance(getActivity()).getUser();
                if(user != null && user.getKey() != null) {
                    // The class list is shown only after the user refresh succeeds; if it fails,
                    // an error is shown and the user stays on the week list.
                    UserInfoAsync async = new UserInfoAsync(getActivity(), user.getKey(), new ApiResponseListener() {
                        
                        @Override
                        public void onSuccess(Object result) {
                            if (!isAdded()) {
                                return;
                            }
                            String key = user.getKey();
                            User newUser = (User) result;
                            // The stored key is copied onto the fetched user so the saved record
                            // keeps it.
                            newUser.setKey(key);
                            DBHelper.getInstance(getActivity()).updateUser(newUser);

                            // commitAllowingStateLoss does not throw when the callback arrives
                            // after the activity has saved its state, which plain commit would.
                            // The back-stack entry lets Back return to the week list.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                                    .replace(R.id.container, ClassesDayFragment.newInstance(mCurrentDay.getDayOfWeek(), classes))
                                    .addToBackStack("ClassesWeekFragment")
                                    .commitAllowingStateLoss();
                        }
                        
                        @Override
                        public void onError(String errorMessage) {
                            if (!isAdded()) {
                                return;
                            }
                            mProgress.hide();
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                                    getActivity(),
                                    R.string.warning,
                                    errorMessage);
                        }
                    });
                    async.execute();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, ClassesDayFragment.newInstance(mCurrentDay.getDayOfWeek(), classes))
                            .addToBackStack("ClassesWeekFragment")
                            .commitAllowingStateLoss();
                }
            }
        }
        
        @Override
        public void onError(String errorMessage) {
            if (!isAdded()) {
                return;
            }
            mProgress.hide();
            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                    getActivity(),
                    R.string.warning,
                    errorMessage);
        }
    };
    
    /**
     * Maps a day of the month to its image. Values 1 to 30 pick the matching dayNN drawable, and
     * anything else, including 31, falls through to day31; for example, 7 gives day07.
     */
    private int getDayResource(int date) {
        return date == 1 ? R.drawable.day01 :
            date == 2 ? R.drawable.day02 :
            date == 3 ? R.drawable.day03 :
            date == 4 ? R.drawable.day04 :
            date == 5 ? R.drawable.day05 :
            date == 6 ? R.drawable.day06 :
            date == 7 ? R.drawable.day07 :
            date == 8 ? R.drawable.day08 :
            date == 9 ? R.drawable.day09 :
            date == 10 ? R.drawable.day10 :
            date == 11 ? R.drawable.day11 :
            date == 12 ? R.drawable.day12 :
            date == 13 ? R.drawable.day13 :
            date == 14 ? R.drawable.day14 :
            date == 15 ? R.drawable.day15 :
            date == 16 ? R.drawable.day16 :
            date == 17 ? R.drawable.day17 :
            date == 18 ? R.drawable.day18 :
            date == 19 ? R.drawable.day19 :
            date == 20 ? R.drawable.day20 :
            date == 21 ? R.drawable.day21 :
            date == 22 ? R.drawable.day22 :
            date == 23 ? R.drawable.day23 :
            date == 24 ? R.drawable.day24 :
            date == 25 ? R.drawable.day25 :
            date == 26 ? R.drawable.day26 :
            date == 27 ? R.drawable.day27 :
            date == 28 ? R.drawable.day28 :
            date == 29 ? R.drawable.day29 :
            date == 30 ? R.drawable.day30 :
                R.drawable.day31;
    }

    private static class ViewHolder {
        public TextView title;
    }
    
    /**
     * Starts from the current time and advances the calendar one day per slot, so month and year
     * boundaries roll over correctly.
     */
    private Day[] initCalendar() {
        Day[] days = new Day[7];
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < days.length; i++) {
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int date = cal.get(Calendar.DAY_OF_MONTH);
            days[i] = new Day(date, cal.get(Calendar.DAY_OF_WEEK));
            // Calendar.MONTH is zero-based, hence the + 1. Parsing the built string back strips
            // the time of day, leaving midnight of that date in the default time zone.
            String dtStart = year + "-" + (month + 1) + "-" + date;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dateObj = format.parse(dtStart);
                days[i].setDate(dateObj);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
