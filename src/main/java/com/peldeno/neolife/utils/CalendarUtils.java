package com.peldeno.neolife.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.models.ClassSchedule;

import java.util.TimeZone;

/**
 * Class reminders kept in the device calendar. The calendar itself raises the reminder, so the app
 * sets no alarm of its own.
 */
public class CalendarUtils {

    /**
     * Adds the class to the device's first calendar, repeating weekly when everyWeek is true.
     * Returns the new event ID, or -1 when there is no calendar or it refuses the event.
     */
    public static long createCalendarEvent(Context context, ClassSchedule schedule, boolean everyWeek) {
        try {
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, CalendarContract.Calendars._ID);
            if (cursor == null) {
                return -1;
            }
            long calendarId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            cursor.close();
            if (calendarId == -1) {
                return -1;
            }

            long start = schedule.getDate().getTime() + getMillisFromTime(schedule.getStartTime());
            long end = schedule.getEndTime() != null ? schedule.getDate().getTime() + getMillisFromTime(schedule.getEndTime()) : start;

            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, schedule.getClassName());
            values.put(CalendarContract.Events.EVENT_LOCATION, schedule.getStudioName());
            values.put(CalendarContract.Events.DESCRIPTION, schedule.getTrainerName());
            values.put(CalendarContract.Events.DTSTART, start);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // A repeating event takes a duration instead of an end.
            if (everyWeek) {
                values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
                values.put(CalendarContract.Events.DURATION, "PT" + Math.max(0, (end - start) / 60000) + "M");
            } else {
                values.put(CalendarContract.Events.DTEND, end);
            }

            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * "18:30" gives the milliseconds from midnight to 18:30. A missing time gives 0.
     */
    public static long getMillisFromTime(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        return (Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 60 * 1000;
    }

    /**
     * Adds an alert AppConfig.REMINDER_TIME_IN_MIN minutes before the event.
     */
    public static void createReminder(Context context, long eventId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, AppConfig.REMINDER_TIME_IN_MIN);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        try {
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the event; the calendar drops its reminders with it.
     */
    public static void removeCalendarEvent(Context context, String eventId) {
        try {
            context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(eventId)), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
