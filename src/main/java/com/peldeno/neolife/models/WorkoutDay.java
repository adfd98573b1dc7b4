/*
 * Groups the workouts of one day from a JSON object that holds a day value and a workouts array.
 * It builds one WorkoutDetails per entry and stamps each with its day number and a sortable
 * day-and-position string. It is also declared Parcelable.
 */
package com.peldeno.neolife.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutDay implements Parcelable {

    String day;

    ArrayList<WorkoutDetails> workoutDetailsList;


    public WorkoutDay(JSONObject dayJo) throws JSONException {
        if(dayJo.has("day")) day = dayJo.getString("day");

        // Without a "workouts" key the list stays null rather than empty.
        if(dayJo.has("workouts")) {
            JSONArray ja = dayJo.getJSONArray("workouts");
            workoutDetailsList = new ArrayList<>();
            WorkoutDetails workoutDetails;
            for (int i=0; i<ja.length(); i++){
                workoutDetails = new WorkoutDetails(ja.getJSONObject(i));
                // The day must already be read above. If day is missing or not a whole number,
                // Integer.parseInt throws NumberFormatException, and a null day gives the same
                // exception.
                workoutDetails.setDay(Integer.parseInt(this.day));
                // For day "3", orderNo 7 gives "3~~~07" and orderNo 12 gives "3~~~12". Padding
                // keeps string order in step with numeric order up to 99. This replaces the string
                // setDay just built; unlike setDay, it uses orderNo even when the id is 99999 or
                // more.
                workoutDetails.setDayAndPosition(this.day + "~~~" + (workoutDetails.orderNo < 10 ? ("0" + workoutDetails.orderNo) : workoutDetails.orderNo));
                workoutDetailsList.add(workoutDetails);
            }
        }
    }

    public String getDay() {
        return day;
    }

    public ArrayList<WorkoutDetails> getWorkoutDetailsList() {
        return workoutDetailsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
