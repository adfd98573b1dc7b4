package com.peldeno.neolife.models;

import android.content.Context;

import com.peldeno.neolife.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily diet info for a single day with its meals and total calories.
 */
public class DailyDietInfo {
    String label;
    int day;
    int totalCalories = 0;
    DailyDietMeal[] meals;

    public DailyDietInfo(Context context, JSONObject dayJo) throws JSONException {
        if (dayJo.has("day")) {
            // day arrives as a string. A non-numeric value leaves it 0, and every meal is then
            // built with day 0.
            try {
                this.day = Integer.parseInt(dayJo.getString("day"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Meals are read after day so that each meal receives the parsed day.
        if (dayJo.has("meals")) {
            JSONArray mealsJA = dayJo.getJSONArray("meals");
            meals = new DailyDietMeal[mealsJA.length()];
            for (int i = 0; i < mealsJA.length(); i++) {
                meals[i] = new DailyDietMeal(mealsJA.getJSONObject(i), day);
                try {
                    // A meal whose calories are missing or non-numeric adds nothing to the total
                    // but stays in the array. For example, "300", "abc" and "450" give 750.
                    int calories = Integer.parseInt(meals[i].getMealCalories());
                    this.totalCalories += calories;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // A second pass is needed because the label must contain the finished total. The day
            // and every meal of it get the same label, built from the day number and that total.
            label = context.getResources().getString(R.string.day) + ": " + day + "  " + context.getResources().getString(R.string.total_calories) + " " + totalCalories;
            for (int i = 0; i < meals.length; i++) {
                meals[i].setLabel(label);
            }
        }
    }

    public int getDay() {
        return day;
    }

    public String getLabel() {
        return label;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    /**
     * Null when the JSON had no "meals" key, and an empty array when the array was empty.
     */
    public DailyDietMeal[] getMeals() {
        return meals;
    }
}
