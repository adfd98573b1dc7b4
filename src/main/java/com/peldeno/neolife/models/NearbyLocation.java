/*
 * Holds a nearby place's id, name and category from a JSON object. It also carries a next-page
 * value that is not parsed but is attached later through setNextPage.
 */
package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyLocation {

    String id;
    String name;
    String category;
    /**
     * Stays null until setNextPage is called; the constructor never reads it.
     */
    String nextPage;

    public NearbyLocation(JSONObject placeJo) throws JSONException {
        if (placeJo.has("id")) {
            this.id = placeJo.getString("id");
        }
        if (placeJo.has("name")) {
            this.name = placeJo.getString("name");
        }
        if (placeJo.has("category")) {
            this.category = placeJo.getString("category");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
