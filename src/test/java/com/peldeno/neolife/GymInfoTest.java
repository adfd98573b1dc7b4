/*
 * Drives the gym-information sections opened from the home screen, against the local web service
 * started before each test. Each test builds a home screen through TestSupport, opens a section
 * and waits with idleUntil for asynchronous loads before reading views. The private helpers tap
 * list rows past the header, gather views by id anywhere in a view tree and read the file handed
 * to a share chooser. shareThenLeave holds back AsyncTask work with ShadowPausedAsyncTask's
 * executor override, so a screen can be left before its queued task runs. Pictures are checked in
 * the database helper's image cache as well as on screen.
 */
package com.peldeno.neolife;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.ContactWriteUsFragment;
import com.peldeno.neolife.fragments.FacilityPhotoFragment;
import com.peldeno.neolife.fragments.GalleryFragment;
import com.peldeno.neolife.fragments.OneFacilityFragment;
import com.peldeno.neolife.fragments.OnePromotionFragment;
import com.peldeno.neolife.fragments.OneTrainerFragment;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.peldeno.neolife.TestSupport.alert;
import static com.peldeno.neolife.TestSupport.current;
import static com.peldeno.neolife.TestSupport.idleUntil;
import static com.peldeno.neolife.TestSupport.open;
import static com.peldeno.neolife.TestSupport.startNext;
import static com.peldeno.neolife.TestSupport.text;
import static com.peldeno.neolife.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gym information from home's sections for the used branch, against the stand-in web service:
 * news, trainers, facilities, gallery, contact and social pages, and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class GymInfoTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
    }

    private static MainActivity home() {
        // A home screen for the configured brand with 1 as its second value. Tests needing another
        // brand or value call TestSupport.home themselves.
        return TestSupport.home(AppConfig.BRAND_ID, 1);
    }

    /** Waits for the list's rows, then taps row i (the spacer header is position 0). */
    private static void tapRow(FragmentActivity activity, int i) {
        ListView list = (ListView) view(activity, R.id.items);
        // Child i + 1 exists only once the list holds more than i + 1 children. For row 0 that
        // means at least two children: the header and the row.
        assertTrue(idleUntil(() -> list.getChildCount() > i + 1));
        list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
        // The detail fragment replaces the list. The helper waits until the view under R.id.items
        // is no longer a ListView, and does not assert it.
        idleUntil(() -> !(view(activity, R.id.items) instanceof ListView));
    }

    /** The shared file of the last share chooser. */
    private File shared() {
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The started activity is the chooser; the SEND intent it wraps sits in EXTRA_INTENT, and
        // its EXTRA_STREAM uri gives the file's path.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void newsOpensAPromotionWithItsCachedPictureFullScreenAndSharesIt() {
        FragmentActivity news = open(home(), R.id.news);
        tapRow(news, 0);
        // Opening the promotion stores its picture under type 0 and id 201, which the test waits
        // for before reading the text fields.
        assertTrue(idleUntil(() -> DBHelper.getInstance(app).getCachedImage(0, 201) != null));
        assertEquals("Bring a friend", text(news, R.id.name));
        assertEquals("2026-11-02 09:00:00", text(news, R.id.date));
        assertEquals("Your friend trains free for a week.", text(news, R.id.description));
        assertTrue(new File(DBHelper.getInstance(app).getCachedImage(0, 201).getPath()).exists());

        // Back and in again: the picture is read from the cache as the page opens.
        news.onBackPressed();
        tapRow(news, 0);
        // tapRow returns only after the list is gone, so the promotion fragment is already current
        // here.
        assertTrue(current(news) instanceof OnePromotionFragment);
        ImageView image = (ImageView) view(news, R.id.image);
        assertNotNull(image.getDrawable());

        long now = SystemClock.uptimeMillis();
        // A down and an up event at (1, 1) with the same timestamp make the tap that opens the
        // full-screen photo.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(idleUntil(() -> current(news) instanceof FacilityPhotoFragment));
        view(news, R.id.share).performClick();
        assertTrue(shared().exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trainersShowCachedPhotosAndOpenATrainer() {
        FragmentActivity trainers = open(home(), R.id.trainers);
        ListView list = (ListView) view(trainers, R.id.items);
        // Each photo is downloaded once into the image cache, and the rows show it from there.
        assertTrue(idleUntil(() -> list.getChildCount() > 2 && width(list.getChildAt(2)) == 320));
        // Two trainers give two type-2 rows in the cache, one per photo.
        assertEquals(2, DBHelper.getInstance(app).getCachedType(2).size());
        assertTrue(new File(DBHelper.getInstance(app).getCachedImage(2, 12).getPath()).exists());
        tapRow(trainers, 1);
        assertTrue(current(trainers) instanceof OneTrainerFragment);
        assertEquals("Rui Costa", text(trainers, R.id.name));
        assertEquals("Personal trainer", text(trainers, R.id.role));
        assertEquals("Kettlebell level 2", text(trainers, R.id.param1));
        assertEquals(320, width(view(trainers, R.id.image)));
    }

    /** The width of the picture under view (the stand-in's photos are 320 wide, placeholders 96). */
    private static int width(View view) {
        Drawable picture = ((ImageView) view.findViewById(R.id.image)).getDrawable();
        // A missing drawable counts as width 0, so idleUntil keeps polling instead of failing on
        // null.
        return picture == null ? 0 : picture.getIntrinsicWidth();
    }

    @Test
    public void facilityOpensWithItsPhotoFullScreen() {
        FragmentActivity facilities = open(home(), R.id.facilities);
        tapRow(facilities, 1);
        assertTrue(current(facilities) instanceof OneFacilityFragment);
        assertEquals("Spinning studio", text(facilities, R.id.name));
        assertEquals("Thirty bikes, sound system and a view over the river.", text(facilities, R.id.description));
        // The image area turns visible only after the facility's photo loads, hence the wait
        // before clicking it.
        assertTrue(idleUntil(() -> view(facilities, R.id.image_layout).getVisibility() == View.VISIBLE));

        view(facilities, R.id.image).performClick();
        assertTrue(idleUntil(() -> current(facilities) instanceof FacilityPhotoFragment));
        ViewPager pager = (ViewPager) view(facilities, R.id.viewpager);
        // The pager shows the facility's single photo.
        assertTrue(idleUntil(() -> pager.getChildCount() == 1));
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
        shareThenLeave(facilities, () -> {
            facilities.onBackPressed();
            // Idling the main looper for a second lets the back navigation finish before the held
            // save runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        });
    }

    /** Taps share and leaves the screen before the picture is saved: nothing is shared. */
    private void shareThenLeave(FragmentActivity screen, Runnable leave) {
        List<Runnable> saves = new ArrayList<>();
        // Every AsyncTask started while sharing is queued in saves instead of running. Resetting
        // the executor right after lets later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        view(screen, R.id.share).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // One share queues exactly one save task.
        assertEquals(1, saves.size());
        leave.run();
        // The held save runs only after the screen is gone, so no chooser may be started.
        TestSupport.runHeld(saves);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void galleryGridOpensThePagerAndSharesTheCurrentPicture() {
        home().findViewById(R.id.gallery).performClick();
        // The gallery opens as a new activity, so the test waits for its intent before starting
        // the screen from it.
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        // The pictures' downloads are held back: sharing before a picture is loaded is refused.
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<FragmentActivity> screen = TestSupport.startNextScreen();
        FragmentActivity gallery = screen.get();
        view(gallery, R.id.share).performClick();
        assertEquals(app.getString(R.string.image_not_loaded_yet), alert());
        // The grid asks for its cells again while their pictures download.
        ((AbsListView) view(gallery, R.id.items)).invalidateViews();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held downloads are handed to the real thread pool, so they run now that the grid has
        // rebound.
        downloads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        // Three pictures give the title "3 " followed by the photos string.
        assertEquals("3 " + app.getString(R.string.photos), text(gallery, R.id.title));
        // GalleryFragment.images is static, and each picture's bitmap stays null until its
        // download finishes.
        assertTrue(idleUntil(() -> GalleryFragment.images.get(0).getBitmap() != null
                && GalleryFragment.images.get(1).getBitmap() != null && GalleryFragment.images.get(2).getBitmap() != null));
        // Every cell shows its picture, also one the grid asked for again while it downloaded.
        List<View> cells = new ArrayList<>();
        // The cells are gathered afresh on each poll, since the grid may replace its views between
        // polls.
        assertTrue(idleUntil(() -> {
            cells.clear();
            collect(view(gallery, R.id.items), R.id.image, cells);
            return cells.stream().filter(cell -> ((ImageView) cell).getDrawable() != null).count() == 3;
        }));
        // And each cell's bar stands full, as its finished download left it.
        List<View> bars = new ArrayList<>();
        collect(view(gallery, R.id.items), R.id.progress, bars);
        assertEquals(3, bars.size());
        bars.forEach(bar -> assertEquals(100, ((ProgressBar) bar).getProgress()));
        List<View> pressed = new ArrayList<>();
        collect(view(gallery, R.id.items), R.id.pressed, pressed);
        assertEquals(3, pressed.size());
        // The second cell opens the pager at index 1, shown in the title as "2 of 3".
        pressed.get(1).performClick();
        assertEquals("2 " + app.getString(R.string.of) + " 3", text(gallery, R.id.title));
        assertEquals(1, ((ViewPager) view(gallery, R.id.viewpager)).getCurrentItem());

        view(gallery, R.id.share).performClick();
        assertTrue(shared().exists());
        view(gallery, R.id.to_grid).performClick();
        assertEquals("3 " + app.getString(R.string.photos), text(gallery, R.id.title));
        // Destroying the screen is the leave here, so the held save runs after the activity is
        // gone.
        shareThenLeave(gallery, () -> screen.pause().stop().destroy());
    }

    private static void collect(View view, int id, List<View> found) {
        // Walks the tree depth-first in child order. A matching ViewGroup is added and still
        // searched, so nested matches are found too.
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    @Test
    public void contactShowsTheBranchDialsAndWritesUs() {
        // The stored user fills the write-us form; its image points under the directory given by
        // the neolife.graph system property.
        DBHelper.getInstance(app).addUser(new User("key", "Maria Silva", "1", "f", "maria@trainhub.example", "912345678",
                "1990-01-01", "60", "170", System.getProperty("neolife.graph") + "/images/c0392b.png", "", "", "", "", "", "", "", "1", "", null));
        FragmentActivity contact = open(home(), R.id.contact);
        assertEquals("NeoLife Club Riverside", text(contact, R.id.branch));
        assertEquals("06:30-22:30", text(contact, R.id.mon));
        assertEquals("09:00-14:00", text(contact, R.id.sun));
        assertEquals("12 Harbour Street", text(contact, R.id.address));
        assertEquals("+351 220 000 102", text(contact, R.id.fax));
        // The branch map shows one marker.
        assertEquals(1, ((MapView) view(contact, R.id.map)).getMap().getMarkers().size());

        view(contact, R.id.call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the branch phone, which differs from the fax shown above.
        assertEquals("tel:+351 220 000 101", dial.getDataString());

        view(contact, R.id.write_us).performClick();
        assertTrue(idleUntil(() -> current(contact) instanceof ContactWriteUsFragment));
        assertEquals("Maria Silva", text(contact, R.id.name));
        assertEquals("maria@trainhub.example", text(contact, R.id.email));
        // Each field is checked in turn; the first bad one is named.
        int[][] checks = {{R.id.name, R.string.enter_name}, {R.id.email, R.string.enter_email},
                {R.id.phone, R.string.enter_phone}, {R.id.subject, R.string.enter_subject}, {R.id.message, R.string.enter_message}};
        String[] bad = {"M", "maria@", "12345", "S", "Hello"};
        String[] good = {"Maria Silva", "maria@trainhub.example", "912345678", "Pool", "Is the pool open on Sunday?"};
        // Each bad value is put back to its good one before the next check. All earlier fields are
        // then valid, so the toast names field i: first the name, then the email, and so on.
        for (int i = 0; i < checks.length; i++) {
            ((EditText) view(contact, checks[i][0])).setText(bad[i]);
            view(contact, R.id.send).performClick();
            assertEquals(app.getString(checks[i][1]), ShadowToast.getTextOfLatestToast());
            ((EditText) view(contact, checks[i][0])).setText(good[i]);
        }
        // With every field valid, send starts a mail intent to the branch address, carrying the
        // message text.
        view(contact, R.id.send).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("riverside@trainhub.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Is the pool open on Sunday?"));
    }

    @Test
    public void socialPagesOpenInTheWebViewScreenWithTheirTitles() {
        MainActivity main = home();
        int[] sections = {R.id.facebook, R.id.twitter, R.id.instagram, R.id.youtube};
        String[] titles = {"Facebook", "Twitter", "Instagram", "YouTube"};
        String[] urls = {"https://www.facebook.com/neolifeclub", "https://twitter.com/neolifeclub",
                "https://www.instagram.com/neolifeclub", "https://www.youtube.com/neolifeclub"};
        // One home screen opens all four pages in turn.
        for (int i = 0; i < sections.length; i++) {
            FragmentActivity page = open(main, sections[i]);
            assertEquals(titles[i], text(page, R.id.title));
            assertEquals(urls[i], shadowOf((WebView) view(page, R.id.web)).getLastLoadedUrl());
        }
    }

    @Test
    public void emptyListsAndNoPhoneAreSaid() {
        // Brand "neolifeexpress" with value 3 gives a branch whose lists come back empty and which
        // has no phone.
        MainActivity main = TestSupport.home("neolifeexpress", 3);
        int[][] empty = {{R.id.news, R.string.no_news}, {R.id.trainers, R.string.no_trainers}, {R.id.facilities, R.string.no_facilities}};
        for (int[] section : empty) {
            open(main, section[0]);
            String said = app.getString(section[1]);
            // Each empty section shows its own message as an alert once the load finishes.
            assertTrue(idleUntil(() -> said.equals(alert())));
        }

        FragmentActivity contact = open(main, R.id.contact);
        view(contact, R.id.call).performClick();
        assertEquals(app.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsAndOfflineAreSaid() throws Exception {
        // A branch the server doesn't know answers every list with an error.
        Branch unknown = new Branch(new JSONObject("{\"branchID\":99,\"name\":\"Gone\",\"promotionModule\":true,"
                + "\"trainersModule\":true,\"facilities\":true,\"gallery\":true}"));
        // The unknown branch goes in through the list of new branches, so home(99) can select it.
        DBHelper.getInstance(app).updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Collections.singletonList(unknown)));
        MainActivity main = TestSupport.home(99);
        // First the server's error, then offline: each list says so (the gallery before its screen).
        for (String said : new String[]{app.getString(R.string.api_error_code_6), app.getString(R.string.no_internet_connection)}) {
            for (int id : new int[]{R.id.news, R.id.trainers, R.id.facilities, R.id.gallery}) {
                // Clearing the dialogs recorded so far keeps the wait from matching the previous
                // section's alert.
                ShadowDialog.reset();
                main.findViewById(id).performClick();
                if (id != R.id.gallery) {
                    // News, trainers and facilities open in a new activity, which the test has to
                    // start itself.
                    startNext();
                }
                assertTrue(idleUntil(() -> said.equals(alert())));
            }
            TestSupport.setOnline(false);
        }
    }
}
