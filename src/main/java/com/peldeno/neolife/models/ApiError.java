/*
 * Parses an API error body of the form shown below into a reason and a numeric code.
 */
package com.peldeno.neolife.models;

import android.content.Context;

import com.peldeno.neolife.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api error default class, handling errors in this format.
 * {"code": 1, "reason": "This is an error"}
 */
public class ApiError {

    String reason;
    int code;

    /**
     * When the text is valid JSON but a key is missing, reason stays null and code stays 0. Any
     * JSONException, including a non-numeric code, instead sets the localized unknown-error string
     * and code -1.
     */
    public ApiError(Context context, String error) {
        try {
            JSONObject errorJO = new JSONObject(error);
            if (errorJO.has("reason")) {
                this.reason = errorJO.getString("reason");
            }
            if (errorJO.has("code")) {
                this.code = errorJO.getInt("code");
            }
        } catch (JSONException e) {
            reason = context.getResources().getString(R.string.api_error_unknown);
            code = -1;
        }
    }

    public String getReason() {
        return reason;
    }

    public int getCode() {
        return code;
    }


}
