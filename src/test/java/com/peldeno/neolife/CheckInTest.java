/*
 * Drives the app's Facebook and Twitter check-in pop-up and home's Twitter sign-in under
 * Robolectric, checking what the screens show, what gets posted and which alerts appear. Before
 * each test, setUp starts the web service from TestSupport, stores one branch at fixed coordinates
 * as the branch in use, enables the GPS and network providers, and puts the last known GPS fix at
 * that branch. Activities are opened through start, so tearDown can pause, stop and destroy them
 * afterwards. A test that closes one early removes its controller from that list first. The place
 * loads, searches and posts finish off the main thread, so the tests wait with
 * TestSupport.idleUntil and read the newest dialog's text.
 */
package com.peldeno.neolife;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.ShareApi;
import com.google.android.gms.maps.MapView;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.activities.PopUpActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.stub.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Check-ins from home against the Facebook, signpost and maps stand-ins and the stand-in web
 * service's place search and Twitter API; the device's location and geocoder are set here.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * Controllers of the activities opened through start, in the order they were started; tests
     * that call started.remove(0) or remove(2) rely on that order to pick which activity they
     * close.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(app);
        // The first list is empty and the second holds one branch with id 1, whose latitude and
        // longitude strings equal the GPS fix set below, so the device sits at that branch.
        db.updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Collections.singletonList(new Branch(1,
                "NeoLife Club Riverside", "12 Harbour Street", "Porto", "Portugal", "p", "f", "w", "e", "41.1413",
                "-8.6115", 1, 1, 1, 1, 1, 1, 1, 1, "fb", "tw", "yt", "in", "ios", "android", "s", "e", 0, "8", "22",
                "9", "20", "10", "18"))));
        // The Facebook test expects the prefilled message to name this branch, "NeoLife Club
        // Riverside".
        db.setUsedByUserBranch(1);
        // Both providers start on; tests that need location off call location(false) after setUp.
        location(true);
        // At the branch's door.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The same coordinates as the branch, so the nearby search and the map start at its door.
        here.setLatitude(41.1413);
        here.setLongitude(-8.6115);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Destroying detaches the check-in fragments, which clears the place they keep statically.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Switches GPS and network together on the shadow LocationManager, so the app finds no enabled
     * provider when this is false.
     */
    private void location(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private void offline() {
        // A null active network makes ConnectivityManager report no connection, which drives the
        // no_internet_connection alerts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // as soon as this returns; the controller is recorded so tearDown can close it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * As home starts it.
     */
    private PopUpActivity popUp(int mode) {
        // The mode extra is PopUpActivity.FACEBOOK or PopUpActivity.TWITTER.
        return start(PopUpActivity.class, new Intent(app, PopUpActivity.class).putExtra(PopUpActivity.EXTRA_MODE, mode));
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" rather than null when there is no dialog or it has been dismissed, so polling
        // with equals never fails on null.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.content)).getText().toString() : "";
    }

    private boolean alertShows(int text) {
        // Polls until the showing dialog's content text equals the string resource, returning
        // idleUntil's result for the caller to assert.
        return TestSupport.idleUntil(() -> alertText().equals(app.getString(text)));
    }

    private static void clickAlertOk() {
        // Taps the positive button of the newest dialog, which must exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    /**
     * Waits until the app's background tasks asked for so far have run and their results shown.
     */
    private static void tasksDone() {
        // A one-element array lets the lambda set a flag that the wait below can read.
        boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this
        // marker runs only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        assertTrue(TestSupport.idleUntil(() -> done[0]));
        // Those tasks post their results to the main looper, so it is idled once more for them to
        // reach the screen.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void facebookCheckInPostsAtThePickedPlace() {
        final PopUpActivity activity = popUp(PopUpActivity.FACEBOOK);
        EditText message = activity.findViewById(R.id.message);
        assertEquals("I am at NeoLife Club Riverside", message.getText().toString());
        // The place name fills in only after the nearby lookup answers, so it is waited for rather
        // than read at once.
        assertTrue(TestSupport.idleUntil(() -> ((TextView) activity.findViewById(R.id.place)).getText().length() > 0));
        assertEquals("NeoLife Club Riverside", ((TextView) activity.findViewById(R.id.place)).getText().toString());
        assertTrue(activity.findViewById(R.id.post).isEnabled());

        activity.findViewById(R.id.location_layout).performClick();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.items) != null));
        final ListView list = activity.findViewById(R.id.items);
        // A page of 50 of the 58 places within the radius, between the search header and the
        // paging footer; scrolling to the end loads the rest.
        assertEquals(52, list.getAdapter().getCount());
        // Scrolls one list height at a time, at most 20 screens, until position 51 (the footer,
        // the last of 52 rows) is visible, which asks for the next page.
        for (int screen = 0; screen < 20 && list.getLastVisiblePosition() < 51; screen++) {
            list.scrollListBy(list.getHeight());
        }
        // 58 places plus the header and footer give 60 rows.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 60));
        EditText search = activity.findViewById(R.id.search);
        search.setText("cafe");
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3));
        activity.findViewById(R.id.cancel).performClick();
        // Cancel puts the nearby list back at once, with all 60 rows.
        assertEquals(60, list.getAdapter().getCount());
        // A reply that comes after the search was cancelled leaves the nearby places.
        search.setText("cafe");
        activity.findViewById(R.id.cancel).performClick();
        // Lets the search already sent for "cafe" send its reply before the count is checked.
        tasksDone();
        assertEquals(60, list.getAdapter().getCount());
        // Search text with a space and an ampersand.
        search.setText("juice & bar");
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2));
        search.setText("bridge");
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3));
        // Taps position 1; the pick returns to the post screen, which is why R.id.post is waited
        // for next.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.post) != null));
        assertEquals("Dom Luis I Bridge", ((TextView) activity.findViewById(R.id.place)).getText().toString());

        // Counting first makes get(posts) read exactly the post this click adds.
        int posts = ShareApi.getPosts().size();
        activity.findViewById(R.id.post).performClick();
        assertTrue(alertShows(R.string.checked_in));
        String[] post = ShareApi.getPosts().get(posts);
        // The post keeps the message text, not the picked place's name.
        assertEquals("I am at NeoLife Club Riverside", post[1]);
        assertEquals("500004", post[2]);
        clickAlertOk();
        // OK on the checked-in alert finishes the pop-up.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookCheckInNeedsLocationAndNetwork() {
        location(false);
        PopUpActivity activity = popUp(PopUpActivity.FACEBOOK);
        // With no enabled provider the pop-up warns at once and Post stays disabled.
        assertTrue(alertShows(R.string.location_disabled));
        assertFalse(activity.findViewById(R.id.post).isEnabled());

        location(true);
        // A second pop-up, opened after location is back; the first one stays started until
        // tearDown.
        final PopUpActivity second = popUp(PopUpActivity.FACEBOOK);
        assertTrue(TestSupport.idleUntil(() -> second.findViewById(R.id.post).isEnabled()));
        // Going offline only after Post is enabled makes the click reach the connection check; the
        // post count then stays unchanged.
        offline();
        int posts = ShareApi.getPosts().size();
        second.findViewById(R.id.post).performClick();
        assertTrue(alertShows(R.string.no_internet_connection));
        assertEquals(posts, ShareApi.getPosts().size());
    }

    @Test
    public void placeSearchAfterTheNearbyLoadFailed() {
        String graph = System.getProperty("neolife.graph");
        // Appends "/down" to the neolife.graph property while the pop-up loads its nearby places,
        // so that load fails; place_progress turning invisible marks the end of the load.
        System.setProperty("neolife.graph", graph + "/down");
        final PopUpActivity activity = popUp(PopUpActivity.FACEBOOK);
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.place_progress).getVisibility() == View.INVISIBLE));
        // Restored before searching, so the search below reaches the working address.
        System.setProperty("neolife.graph", graph);
        location(false);
        activity.findViewById(R.id.location_layout).performClick();
        // With location off the place list still opens after the warning, and searching by text
        // still works.
        assertTrue(alertShows(R.string.location_disabled));
        final ListView list = activity.findViewById(R.id.items);
        ((EditText) activity.findViewById(R.id.search)).setText("cafe");
        // The adapter may still be null until the search reply arrives.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertEquals("Harbour Cafe", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.cancel).performClick();
        // Cancel goes back to the nearby list, which holds 2 rows here against 52 after a
        // successful load.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twitterSignInStoresTheTokenAndOpensTheTweet() {
        final MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        shadowOf(home.getMainLooper()).idle();
        allowTwitterSignIn(home);

        // peek waits without taking the intent; getNextStartedActivity below takes it, so later
        // checks see only new starts.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(PopUpActivity.TWITTER, shadowOf(home).getNextStartedActivity().getIntExtra(PopUpActivity.EXTRA_MODE, -1));
        // The sign-in saves its token and secret in the default shared preferences.
        String token = prefs().getString("oauth_token", "");
        assertFalse(token.isEmpty());
        assertFalse(prefs().getString("oauth_token_secret", "").isEmpty());

        // Home is seen again (once its first-launch hint is closed): the classes section is drawn
        // where it stands, not the sign-in page.
        WorkoutsTest.settle();
        // Tapping first_text closes the first-launch hint.
        home.findViewById(R.id.first_text).performClick();
        WorkoutsTest.settle();
        View classes = home.findViewById(R.id.classes), screen = home.getWindow().getDecorView();
        int[] at = new int[2];
        // Samples the screen a quarter of the way across and halfway down the classes view; a
        // white pixel there would mean the sign-in page still covers home.
        classes.getLocationInWindow(at);
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        assertNotEquals(Color.WHITE, shown.getPixel(at[0] + classes.getWidth() / 4, at[1] + classes.getHeight() / 2));
        // Home's view built again (About, then Back) opens no pop-up by itself.
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 6, 0);
        shadowOf(home.getMainLooper()).idle();
        home.onBackPressed();
        WorkoutsTest.settle();
        assertTrue(home.findViewById(R.id.check_in_twitter) != null);
        // The start from the sign-in was taken at the assertEquals above, so null means the
        // rebuild opened nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Signed in: the pop-up opens at once.
        home.findViewById(R.id.check_in_twitter).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertEquals(PopUpActivity.TWITTER, shadowOf(home).getNextStartedActivity().getIntExtra(PopUpActivity.EXTRA_MODE, -1));
    }

    @Test
    public void homeClosedWhileTwitterSignInEnds() {
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        allowTwitterSignIn(home);
        // Index 0 is home's controller; home is destroyed while the sign-in callback's work is
        // still queued.
        started.remove(0).pause().stop().destroy();
        tasksDone();
        // tasksDone lets that queued work finish; the destroyed home starts no pop-up.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Taps home's Twitter check-in, and the user allows the app on the authorize page, which leads
     * to the callback.
     */
    private static void allowTwitterSignIn(MainActivity home) {
        home.findViewById(R.id.check_in_twitter).performClick();
        // The web view appears only after the tap's request token arrives, and its page is loaded
        // after that.
        assertTrue(TestSupport.idleUntil(() -> home.findViewById(R.id.web_view) != null
                && shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl() != null));
        WebView web = home.findViewById(R.id.web_view);
        // The decoded last loaded URL carries the authorize page's markup, and its first href is
        // the allow link.
        Matcher allow = Pattern.compile("href=\"([^\"]+)\"").matcher(Uri.decode(shadowOf(web).getLastLoadedUrl()));
        assertTrue(allow.find());
        assertTrue(allow.group(1).startsWith(AppConfig.TWITTER_CALLBACK_URL));
        // Feeding the link to the WebViewClient's onPageStarted acts as the WebView navigating to
        // the callback, which ends the sign-in.
        shadowOf(web).getWebViewClient().onPageStarted(web, allow.group(1), null);
    }

    private void signedInToTwitter() {
        // nanoTime gives each call a distinct token; commit writes synchronously, so the pop-up
        // opened next finds it.
        prefs().edit().putString("oauth_token", "100-" + System.nanoTime()).putString("oauth_token_secret", "secret").commit();
    }

    /**
     * The device's geocoder, which knows one city.
     */
    @Implements(Geocoder.class)
    public static class PortoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address porto = new Address(Locale.US);
            porto.setLocality("Porto");
            porto.setLatitude(latitude);
            porto.setLongitude(longitude);
            return Collections.singletonList(porto);
        }
    }

    @Test
    @Config(shadows = PortoGeocoder.class)
    public void tweetWithTheCityPicked() throws Exception {
        signedInToTwitter();
        final PopUpActivity activity = popUp(PopUpActivity.TWITTER);
        EditText message = activity.findViewById(R.id.message);
        message.setText("Leg day");
        // "Leg day" has 7 characters and the counter shows 133, that is 140 minus 7.
        assertEquals("133", ((TextView) activity.findViewById(R.id.count)).getText().toString());

        activity.findViewById(R.id.location_layout).performClick();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.city) != null));
        assertEquals("Porto", ((TextView) activity.findViewById(R.id.city)).getText().toString());
        // The map's camera is centred on the GPS fix set in setUp.
        assertEquals(41.1413, ((MapView) activity.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);
        // Picking the city row returns to the post screen with Porto as the place.
        activity.findViewById(R.id.city_layout).performClick();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.post) != null));
        assertEquals("Porto", ((TextView) activity.findViewById(R.id.place)).getText().toString());

        activity.findViewById(R.id.post).performClick();
        assertTrue(alertShows(R.string.tweet_posted));
        // lastTweet gives the posted tweet as JSON text.
        JSONObject tweet = new JSONObject(WebService.lastTweet());
        assertEquals("Leg day", tweet.getString("text"));
        JSONArray geo = tweet.getJSONObject("geo").getJSONArray("coordinates");
        // Coordinates come as latitude then longitude, the fix from setUp.
        assertEquals(41.1413, geo.getDouble(0), 1e-9);
        assertEquals(-8.6115, geo.getDouble(1), 1e-9);
        clickAlertOk();
        // OK on the tweet_posted alert finishes the pop-up.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneTwitterPopUpAtATime() {
        signedInToTwitter();
        popUp(PopUpActivity.FACEBOOK);
        // A Facebook pop-up does not block a Twitter one.
        assertFalse(popUp(PopUpActivity.TWITTER).isFinishing());
        // A second Twitter pop-up finishes itself while the first is open.
        assertTrue(popUp(PopUpActivity.TWITTER).isFinishing());
        // Index 2 is that second, already finishing pop-up; closing it leaves the first Twitter
        // pop-up at index 1 open.
        started.remove(2).pause().stop().destroy();
        // So a new Twitter pop-up still finishes itself.
        assertTrue(popUp(PopUpActivity.TWITTER).isFinishing());
    }

    @Test
    public void tweetErrors() {
        signedInToTwitter();
        location(false);
        PopUpActivity activity = popUp(PopUpActivity.TWITTER);
        activity.findViewById(R.id.location_layout).performClick();
        // With location off no place can be picked, and the tweet goes out without one.
        assertTrue(alertShows(R.string.location_disabled));

        // The prefilled text twice.
        activity.findViewById(R.id.post).performClick();
        assertTrue(alertShows(R.string.tweet_posted));
        // No place was picked, so the tweet JSON has no "geo" key.
        assertFalse(WebService.lastTweet().contains("\"geo\""));
        // Closes the first pop-up so another Twitter pop-up is allowed to stay open.
        started.remove(0).pause().stop().destroy();
        activity = popUp(PopUpActivity.TWITTER);
        activity.findViewById(R.id.post).performClick();
        // The new pop-up's prefilled text is the same as the tweet just sent, so the server reply
        // shows as the duplicate error.
        assertTrue(alertShows(R.string.error_twitter_duplicate));

        offline();
        ((EditText) activity.findViewById(R.id.message)).setText("Offline");
        activity.findViewById(R.id.post).performClick();
        assertTrue(alertShows(R.string.no_internet_connection));
    }
}
