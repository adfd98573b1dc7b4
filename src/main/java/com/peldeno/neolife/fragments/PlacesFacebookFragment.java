/*
 * Lets the user pick a nearby place for a Facebook check-in, sharing state with
 * CheckInFacebookFragment through its static nearbyPlaces, place, mLat and mLng. When nearbyPlaces
 * is set, the list shows it. Otherwise the fragment gets the device coordinates, stores them and
 * asks GetNearbyPlacesAsync for places around them, keeping a non-empty result and its first entry
 * as the default choice. The search header sends each non-empty text as a query around the stored
 * coordinates and falls back to nearbyPlaces when cleared. Rows near the end load the next page
 * into the same adapter, and tapping a row stores it as place and goes back.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.NearbyLocation;
import com.peldeno.neolife.server.GetNearbyPlacesAsync;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.LocationUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ReboundSearchEditText;
import com.peldeno.neolife.views.ReboundSearchView;

import java.util.ArrayList;

public class PlacesFacebookFragment extends Fragment {

    private static final String TAG = PlacesFacebookFragment.class.getSimpleName();

    private ListView mList;
    private ProgressBar mProgress;
    private View mPrevView;
    private View mFooterView;

    private ArrayAdapter<NearbyLocation> mAdapter;
    /**
     * Holds the next-page request in flight, or null. getView starts a page only while this is
     * null, so at most one page loads at a time.
     */
    private GetNearbyPlacesAsync mPageTask;

    public PlacesFacebookFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_facebook, null);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgress.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_wheel_place_view));

        mList = (ListView) view.findViewById(R.id.items);
        // Older Android versions require headers and footers to be added before setAdapter, and
        // both are added ahead of every setAdapter call here. The false flag makes these rows
        // non-selectable, so onItemClick never fires for them.
        mList.addHeaderView(headerView(), null, false);
        mList.addFooterView(footerView(), null, false);

        // A list fetched earlier is reused as is, with no location or network request.
        ArrayList<NearbyLocation> places = CheckInFacebookFragment.nearbyPlaces;
        if (places != null) {
            initAdapter(inflater, places);
            mList.setAdapter(mAdapter);
        } else {
            if (LocationUtils.isLocationEnabled(getActivity())) {
                AnimationUtils.showView(mProgress);
                LocationUtils.getCoordinates(getActivity(), new LocationUtils.LocationGottenListener() {
                    @Override
                    public void done(double lat, double lng) {
                        if (isAdded()) {
                            CheckInFacebookFragment.mLat = lat;
                            CheckInFacebookFragment.mLng = lng;
                            // The empty string asks for places around the coordinates with no
                            // search text. getCurrentAccessToken() returns null when no Facebook
                            // session exists, so a logged-in session is a precondition here.
                            GetNearbyPlacesAsync async = new GetNearbyPlacesAsync(getActivity(), "", lat, lng, AccessToken.getCurrentAccessToken().getToken(), new ApiResponseListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    if (isAdded()) {
                                        AnimationUtils.hideView(mProgress);
                                        ArrayList<NearbyLocation> places = (ArrayList<NearbyLocation>) response;
                                        // An empty result leaves nearbyPlaces null, so the next
                                        // opening of this screen fetches again, and the list
                                        // meanwhile shows only its header and footer.
                                        if (places.size() > 0) {
                                            CheckInFacebookFragment.nearbyPlaces = places;
                                            // The first result becomes the preselected place,
                                            // which getView marks.
                                            CheckInFacebookFragment.place = places.get(0);
                                            initAdapter(inflater, places);
                                            mList.setAdapter(mAdapter);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String text) {
                                    if (isAdded()) {
                                        AnimationUtils.hideView(mProgress);
                                    }
                                }
                            });
                            async.execute();
                        }
                    }
                });
            } else {
                // With location off, no request is made; the positive action opens the system
                // location settings.
                LocationUtils.showAlert(getActivity(), new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(myIntent);
                    }

                    @Override
                    public void onNegativeAction() {
                    }
                });
            }
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPrevView is the row last marked, either by a tap or by getView binding the
                // chosen place; its mark is cleared before this row is marked.
                if (mPrevView != null && !mPrevView.equals(view)) {
                    mPrevView.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                }
                view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                mPrevView = view;
                // parent.getAdapter() is the wrapper that counts the header row, so it maps
                // position correctly, whereas mAdapter.getItem(position) would be one item off.
                CheckInFacebookFragment.place = (NearbyLocation) parent.getAdapter().getItem(position);
                // The choice reaches the previous screen only through the static place field.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    private View headerView() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.header_place_search, null, false);

        final ReboundSearchView back = (ReboundSearchView) view.findViewById(R.id.back);
        final ReboundSearchEditText search = (ReboundSearchEditText) view.findViewById(R.id.search);
        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    back.gotFocus();
                    search.gotFocus(back.getOldWidth());
                } else {
                    back.lostFocus();
                    search.lostFocus();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                search.clearFocus();

                // Falls back to a new empty list when nothing was fetched, since the adapter needs
                // a list to count its rows.
                initAdapter(getActivity().getLayoutInflater(), CheckInFacebookFragment.nearbyPlaces != null ? CheckInFacebookFragment.nearbyPlaces : new ArrayList<NearbyLocation>());
                mList.setAdapter(mAdapter);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change with non-empty text starts its own request. A response replaces the
                // adapter only while the text is still the one it was asked for.
                if (s.length() > 0) {
                    // Offline, the text change is ignored and the list keeps what it showed.
                    if (NetworkUtils.isOnline(getActivity(), 1, null)) {
                        AnimationUtils.showView(mProgress);
                        final String query = s.toString();
                        // Searches use the coordinates stored in CheckInFacebookFragment, which
                        // this screen updates only when it fetched the list itself.
                        GetNearbyPlacesAsync async = new GetNearbyPlacesAsync(getActivity(), query, CheckInFacebookFragment.mLat, CheckInFacebookFragment.mLng, AccessToken.getCurrentAccessToken().getToken(), new ApiResponseListener() {
                            @Override
                            public void onSuccess(Object response) {
                                if (isAdded()) {
                                    AnimationUtils.hideView(mProgress);
                                    // Example: typing "c" then "ca" starts two requests. If the
                                    // response for "c" arrives last, the text no longer equals
                                    // "c", so it is dropped after the spinner is hidden.
                                    if (!query.equals(search.getText().toString()))
                                        return;
                                    ArrayList<NearbyLocation> places = (ArrayList<NearbyLocation>) response;
                                    initAdapter(getActivity().getLayoutInflater(), places);
                                    mList.setAdapter(mAdapter);
                                    // Returns focus to the field after the list is rebuilt,
                                    // keeping the header in the focused state set by
                                    // onFocusChange.
                                    search.requestFocus();
                                }
                            }

                            @Override
                            public void onError(String text) {
                                if (isAdded()) {
                                    AnimationUtils.hideView(mProgress);
                                    search.requestFocus();
                                }
                            }
                        });
                        async.execute();
                    }
                } else {
                    // Empty text restores the unfiltered list, the same way the cancel button
                    // does.
                    initAdapter(getActivity().getLayoutInflater(), CheckInFacebookFragment.nearbyPlaces != null ? CheckInFacebookFragment.nearbyPlaces : new ArrayList<NearbyLocation>());
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    private View footerView() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        mFooterView = inflater.inflate(R.layout.footer_place_search, null, false);
        ProgressBar progress = (ProgressBar) mFooterView.findViewById(R.id.progress);
        progress.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_wheel_place_view));

        // The footer starts hidden and is shown by getView only while a next page is loading.
        mFooterView.setVisibility(View.INVISIBLE);

        return mFooterView;
    }

    private void initAdapter(final LayoutInflater inflater, final ArrayList<NearbyLocation> places) {
        // ArrayAdapter keeps the given list itself, so addAll in mListener also grows places, and
        // nearbyPlaces when that is the list passed. That moves the next-page trigger along with
        // the list. A page still loading belongs to the list being replaced, so it is dropped.
        if (mPageTask != null) {
            mPageTask.cancel(true);
            mPageTask = null;
            mFooterView.setVisibility(View.INVISIBLE);
        }
        mAdapter = new ArrayAdapter<NearbyLocation>(getActivity(), R.layout.item_place_search, places) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NearbyLocation place = getItem(position);
                View view = convertView;
                ViewHolder holder;
                // Recycled rows arrive as convertView with their ViewHolder in the tag, so only
                // new rows are inflated and searched.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_place_search, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.category = (TextView) view.findViewById(R.id.category);
                    holder.selected = (ImageView) view.findViewById(R.id.selected);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                if (place.getName() != null) {
                    holder.name.setText(place.getName());
                }
                if (place.getCategory() != null) {
                    holder.category.setText(place.getCategory());
                }
                // Marks the row whose ID matches the chosen place and records it in mPrevView so a
                // later tap can clear the mark. getId() must be non-null for every listed place.
                if (CheckInFacebookFragment.place != null && place.getId().equals(CheckInFacebookFragment.place.getId())) {
                    holder.selected.setVisibility(View.VISIBLE);
                    mPrevView = view;
                } else {
                    holder.selected.setVisibility(View.INVISIBLE);
                }

                // Load the next page, one at a time, shortly before the end of the list is reached
                if (position == places.size() - 5 && mPageTask == null && place.getNextPage() != null && NetworkUtils.isOnline(getActivity(), 0, null)) {
                    mFooterView.setVisibility(View.VISIBLE);
                    mPageTask = new GetNearbyPlacesAsync(getActivity(), place.getNextPage(), mListener);
                    mPageTask.execute();
                }
                return view;
            }
        };
    }

    /**
     * Holds a row's child views, stored as the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView category;
        public ImageView selected;
    }

    /**
     * Receives only the next-page results started in getView.
     */
    private ApiResponseListener mListener = new ApiResponseListener() {
        @Override
        public void onSuccess(Object response) {
            // Clearing the task first is what lets getView start another page when the new trigger
            // position is bound.
            mPageTask = null;
            mFooterView.setVisibility(View.INVISIBLE);
            ArrayList<NearbyLocation> places = (ArrayList<NearbyLocation>) response;
            if (places.size() > 0) {
                mAdapter.addAll(places);
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty page adds nothing to the list and hides the footer.
                mFooterView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(String text) {
            // A failed page clears the task too, so binding the trigger row again retries it.
            mPageTask = null;
            mFooterView.setVisibility(View.INVISIBLE);
        }
    };
}
