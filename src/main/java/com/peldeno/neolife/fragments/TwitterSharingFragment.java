/*
 * Signs the user in to Twitter with OAuth in an embedded WebView, then opens PopUpActivity in
 * Twitter mode. onCreateView checks shared preferences for a saved token; with one it goes
 * straight to PopUpActivity, otherwise LoginToTwitterTask fetches a request token and
 * authorization URL off the main thread and loads that URL in the WebView. MyWebViewClient watches
 * for the callback URL, extracts oauth_verifier and starts UpdateAccessTokenAndPostTask, which
 * exchanges it for an access token, stores it, hides the browser and opens the pop-up. The
 * consumer and provider fields are shared, so the exchange needs the instances set by the
 * request-token step.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.PopUpActivity;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;
import com.parse.signpost.OAuthProvider;
import com.parse.signpost.basic.DefaultOAuthProvider;
import com.parse.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.auth.AccessToken;

public class TwitterSharingFragment extends Fragment {

    private final String TAG = "TwitterLoginActivity";

    private WebView signInWebView;
    private RelativeLayout webViewLayout;
    private ProgressWheelView mProgress;

    private CommonsHttpOAuthConsumer consumer;
    private OAuthProvider provider;

    /**
     * Static fields filled in onCreate from string resources; onCreate runs before onCreateView,
     * so they are set before LoginToTwitterTask starts.
     */
    public static String CONSUMER_KEY;
    public static String CONSUMER_SECRET;

    /**
     * Prefix that marks the redirect carrying the verifier, checked in onPageStarted.
     */
    private String CALLBACK_URL = AppConfig.TWITTER_CALLBACK_URL;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CONSUMER_KEY = getResources().getString(R.string.twitter_consumer_key);
        CONSUMER_SECRET = getResources().getString(R.string.twitter_consumer_secret);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_login, null);

        DisplayUtils.setupWindow(getActivity(), view);

        mProgress = (ProgressWheelView)view.findViewById(R.id.progress);
        webViewLayout = (RelativeLayout)view.findViewById(R.id.web_view_rl);
        signInWebView = (WebView)view.findViewById(R.id.web_view);
        // This instance is replaced in LoginToTwitterTask before use; the later exchange uses that
        // replacement.
        provider = new DefaultOAuthProvider("https://twitter.com/oauth/request_token", "https://twitter.com/oauth/access_token", "https://twitter.com/oauth/authorize");
        AccessToken accessToken = getAccessToken();
        // A stored token skips sign-in entirely; the WebView is never loaded in that case.
        if (accessToken != null) {
            Intent newIntent = new Intent(getActivity(),PopUpActivity.class);
            newIntent.putExtra(PopUpActivity.EXTRA_MODE, PopUpActivity.TWITTER);
            getActivity().startActivity(newIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
        } else {
            new LoginToTwitterTask().execute();
        }

        return view;
    }

    /**
     * Missing keys default to empty strings, so an absent or empty token or secret both yield
     * null, which triggers a new sign-in.
     */
    private AccessToken getAccessToken() {
        SharedPreferences preferences = GymPocketApp.getInstance().getSharedPreferences();
        String oauthToken = preferences.getString("oauth_token", "");
        String oauthTokenSecret = preferences.getString("oauth_token_secret", "");

        if (oauthToken == null || oauthTokenSecret == null || "".equals(oauthTokenSecret) || "".equals(oauthToken)) {
            return null;
        }

        return new AccessToken(oauthToken, oauthTokenSecret);
    }

    /**
     * Writes under the same two keys getAccessToken reads; commit writes synchronously, which is
     * acceptable because it runs from doInBackground.
     */
    private void storeAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = GymPocketApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oauth_token", accessToken.getToken());
        editor.putString("oauth_token_secret", accessToken.getTokenSecret());
        editor.commit();
    }

    private class LoginToTwitterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            try {
                consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
                provider = new DefaultOAuthProvider("https://twitter.com/oauth/request_token", "https://twitter.com/oauth/access_token", "https://twitter.com/oauth/authorize");
                // Stores the request token in consumer and returns the authorization URL carrying
                // CALLBACK_URL; any failure leaves url null, which onPostExecute turns into the
                // error toast.
                url = provider.retrieveRequestToken(consumer, CALLBACK_URL);
            } catch (Exception e) {

            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            // Skips UI work if the fragment was detached while the request ran.
            if (TwitterSharingFragment.this.isAdded()) {
                mProgress.hide();

                // When NetworkUtils reports offline, neither the browser nor the toast is shown
                // here.
                if (NetworkUtils.isOnline(getActivity(), 1, null)) {
                    if (url != null) {
                        openUrlInBrowser(url);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.error_twitter),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private class UpdateAccessTokenAndPostTask extends AsyncTask<String, Void, AccessToken>  {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }
        @Override
        protected AccessToken doInBackground(String... params) {
            // The verifier parsed from the callback URL in MyWebViewClient.
            String oauth_verifier = params[0];
            AccessToken accessToken = null;
            try {
                // this will populate token and token_secret in consumer
                provider.retrieveAccessToken(consumer, oauth_verifier);
                accessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret());
                // Stored before returning, so the next onCreateView goes straight to the pop-up.
                storeAccessToken(accessToken);
            } catch (Exception e) {
                Log.e(TAG, "Can't update twitter access token. Error " + e.toString());
            }
            return accessToken;
        }
        @Override
        protected void onPostExecute(AccessToken response) {
            // The browser closes either way; the pop-up opens only with the token, else the error
            // shows.
            if (TwitterSharingFragment.this.isAdded()) {
                mProgress.hide();
                closeBrowser();
                if (response != null) {
                    Intent newIntent = new Intent(getActivity(),PopUpActivity.class);
                    newIntent.putExtra(PopUpActivity.EXTRA_MODE, PopUpActivity.TWITTER);
                    getActivity().startActivity(newIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_twitter), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void openUrlInBrowser(String urlToLoad) {

        // Focus is requested on each touch so fields in the sign-in page can take keyboard input;
        // returning false leaves the touch to the WebView.
        signInWebView.requestFocus(View.FOCUS_DOWN);
        signInWebView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // MyWebViewClient is what catches the callback; without it the redirect would never reach
        // UpdateAccessTokenAndPostTask.
        signInWebView.setWebViewClient(new MyWebViewClient());
        signInWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = signInWebView.getSettings();

        // JavaScript and DOM storage are on for the sign-in page; saving of passwords and form
        // data is off and zoom is disabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // The browser layout becomes visible only now; closeBrowser hides it again after the
        // exchange.
        webViewLayout.setVisibility(View.VISIBLE);
        signInWebView.loadUrl(urlToLoad);
    }

    private void closeBrowser() {
        webViewLayout.setVisibility(View.GONE);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // For a URL such as CALLBACK_URL followed by "?oauth_verifier=abc", "abc" is passed to
            // the exchange task; the superclass is called only for other URLs.
            if (url.startsWith(CALLBACK_URL)) {
                Uri uri = Uri.parse(url);
                if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
                    String oauth_verifier = uri.getQueryParameter("oauth_verifier");
                    new UpdateAccessTokenAndPostTask().execute(oauth_verifier);
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
