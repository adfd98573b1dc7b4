package com.peldeno.neolife.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyLocation {

    /**
     * The ID is kept as a string, not as a number.
     */
    String id;
    String name;
    String category;
    /**
     * Not part of the location JSON. It stays null until setNextPage is called.
     */
    String nextPage;

    public NearbyLocation(JSONObject userJo) throws JSONException {
        if (userJo.has("id")) {
            this.id = userJo.getString("id");
        }
        if (userJo.has("name")) {
            this.name = userJo.getString("name");
        }
        if (userJo.has("category")) {
            this.category = userJo.getString("category");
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
