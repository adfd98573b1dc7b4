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
    /**
     * Stored as sent; this class does not sort meals by it.
     */
    int mealOrderNo;
    String mealTime;
    String mealName;
    /**
     * Kept as text. DailyDietInfo parses it when summing the day's calories.
     */
    String mealCalories;
    String mealComments;
    /**
     * Null until setLabel is called. DailyDietInfo sets it once the day's total is known.
     */
    String label;
    int day;

    /**
     * day comes from the caller and is not read from the meal JSON. An absent key leaves 0 or
     * null.
     */
    public DailyDietMeal(JSONObject userJo, int day) throws JSONException {
        if (userJo.has("mealID")) {
            this.mealID = userJo.getInt("mealID");
        }
        if (userJo.has("mealOrderNo")) {
            this.mealOrderNo = userJo.getInt("mealOrderNo");
        }
        if (userJo.has("mealTime")) {
            this.mealTime = userJo.getString("mealTime");
        }
        if (userJo.has("mealName")) {
            this.mealName = userJo.getString("mealName");
        }
        if (userJo.has("mealCalories")) {
            this.mealCalories = userJo.getString("mealCalories");
        }
        if (userJo.has("mealComments")) {
            this.mealComments = userJo.getString("mealComments");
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
