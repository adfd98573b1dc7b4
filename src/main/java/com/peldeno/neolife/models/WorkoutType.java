package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A muscle group of the exercise catalogue. The id -1 stands for all groups.
 */
public class WorkoutType {

    int id;
    String name;
    String description;

    public WorkoutType(int id) {
        this.id = id;
    }

    /**
     * A missing key leaves its field at the default: id 0 and the strings null.
     */
    public WorkoutType(JSONObject typeJo) throws JSONException {
        if (typeJo.has("workoutTypeID")) id = typeJo.getInt("workoutTypeID");
        if (typeJo.has("workoutTypeName")) name = typeJo.getString("workoutTypeName");
        if (typeJo.has("workoutTypeDescription")) description = typeJo.getString("workoutTypeDescription");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
}
