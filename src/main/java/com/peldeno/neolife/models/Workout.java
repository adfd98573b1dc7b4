package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exercise of the catalogue. Its id is the workoutListID a program entry refers to, and its
 * tag is the base name of its asset pictures. The checked flag marks it for adding to a program.
 */
public class Workout {

    int id;
    int workoutTypeId;
    String name;
    String tag;
    String description;
    boolean checked = false;

    /**
     * A missing key leaves its field at the default: the ids 0 and the strings null.
     */
    public Workout(JSONObject userJo) throws JSONException {
        if (userJo.has("workoutListID")) id = userJo.getInt("workoutListID");
        if (userJo.has("workoutTypeID")) workoutTypeId = userJo.getInt("workoutTypeID");
        if (userJo.has("workoutName")) name = userJo.getString("workoutName");
        if (userJo.has("workoutTag")) tag = userJo.getString("workoutTag");
        if (userJo.has("workoutDescription")) description = userJo.getString("workoutDescription");
    }

    public int getId() {
        return id;
    }

    public int getWorkoutTypeId() {
        return workoutTypeId;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
