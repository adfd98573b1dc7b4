/*
 * Drives the My workouts section through its screens with a member signed in before each test: the
 * programs list, a program's days, editing those days and an exercise's details. openSection
 * starts home, waits for the signed-in user, taps the section and starts AdditionalWhiteActivity
 * from the intent home sent. Programs are stored on the server by direct HttpUtil requests, and
 * the screens' effects are checked the same way through serverPrograms and serverDays. Views are
 * found by their shown text with find, row and texts. settle moves the main looper on by a second
 * after each action, so delayed work and animations finish before the next check. Every built
 * controller goes into screens, which tearDown destroys in reverse order.
 */
package com.peldeno.neolife;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.fragments.MyWorkoutsDaysFragment;
import com.peldeno.neolife.fragments.MyWorkoutsDetailsFragment;
import com.peldeno.neolife.fragments.MyWorkoutsListFragment;
import com.peldeno.neolife.fragments.WorkoutTypeListFragment;
import com.peldeno.neolife.fragments.WorkoutTypesFragment;
import com.peldeno.neolife.models.WorkoutDetails;
import com.peldeno.neolife.server.GetWorkoutListAsync;
import com.peldeno.neolife.server.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import static com.peldeno.neolife.TestSupport.alert;
import static com.peldeno.neolife.TestSupport.current;
import static com.peldeno.neolife.TestSupport.error;
import static com.peldeno.neolife.TestSupport.idleUntil;
import static com.peldeno.neolife.TestSupport.setOnline;
import static com.peldeno.neolife.TestSupport.signIn;
import static com.peldeno.neolife.TestSupport.text;
import static com.peldeno.neolife.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My workouts from home's section, with a signed-in member, against the stand-in web service:
 * programs, a program's days, editing the days and an exercise's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WorkoutsTest {

    /**
     * Controllers in the order they were built; tearDown walks this backwards, so the section
     * screen closes before home.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Key of the member signed in for this test; it goes into every server URL the helpers build.
     */
    private String key;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        // The web service must be up before signIn, which needs the server.
        key = signIn().getKey();
    }

    @After
    public void tearDown() {
        // Closing the screens runs the fragments' own reset of the state they share.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // The lifecycle steps run in the order Android closes a screen: pause, stop, destroy.
            screens.get(i).pause().stop().destroy();
        }
    }

    /**
     * Starts home and taps the section; returns the screen it opens.
     */
    static AdditionalWhiteActivity openSection(List<ActivityController<?>> screens, int section) {
        // setup() takes home through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        // The section is tapped only once home has loaded the signed-in user; if that never
        // happens, idleUntil gives false and the assertion fails.
        assertTrue(idleUntil(() -> main.get().getSignedInUser() != null));
        main.get().findViewById(section).performClick();
        // Under Robolectric the started activity is only recorded, so the test builds the section
        // screen itself from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<AdditionalWhiteActivity> screen = Robolectric.buildActivity(AdditionalWhiteActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Runs what is due on the main thread, the frames, animations and short delays included.
     */
    static void settle() {
        // Moves the looper's clock one second ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Every text shown under the view, in order.
     */
    static String texts(View view) {
        // A hidden view, INVISIBLE or GONE, adds nothing and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Depth first, each TextView adds its text and a "|", so an empty text still adds a lone
        // "|"; a row showing "Squat", "3x12 reps", "20 kg" and an empty text gives "Squat|3x12
        // reps|20 kg||".
        StringBuilder s = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * The shown view with this text under root, or null.
     */
    static View find(View root, String text) {
        // Hidden subtrees are skipped, so a text that is present but hidden counts as not found;
        // the match is exact.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                // The first match in depth-first order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The row showing this text: its nearest parent that holds a view with the given id.
     */
    static View row(View root, String text, int id) {
        // The id picks which ancestor counts as the row: R.id.remove for program rows, R.id.delete
        // for day rows, and R.id.image or R.id.check for group and exercise rows.
        View view = find(root, text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view;
    }

    static void tapRow(ListView list, View row) {
        // The position comes from the row view itself, so the click reaches the adapter item under
        // that row.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
    }

    private static Dialog dialog() {
        // The most recently shown dialog, which may be one already dismissed if no newer one was
        // shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    private static ListView days(AdditionalWhiteActivity activity) {
        // The sticky-header view wraps a plain ListView; the day rows, headers included, are that
        // inner list's children.
        return ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) view(activity, R.id.items)).getWrappedList();
    }

    /**
     * The rows of the days list as shown, each day's header before its first row.
     */
    private static String shownDays(AdditionalWhiteActivity activity) {
        StringBuilder s = new StringBuilder();
        // Only rows laid out on screen are children; the tall screen set in @Config leaves room
        // for whole lists such as ten days.
        for (int i = 0; i < days(activity).getChildCount(); i++) {
            // A child ending in a "Day N|" header has that header moved to the front, e.g.
            // "Squat|3x12 reps|20 kg||Day 1|" becomes "Day 1|Squat|3x12 reps|20 kg||"; other
            // children are left unchanged.
            s.append(texts(days(activity).getChildAt(i)).replaceAll("^(.*?)(Day \\d+\\|)$", "$2$1"));
        }
        return s.toString();
    }

    private static void answer(String text) {
        ((EditText) dialog().findViewById(R.id.editable_text)).setText(text);
        // Typing alone changes nothing; the positive tap submits the text.
        tap(dialog(), R.id.positive);
    }

    private static void waitFor(AdditionalWhiteActivity activity, Class<?> screen) {
        // Waits until the current fragment is of the given class and has created its view, then
        // lets pending work run.
        assertTrue(idleUntil(() -> screen.isInstance(current(activity)) && current(activity).getView() != null));
        settle();
    }

    /**
     * Stores a program for the member on the stand-in: each day a list of exercise ids.
     */
    private void program(String name, int[]... days) throws Exception {
        // Builds {"name", "days"}: each day has a 1-based "day" string and workouts numbered from
        // 1 with fixed sets 3, times 12 and the same texts; e.g. program("Starter", {8, 2}, {6})
        // gives day "1" with ids 8 and 2 and day "2" with id 6.
        JSONArray ja = new JSONArray();
        for (int d = 0; d < days.length; d++) {
            JSONArray workouts = new JSONArray();
            for (int i = 0; i < days[d].length; i++) {
                workouts.put(new JSONObject().put("workoutListID", days[d][i]).put("workoutOrderNo", i + 1)
                        .put("workoutSets", 3).put("workoutTimes", 12).put("workoutWeight", "20 kg")
                        .put("workoutTimeBetweenSets", "60 seconds").put("workoutTimeBetweenWorkouts", "2 minutes")
                        .put("workoutDuration", "").put("workoutComments", "Slow down"));
            }
            ja.put(new JSONObject().put("day", String.valueOf(d + 1)).put("workouts", workouts));
        }
        // The whole program travels URL-encoded in the request parameter after the member's key;
        // the reply is not read.
        HttpUtil.request(Constants.Urls.WORKOUT_CREATE + key + "?request="
                + URLEncoder.encode(new JSONObject().put("name", name).put("days", ja).toString(), "utf-8"));
    }

    private JSONArray serverPrograms() throws Exception {
        // The reply is turned into text and parsed; its "workoutprograms" array lists the member's
        // programs.
        return new JSONObject(HttpUtil.request(Constants.Urls.GET_WORKOUT_LIST + key).toString()).getJSONArray("workoutprograms");
    }

    private JSONArray serverProgramDays() throws Exception {
        // Only the first program is read, which is enough because each test stores at most one.
        int id = serverPrograms().getJSONObject(0).getInt("programID");
        return new JSONObject(HttpUtil.request(Constants.Urls.GET_WORKOUT_PROGRAM + key + "/" + id).toString()).getJSONArray("workoutprogram");
    }

    /**
     * The program's days on the stand-in as "day:name,name;day:...".
     */
    private String serverDays() throws Exception {
        JSONArray days = serverProgramDays();
        StringBuilder s = new StringBuilder();
        for (int d = 0; d < days.length(); d++) {
            s.append(days.getJSONObject(d).getString("day")).append(':');
            JSONArray w = days.getJSONObject(d).getJSONArray("workouts");
            // An empty day still adds its number, so days 1, 2 and 3 with nothing, Plank and
            // Squat, and Lunge give "1:;2:Plank,Squat;3:Lunge;".
            for (int i = 0; i < w.length(); i++) s.append(i > 0 ? "," : "").append(w.getJSONObject(i).getString("workoutName"));
            s.append(';');
        }
        return s.toString();
    }

    /**
     * The programs list once it shows the program.
     */
    private static ListView programs(AdditionalWhiteActivity activity, String name) {
        waitFor(activity, MyWorkoutsListFragment.class);
        ListView list = (ListView) view(activity, R.id.items);
        // The list fills only after the server replies, so the test waits until the program's row
        // shows.
        assertTrue(idleUntil(() -> find(list, name) != null));
        return list;
    }

    private AdditionalWhiteActivity openProgram(String name) {
        AdditionalWhiteActivity activity = openSection(screens, R.id.my_workouts);
        ListView list = programs(activity, name);
        // Outside edit mode, tapping a program row opens its days.
        tapRow(list, row(list, name, R.id.remove));
        waitFor(activity, MyWorkoutsDaysFragment.class);
        return activity;
    }

    @Test
    public void newMemberGetsTheCreateDialogAndCreatesAProgram() {
        AdditionalWhiteActivity activity = openSection(screens, R.id.my_workouts);
        // No programs yet: the create dialog opens by itself.
        assertTrue(idleUntil(() -> dialog() != null && dialog().findViewById(R.id.editable_text) != null));
        answer("Legs");
        // Submitting a name that is accepted leads straight to the new program's days.
        waitFor(activity, MyWorkoutsDaysFragment.class);
        assertEquals("Legs", text(activity, R.id.title));
        // The edit button reads Save, so a new program opens ready for editing.
        assertEquals(activity.getString(R.string.save), text(activity, R.id.edit));
    }

    @Test
    public void createRefusesAShortNameAndWorksOnlyOnline() {
        AdditionalWhiteActivity activity = openSection(screens, R.id.my_workouts);
        assertTrue(idleUntil(() -> dialog() != null && dialog().findViewById(R.id.editable_text) != null));
        Dialog create = dialog();
        // A one-letter name is refused with a toast and the dialog stays open for the next answer.
        answer("A");
        assertEquals(activity.getString(R.string.enter_program), ShadowToast.getTextOfLatestToast());
        // Offline, a valid name is refused with the alert, and both the dialog and the programs
        // list stay in place.
        setOnline(false);
        answer("Legs");
        assertEquals(activity.getString(R.string.no_internet_connection), alert());
        assertTrue(create.isShowing());
        assertTrue(current(activity) instanceof MyWorkoutsListFragment);
    }

    @Test
    public void programOpensByDaysIsRenamedAndDeleted() throws Exception {
        // Exercise ids 8, 2 and 6 are shown as Squat, Bench press and Plank.
        program("Starter", new int[]{8, 2}, new int[]{6});
        AdditionalWhiteActivity activity = openProgram("Starter");
        // Each row shows the name, "3x12 reps" from the 3 sets and 12 times, the weight and an
        // empty text.
        assertEquals("Day 1|Squat|3x12 reps|20 kg||Bench press|3x12 reps|20 kg||Day 2|Plank|3x12 reps|20 kg||", shownDays(activity));

        activity.onBackPressed();
        ListView list = programs(activity, "Starter");
        // In edit mode, tapping a program row asks for a new name and then opens the days under
        // it.
        view(activity, R.id.edit).performClick();
        settle();
        tapRow(list, row(list, "Starter", R.id.remove));
        answer("Strength");
        waitFor(activity, MyWorkoutsDaysFragment.class);
        assertEquals("Strength", text(activity, R.id.title));
        // The button reading Save commits the program; the server is read only once it reads Edit
        // again, since the reply arrives later.
        view(activity, R.id.edit).performClick();
        assertTrue(idleUntil(() -> text(activity, R.id.edit).equals(activity.getString(R.string.edit))));
        assertEquals("Strength", serverPrograms().getJSONObject(0).getString("programName"));

        activity.onBackPressed();
        ListView renamed = programs(activity, "Strength");
        // Edit mode again, this time on the list, to reach each row's remove control.
        view(activity, R.id.edit).performClick();
        settle();
        // The remove control shows the row's delete button, and that delete asks for confirmation
        // before the program goes.
        row(renamed, "Strength", R.id.remove).findViewById(R.id.remove).performClick();
        settle();
        find(renamed, activity.getString(R.string.delete)).performClick();
        tap(dialog(), R.id.positive);
        // The row disappears only after the server confirms, after which the server holds no
        // programs.
        assertTrue(idleUntil(() -> find(renamed, "Strength") == null));
        assertEquals(0, serverPrograms().length());
    }

    @Test
    public void tenDaysShowInTheirOrder() throws Exception {
        // new int[10][0] gives ten empty days; only the first and last get an exercise, so days 2
        // to 9 show as headers alone.
        int[][] days = new int[10][0];
        days[0] = new int[]{8};
        days[9] = new int[]{6};
        program("Long", days);
        AdditionalWhiteActivity activity = openProgram("Long");
        assertEquals("Day 1|Squat|3x12 reps|20 kg||Day 2|Day 3|Day 4|Day 5|Day 6|Day 7|Day 8|Day 9|Day 10|Plank|3x12 reps|20 kg||",
                shownDays(activity));
    }

    @Test
    public void daysAreEditedAndSaved() throws Exception {
        program("Starter", new int[]{8, 2}, new int[]{6});
        AdditionalWhiteActivity activity = openProgram("Starter");
        view(activity, R.id.edit).performClick();
        settle();
        // A third day, then a lunge for it, found through the legs group and the search field.
        view(activity, R.id.add).performClick();
        tap(dialog(), R.id.positive);
        // A negative answer to the second add leads to the exercise groups instead of another day.
        view(activity, R.id.add).performClick();
        tap(dialog(), R.id.negative);
        waitFor(activity, WorkoutTypesFragment.class);
        ListView types = (ListView) view(activity, R.id.items);
        tapRow(types, row(types, activity.getString(R.string.legs), R.id.image));
        waitFor(activity, WorkoutTypeListFragment.class);
        ListView exercises = (ListView) view(activity, R.id.items);
        // Any text ending in "." is cut out between the bars, e.g. "Squat|Some text.|Lunge|" gives
        // "Squat|Lunge|", leaving just the names in the legs group.
        assertEquals("Squat|Lunge|", texts(exercises).replaceAll("\\|[^|]*\\.\\|", "|"));
        ((EditText) view(activity, R.id.search)).setText("lun");
        settle();
        assertEquals(null, find(exercises, "Squat"));
        // The lunge row is found through the row holding R.id.check and tapped to select it before
        // saving.
        tapRow(exercises, row(exercises, "Lunge", R.id.check));
        view(activity, R.id.save).performClick();
        waitFor(activity, MyWorkoutsDaysFragment.class);
        // An exercise added this way has no sets, times or weight yet, so it shows as "0x0 reps"
        // followed by empty texts.
        assertTrue(shownDays(activity).endsWith("Day 3|Lunge|0x0 reps|||"));

        // One row open at a time: opening the bench press closes the squat, and a touch on the list
        // closes the bench press, each with its own delete button.
        View squat = row(days(activity), "Squat", R.id.delete);
        View bench = row(days(activity), "Bench press", R.id.delete);
        // The remove control opens a row's own delete button; opening a second row closes the
        // first.
        squat.findViewById(R.id.remove).performClick();
        bench.findViewById(R.id.remove).performClick();
        assertEquals(View.GONE, squat.findViewById(R.id.delete).getVisibility());
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the list is enough to close the open row.
        days(activity).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, bench.findViewById(R.id.delete).getVisibility());
        settle();

        // Bench press goes; the squat is dragged below the plank on day 2.
        bench.findViewById(R.id.remove).performClick();
        // Unlike the programs list, the delete button here removes the row at once, with no
        // confirmation dialog.
        bench.findViewById(R.id.delete).performClick();
        settle();
        assertEquals(null, find(days(activity), "Bench press"));
        drag(activity, "Squat", "Plank");
        assertEquals("Day 1|Day 2|Plank|3x12 reps|20 kg||Squat|3x12 reps|20 kg||Day 3|Lunge|0x0 reps|||", shownDays(activity));

        view(activity, R.id.edit).performClick();
        assertTrue(idleUntil(() -> text(activity, R.id.edit).equals(activity.getString(R.string.edit))));
        // After saving, day 1 is empty, and day 2 holds Plank then Squat in their dragged order.
        assertEquals("1:;2:Plank,Squat;3:Lunge;", serverDays());
        activity.onBackPressed();
        ListView list = programs(activity, "Starter");
        tapRow(list, row(list, "Starter", R.id.remove));
        waitFor(activity, MyWorkoutsDaysFragment.class);
        // Opening the program again reads the saved days back from the server with the same
        // layout.
        assertEquals("Day 1|Day 2|Plank|3x12 reps|20 kg||Squat|3x12 reps|20 kg||Day 3|Lunge|0x0 reps|||", shownDays(activity));
    }

    /**
     * Holds the row's handle, moves it below the target row and lets go.
     */
    private static void drag(AdditionalWhiteActivity activity, String name, String below) {
        ListView list = days(activity);
        // The drag starts on the row's R.id.swap handle, touched at (5, 5) inside it.
        View handle = row(list, name, R.id.delete).findViewById(R.id.swap);
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The drop point is the target row's bottom edge, in the list's coordinates.
        float y = ((View) row(list, below, R.id.delete).getParent()).getBottom();
        // Move and release are 10 ms apart, each followed by settle, so the list handles the move
        // before the drop.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, y, 0));
        settle();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, y, 0));
        settle();
    }

    @Test
    public void unsavedChangesAskBeforeLeaving() throws Exception {
        program("Starter", new int[]{8});
        AdditionalWhiteActivity activity = openProgram("Starter");
        view(activity, R.id.edit).performClick();
        // Adding a day in edit mode is the unsaved change that back must ask about.
        view(activity, R.id.add).performClick();
        tap(dialog(), R.id.positive);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.save) + "|" + activity.getString(R.string.dont_save) + "|" + activity.getString(R.string.cancel),
                ((TextView) dialog().findViewById(R.id.positive)).getText() + "|" + ((TextView) dialog().findViewById(R.id.negative)).getText()
                        + "|" + ((TextView) dialog().findViewById(R.id.neutral)).getText());
        // Cancel, the neutral button, stays in edit mode, as the Save label shows.
        tap(dialog(), R.id.neutral);
        assertEquals(activity.getString(R.string.save), text(activity, R.id.edit));
        activity.onBackPressed();
        // Don't save, the negative button, leaves edit mode and discards the added day, so the
        // server still holds just "1:Squat;".
        tap(dialog(), R.id.negative);
        assertEquals(activity.getString(R.string.edit), text(activity, R.id.edit));
        assertEquals("1:Squat;", serverDays());
        activity.onBackPressed();
        waitFor(activity, MyWorkoutsListFragment.class);
    }

    @Test
    public void exerciseDetailsShowAndTheirEditsAreSaved() throws Exception {
        program("Starter", new int[]{8});
        AdditionalWhiteActivity activity = openProgram("Starter");
        // Outside edit mode, tapping an exercise row opens its details.
        tapRow(days(activity), row(days(activity), "Squat", R.id.delete));
        waitFor(activity, MyWorkoutsDetailsFragment.class);
        // param3 and param4 show the time between exercises and the time between sets, "2 minutes"
        // and "60 seconds" as stored by program.
        assertEquals("Squat|3x12 reps|20 kg|2 minutes|60 seconds", text(activity, R.id.name) + "|" + text(activity, R.id.param1) + "|"
                + text(activity, R.id.param2) + "|" + text(activity, R.id.param3) + "|" + text(activity, R.id.param4));
        // The exercise picture loads as an animated GIF.
        assertTrue(((ImageView) view(activity, R.id.image)).getDrawable() instanceof GifDrawable);
        // The muscle control shows the primary view.
        view(activity, R.id.muscle).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.primary).getVisibility());
        // Outside edit mode the comment opens as a plain alert showing "Slow down".
        view(activity, R.id.comment).performClick();
        assertEquals("Slow down", alert());
        tap(dialog(), R.id.positive);
        activity.onBackPressed();
        waitFor(activity, MyWorkoutsDaysFragment.class);

        // In edit mode each value has its picker, and saving the program sends them.
        view(activity, R.id.edit).performClick();
        // Opened from edit mode, the details screen offers a picker for each value.
        tapRow(days(activity), row(days(activity), "Squat", R.id.delete));
        waitFor(activity, MyWorkoutsDetailsFragment.class);
        view(activity, R.id.param1_edit).performClick();
        // The first picker gives the sets and the last gives the reps: 4 and 10 show as "4x10
        // reps".
        pick(4, 10);
        view(activity, R.id.param2_edit).performClick();
        // pick(30, 1) shows as "30 lbs", and pick(15, 1) on param5 as "15 minutes".
        pick(30, 1);
        view(activity, R.id.param5_edit).performClick();
        pick(15, 1);
        view(activity, R.id.comment).performClick();
        // In edit mode the comment opens a text input instead of the alert.
        answer("Knees out");
        assertEquals("4x10 reps|30 lbs|15 minutes", text(activity, R.id.param1) + "|" + text(activity, R.id.param2) + "|" + text(activity, R.id.param5));
        activity.onBackPressed();
        // Back with changes asks; the positive answer keeps them and returns to the days.
        tap(dialog(), R.id.positive);
        waitFor(activity, MyWorkoutsDaysFragment.class);
        view(activity, R.id.edit).performClick();
        assertTrue(idleUntil(() -> text(activity, R.id.edit).equals(activity.getString(R.string.edit))));
        // The server must hold every picked value, and param5's value is stored as
        // workoutDuration.
        JSONObject squat = serverProgramDays().getJSONObject(0).getJSONArray("workouts").getJSONObject(0);
        assertEquals("4 10 30 lbs 15 minutes Knees out", squat.getInt("workoutSets") + " " + squat.getInt("workoutTimes") + " "
                + squat.getString("workoutWeight") + " " + squat.getString("workoutDuration") + " " + squat.getString("workoutComments"));
    }

    @Test
    public void exerciseWithoutWeightOrBreakIsShownAndEdited() throws Exception {
        program("Starter", new int[]{8});
        AdditionalWhiteActivity activity = openProgram("Starter");
        // A reply that leaves the weight or a break out gives null; the stand-in always sends them.
        WorkoutDetails squat = MyWorkoutsDaysFragment.getDetailsList().get(0);
        squat.setWeight(null);
        squat.setTimeBetweenSets(null);
        view(activity, R.id.edit).performClick();
        settle();
        // A null weight and a null break show as empty texts.
        assertEquals("Day 1|Squat|3x12 reps|||", shownDays(activity));
        tapRow(days(activity), row(days(activity), "Squat", R.id.delete));
        waitFor(activity, MyWorkoutsDetailsFragment.class);
        view(activity, R.id.param1_edit).performClick();
        pick(4, 10);
        view(activity, R.id.edit).performClick();
        // The picked value lands in that same object, so its sets read 4 at once.
        assertEquals(4, squat.getSets());
    }

    @Test
    public void deleteAnsweredAfterLeavingIsDropped() throws Exception {
        program("Starter", new int[]{8});
        AdditionalWhiteActivity activity = openSection(screens, R.id.my_workouts);
        ListView list = programs(activity, "Starter");
        view(activity, R.id.edit).performClick();
        settle();
        row(list, "Starter", R.id.remove).findViewById(R.id.remove).performClick();
        settle();
        find(list, activity.getString(R.string.delete)).performClick();
        // The delete is confirmed just before the screen is left.
        dialog().findViewById(R.id.positive).performClick();
        // Back closes the screen before the reply; a later request's reply comes after it.
        activity.onBackPressed();
        // Removing the controller first keeps tearDown from destroying this screen a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        // Built on the destroyed activity, this request still gets "empty", which shows the delete
        // reached the server.
        assertEquals("empty", error(l -> new GetWorkoutListAsync(activity, key, l)));
    }

    /**
     * Sets the two pickers of the latest value dialog and taps done.
     */
    private static void pick(int first, int second) {
        // The cast gives access to the custom picker view and to the action buttons.
        MaterialDialog dialog = (MaterialDialog) dialog();
        ViewGroup pickers = (ViewGroup) dialog.getCustomView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(first);
        ((NumberPicker) pickers.getChildAt(pickers.getChildCount() - 1)).setValue(second);
        // The positive action is done; its tap commits both picker values.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }
}
