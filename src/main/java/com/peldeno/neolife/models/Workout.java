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
    public Workout(JSONObject workoutJo) throws JSONException {
        if (workoutJo.has("workoutListID")) id = workoutJo.getInt("workoutListID");
        if (workoutJo.has("workoutTypeID")) workoutTypeId = workoutJo.getInt("workoutTypeID");
        if (workoutJo.has("workoutName")) name = workoutJo.getString("workoutName");
        if (workoutJo.has("workoutTag")) tag = workoutJo.getString("workoutTag");
        if (workoutJo.has("workoutDescription")) description = workoutJo.getString("workoutDescription");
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
