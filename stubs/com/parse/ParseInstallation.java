// Stand-in for the Parse Android SDK's com.parse.ParseInstallation (the served SDK can't reach a
// Parse server here). The installation record the server would keep is kept on the device, in
// private preferences, as JSON.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This device's installation: free fields and the push channels it is subscribed to.
 */
public class ParseInstallation {
    private static final String PREFS = "com.parse.installation";
    private static final String KEY_CHANNELS = "channels";
    private static ParseInstallation current;

    private final JSONObject fields;

    private ParseInstallation(JSONObject fields) {
        this.fields = fields;
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            JSONObject fields = new JSONObject();
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                try {
                    fields = new JSONObject(prefs.getString("installation", "{}"));
                } catch (JSONException e) {
                    fields = new JSONObject();
                }
            }
            current = new ParseInstallation(fields);
        }
        return current;
    }

    static synchronized void forget() {
        current = null;
    }

    private static SharedPreferences prefs() {
        Context context = Parse.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void put(String key, Object value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void remove(String key) {
        fields.remove(key);
    }

    public synchronized Object get(String key) {
        return fields.opt(key);
    }

    public synchronized List<String> getChannels() {
        List<String> channels = new ArrayList<>();
        JSONArray array = fields.optJSONArray(KEY_CHANNELS);
        for (int i = 0; array != null && i < array.length(); i++) {
            channels.add(array.optString(i));
        }
        return channels;
    }

    synchronized void setChannels(List<String> channels) {
        put(KEY_CHANNELS, new JSONArray(channels));
    }

    /**
     * Writes the installation; it fails only before Parse.initialize.
     */
    public void saveInBackground() {
        // Unlike the Parse SDK, whose saveInBackground returns a task and sends the installation
        // to the server, this stub writes it to local preferences at once and drops the
        // ParseException that save() returns, so a save before Parse.initialize fails without any
        // sign.
        save();
    }

    synchronized ParseException save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return new ParseException("Parse.initialize was not called");
        }
        prefs.edit().putString("installation", fields.toString()).apply();
        return null;
    }
}
