/*
 * Holds one facility's ID, title, text and image reference, read from a JSON object in which every
 * key is optional. Absent keys leave facilityID at 0 and each string null, and the image reference
 * is kept as the string received.
 */
package com.peldeno.neolife.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Facility implements Serializable {
    int facilityID;
    String facilityTitle;
    String facilityText;
    String facilityImage;

    /**
     * A present key of the wrong type throws JSONException out of the constructor.
     */
    public Facility(JSONObject jo) throws JSONException {
        if (jo.has("facilityID")) {
            facilityID = jo.getInt("facilityID");
        }
        if (jo.has("facilityTitle")) {
            facilityTitle = jo.getString("facilityTitle");
        }
        if (jo.has("facilityText")) {
            facilityText = jo.getString("facilityText");
        }
        if (jo.has("facilityImage")) {
            facilityImage = jo.getString("facilityImage");
        }
    }

    public int getFacilityID() {
        return facilityID;
    }

    public String getFacilityTitle() {
        return facilityTitle;
    }

    public String getFacilityText() {
        return facilityText;
    }

    public String getFacilityImage() {
        return facilityImage;
    }
}
