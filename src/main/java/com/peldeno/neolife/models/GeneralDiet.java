/*
 * Holds a general diet plan read from one JSON object: its ID, name, description, authors, date
 * added, meal text, foods to avoid and comments. Every key is optional, so absent keys leave
 * dietID at 0 and each string null.
 */
package com.peldeno.neolife.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralDiet implements Serializable {
    int dietID;
    String dietName;
    String dietDescription;
    String dietCreatedBy;
    String dietLastUpdatedBy;
    /**
     * The date is kept as text; nothing here parses it.
     */
    String dietDateAdded;
    String dietMeal;
    String dietAvoid;
    String dietComments;

    /**
     * Keys are read one at a time, so a partial object still builds. Only a present key with a
     * wrong-typed value throws JSONException and aborts construction, for example a non-numeric
     * dietID.
     */
    public GeneralDiet(JSONObject dietJo) throws JSONException {
        if (dietJo.has("dietID")) {
            this.dietID = dietJo.getInt("dietID");
        }
        if (dietJo.has("dietName")) {
            this.dietName = dietJo.getString("dietName");
        }
        if (dietJo.has("dietDescription")) {
            this.dietDescription = dietJo.getString("dietDescription");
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
        // The meal, avoid and comments values are single strings, not lists, stored exactly as the
        // JSON gives them.
        if (dietJo.has("dietMeal")) {
            this.dietMeal = dietJo.getString("dietMeal");
        }
        if (dietJo.has("dietAvoid")) {
            this.dietAvoid = dietJo.getString("dietAvoid");
        }
        if (dietJo.has("dietComments")) {
            this.dietComments = dietJo.getString("dietComments");
        }
    }

    public int getDietID() {
        return dietID;
    }

    public String getDietName() {
        return dietName;
    }

    public String getDietDescription() {
        return dietDescription;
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

    public String getDietMeal() {
        return dietMeal;
    }

    public String getDietAvoid() {
        return dietAvoid;
    }

    public String getDietComments() {
        return dietComments;
    }
}
