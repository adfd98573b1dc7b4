/*
 * Drives the home screen and its drawer under Robolectric against the local web service that setUp
 * starts. It checks which screen each home section starts and with which extras, which sections a
 * bare branch hides, that the first-launch overlay shows once, and that the drawer's items open
 * their screens and move the branch. Home is reached through AccountTest's helpers. Started
 * screens are read from the application's shadow, which queues each intent the app asks for, so
 * every tap must have its intent taken before the next tap.
 */
package com.peldeno.neolife;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.peldeno.neolife.activities.AdditionalColorfulActivity;
import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.activities.PopUpActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.AboutFragment;
import com.peldeno.neolife.fragments.ChooseBranchFragment;
import com.peldeno.neolife.fragments.ProfileFragment;
import com.peldeno.neolife.fragments.SocialMediaFragment;
import com.peldeno.neolife.fragments.TermsConditionsFragment;
import com.peldeno.neolife.fragments.TwitterSharingFragment;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.peldeno.neolife.AccountTest.drawerItems;
import static com.peldeno.neolife.AccountTest.logIn;
import static com.peldeno.neolife.AccountTest.loginScreen;
import static com.peldeno.neolife.AccountTest.next;
import static com.peldeno.neolife.AccountTest.shown;
import static com.peldeno.neolife.AccountTest.skip;
import static com.peldeno.neolife.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home and its drawer: the branch's sections, the first-launch overlay, the drawer's screens and
 * the choice of branch.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, whose shadow holds the queue of intents the app has asked to
     * start.
     */
    private Application app;

    @Before
    public void setUp() {
        // The web service must be up and its hosts set before any app class reads them; a second
        // call in the same JVM returns at once.
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
    }

    /** Taps a home section, which the branch offers, and returns the intent of the screen it starts. */
    private Intent open(MainActivity main, int section) {
        // performClick fires the listener even on a hidden view, so visibility is asserted first,
        // to match what a user could tap.
        assertEquals(View.VISIBLE, main.findViewById(section).getVisibility());
        main.findViewById(section).performClick();
        // A one-slot array lets the lambda keep the intent; the || stops later polls from taking a
        // second intent off the queue once one is held.
        Intent[] intent = new Intent[1];
        assertTrue(waitFor(() -> intent[0] != null || (intent[0] = shadowOf(app).getNextStartedActivity()) != null));
        return intent[0];
    }

    /**
     * The mode defaults to -1 when the extra is absent, so a missing extra fails for any real mode
     * constant.
     */
    private void assertOpens(MainActivity main, int section, Class<?> screen, String modeKey, int mode) {
        Intent intent = open(main, section);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra(modeKey, -1));
    }

    @Test
    public void homeOpensEachSectionOfTheBranch() {
        // Home is entered without signing in, which the log-in checks for the member's own
        // sections below rely on.
        MainActivity main = skip(loginScreen(), 0);
        drawerItems(main);
        assertEquals("NeoLife Club Riverside", ((TextView) main.findViewById(R.id.title)).getText().toString());

        // The four white sections share this extra key and differ only in its int value.
        String white = AdditionalWhiteActivity.EXTRA_MODE;
        assertOpens(main, R.id.classes, AdditionalWhiteActivity.class, white, AdditionalWhiteActivity.CLASSES);
        assertOpens(main, R.id.news, AdditionalWhiteActivity.class, white, AdditionalWhiteActivity.NEWS);
        assertOpens(main, R.id.trainers, AdditionalWhiteActivity.class, white, AdditionalWhiteActivity.TRAINERS);
        assertOpens(main, R.id.facilities, AdditionalWhiteActivity.class, white, AdditionalWhiteActivity.FACILITIES);
        // Signed out, the member's own sections ask for a log in.
        assertOpens(main, R.id.my_workouts, AdditionalColorfulActivity.class,
                AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.LOGIN);
        assertOpens(main, R.id.my_diets, AdditionalColorfulActivity.class,
                AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.LOGIN);
        assertOpens(main, R.id.contact, AdditionalColorfulActivity.class,
                AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.CONTACT);
        assertOpens(main, R.id.check_in_facebook, PopUpActivity.class, PopUpActivity.EXTRA_MODE, PopUpActivity.FACEBOOK);

        // Instagram goes through the generic social-media mode, so the network and the branch's
        // own URL ride as extras instead.
        Intent social = open(main, R.id.instagram);
        assertEquals(AdditionalWhiteActivity.SOCIAL_MEDIA, social.getIntExtra(white, -1));
        assertEquals(SocialMediaFragment.INSTAGRAM, social.getIntExtra(AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_NETWORK, -1));
        assertEquals(main.getBranch().getInstagramUrl(), social.getStringExtra(AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_URL));

        Intent gallery = open(main, R.id.gallery);
        assertEquals(AdditionalWhiteActivity.GALLERY, gallery.getIntExtra(white, -1));
        // Three is the size of the gallery list that the served branch gives.
        assertEquals(3, gallery.getStringArrayListExtra(AdditionalWhiteActivity.EXTRA_GALLERY_LIST).size());

        // The Twitter check-in starts no screen; it places TwitterSharingFragment in home's child
        // fragment manager, so the wait looks there and not at started intents.
        main.findViewById(R.id.check_in_twitter).performClick();
        Fragment home = shown(main, R.id.container);
        assertTrue(waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.twitter_sharing)
                instanceof TwitterSharingFragment));
    }

    @Test
    public void homeHidesSectionsTheBranchLacks() {
        // Replaces the stored branches with branch 9 alone, built mostly from zero ints, so home
        // should keep classes and drop every section listed below.
        DBHelper.getInstance(app).updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Collections.singletonList(new Branch(9,
                "Small Club", "a", "c", "co", "p", "f", "w", "e", "1", "2", 1, 0, 0, 0, 0, 0, 0, 0,
                "fb", "tw", "yt", "in", "ios", "android_branch_9", "s", "e", 0, "8", "22", "9", "20", "10", "18"))));
        // Marks branch 9 as used and returns once the drawer list has its adapter.
        MainActivity main = TestSupport.home(9);

        // The social buttons are checked as well as the sections, since the bare branch offers
        // none of them.
        for (int id : new int[]{R.id.news, R.id.trainers, R.id.facilities, R.id.gallery, R.id.contact,
                R.id.facebook, R.id.twitter, R.id.instagram, R.id.youtube}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.classes).getVisibility());
    }

    @Test
    public void overlayShowsOnceAndDrawerOpensAndClosesWithBack() {
        MainActivity main = skip(loginScreen(), 0);
        View overlay = main.findViewById(R.id.first_launch);
        // The overlay appears only after launch work on the looper, hence the wait.
        assertTrue(waitFor(() -> overlay.getVisibility() == View.VISIBLE));
        // Tapping its text dismisses it.
        main.findViewById(R.id.first_text).performClick();
        assertTrue(waitFor(() -> overlay.getVisibility() != View.VISIBLE));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.left_drawer);
        // The drawer slides while it is drawn; drawing is left to the test here.
        main.findViewById(R.id.drawer_toggle).performClick();
        // Each poll steps the slide with computeScroll; isDrawerOpen turns true only once it has
        // settled open.
        assertTrue(waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(left);
        }));
        // With the drawer open, back must close it and leave home running, as the next two checks
        // prove.
        main.onBackPressed();
        assertTrue(waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(left);
        }));
        assertFalse(main.isFinishing());

        // A fresh home in the same test sees that the overlay was already dismissed and keeps it
        // hidden.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawerItems(again);
        // A second of looper time lets any delayed showing of the overlay run before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(again.findViewById(R.id.first_launch).getVisibility() != View.VISIBLE);
    }

    @Test
    public void drawerOpensFreshProfileTermsAndAbout() {
        MainActivity main = logIn(loginScreen(), AppConfig.TEST_EMAIL, AccountTest.PASSWORD);
        drawerItems(main);
        DBHelper db = DBHelper.getInstance(app);
        // Overwrites the stored user under the same key with the name "Stale", so "Demo User" on
        // the profile shows that it fetched the user again rather than reading the stored copy.
        db.addUser(new User(db.getUser().getKey(), "Stale", "1", null, AppConfig.TEST_EMAIL, null, null, null, null,
                null, null, null, null, null, null, null, "android_user_1", null, "", null));
        ListView menu = main.findViewById(R.id.drawer_list);

        // Drawer items are chosen by position alone: 2 is the profile, 5 the terms, 6 about and 7
        // the branch choice; the view and id arguments are unused here.
        menu.performItemClick(null, 2, 0);
        assertTrue(waitFor(() -> shown(main, R.id.container) instanceof ProfileFragment));
        assertEquals("Demo User", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // The profile photo ends up as a local file whose path is kept on the stored user.
        assertTrue(waitFor(() -> db.getUser().getLocalImage() != null && new File(db.getUser().getLocalImage()).exists()));

        menu.performItemClick(null, 5, 0);
        assertTrue(waitFor(() -> shown(main, R.id.container) instanceof TermsConditionsFragment));
        menu.performItemClick(null, 6, 0);
        assertTrue(waitFor(() -> shown(main, R.id.container) instanceof AboutFragment));
        main.findViewById(R.id.site).performClick();
        // Read without waiting, since the site link starts its intent during the click.
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://" + AppConfig.ABOUT_SCREEN_SITE), site.getData());

        // The profile is left before its photo arrives.
        menu.performItemClick(null, 2, 0);
        // AsyncTasks started while the profile opens are held in this list instead of running.
        List<Runnable> photo = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(photo::add);
        assertTrue(waitFor(() -> shown(main, R.id.container) instanceof ProfileFragment));
        // The executor is restored at once, so later tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        menu.performItemClick(null, 5, 0);
        assertTrue(waitFor(() -> shown(main, R.id.container) instanceof TermsConditionsFragment));
        // The held photo task finishes after the profile has been replaced; the test passes as
        // long as handing on its late result raises nothing.
        TestSupport.runHeld(photo);
    }

    @Test
    public void chooseBranchFromDrawerMovesPushChannel() {
        MainActivity main = skip(loginScreen(), 0);
        drawerItems(main);
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 7, 0);
        AdditionalColorfulActivity choose = next(AdditionalColorfulActivity.class);
        assertTrue(waitFor(() -> shown(choose, R.id.container) instanceof ChooseBranchFragment));
        ((NumberPicker) choose.findViewById(R.id.picker)).setValue(1);
        choose.findViewById(R.id.select).performClick();

        // Selecting restarts home on the chosen branch.
        MainActivity moved = next(MainActivity.class);
        drawerItems(moved);
        assertEquals(2, moved.getBranch().getBranchID());
        // The push subscription follows the branch: the new branch's channel is added and branch
        // 1's is removed.
        List<String> channels = ParseInstallation.getCurrentInstallation().getChannels();
        assertTrue(channels.contains("android_branch_2"));
        assertFalse(channels.contains("android_branch_1"));
    }
}
