/*
 * Lets the user compose and post a check-in tweet through twitter4j, optionally tagged with the
 * device's coordinates and a geocoded locality. onCreateView wires up a post button, a
 * remaining-character counter and a location row. The post button calls post(), which reads the
 * stored OAuth token and runs PostTweetTask off the main thread. Tapping the location row first
 * geocodes the current position into the static fields place, mLat and mLng, then opens
 * PlacesTwitterFragment. Those statics are read again when the view is rebuilt and when the tweet
 * is sent, and onDetach resets them.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.LocationUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class CheckInTwitterFragment extends Fragment {

    private static final String TAG = "CheckInTwitterFragment";
    /**
     * Filled from string resources in onCreate; PostTweetTask reads them when it builds the
     * Twitter client, so onCreate must have run before a post.
     */
    public static String CONSUMER_KEY;
    public static String CONSUMER_SECRET;

    private TextView mPost;
    private EditText mText;
    private TextView mCount;
    private TextView mPlaceName;
    private LinearLayout mPlaceLayout;

    private ProgressBar mPlaceProgress;

    private ProgressWheelView mProgress;
    private Twitter mTwitter;

    /**
     * Static, so the picked location outlives this fragment's view while PlacesTwitterFragment
     * replaces it; -1 marks a coordinate as unset, and place stays null until geocoding yields a
     * locality.
     */
    static double mLat = -1;
    static double mLng = -1;
    static String place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CONSUMER_KEY = getResources().getString(R.string.twitter_consumer_key);
        CONSUMER_SECRET = getResources().getString(R.string.twitter_consumer_secret);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_twitter, null);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ((TextView)view.findViewById(R.id.title)).setText(getResources().getString(R.string.twitter));

        mPost = (TextView) view.findViewById(R.id.post);
        mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tweet is posted only when NetworkUtils.isOnline reports a connection; the
                // listener's positive action opens the Wi-Fi settings screen.
                if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onNegativeAction() {
                    }
                })) {
                    // The progress wheel is shown here and again in PostTweetTask.onPreExecute,
                    // and PostTweetTask.onPostExecute hides it.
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
                // Posting is enabled only when the text has non-whitespace content. The counter
                // shows 140 minus the untrimmed length, so 20 typed characters show 120, and more
                // than 140 characters give a negative number.
                if (s.toString().trim().length() > 0) {
                    mPost.setEnabled(true);
                } else {
                    mPost.setEnabled(false);
                }
                // remaining characters out of a 140-character tweet
                mCount.setText(String.valueOf(140 - mText.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCount = (TextView) view.findViewById(R.id.count);

        // Opens the keyboard 250 ms after the view is built; the isAdded check skips this if the
        // fragment has been removed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    IOUtils.showKeyboard(getActivity(), mText);
                }
            }
        }, 250);

        mPlaceLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        mPlaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no place yet, the location is fetched and geocoded before navigating; with
                // a place already set, the else branch navigates straight away. When offline,
                // nothing happens, and when location is disabled only the settings alert is shown.
                if (place == null) {
                    if (NetworkUtils.isOnline(getActivity(), 1, null)) {
                        if (LocationUtils.isLocationEnabled(getActivity())) {
                            mPlaceProgress.setVisibility(View.VISIBLE);
                            mPlaceName.setVisibility(View.INVISIBLE);
                            LocationUtils.getCoordinates(getActivity(), new LocationUtils.LocationGottenListener() {
                                @Override
                                public void done(double lat, double lng) {
                                    // Coordinates are stored only while the fragment is still
                                    // attached, since this callback can arrive after it has been
                                    // removed.
                                    if (isAdded()) {
                                        mLat = lat;
                                        mLng = lng;
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                // Geocoding is a blocking lookup, so it runs on the
                                                // AsyncTask's background thread. At most one address
                                                // is requested, and an IOException leaves addresses
                                                // null, so place stays null when nothing is found;
                                                // getLocality itself may also return null.
                                                Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
                                                List<Address> addresses = null;
                                                try {
                                                    addresses = gcd.getFromLocation(mLat, mLng, 1);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (addresses != null && addresses.size() > 0) {
                                                    place = addresses.get(0).getLocality();
                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                super.onPostExecute(aVoid);
                                                // Navigation to PlacesTwitterFragment happens
                                                // whether or not a locality was found. The
                                                // transaction goes on the back stack under TAG, so
                                                // going back rebuilds this view and onCreateView
                                                // shows the place again.
                                                if (isAdded()) {
                                                    IOUtils.hideKeyboard(getActivity(), mText);
                                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                                                    ft.replace(R.id.container, new PlacesTwitterFragment()).addToBackStack(TAG).commit();
                                                }
                                            }
                                        }.execute();
                                    }
                                }
                            });
                        } else {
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
                } else {
                    // Same transition as after geocoding, without fetching the location again.
                    IOUtils.hideKeyboard(getActivity(), mText);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.container, new PlacesTwitterFragment()).addToBackStack(TAG).commit();
                }
            }
        });

        mPlaceName = (TextView) view.findViewById(R.id.place);
        mPlaceProgress = (ProgressBar) view.findViewById(R.id.place_progress);
        mPlaceProgress.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_wheel_place_view));

        // Prefills the message with the "i am at" string and the user's branch name, with the
        // cursor placed at the end. This setText also triggers the TextWatcher, so the counter and
        // the post button reflect the prefilled text.
        Branch branch = DBHelper.getInstance(getActivity()).getUsedByUserBranch();

        if (branch != null && branch.getName() != null) {
            mText.setText(getResources().getString(R.string.i_am_at) + " " + branch.getName());
            mText.setSelection(mText.getText().toString().length());
        }

        // Restores the locality that was set before the places screen replaced this view.
        if (place != null) {
            updatePlace();
        }

        // Returns the location row to its idle state each time the view is rebuilt.
        mPlaceProgress.setVisibility(View.INVISIBLE);
        mPlaceName.setVisibility(View.VISIBLE);

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        return view;
    }

    private void updatePlace() {
        if (place != null) {
            mPlaceName.setText(place);
        }
    }

    /**
     * Posts mText's trimmed text using the token passed as the single execute argument, and
     * records the outcome in tweetStatus for onPostExecute.
     */
    private class PostTweetTask extends AsyncTask<AccessToken, Void, User> {

        /**
         * -1 means unknown failure, 1 means posted, 2 means duplicate status, 3 means invalid or
         * expired token.
         */
        private int tweetStatus = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CheckInTwitterFragment.this.mProgress.show();
        }

        @Override
        protected User doInBackground(AccessToken... accessToken) {
            User user = null;

            try {
                // The client is built for each post from the app's consumer key and secret plus
                // the user's token and secret, then kept in mTwitter.
                ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
                configurationBuilder.setDebugEnabled(false)
                        .setOAuthConsumerKey(CONSUMER_KEY)
                        .setOAuthConsumerSecret(CONSUMER_SECRET)
                        .setOAuthAccessToken(accessToken[0].getToken())
                        .setOAuthAccessTokenSecret(accessToken[0].getTokenSecret());
                CheckInTwitterFragment.this.mTwitter = new TwitterFactory(configurationBuilder.build()).getInstance();
                CheckInTwitterFragment.this.mTwitter.setOAuthAccessToken(accessToken[0]);

                try {
                    StatusUpdate statusUpdate = new StatusUpdate(mText.getText().toString().trim());
                    // Coordinates are attached only when both are set and a locality was found;
                    // otherwise the tweet is sent without a location.
                    if (mLat != -1 && mLng != -1 && place != null) {
                        statusUpdate.setLocation(new GeoLocation(mLat, mLng));
                    }
                    CheckInTwitterFragment.this.mTwitter.updateStatus(statusUpdate);
                    tweetStatus = 1;

                } catch (TwitterException e) {
                    e.printStackTrace();
                    // The error text decides the status: a duplicate message gives 2, an
                    // invalid-or-expired-token message gives 3, and any other Twitter error leaves
                    // -1.
                    if (e.getMessage().contains("Status is a duplicate")) {
                        tweetStatus = 2;
                    } else if (e.getErrorMessage().contains("Invalid or expired token.")){
                        tweetStatus = 3;
                    }
                }
            } catch (Exception e) {
                // Any other exception, such as one thrown while building the client, also leaves
                // tweetStatus at -1.
                e.printStackTrace();
            }

            return user;
        }

        @Override
        protected void onPostExecute(User user) {

            // Results are dropped if the fragment was removed while the request was running.
            if (isAdded()) {
                CheckInTwitterFragment.this.mProgress.hide();

                if (tweetStatus == 1) {
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, R.string.tweet_posted, getActivity());

                } else if (tweetStatus == 2) {
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.error_twitter_duplicate);

                } else if (tweetStatus == 3) {
                    // An invalid or expired token is removed from shared preferences, so
                    // getAccessToken returns null until new values are stored.
                    SharedPreferences sp = GymPocketApp.getInstance().getSharedPreferences();
                    sp.edit().remove("oauth_token").remove("oauth_token_secret").apply();
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, R.string.error_twitter, getActivity());

                } else {
                    // Status -1 ends here with the generic Twitter error.
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, R.string.error_twitter);
                }
            }
        }
    }

    private void post() {
        AccessToken token = getAccessToken();
        new PostTweetTask().execute(token);
    }

    private AccessToken getAccessToken() {
        SharedPreferences sp = GymPocketApp.getInstance().getSharedPreferences();
        String token = sp.getString("oauth_token", "");
        String tokenSecret = sp.getString("oauth_token_secret", "");
        // Returns null unless both the token and the secret are present and non-empty; the
        // empty-string defaults cover keys that were never saved or were removed after an expired
        // token.
        return (token != null && tokenSecret != null && !"".equals(tokenSecret) && !"".equals(token)) ? new AccessToken(token, tokenSecret) : null;
    }

    @Override
    public void onDetach() {
        // Clearing the statics on detach means the next check-in starts without a location.
        place = null;
        mLat = -1;
        mLng = -1;
        super.onDetach();
    }
}
