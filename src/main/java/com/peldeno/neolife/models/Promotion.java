/*
 * Builds a serializable promotion record from a JSON object and exposes each value through a
 * getter. Every key is optional: the constructor copies only the keys that are present. A missing
 * key leaves its field at the Java default, which is null for the strings and 0 for the id. There
 * are no setters, so the values stay fixed after construction.
 */
package com.peldeno.neolife.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Serializable {

    int promotionID;
    String promotionTitle;
    String  promotionText;
    String promotionImage;
    String promotionDateAdded;

    /**
     * If promotionID exists but is not numeric, getInt throws JSONException to the caller and no
     * object is built.
     */
    public Promotion(JSONObject jo) throws JSONException {
        if(jo.has("promotionID")) promotionID = jo.getInt("promotionID");
        if(jo.has("promotionTitle")) promotionTitle = jo.getString("promotionTitle");
        if(jo.has("promotionText")) promotionText = jo.getString("promotionText");
        if(jo.has("promotionImage")) promotionImage = jo.getString("promotionImage");
        if(jo.has("promotionDateAdded")) promotionDateAdded = jo.getString("promotionDateAdded");
    }

    public int getPromotionID() {
        return promotionID;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public String getPromotionDateAdded() {
        return promotionDateAdded;
    }
}
