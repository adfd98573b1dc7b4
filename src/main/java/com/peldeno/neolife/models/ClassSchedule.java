/*
 * Holds one scheduled class entry parsed from a class schedule JSON object. It also carries a
 * start date and a reservation flag that callers can change afterwards. Every key is optional, and
 * a missing one leaves its field at the Java default. The date is never read from JSON: it is null
 * until setDate is called.
 */
package com.peldeno.neolife.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of class schedule model from api request
 * class_schedule.
 *
 * Each item holds scheduleItemID, weekday, studioName, className,
 * trainerName, startTime, endTime, reservationHours, reservationStatus,
 * availableSeats, availableSubstitutes and isReservation.
 */
public class ClassSchedule implements Parcelable {
    /**
     * Set only through setDate, so it stays null for a freshly parsed entry.
     */
    Date startDate;

    int scheduleItemID;
    String weekday;
    String studioName;
    String className;
    String trainerName;
    String startTime;
    String endTime;
    /**
     * Counts are read with getInt, which also accepts numeric strings such as "3"; absent keys
     * leave 0.
     */
    int reservationHours;
    /**
     * Both reservation booleans come through getBoolean, which takes JSON true/false or the
     * strings "true"/"false". Any other value makes the constructor throw JSONException.
     */
    boolean reservationStatus;
    int availableSeats;
    int availableSubstitutes;
    boolean isReservation;

    /**
     * Each key is checked with has before it is read, so a partial object still builds. Only a
     * present key with a wrong-typed value throws JSONException and aborts construction.
     */
    public ClassSchedule(JSONObject classJO) throws JSONException {

        if (classJO.has("scheduleItemID")) {
            this.scheduleItemID = classJO.getInt("scheduleItemID");
        }
        if (classJO.has("weekday")) {
            this.weekday = classJO.getString("weekday");
        }
        if (classJO.has("studioName")) {
            this.studioName = classJO.getString("studioName");
        }
        if (classJO.has("className")) {
            this.className = classJO.getString("className");
        }
        if (classJO.has("trainerName")) {
            this.trainerName = classJO.getString("trainerName");
        }
        if (classJO.has("startTime")) {
            this.startTime = classJO.getString("startTime");
        }
        if (classJO.has("endTime")) {
            this.endTime = classJO.getString("endTime");
        }
        if (classJO.has("reservationHours")) {
            this.reservationHours = classJO.getInt("reservationHours");
        }
        if (classJO.has("reservationStatus")) {
            this.reservationStatus = classJO.getBoolean("reservationStatus");
        }
        if (classJO.has("availableSeats")) {
            this.availableSeats = classJO.getInt("availableSeats");
        }
        if (classJO.has("availableSubstitutes")) {
            this.availableSubstitutes = classJO.getInt("availableSubstitutes");
        }
        if (classJO.has("isReservation")) {
            this.isReservation = classJO.getBoolean("isReservation");
        }
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public int getScheduleItemID() {
        return scheduleItemID;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getStudioName() {
        return studioName;
    }

    public String getClassName() {
        return className;
    }

    public String getTrainerName() {
        return trainerName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getReservationHours() {
        return reservationHours;
    }

    public boolean isReservationStatus() {
        return reservationStatus;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public int getAvailableSubstitutes() {
        return availableSubstitutes;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setDate(Date date) {
        this.startDate = date;
    }

    public Date getDate() {
        return startDate;
    }

    /**
     * Overwrites the value parsed from JSON, so isReservation afterwards shows the latest local
     * change rather than what the server sent.
     */
    public void setReservation(boolean reservation) {
        isReservation = reservation;
    }
}
