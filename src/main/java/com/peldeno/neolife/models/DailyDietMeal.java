/*
 * Holds one meal of a diet day, parsed from a JSON object together with the day number the caller
 * passes in. The label is not parsed here: it stays null until setLabel is called. DailyDietInfo
 * calls setLabel after it has summed the day's calories.
 */
package com.peldeno.neolife.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily diet meal model.
 */
public class DailyDietMeal implements Parcelable {
    int mealID;
    int mealOrderNo;
    String mealTime;
    String mealName;
    /**
     * Kept as text. DailyDietInfo totals it with Integer.parseInt, and a non-numeric or missing
     * value throws NumberFormatException there, so it is left out of the total.
     */
    String mealCalories;
    String mealComments;
    String label;
    int day;

    /**
     * The day comes from the caller rather than from the meal JSON, so every meal built for one
     * day shares that value. Missing meal keys leave 0 or null.
     */
    public DailyDietMeal(JSONObject mealJo, int day) throws JSONException {
        if (mealJo.has("mealID")) {
            this.mealID = mealJo.getInt("mealID");
        }
        if (mealJo.has("mealOrderNo")) {
            this.mealOrderNo = mealJo.getInt("mealOrderNo");
        }
        if (mealJo.has("mealTime")) {
            this.mealTime = mealJo.getString("mealTime");
        }
        if (mealJo.has("mealName")) {
            this.mealName = mealJo.getString("mealName");
        }
        if (mealJo.has("mealCalories")) {
            this.mealCalories = mealJo.getString("mealCalories");
        }
        if (mealJo.has("mealComments")) {
            this.mealComments = mealJo.getString("mealComments");
        }
        this.day = day;
    }

    public int getMealID() {
        return mealID;
    }

    public int getMealOrderNo() {
        return mealOrderNo;
    }

    public String getMealTime() {
        return mealTime;
    }

    public String getMealName() {
        return mealName;
    }

    public String getMealCalories() {
        return mealCalories;
    }

    public String getMealComments() {
        return mealComments;
    }

    public int getDay() {
        return day;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
