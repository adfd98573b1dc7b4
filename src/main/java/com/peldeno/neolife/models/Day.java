package com.peldeno.neolife.models;

import java.util.Date;

/**
 * One day of the classes week: its day of month, its Calendar.DAY_OF_WEEK and its midnight date.
 */
public class Day {

    int dateOfMonth;
    int dayOfWeek;
    /**
     * Not set by the constructor. It stays null until setDate is called.
     */
    Date date;

    public Day(int dateOfMonth, int dayOfWeek) {
        this.dateOfMonth = dateOfMonth;
        this.dayOfWeek = dayOfWeek;
    }

    public int getDateOfMonth() {
        return dateOfMonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
