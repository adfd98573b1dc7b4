/*
 * Drives the My diets section from the home screen for a member signed in against the local web
 * service. setUp starts the service before signing in, and it keeps the session key so a test can
 * end the session itself. openDiet chains the section's steps: open the list, switch tabs for
 * daily diets, wait for the named row, tap it, then wait for the detail fragment's view. Every
 * screen opened goes into a shared list that tearDown winds down.
 */
package com.peldeno.neolife;

import android.widget.ListView;

import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.fragments.DailyDietFragment;
import com.peldeno.neolife.fragments.GeneralDietFragment;
import com.peldeno.neolife.fragments.MyDietsTypesFragment;
import com.peldeno.neolife.server.ApiErrorListUtils;
import com.peldeno.neolife.server.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.peldeno.neolife.TestSupport.alert;
import static com.peldeno.neolife.TestSupport.current;
import static com.peldeno.neolife.TestSupport.idleUntil;
import static com.peldeno.neolife.TestSupport.setOnline;
import static com.peldeno.neolife.TestSupport.signIn;
import static com.peldeno.neolife.TestSupport.text;
import static com.peldeno.neolife.TestSupport.view;
import static com.peldeno.neolife.WorkoutsTest.find;
import static com.peldeno.neolife.WorkoutsTest.openSection;
import static com.peldeno.neolife.WorkoutsTest.row;
import static com.peldeno.neolife.WorkoutsTest.settle;
import static com.peldeno.neolife.WorkoutsTest.tapRow;
import static com.peldeno.neolife.WorkoutsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My diets from home's section, with a signed-in member, against the stand-in web service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DietsTest {

    /**
     * Controllers added by openSection, in opening order, so tearDown can pause, stop and destroy
     * each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String key;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        key = signIn().getKey();
    }

    @After
    public void tearDown() {
        // Runs newest first, so a screen is destroyed before the one it was opened from.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /**
     * Opens My diets and waits for the tab's list to show the diet, then taps it.
     */
    private AdditionalWhiteActivity openDiet(boolean daily, String name, Class<?> screen) {
        AdditionalWhiteActivity activity = openSection(screens, R.id.my_diets);
        assertTrue(current(activity) instanceof MyDietsTypesFragment);
        if (daily) {
            // The daily diets sit under a second tab, and settle lets the tab switch finish before
            // the list is read.
            view(activity, R.id.muscle).performClick();
            settle();
        }
        ListView list = (ListView) view(activity, R.id.list_container).findViewById(R.id.items);
        // The rows arrive after an asynchronous load, so the test waits for the named row instead
        // of reading the list at once.
        assertTrue(idleUntil(() -> find(list, name) != null));
        tapRow(list, row(list, name, R.id.date));
        // The test waits both for the fragment class and for its view, since text lookups need the
        // view to exist.
        assertTrue(idleUntil(() -> screen.isInstance(current(activity)) && current(activity).getView() != null));
        settle();
        return activity;
    }

    @Test
    public void generalDietShowsWhatToEatAndAvoid() {
        AdditionalWhiteActivity activity = openDiet(false, "Lean and strong", GeneralDietFragment.class);
        // Joining the five fields with "|" checks them all, in order, in one assertion.
        assertEquals("Lean and strong|High protein, moderate carbohydrates.|Eggs, chicken, fish, rice, vegetables|Sugar, fried food|Drink two litres of water a day.",
                String.join("|", text(activity, R.id.title), text(activity, R.id.description), text(activity, R.id.consume),
                        text(activity, R.id.avoid), text(activity, R.id.comments)));
    }

    @Test
    public void dailyDietShowsMealsUnderDaysWithTheirCalories() {
        AdditionalWhiteActivity activity = openDiet(true, "Two-day reset", DailyDietFragment.class);
        assertEquals("Two-day reset", text(activity, R.id.title));
        // Each day's first row carries its header, after the row's own views.
        assertEquals("08:00|Oats with berries|350 kcal|Day: 1  Total calories: 1400|13:00|Grilled chicken and rice|600 kcal|Plenty of salad|"
                        + "20:00|Fish and vegetables|450 kcal|08:00|Eggs on toast|400 kcal|Day: 2  Total calories: 900|13:00|Lentil soup|500 kcal|",
                texts(((StickyListHeadersListView) view(activity, R.id.items)).getWrappedList()));
    }

    @Test
    public void offlineAndAServerErrorShowTheirTextInsteadOfTheList() {
        setOnline(false);
        // Offline, the section shows the no-connection text at once, and the list is never given
        // an adapter.
        AdditionalWhiteActivity offline = openSection(screens, R.id.my_diets);
        assertEquals(offline.getString(R.string.no_internet_connection), alert());
        assertNull(((ListView) view(offline, R.id.items)).getAdapter());

        // Back online, but the session ended elsewhere: the server refuses the key.
        setOnline(true);
        // Requests the log-out address with the signed-in key, so the next diet request is
        // refused.
        HttpUtil.request(Constants.Urls.LOG_OUT + key);
        AdditionalWhiteActivity refused = openSection(screens, R.id.my_diets);
        String expected = refused.getString(ApiErrorListUtils.getErrorStringIdByCode(19));
        // The refusal comes from an asynchronous request, so the test waits until the alert shows
        // the text for error code 19.
        assertTrue(idleUntil(() -> expected.equals(alert())));
        assertNull(((ListView) view(refused, R.id.items)).getAdapter());
    }
}
