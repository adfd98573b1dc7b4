/*
 * Sets up the news list, then, if online, loads the promotions of the user's branch with
 * GetNewsAsync. The branch id comes from DBHelper's used branch. The response fills the list
 * through showNews, or shows an alert when it is empty or fails. Tapping a row replaces the
 * container with OnePromotionFragment on the back stack. Back then returns to this list.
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
import com.peldeno.neolife.models.Promotion;
import com.peldeno.neolife.server.GetNewsAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;

/**
 * Lists the promotions of the user's current branch, loaded from the server, and opens one on tap.
 */
public class NewsFragment extends Fragment {

    /**
     * Used as the back-stack entry name for the promotion screen.
     */
    private static final String TAG = "NewsFragment";

    private ListView mList;
    private ProgressWheelView mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);

        DisplayUtils.setupWindow(getActivity(), view);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((TextView) view.findViewById(R.id.title)).setText(R.string.news);

        mList = (ListView) view.findViewById(R.id.items);
        // The header and footer are not selectable, which is what the false argument sets. The
        // header takes position 0, so promotions start at position 1.
        mList.addHeaderView(headerView(), null, false);
        mList.addFooterView(footerView(), null, false);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header-aware adapter maps the position past the spacer row.
                Promotion promotion = (Promotion) parent.getAdapter().getItem(position);
                // The same animations run on pop, so going back plays them in reverse order.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.container, OnePromotionFragment.newInstance(promotion))
                        .addToBackStack(TAG)
                        .commit();
            }
        });

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        // When offline no request is sent; the positive alert action opens Wi-Fi settings.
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
            // The branch id is read from the database, so a branch must be flagged as used by the
            // user; getUsedByUserBranch returns null otherwise.
            new GetNewsAsync(getActivity(), DBHelper.getInstance(getActivity()).getUsedByUserBranch().getBranchID(), new ApiResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    // The view and its progress may be gone by the time the response arrives, so
                    // nothing is touched once the fragment is detached.
                    if (isAdded()) {
                        mProgress.hide();
                        Promotion[] promotions = (Promotion[]) response;
                        // An empty result shows a warning and leaves the list with no adapter.
                        if (promotions.length == 0) {
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.no_news);
                        } else {
                            showNews(promotions);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if (isAdded()) {
                        mProgress.hide();
                        AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, message);
                    }
                }
            }).execute();
        }

        return view;
    }

    /**
     * Rows reuse the item_workout_program layout: the title and the date added.
     */
    private void showNews(Promotion[] promotions) {
        // getView is overridden because each row fills two text views, not the single one
        // ArrayAdapter fills by default.
        mList.setAdapter(new ArrayAdapter<Promotion>(getActivity(), R.layout.item_workout_program, promotions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Promotion item = getItem(position);

                View row = convertView;
                ViewHolder holder;

                // A recycled row already carries its holder in the tag, so findViewById runs only
                // for newly inflated rows.
                if (row == null) {
                    row = getActivity().getLayoutInflater().inflate(R.layout.item_workout_program, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) row.findViewById(R.id.title);
                    holder.date = (TextView) row.findViewById(R.id.date);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }

                // A null title or date shows as empty text, not left over from a recycled row.
                holder.title.setText(item.getPromotionTitle() != null ? item.getPromotionTitle() : "");
                holder.date.setText(item.getPromotionDateAdded() != null ? item.getPromotionDateAdded() : "");

                return row;
            }
        });
    }

    /**
     * Caches a row's two text views between uses of the same row.
     */
    private static class ViewHolder {
        public TextView title, date;
    }

    private View headerView() {
        View view = new View(getActivity());
        // A 10dp top spacer before the first row.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 10)));
        return view;
    }

    private View footerView() {
        View view = new View(getActivity());
        // A 0.5dp divider line after the last row.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getActivity(), 0.5f)));
        // setBackground only exists from API 16, so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        } else {
            view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.divider_list));
        }
        return view;
    }
}
