// Stand-in for the Parse Android SDK's com.parse.ParseAnalytics (the served SDK can't reach a
// Parse server here): counts app opens, and those that came from a push, in the installation.
package com.parse;

import android.content.Intent;

/**
 * App-open tracking.
 */
public final class ParseAnalytics {

    private ParseAnalytics() {
    }

    public static void trackAppOpenedInBackground(Intent intent) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        synchronized (installation) {
            String key = intent != null && intent.hasExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA)
                    ? "pushOpens" : "appOpens";
            Object count = installation.get(key);
            installation.put(key, (count instanceof Integer ? (Integer) count : 0) + 1);
            installation.save();
        }
    }
}
