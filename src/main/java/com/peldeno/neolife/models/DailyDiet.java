package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily diet model.
 */
public class DailyDiet {
    int dietID;
    String dietName;
    String dietCreatedBy;
    String dietLastUpdatedBy;
    String dietDateAdded;
    /**
     * Kept as the raw string. A non-numeric value is stored as it is and never summed here.
     */
    String dietTotalCalories;

    /**
     * Builds a diet from one JSON object. An absent key leaves dietID 0 and the strings null. A
     * non-integer dietID throws JSONException.
     */
    public DailyDiet(JSONObject userJo) throws JSONException {
        if (userJo.has("dietID")) {
            this.dietID = userJo.getInt("dietID");
        }
        if (userJo.has("dietName")) {
            this.dietName = userJo.getString("dietName");
        }
        if (userJo.has("dietCreatedBy")) {
            this.dietCreatedBy = userJo.getString("dietCreatedBy");
        }
        if (userJo.has("dietLastUpdatedBy")) {
            this.dietLastUpdatedBy = userJo.getString("dietLastUpdatedBy");
        }
        if (userJo.has("dietDateAdded")) {
            this.dietDateAdded = userJo.getString("dietDateAdded");
        }
        if (userJo.has("dietTotalCalories")) {
            this.dietTotalCalories = userJo.getString("dietTotalCalories");
        }
    }

    public int getDietID() {
        return dietID;
    }

    public String getDietName() {
        return dietName;
    }

    public String getDietTotalCalories() {
        return dietTotalCalories;
    }

    public String getDietCreatedBy() {
        return dietCreatedBy;
    }

    public String getDietLastUpdatedBy() {
        return dietLastUpdatedBy;
    }

    public String getDietDateAdded() {
        return dietDateAdded;
    }
}
