package com.peldeno.neolife;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.FacilityPhotoFragment;
import com.peldeno.neolife.fragments.OnePromotionFragment;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.server.GetBranchesAsync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gym information from home's sections for the used branch, against the stand-in web service:
 * news, trainers, facilities, gallery, contact and social pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GymInfoTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
    }

    /** Stores the server's branches as the splash does, uses branchId and opens home. */
    private MainActivity home(int branchId) {
        final Branch[][] branches = new Branch[1][];
        new GetBranchesAsync(app, 0, false, AppConfig.BRAND_ID, new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                branches[0] = (Branch[]) response;
            }

            @Override
            public void onError(String reason) {
            }
        }).execute();
        assertTrue(TestSupport.idleUntil(() -> branches[0] != null));
        DBHelper db = DBHelper.getInstance(app);
        db.updateAllBranches(new ArrayList<Branch>(), new ArrayList<>(Arrays.asList(branches[0])));
        db.setUsedByUserBranch(branchId);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> main.getBranch() != null));
        return main;
    }

    /** Taps a home section and starts the screen it asks for. */
    private FragmentActivity open(Activity from, int section) throws Exception {
        from.findViewById(section).performClick();
        return startNext();
    }

    /** Starts the screen the app asked for last. */
    @SuppressWarnings("unchecked")
    private FragmentActivity startNext() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        Class<FragmentActivity> screen = (Class<FragmentActivity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) current(activity).getView().findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Waits for the list's rows, then taps row i (the spacer header counts as position 0). */
    private static void tapRow(final ListView list, int i) {
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        list.performItemClick(null, i + 1, 0);
    }

    @Test
    public void newsOpensAPromotionWithItsCachedPictureFullScreenAndSharesIt() throws Exception {
        final FragmentActivity news = open(home(1), R.id.news);
        ListView list = (ListView) current(news).getView().findViewById(R.id.items);
        tapRow(list, 0);
        assertTrue(TestSupport.idleUntil(() -> current(news) instanceof OnePromotionFragment
                && DBHelper.getInstance(app).getCachedImage(0, 201) != null));
        assertEquals("Bring a friend", text(news, R.id.name));
        assertEquals("2026-11-02 09:00:00", text(news, R.id.date));
        assertEquals("Your friend trains free for a week.", text(news, R.id.description));
        assertTrue(new File(DBHelper.getInstance(app).getCachedImage(0, 201).getPath()).exists());

        // Back and in again: the picture is read from the cache before any download.
        news.onBackPressed();
        TestSupport.idleUntil(() -> !(current(news) instanceof OnePromotionFragment));
        tapRow(list, 0);
        assertTrue(TestSupport.idleUntil(() -> current(news) instanceof OnePromotionFragment));
        ImageView image = (ImageView) current(news).getView().findViewById(R.id.image);
        assertNotNull(image.getDrawable());

        tap(image);
        assertTrue(TestSupport.idleUntil(() -> current(news) instanceof FacilityPhotoFragment
                && current(news).getView().findViewById(R.id.viewpager) != null));
        current(news).getView().findViewById(R.id.share).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }
}
