/*
 * Sets up process-wide services when the app starts and exposes them through static getters.
 * onCreate stores the application context and default SharedPreferences, starts Parse crash
 * reporting and initialization, updates the current installation, and re-subscribes to push
 * channels saved in preferences. It then creates a shared Rebound SpringSystem and initializes the
 * Universal Image Loader singleton with its default configuration. The static getters return null
 * until onCreate has run, so callers depend on the system creating the Application first.
 */
package com.peldeno.neolife;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class GymPocketApp extends Application {
    private static GymPocketApp instance;
    public static Context context;
    private static SharedPreferences sharedPreferences;
    private static ImageLoader imageLoader;
    private static SpringSystem springSystem;

    /**
     * Returns the object stored by onCreate. If it is called before onCreate, it builds a plain
     * instance itself, and onCreate later replaces it with the one the system created.
     */
    public static GymPocketApp getInstance() {
        if (instance == null) {
            instance = new GymPocketApp();
        }
        return instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static SpringSystem getSpringSystem() {
        return springSystem;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Enable Crash Reporting
        ParseCrashReporting.enable(this);
        Parse.initialize(this, context.getResources().getString(R.string.parse_app_id), context.getResources().getString(R.string.parse_client_key));

        // Stamps the installation with the current epoch milliseconds as a string, then queues a
        // background save.
        ParseInstallation.getCurrentInstallation().put("AndroidTime", "" + System.currentTimeMillis());
        ParseInstallation.getCurrentInstallation().saveInBackground();

        // This removal happens after saveInBackground has been called, so it is a local change on
        // the installation object.
        ParseInstallation.getCurrentInstallation().remove("localeIdentifier");

        // Each channel is subscribed only when its key is present, so the "" fallback is never the
        // channel actually used. The empty callbacks discard any ParseException.
        if (sharedPreferences.contains(Constants.Prefs.PUSH_CHANNEL_BRANCH)) {
            ParsePush.subscribeInBackground(sharedPreferences.getString(Constants.Prefs.PUSH_CHANNEL_BRANCH, ""), new SaveCallback() {
                public void done(ParseException e) {
                }
            });
        }
        if (sharedPreferences.contains(Constants.Prefs.PUSH_CHANNEL_USER)) {
            ParsePush.subscribeInBackground(sharedPreferences.getString(Constants.Prefs.PUSH_CHANNEL_USER, ""), new SaveCallback() {
                public void done(ParseException e) {
                }
            });
        }

        // One SpringSystem is shared app-wide through getSpringSystem rather than created per
        // view.
        springSystem = SpringSystem.create();

        // ImageLoader is initialized once here, before any getImageLoader caller uses it for
        // display.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
}
