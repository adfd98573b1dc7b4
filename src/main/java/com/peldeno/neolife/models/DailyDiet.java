/*
 * Holds summary information for one daily diet, read from a JSON object in which every key is
 * optional. Absent keys leave dietID at 0 and each string null.
 */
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
     * Total calories stay as text exactly as received; nothing here converts them to a number.
     */
    String dietTotalCalories;

    /**
     * A present key with the wrong type, such as a non-numeric dietID, throws JSONException out of
     * the constructor.
     */
    public DailyDiet(JSONObject dietJo) throws JSONException {
        if (dietJo.has("dietID")) {
            this.dietID = dietJo.getInt("dietID");
        }
        if (dietJo.has("dietName")) {
            this.dietName = dietJo.getString("dietName");
        }
        if (dietJo.has("dietCreatedBy")) {
            this.dietCreatedBy = dietJo.getString("dietCreatedBy");
        }
        if (dietJo.has("dietLastUpdatedBy")) {
            this.dietLastUpdatedBy = dietJo.getString("dietLastUpdatedBy");
        }
        if (dietJo.has("dietDateAdded")) {
            this.dietDateAdded = dietJo.getString("dietDateAdded");
        }
        if (dietJo.has("dietTotalCalories")) {
            this.dietTotalCalories = dietJo.getString("dietTotalCalories");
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
