/*
 * Runs home's Classes section under Robolectric: the week list, a day's class rows and their
 * slide-out menus, booking and its refusals, calendar reminders and the day screen's tutorial.
 * setUp starts TestSupport's web service, registers CalendarProvider under the calendar authority
 * so the app's calendar writes land in its in-memory maps, and switches the tutorial off. Tests
 * reach screens with openClasses and openDay, which advance the main looper by set times for
 * animations and loads, then act on a class through tapMenu and read the dialog text with
 * TestSupport.alert. Rows are found by schedule id among the list's attached children, since a
 * ListView reuses row views.
 */
package com.peldeno.neolife;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.ClassesDayFragment;
import com.peldeno.neolife.models.ClassSchedule;
import com.peldeno.neolife.models.Day;
import com.peldeno.neolife.models.Reminder;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.BookClassAsync;
import com.peldeno.neolife.server.LogOutAsync;
import com.peldeno.neolife.utils.StringUtils;
import com.peldeno.neolife.views.ReboundFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.peldeno.neolife.TestSupport.alert;
import static com.peldeno.neolife.TestSupport.current;
import static com.peldeno.neolife.TestSupport.home;
import static com.peldeno.neolife.TestSupport.idleUntil;
import static com.peldeno.neolife.TestSupport.newMember;
import static com.peldeno.neolife.TestSupport.open;
import static com.peldeno.neolife.TestSupport.result;
import static com.peldeno.neolife.TestSupport.setOnline;
import static com.peldeno.neolife.TestSupport.signIn;
import static com.peldeno.neolife.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Classes from home's Classes section against the stand-in web service: the week, a day's
 * classes, booking, calendar reminders and the tutorial. The device calendar is the provider below.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    private Application app;
    /**
     * The provider this test registered, kept so tests can read its events and reminders and set
     * refuses.
     */
    private CalendarProvider calendar;

    @Before
    public void setUp() {
        TestSupport.startWebService();
        app = RuntimeEnvironment.getApplication();
        // setupContentProvider creates the provider and binds it to CalendarContract.AUTHORITY, so
        // calendar URIs resolve to it.
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Static, so it outlives a test; the tutorial is seen except where a test asks for it.
        ClassesDayFragment.isManualOpen = false;
        GymPocketApp.getSharedPreferences().edit().putBoolean("CLASS_SHOW_TUTORIAL", false).apply();
    }

    @Test
    public void weekListsSevenDaysFromTodayAndADayOpensWithTheUserRefreshedFirst() {
        User user = signIn();
        // Booked elsewhere after signing in: only a refreshed user shows it as booked.
        book(user.getKey(), 1003);
        FragmentActivity classes = openClasses();
        ListView week = (ListView) view(classes, R.id.items);
        // A header row plus seven days.
        assertEquals(8, week.getAdapter().getCount());
        Calendar day = Calendar.getInstance();
        // Rows 1 to 7 run from today, one day each, and show the weekday's name.
        for (int i = 1; i < 8; i++) {
            assertEquals(day.get(Calendar.DAY_OF_WEEK), ((Day) week.getAdapter().getItem(i)).getDayOfWeek());
            assertEquals(StringUtils.getDayString(app, day.get(Calendar.DAY_OF_WEEK)), ((TextView) week.getChildAt(i)).getText().toString());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        ClassesDayFragment tuesday = openDay(classes, Calendar.TUESDAY);
        assertEquals("Tuesday", ((TextView) tuesday.getView().findViewById(R.id.title)).getText().toString());
        ListView list = list(tuesday);
        assertEquals(3, list.getAdapter().getCount());
        // The reserved list holds 1003 only if the user was fetched again when the day opened,
        // since the booking was made after signIn.
        assertTrue(Arrays.asList(DBHelper.getInstance(app).getUser().getReservedScheduleIDList()).contains("1003"));
        assertEquals(R.drawable.ic_booked, icon(row(tuesday, 1003), R.id.book));
    }

    @Test
    public void dayRowShowsItsClassAndIconsAndOpensItsMenuOnTapOrSwipe() {
        ClassesDayFragment tuesday = openDay(openClasses(), Calendar.TUESDAY);
        View pump = row(tuesday, 1003);
        // The time cell shows start and end on two lines.
        assertEquals("18:30\n19:30", text(pump, R.id.time));
        assertEquals("Studio A", text(pump, R.id.studio));
        assertEquals("Body pump", text(pump, R.id.class_name));
        assertEquals("Rui Costa", text(pump, R.id.trainer));
        assertEquals(View.VISIBLE, pump.findViewById(R.id.book).getVisibility());
        // No reminder is set, so the plain reminder icon shows.
        assertEquals(R.drawable.ic_reminder, icon(pump, R.id.remind));
        // Aqua fit takes no bookings.
        assertEquals(View.INVISIBLE, row(tuesday, 1004).findViewById(R.id.book).getVisibility());

        ListView list = list(tuesday);
        // performItemClick needs the adapter position, which is the child index plus the first
        // visible position.
        int position = list.indexOfChild(pump) + list.getFirstVisiblePosition();
        list.performItemClick(pump, position, 0);
        // 300 ms of looper time lets the row's slide animation finish.
        idle(300);
        assertTrue(isOpen(pump));
        // getGlobalVisibleRect returns true only if part of the Book item is on screen.
        assertTrue(menuItem(pump, app.getString(R.string.book)).getGlobalVisibleRect(new android.graphics.Rect()));
        assertNotNull(menuItem(pump, app.getString(R.string.remind)));

        // A swipe to the left opens the other row and closes this one.
        View aqua = row(tuesday, 1004);
        // Swipes left by half the row's width.
        swipe(list, aqua, -aqua.getWidth() / 2);
        idle(300);
        assertTrue(isOpen(aqua));
        assertFalse(isOpen(pump));
        assertNotNull(menuItem(aqua, app.getString(R.string.remind)));
    }

    @Test
    public void bookingBooksAndCancelsAndAFullClassMakesASubstitute() {
        signIn();
        FragmentActivity classes = openClasses();
        ClassesDayFragment tuesday = openDay(classes, Calendar.TUESDAY);
        // Signed in and online, booking returns the attendee message and the booked icon.
        tapMenu(tuesday, 1003, R.string.book);
        assertEquals(app.getString(R.string.you_re_attendee), alert());
        assertTrue(Arrays.asList(DBHelper.getInstance(app).getUser().getReservedScheduleIDList()).contains("1003"));
        assertEquals(R.drawable.ic_booked, icon(row(tuesday, 1003), R.id.book));
        close();

        tapMenu(tuesday, 1003, R.string.remove);
        assertEquals(app.getString(R.string.booking_was_removed), alert());
        assertFalse(Arrays.asList(DBHelper.getInstance(app).getUser().getReservedScheduleIDList()).contains("1003"));
        close();

        // Monday's 07:00 spinning has two seats: two others take them, so this user substitutes.
        book(newMember().getKey(), 1001);
        book(newMember().getKey(), 1001);
        // Back to the week before Monday's day screen opens, so it loads with those two bookings.
        classes.onBackPressed();
        ClassesDayFragment monday = openDay(classes, Calendar.MONDAY);
        tapMenu(monday, 1001, R.string.book);
        // The alert adds the substitute position, 1 here, after the message.
        assertEquals(app.getString(R.string.you_re_substitute) + " 1", alert());
    }

    @Test
    public void bookingWarnsWhenSignedOutOrOfflineAndShowsTheServersRefusal() {
        FragmentActivity classes = openClasses();
        tapMenu(openDay(classes, Calendar.TUESDAY), 1003, R.string.book);
        // Not signed in, Book only warns.
        assertEquals(app.getString(R.string.youre_not_logged_in), alert());
        close();
        classes.onBackPressed();

        User user = signIn();
        ClassesDayFragment tuesday = openDay(classes, Calendar.TUESDAY);
        setOnline(false);
        tapMenu(tuesday, 1003, R.string.book);
        assertEquals(app.getString(R.string.no_internet_connection), alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The no-internet alert's positive button opens the Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Back online, but the session has ended on the server: its refusal shows for the row.
        setOnline(true);
        // Logs the user's key out on the server through LogOutAsync, so the app's next booking
        // call is refused.
        result(l -> new LogOutAsync(app, user.getKey(), l));
        // Clears the earlier dialogs so the alert read next is the refusal.
        ShadowDialog.reset();
        tapMenu(tuesday, 1003, R.string.book);
        assertNotNull(alert());
        assertEquals(View.INVISIBLE, row(tuesday, 1003).findViewById(R.id.progress).getVisibility());
        // After the refusal the row's spinner is hidden again and its Book icon is back.
        assertEquals(View.VISIBLE, row(tuesday, 1003).findViewById(R.id.book).getVisibility());
    }

    @Test
    public void reminderOnceOrWeeklyGoesIntoTheCalendarAndTheDatabaseAndIsRemoved() {
        ClassesDayFragment tomorrow = openDay(openClasses(), tomorrow());
        ClassSchedule first = (ClassSchedule) list(tomorrow).getAdapter().getItem(1);
        int id = first.getScheduleItemID();
        // The expected start is the class date plus the start time's offset; "18:30" adds
        // (18*60+30)*60000 = 66,600,000 ms.
        long start = first.getDate().getTime() + millis(first.getStartTime());

        tapMenu(tomorrow, id, R.string.remind);
        assertEquals(app.getString(R.string.do_you_want_remind_every_week), alert());
        // Negative answers No to "every week", so the reminder is once only and the event gets no
        // RRULE.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.reminder_added).equals(alert())));
        ContentValues event = calendar.events.values().iterator().next();
        assertEquals(start, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(first.getDate().getTime() + millis(first.getEndTime()), (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertNull(event.getAsString(CalendarContract.Events.RRULE));
        assertEquals(first.getClassName(), event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1, calendar.reminders.size());
        // One reminder row, set AppConfig.REMINDER_TIME_IN_MIN minutes before the event.
        assertEquals(AppConfig.REMINDER_TIME_IN_MIN, (int) calendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        Reminder stored = DBHelper.getInstance(app).getAllReminders().get(0);
        // The stored reminder equals one built from the schedule id and the class date.
        assertEquals(new Reminder(id, first.getDate()), stored);
        assertFalse(stored.isEveryWeek());
        assertEquals(R.drawable.ic_reminder_done, icon(row(tomorrow, id), R.id.remind));
        close();

        tapMenu(tomorrow, id, R.string.remove_reminder);
        assertEquals(app.getString(R.string.reminder_removed), alert());
        // Removing deletes the event and, through CalendarProvider.delete, its reminder row too.
        assertTrue(calendar.events.isEmpty());
        assertTrue(calendar.reminders.isEmpty());
        assertTrue(DBHelper.getInstance(app).getAllReminders().isEmpty());
        assertEquals(R.drawable.ic_reminder, icon(row(tomorrow, id), R.id.remind));
        close();

        tapMenu(tomorrow, id, R.string.remind);
        // Positive makes it weekly, shown by FREQ=WEEKLY on the event and isEveryWeek in the
        // database.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.reminder_added).equals(alert())));
        assertEquals("FREQ=WEEKLY", calendar.events.values().iterator().next().getAsString(CalendarContract.Events.RRULE));
        assertTrue(DBHelper.getInstance(app).getAllReminders().get(0).isEveryWeek());
    }

    @Test
    public void weeklyReminderSetInAnEarlierWeekIsRemoved() {
        FragmentActivity classes = openClasses();
        ClassSchedule first = (ClassSchedule) list(openDay(classes, tomorrow())).getAdapter().getItem(1);
        // Inserts an empty event only to get an event id to store with the reminder.
        long eventId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, new ContentValues()));
        DBHelper.getInstance(app).addReminder(new Reminder(first.getScheduleItemID(), eventId,
                new Date(first.getDate().getTime() - 7 * 24 * 3600 * 1000L), true));
        classes.onBackPressed();
        ClassesDayFragment tomorrow = openDay(classes, tomorrow());
        // A weekly reminder from an earlier week still marks this week's class as reminded.
        assertEquals(R.drawable.ic_reminder_done, icon(row(tomorrow, first.getScheduleItemID()), R.id.remind));

        tapMenu(tomorrow, first.getScheduleItemID(), R.string.remove_reminder);
        assertEquals(app.getString(R.string.reminder_removed), alert());
        assertTrue(calendar.events.isEmpty());
        assertTrue(DBHelper.getInstance(app).getAllReminders().isEmpty());
        assertEquals(R.drawable.ic_reminder, icon(row(tomorrow, first.getScheduleItemID()), R.id.remind));
    }

    @Test
    public void aDayLoadedWhileTheAppIsInTheBackgroundOpensOnReturn() {
        signIn();
        // Signs in, opens home with branch 1 and taps Classes.
        home(AppConfig.BRAND_ID, 1).findViewById(R.id.classes).performClick();
        ActivityController<FragmentActivity> screen = TestSupport.startNextScreen();
        idle(100);
        ListView week = (ListView) view(screen.get(), R.id.items);
        // Row 1 is today.
        week.performItemClick(week.getChildAt(1), 1, 0);
        // Pauses, saves state and stops the screen, as when the app goes to the background, before
        // the day screen has loaded.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The day screen arrives while the activity is stopped.
        assertTrue(idleUntil(() -> current(screen.get()) instanceof ClassesDayFragment));
        screen.start().resume();
        // On return, the day screen fills its rows.
        assertTrue(idleUntil(() -> list((ClassesDayFragment) current(screen.get())).getChildCount() > 1));
    }

    @Test
    public void refusedCalendarEventAddsNoReminder() {
        // Inserts now return null, so the reminder's calendar event cannot be created.
        calendar.refuses = true;
        ClassesDayFragment tomorrow = openDay(openClasses(), tomorrow());
        int id = ((ClassSchedule) list(tomorrow).getAdapter().getItem(1)).getScheduleItemID();
        tapMenu(tomorrow, id, R.string.remind);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertTrue(idleUntil(() -> app.getString(R.string.reminder_could_not_be_added).equals(alert())));
        // Without an event nothing is written to the database and the icon stays unset.
        assertTrue(DBHelper.getInstance(app).getAllReminders().isEmpty());
        assertEquals(R.drawable.ic_reminder, icon(row(tomorrow, id), R.id.remind));
    }

    @Test
    public void tutorialShowsOnTheFirstDayScreenOnlyAndClosesWithItsButtonOrBack() {
        // The tutorial shows only while this preference is true.
        GymPocketApp.getSharedPreferences().edit().putBoolean("CLASS_SHOW_TUTORIAL", true).apply();
        FragmentActivity classes = openClasses();
        ClassesDayFragment day = openDay(classes, Calendar.MONDAY);
        idle(600);
        assertTrue(tutorialShown(day));
        day.getView().findViewById(R.id.close_terms).performClick();
        idle(600);
        // The close button hides it.
        assertFalse(tutorialShown(day));

        classes.onBackPressed();
        day = openDay(classes, Calendar.TUESDAY);
        idle(600);
        // The Tuesday day screen opened afterwards shows no tutorial.
        assertFalse(tutorialShown(day));

        // A new install: Back closes the tutorial and keeps the day screen.
        classes.onBackPressed();
        GymPocketApp.getSharedPreferences().edit().putBoolean("CLASS_SHOW_TUTORIAL", true).apply();
        day = openDay(classes, Calendar.TUESDAY);
        idle(600);
        assertTrue(tutorialShown(day));
        // With the tutorial showing, Back only closes it.
        classes.onBackPressed();
        idle(600);
        assertFalse(tutorialShown(day));
        // The same day screen is still the current one.
        assertTrue(current(classes) == day);
    }

    // ---------------- the way there

    private void book(String key, int scheduleId) {
        // Books through the app's BookClassAsync under any member's key, without any screen;
        // result supplies the listener.
        result(l -> new BookClassAsync(app, key, scheduleId, 0, true, l));
    }

    /** Home with branch 1 in use, then its Classes section. */
    private static FragmentActivity openClasses() {
        FragmentActivity classes = open(home(AppConfig.BRAND_ID, 1), R.id.classes);
        // 100 ms of looper time for the week to appear.
        idle(100);
        return classes;
    }

    /** Taps the week's row of that weekday and waits for its day screen with its rows. */
    private static ClassesDayFragment openDay(FragmentActivity classes, int dayOfWeek) {
        ListView week = (ListView) view(classes, R.id.items);
        // Maps the weekday to its row counting from today at row 1: with today Wednesday (4) and
        // Tuesday (3) asked, (3 - 4 + 7) % 7 = 6, so row 7; today itself gives row 1.
        int position = 1 + (dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        week.performItemClick(week.getChildAt(position), position, 0);
        assertTrue(idleUntil(() -> current(classes) instanceof ClassesDayFragment));
        // 500 ms for the day screen's rows to be laid out.
        idle(500);
        ClassesDayFragment day = (ClassesDayFragment) current(classes);
        // More than one child means class rows exist besides the header.
        assertTrue(list(day).getChildCount() > 1);
        return day;
    }

    private static int tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's weekday, which openDay turns into row 2.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /** Opens the class's menu with a tap on its row, taps the titled item and waits for the alert. */
    private void tapMenu(ClassesDayFragment day, int scheduleId, int title) {
        ListView list = list(day);
        View row = row(day, scheduleId);
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        // 300 ms for the menu to slide into view before its item is tapped.
        idle(300);
        menuItem(row, app.getString(title)).performClick();
        // A reminder choice dialog counts as an alert too, so a caller may answer it next.
        assertTrue(idleUntil(() -> alert() != null));
    }

    // ---------------- what shows

    private static ListView list(ClassesDayFragment day) {
        return (ListView) day.getView().findViewById(R.id.items);
    }

    /**
     * Searches only the attached children, so the class's row must be on screen; otherwise this
     * throws AssertionError.
     */
    private static View row(ClassesDayFragment day, int scheduleId) {
        ListView list = list(day);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof ClassSchedule && ((ClassSchedule) item).getScheduleItemID() == scheduleId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for class " + scheduleId);
    }

    private static View menuItem(View row, String title) {
        // Child 1 of a row is its slide-out menu, whose children are text items.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(title)) {
                return menu.getChildAt(i);
            }
        }
        // Null when no menu item has that text.
        return null;
    }

    private static boolean isOpen(View row) {
        // Open means the row is scrolled by exactly its menu's width; a closed row has scrollX 0.
        return row.getScrollX() > 0 && row.getScrollX() == ((ViewGroup) row).getChildAt(1).getWidth();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // The resource id the shown drawable was created from, compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean tutorialShown(ClassesDayFragment day) {
        // Counts as shown only when the static isManualOpen flag is set, the terms layout is shown
        // and the background is visible.
        return ClassesDayFragment.isManualOpen && ((ReboundFrameLayout) day.getView().findViewById(R.id.terms_layout)).isShown()
                && day.getView().findViewById(R.id.background).getVisibility() == View.VISIBLE;
    }

    private static void close() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward and runs what falls due, so animations and
        // delayed posts end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long millis(String time) {
        String[] parts = time.split(":");
        // Splits "HH:MM" into milliseconds since midnight; it expects exactly a colon between two
        // numbers.
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60000;
    }

    private static void swipe(ListView list, View row, int dx) {
        long now = SystemClock.uptimeMillis();
        // Touches three quarters across the row, at its vertical middle in the list's coordinates.
        float x = row.getWidth() * 3 / 4f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, each a quarter of dx 10 ms apart, then the lift at 50 ms with the full dx.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The device's calendar, which the host provides: one calendar, events and their reminders. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Events by their id, in insertion order, so a test can read the first inserted.
         */
        final Map<Long, ContentValues> events = new LinkedHashMap<>();
        final List<ContentValues> reminders = new ArrayList<>();
        /**
         * When set, every insert returns null, as when the calendar refuses a write.
         */
        boolean refuses;
        /**
         * One counter numbers events and reminders alike, starting at 1.
         */
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only calendar queries get a row, one calendar with id 1; any other query returns an
            // empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[]{1L});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuses) {
                return null;
            }
            // The path decides whether the values are a reminder or an event; any path but
            // /reminders makes an event.
            if (uri.getPath().startsWith("/reminders")) {
                reminders.add(values);
            } else {
                events.put(nextId, values);
            }
            // The returned URI ends in the new id, which ContentUris.parseId reads back.
            return ContentUris.withAppendedId(uri, nextId++);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            long id = ContentUris.parseId(uri);
            // Drops the reminders of the deleted event along with it; 1 is returned only if the
            // event existed.
            reminders.removeIf(r -> r.getAsLong(CalendarContract.Reminders.EVENT_ID) == id);
            return events.remove(id) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
