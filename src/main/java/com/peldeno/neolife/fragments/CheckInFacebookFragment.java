/*
 * Builds the screen for writing and posting a Facebook check-in: a message field plus a place
 * picked from nearby Facebook places. On the first view creation, it gets the device coordinates,
 * asks GetNearbyPlacesAsync for nearby places using the current access token, and takes the first
 * result as the default place. Tapping the place row swaps in PlacesFacebookFragment on the back
 * stack. The static nearbyPlaces, place, mLat and mLng outlive each view and are cleared in
 * onDetach. Post is enabled only when the trimmed message is non-empty and a place is set; it then
 * shares the message with that place id through ShareApi.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.NearbyLocation;
import com.peldeno.neolife.server.GetNearbyPlacesAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.LocationUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;

import java.util.ArrayList;

public class CheckInFacebookFragment extends Fragment {
    private static final String TAG = "CheckInFacebookFragment";

    private TextView mPost;
    private EditText mText;

    /**
     * These are static and package-visible, so they survive the view being destroyed while this
     * fragment sits on the back stack; onDetach resets nearbyPlaces and place.
     */
    static ArrayList<NearbyLocation> nearbyPlaces;
    static NearbyLocation place;
    private LinearLayout mPlaceLayout;
    private TextView mPlaceName;
    private ProgressBar mPlaceProgress;

    /**
     * The coordinates last used for the nearby-places query; onDetach does not clear them.
     */
    static double mLat;
    static double mLng;

    private ProgressWheelView mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_check_in_facebook, null);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole activity rather than popping a fragment.
                getActivity().finish();
            }
        });

        mPost = (TextView) view.findViewById(R.id.post);
        mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post() runs only when isOnline returns true. The listener's positive action
                // opens the Wi-Fi settings screen.
                if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onNegativeAction() {

                    }
                })) {
                    // The progress wheel is shown before sharing, and each of the three ShareApi
                    // callbacks hides it again.
                    mProgress.show();
                    post();
                }
            }
        });

        mText = (EditText) view.findViewById(R.id.message);
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, a message of "   " trims to length 0, so Post is disabled even when
                // a place is set. updatePlace applies the same rule when the place arrives after
                // the text.
                if (s.toString().trim().length() > 0 && place != null)
                    mPost.setEnabled(true);
                else
                    mPost.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard opens after 250 ms. The isAdded check skips it if the fragment was removed
        // in the meantime, when getActivity() could return null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    IOUtils.showKeyboard(getActivity(), mText);
            }
        }, 250);

        mPlaceLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        mPlaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IOUtils.hideKeyboard(getActivity(), mText);

                // replace plus addToBackStack means pressing back brings this fragment back and
                // runs onCreateView again, while the static place is kept.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                ft.replace(R.id.container, new PlacesFacebookFragment()).addToBackStack(TAG).commit();
            }
        });
        mPlaceName = (TextView) view.findViewById(R.id.place);
        mPlaceProgress = (ProgressBar) view.findViewById(R.id.place_progress);
        mPlaceProgress.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_wheel_place_view));
        // place is null only on the first view since attach. When the view is recreated from the
        // back stack, the stored place is shown directly and no new lookup is made.
        if (place == null) {
            if (LocationUtils.isLocationEnabled(getActivity())) {
                LocationUtils.getCoordinates(getActivity(), new LocationUtils.LocationGottenListener() {
                    @Override
                    public void done(double latitude, double longitude) {
                        if (isAdded()) {
                            mLat = latitude;
                            mLng = longitude;
                            // The query uses the coordinates just obtained, an empty string and
                            // the current Facebook access token.
                            new GetNearbyPlacesAsync(getActivity(), "", latitude, longitude, AccessToken.getCurrentAccessToken().getToken(), new ApiResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    if (isAdded()) {
                                        ArrayList<NearbyLocation> places = (ArrayList<NearbyLocation>) object;
                                        // An empty result leaves place and nearbyPlaces unchanged.
                                        // updatePlace then only swaps the spinner for the name
                                        // view.
                                        if (places.size() > 0) {
                                            nearbyPlaces = places;
                                            place = places.get(0);
                                        }
                                        updatePlace();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    if (isAdded()) {
                                        // On an error, the place is left as it was and only the
                                        // spinner is hidden.
                                        updatePlace();
                                    }
                                }
                            }).execute();
                        }
                    }
                });
            } else {
                // With location services off, no lookup is made and updatePlace is not called. The
                // alert's positive action opens the location settings screen.
                LocationUtils.showAlert(getActivity(), new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(myIntent);
                    }

                    @Override
                    public void onNegativeAction() {

                    }
                });
            }
        } else
            updatePlace();

        // Pre-fills the message with the i_am_at string and the user's branch name, then moves the
        // cursor to the end. setText fires the TextWatcher, so the Post state is recalculated
        // here.
        Branch usedByUserBranch = DBHelper.getInstance(getActivity()).getUsedByUserBranch();
        if (usedByUserBranch != null && usedByUserBranch.getName() != null) {
            mText.setText(getResources().getString(R.string.i_am_at) + " " + usedByUserBranch.getName());
            mText.setSelection(mText.getText().toString().length());
        }

        // Assigned after the click listeners are created; it is read only when Post is tapped, by
        // which time this line has run.
        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        return view;
    }

    private void updatePlace() {
        // Always shows the name view and hides the spinner. The name and the Post state change
        // only when place has a non-null name.
        mPlaceName.setVisibility(View.VISIBLE);
        mPlaceProgress.setVisibility(View.INVISIBLE);
        if (place != null && place.getName() != null) {
            mPlaceName.setText(place.getName());
            if (mText.getText().toString().trim().length() > 0)
                mPost.setEnabled(true);
            else
                mPost.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        // Clearing the statics makes the next attach start a fresh nearby-places lookup.
        nearbyPlaces = null;
        place = null;
        super.onDetach();
    }

    private void post() {
        // Relies on place being non-null, which the Post enable rule ensures before this can run
        // from the click.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setPlaceId(place.getId())
                .build();
        // ShareApi posts the trimmed message directly with the current access token, without
        // showing a share dialog.
        ShareApi.share(mText.getText().toString().trim(), linkContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, R.string.checked_in, getActivity());
                mProgress.hide();
            }

            @Override
            public void onCancel() {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.cancelled);
                mProgress.hide();
            }

            @Override
            public void onError(FacebookException error) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, error.toString());
                mProgress.hide();
            }
        });
    }
}
