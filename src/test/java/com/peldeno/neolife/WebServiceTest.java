/*
 * Runs each server request class end to end against the web service that
 * TestSupport.startWebService brings up before every test. Each call hands TestSupport.result or
 * TestSupport.error a lambda that builds the request around the listener l, and gets back what the
 * request reports: its value or its error text. Tests chain calls, so a value from one reply feeds
 * the next: a branch id, a member key, a program id or a diet id. The helper yoga reads Monday's
 * class list each time it is called, so seat counts are compared before and after a booking rather
 * than fixed in advance.
 */
package com.peldeno.neolife;

import android.content.Context;

import com.peldeno.neolife.fragments.WorkoutTypesFragment;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.ClassSchedule;
import com.peldeno.neolife.models.DailyDiet;
import com.peldeno.neolife.models.DailyDietMeal;
import com.peldeno.neolife.models.Facility;
import com.peldeno.neolife.models.GeneralDiet;
import com.peldeno.neolife.models.NearbyLocation;
import com.peldeno.neolife.models.Promotion;
import com.peldeno.neolife.models.Trainer;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.models.WorkoutDay;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.models.WorkoutProgram;
import com.peldeno.neolife.server.ApiErrorListUtils;
import com.peldeno.neolife.server.BookClassAsync;
import com.peldeno.neolife.server.DeleteWorkoutAsync;
import com.peldeno.neolife.server.ForgotPasswordAsync;
import com.peldeno.neolife.server.GetBranchesAsync;
import com.peldeno.neolife.server.GetClassesAsync;
import com.peldeno.neolife.server.GetDailyDietInfoAsync;
import com.peldeno.neolife.server.GetDailyDietListAsync;
import com.peldeno.neolife.server.GetFacilitiesAsync;
import com.peldeno.neolife.server.GetGalleryAsync;
import com.peldeno.neolife.server.GetGeneralDietInfoAsync;
import com.peldeno.neolife.server.GetGeneralDietListAsync;
import com.peldeno.neolife.server.GetNearbyPlacesAsync;
import com.peldeno.neolife.server.GetNewsAsync;
import com.peldeno.neolife.server.GetTrainersAsync;
import com.peldeno.neolife.server.GetWorkoutListAsync;
import com.peldeno.neolife.server.GetWorkoutProgramAsync;
import com.peldeno.neolife.server.LogInAsync;
import com.peldeno.neolife.server.LogOutAsync;
import com.peldeno.neolife.server.SaveWorkoutAsync;
import com.peldeno.neolife.server.SignUpAsync;
import com.peldeno.neolife.server.UserInfoAsync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.peldeno.neolife.TestSupport.error;
import static com.peldeno.neolife.TestSupport.newMember;
import static com.peldeno.neolife.TestSupport.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The app's server calls against the stand-in web service, one test per endpoint family.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Application context that every request in a test is built with; setUp sets it again before
     * each test.
     */
    private Context context;

    @Before
    public void setUp() {
        // Runs before each test, so every request the test makes finds the web service up.
        TestSupport.startWebService();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gymInformationOfTheBrandsBranches() {
        // Branches of the brand in AppConfig.BRAND_ID; the test expects two, and the second one's
        // id scopes the four branch calls below.
        Branch[] branches = (Branch[]) result(l -> new GetBranchesAsync(context, 0, false, AppConfig.BRAND_ID, l));
        assertEquals(2, branches.length);
        int branchId = branches[1].getBranchID();
        assertEquals("Marta Lopes", ((Trainer[]) result(l -> new GetTrainersAsync(context, branchId, l)))[0].getTrainerName());
        assertEquals("Free weights area", ((Facility[]) result(l -> new GetFacilitiesAsync(context, branchId, l)))[0].getFacilityTitle());
        // The gallery reply is a List rather than an array, hence the List<?> cast and the size
        // check.
        assertEquals(2, ((List<?>) result(l -> new GetGalleryAsync(context, branchId, l))).size());
        assertEquals("Opening month", ((Promotion[]) result(l -> new GetNewsAsync(context, branchId, l)))[0].getPromotionTitle());
    }

    @Test
    public void signUpLogInProfileAndLogOut() {
        // A random address makes each run sign up with an address not used before.
        String email = UUID.randomUUID() + "@trainhub.example";
        // Sign-up reports no value, so null is its success result; the 2 given here comes back
        // from login as the branch id string "2".
        assertNull(result(l -> new SignUpAsync(context, "New Member", email, "secret", 2, l)));
        User user = (User) result(l -> new LogInAsync(context, email, "secret", l));
        assertEquals("2", user.getBranchID());
        // The key from login is what UserInfoAsync and LogOutAsync identify the member by.
        assertEquals("New Member", ((User) result(l -> new UserInfoAsync(context, user.getKey(), l))).getDisplayName());
        assertNull(result(l -> new ForgotPasswordAsync(context, email, l)));
        assertNull(result(l -> new LogOutAsync(context, user.getKey(), l)));
        // Once logged out the key is refused, and the error code comes back as its text.
        assertEquals(ApiErrorListUtils.getErrorDescriptionByCode(context, 19), error(l -> new UserInfoAsync(context, user.getKey(), l)));
    }

    @Test
    public void bookingAClassTakesASeatUntilItIsRemoved() {
        // Fresh member from TestSupport, so the member starts with no booking for class 1002.
        String key = newMember().getKey();
        int seats = yoga().getAvailableSeats();
        // The reply echoes the position and flag it was given, here 3 and true, as a two-element
        // array.
        Object[] booked = (Object[]) result(l -> new BookClassAsync(context, key, 1002, 3, true, l));
        assertArrayEquals(new Object[]{3, true}, booked);
        assertEquals(seats - 1, yoga().getAvailableSeats());
        // Reserved schedule ids come back as strings, so the booked class 1002 shows as "1002".
        assertEquals(Collections.singletonList("1002"), Arrays.asList(((User) result(l -> new UserInfoAsync(context, key, l))).getReservedScheduleIDList()));
        // A second booking is refused; the row's position follows the text.
        assertEquals(ApiErrorListUtils.getErrorDescriptionByCode(context, 69) + "~~~3", error(l -> new BookClassAsync(context, key, 1002, 3, true, l)));
        // The same call with false undoes the booking, and the seat count returns to the value
        // read before it.
        result(l -> new BookClassAsync(context, key, 1002, 3, false, l));
        assertEquals(seats, yoga().getAvailableSeats());
    }

    @Test
    public void workoutProgramIsCreatedReadAndDeleted() {
        String key = newMember().getKey();
        // These static lists are cleared so that the list request below fills them again from the
        // server; the assertions after it read them.
        WorkoutTypesFragment.types = null;
        WorkoutTypesFragment.workouts = null;
        // A member with no programs gets the error text "empty", yet the types and workouts lists
        // are filled all the same.
        assertEquals("empty", error(l -> new GetWorkoutListAsync(context, key, l)));
        // The "all" entry leads the types and type 8 is moved to the end.
        assertEquals(-1, WorkoutTypesFragment.types.get(0).getId());
        assertEquals(8, WorkoutTypesFragment.types.get(WorkoutTypesFragment.types.size() - 1).getId());

        List<WorkoutDetails> details = new ArrayList<>();
        // One exercise, the workout at index 7, with 1 and 1 as its other two arguments, forms the
        // program.
        details.add(new WorkoutDetails(WorkoutTypesFragment.workouts.get(7), 1, 1));
        // The new program's id comes back as an Integer and is used to read and then delete that
        // program.
        int programId = (Integer) result(l -> new SaveWorkoutAsync(context, key, "Legs day", -1, details, l));
        assertEquals("Legs day", ((WorkoutProgram[]) result(l -> new GetWorkoutListAsync(context, key, l)))[0].getProgramName());
        WorkoutDay[] days = (WorkoutDay[]) result(l -> new GetWorkoutProgramAsync(context, key, programId, l));
        // The first day's first exercise must carry the same name as the workout that was saved.
        assertEquals(WorkoutTypesFragment.workouts.get(7).getName(), days[0].getWorkoutDetailsList().get(0).getName());
        assertNull(result(l -> new DeleteWorkoutAsync(context, key, programId, l)));
        // After the delete the list request fails with "empty" again, as it did before anything
        // was saved.
        assertEquals("empty", error(l -> new GetWorkoutListAsync(context, key, l)));
    }

    @Test
    public void dietsListedAndOpened() {
        String key = newMember().getKey();
        GeneralDiet[] general = (GeneralDiet[]) result(l -> new GetGeneralDietListAsync(context, key, l));
        // The second general diet, opened by its id, must carry the same name as its list entry.
        assertEquals(general[1].getDietName(), ((GeneralDiet) result(l -> new GetGeneralDietInfoAsync(context, key, general[1].getDietID(), l))).getDietName());
        DailyDiet daily = ((DailyDiet[]) result(l -> new GetDailyDietListAsync(context, key, l)))[0];
        // Total calories come back as a string, hence "2300" and not a number.
        assertEquals("2300", daily.getDietTotalCalories());
        DailyDietMeal[] meals = (DailyDietMeal[]) result(l -> new GetDailyDietInfoAsync(context, key, daily.getDietID(), l));
        // Five meals are expected, the fifth one on day 2.
        assertEquals(5, meals.length);
        assertEquals(2, meals[4].getDay());
    }

    @Test
    public void placesNearestFirstFilteredAndPaged() {
        @SuppressWarnings("unchecked")
        List<NearbyLocation> clubs = (List<NearbyLocation>) result(l -> new GetNearbyPlacesAsync(context, "club", 41.1579, -8.6291, "token", l));
        assertEquals("NeoLife Club Boavista", clubs.get(0).getName());
        assertEquals(2, clubs.size());

        // A raw search URL built on the base held in the system property neolife.graph; with
        // limit=50 the first page holds 50 places.
        String first = System.getProperty("neolife.graph") + "/search?type=place&center=41.1413,-8.6115&distance=10000&limit=50&access_token=token";
        @SuppressWarnings("unchecked")
        List<NearbyLocation> page = (List<NearbyLocation>) result(l -> new GetNearbyPlacesAsync(context, first, l));
        assertEquals(50, page.size());
        @SuppressWarnings("unchecked")
        List<NearbyLocation> last = (List<NearbyLocation>) result(l -> new GetNearbyPlacesAsync(context, page.get(49).getNextPage(), l));
        assertEquals(8, last.size());
        assertNull(last.get(0).getNextPage());
    }

    /**
     * Finds class 1002 in Monday's list, fetched with 1 as its third argument, and fails the test
     * if it is missing.
     */
    private ClassSchedule yoga() {
        @SuppressWarnings("unchecked")
        List<ClassSchedule> monday = (List<ClassSchedule>) result(l -> new GetClassesAsync(context, Calendar.MONDAY, 1, l));
        for (ClassSchedule c : monday) {
            if (c.getScheduleItemID() == 1002) {
                return c;
            }
        }
        throw new AssertionError("no class 1002 on Monday");
    }
}
