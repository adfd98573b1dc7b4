/*
 * Shows one of two kinds of diet list for the stored user and opens a tapped diet's details. The
 * mode passed through newInstance decides which list request runs in onCreateView, how each row is
 * cast and filled, and which detail request a tap starts. Each request runs only after a
 * connectivity check and shows the parent's shared progress wheel. Each callback hides the wheel
 * again, but only while the fragment is still added. The list callback builds an adapter over the
 * returned array, and the detail callbacks swap a detail fragment into the activity's container on
 * the back stack.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.peldeno.neolife.models.DailyDiet;
import com.peldeno.neolife.models.DailyDietMeal;
import com.peldeno.neolife.models.GeneralDiet;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.GetDailyDietInfoAsync;
import com.peldeno.neolife.server.GetDailyDietListAsync;
import com.peldeno.neolife.server.GetGeneralDietInfoAsync;
import com.peldeno.neolife.server.GetGeneralDietListAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;

public class MyDietsListFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the mode; onCreateView reads it back.
     */
    private static final String MODE = "com.peldeno.neolife.fragments.MyDietsListFragment.MODE";
    private static final String TAG = "MyDietsListFragment";

    /**
     * Mode values. Any other value still fetches the daily list through the else branch, but taps
     * then open nothing and rows stay blank.
     */
    public static final int GENERAL_DIETS = 0;
    public static final int DAILY_DIETS = 1;

    private int mMode;
    /**
     * Loaded from the local database in onCreateView; its key is sent with all four requests made
     * here.
     */
    private User mUser;
    private ListView mList;
    /**
     * Rebuilt on each successful list response around the returned array.
     */
    private ArrayAdapter<Object> mAdapter;

    /**
     * Keeps the mode in the arguments so it survives the system recreating the fragment.
     */
    public static MyDietsListFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        MyDietsListFragment fragment = new MyDietsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diets_list, null);
        // Assumes creation through newInstance, since arguments are otherwise null.
        mMode = getArguments().getInt(MODE);
        mUser = DBHelper.getInstance(getActivity()).getUser();
        mList = (ListView) rootView.findViewById(R.id.items);
        // A non-selectable thin divider under the last row, added before the list request sets an
        // adapter.
        mList.addFooterView(footerView(), null, false);
        // Offline, nothing is fetched and the list shows only the footer; the listener opens Wi-Fi
        // settings on its positive action.
        if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
            @Override
            public void onPositiveAction() {
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onNegativeAction() {}
        })) {
            // The wheel is static and owned by the parent, so it may be null once the parent's
            // view is gone.
            if (MyDietsTypesFragment.progress != null) {
                MyDietsTypesFragment.progress.show();
            }
            // Both requests report to the same listener, whose result array holds GeneralDiet or
            // DailyDiet items to match the mode.
            if (mMode == GENERAL_DIETS) {
                new GetGeneralDietListAsync(getActivity(), mUser.getKey(), mResponseListener).execute();
            } else {
                new GetDailyDietListAsync(getActivity(), mUser.getKey(), mResponseListener).execute();
            }
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks the parent's adapter rather than mAdapter, so positions line up with
                // whatever the ListView wraps around the footer.
                Object object = parent.getAdapter().getItem(position);
                if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onNegativeAction() {}
                })) {
                    if (MyDietsTypesFragment.progress != null) {
                        MyDietsTypesFragment.progress.show();
                    }
                    // The cast holds because the adapter was built in this same mode.
                    if (mMode == GENERAL_DIETS) {
                        openGeneralDiet((GeneralDiet) object);
                    } else if (mMode == DAILY_DIETS) {
                        openDailyDiet((DailyDiet) object);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Fetches a general diet's full details by ID and shows them in GeneralDietFragment. The
     * transaction replaces the activity's container, is pushed under TAG so back returns here, and
     * slides in both directions. The isAdded guard skips the callback once the fragment has left
     * its activity, when getActivity would no longer serve.
     */
    private void openGeneralDiet(final GeneralDiet generalDiet) {
        new GetGeneralDietInfoAsync(getActivity(), mUser.getKey(), generalDiet.getDietID(), new ApiResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (isAdded()) {
                    if (MyDietsTypesFragment.progress != null) {
                        MyDietsTypesFragment.progress.hide();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, GeneralDietFragment.newInstance((GeneralDiet) result)).addToBackStack(TAG).commit();
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    if (MyDietsTypesFragment.progress != null) {
                        MyDietsTypesFragment.progress.hide();
                    }
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, message);
                }
            }
        }).execute();
    }

    /**
     * Fetches a daily diet's meals by ID. The response carries only the meal array, so the title
     * for DailyDietFragment comes from the tapped list item.
     */
    private void openDailyDiet(final DailyDiet dailyDiet) {
        new GetDailyDietInfoAsync(getActivity(), mUser.getKey(), dailyDiet.getDietID(), new ApiResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (isAdded()) {
                    if (MyDietsTypesFragment.progress != null) {
                        MyDietsTypesFragment.progress.hide();
                    }
                    DailyDietMeal[] meals = (DailyDietMeal[]) result;
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, DailyDietFragment.newInstance(dailyDiet.getDietName(), meals)).addToBackStack(TAG).commit();
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    if (MyDietsTypesFragment.progress != null) {
                        MyDietsTypesFragment.progress.hide();
                    }
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, message);
                }
            }
        }).execute();
    }

    /**
     * Created in the field initializer, so it already exists when onCreateView hands it to the
     * list request.
     */
    ApiResponseListener mResponseListener = new ApiResponseListener() {
        @Override
        public void onSuccess(Object result) {
            if (isAdded()) {
                if (MyDietsTypesFragment.progress != null) {
                    MyDietsTypesFragment.progress.hide();
                }
                Object[] items = (Object[]) result;
                // An empty result shows a warning, yet the adapter is still set, so the list ends
                // up empty rather than keeping old rows.
                if (items.length == 0) {
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning,
                            R.string.no_diets);
                }
                // Reuses the workout-program row layout; a ViewHolder stored as the row's tag
                // spares recycled rows their view lookups.
                mAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.item_workout_program, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = convertView;
                        ViewHolder holder;
                        if (row == null) {
                            row = getActivity().getLayoutInflater().inflate(R.layout.item_workout_program, null);
                            holder = new ViewHolder();
                            holder.title = (TextView) row.findViewById(R.id.title);
                            holder.date = (TextView) row.findViewById(R.id.date);
                            row.setTag(holder);
                        } else {
                            holder = (ViewHolder) row.getTag();
                        }
                        // Cleared first, so a missing name or date does not leave a recycled
                        // row's earlier text.
                        holder.title.setText("");
                        holder.date.setText("");
                        if (mMode == GENERAL_DIETS) {
                            GeneralDiet generalDiet = (GeneralDiet) getItem(position);
                            if (generalDiet.getDietName() != null) {
                                holder.title.setText(generalDiet.getDietName());
                            }
                            if (generalDiet.getDietDateAdded() != null) {
                                // Keeps the text before the first space: "day time" shows "day",
                                // and a value with no space is shown whole.
                                holder.date.setText(generalDiet.getDietDateAdded().split(" ")[0]);
                            }
                        } else if (mMode == DAILY_DIETS) {
                            DailyDiet dailyDiet = (DailyDiet) getItem(position);
                            if (dailyDiet.getDietName() != null) {
                                holder.title.setText(dailyDiet.getDietName());
                            }
                            if (dailyDiet.getDietDateAdded() != null) {
                                holder.date.setText(dailyDiet.getDietDateAdded().split(" ")[0]);
                            }
                        }
                        return row;
                    }
                };
                mList.setAdapter(mAdapter);
            }
        }

        @Override
        public void onError(String message) {
            if (isAdded()) {
                if (MyDietsTypesFragment.progress != null) {
                    MyDietsTypesFragment.progress.hide();
                }
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, message);
            }
        }
    };

    /**
     * Builds a full-width view 0.5 dp tall with the list divider drawable. setBackgroundDrawable
     * serves releases before Jelly Bean, where setBackground does not exist.
     */
    private View footerView() {
        View view = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(
                getActivity(), 0.5f));
        view.setLayoutParams(params);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        } else {
            view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        }
        return view;
    }

    /**
     * Holds a row's two text views.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView date;
    }
}
