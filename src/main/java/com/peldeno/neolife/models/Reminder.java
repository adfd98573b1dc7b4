package com.peldeno.neolife.models;

import java.util.Date;

/**
 * A class reminder kept in the database: the class schedule ID, the device calendar event that
 * raises it, the class date and whether it repeats weekly. Two reminders are equal when their
 * class ID and date are.
 */
public class Reminder {

    int classId;
    /**
     * -1 when the reminder is only used to look another one up.
     */
    long eventId = -1;
    Date date;
    boolean everyWeek;

    public Reminder(int classId, Date date) {
        this.classId = classId;
        this.date = date;
    }

    public Reminder(int classId, long eventId, Date date, boolean everyWeek) {
        this.classId = classId;
        this.eventId = eventId;
        this.date = date;
        this.everyWeek = everyWeek;
    }

    public int getClassId() {
        return classId;
    }

    public long getEventId() {
        return eventId;
    }

    public Date getDate() {
        return date;
    }

    public boolean isEveryWeek() {
        return everyWeek;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Reminder)) {
            return false;
        }
        Reminder r = (Reminder) o;
        return classId == r.classId && (date == null ? r.date == null : date.equals(r.date));
    }

    @Override
    public int hashCode() {
        return 31 * classId + (date == null ? 0 : date.hashCode());
    }
}
