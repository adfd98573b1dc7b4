// Stand-in for the Parse Android SDK's com.parse.Parse (the served SDK can't reach a Parse server
// here and lacks ParseCrashReporting): keeps the app's context for the other classes.
package com.parse;

import android.content.Context;

/**
 * Set up once from Application.onCreate.
 */
public final class Parse {
    private static Context applicationContext;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationContext = context.getApplicationContext();
        // The installation is read again from this context's storage.
        ParseInstallation.forget();
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
