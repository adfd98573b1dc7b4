// Stand-in for the Parse Android SDK's com.parse.ParsePush (the served SDK can't reach a Parse
// server here): channel subscriptions kept in the installation.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Subscribes this device to push channels. The callback runs on the main thread after the call
 * returns.
 */
public final class ParsePush {

    private ParsePush() {
    }

    public static void subscribeInBackground(String channel, SaveCallback callback) {
        change(channel, true, callback);
    }

    public static void unsubscribeInBackground(String channel, SaveCallback callback) {
        change(channel, false, callback);
    }

    private static void change(String channel, boolean subscribe, final SaveCallback callback) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        final ParseException error;
        synchronized (installation) {
            List<String> channels = installation.getChannels();
            if (subscribe && channel != null && !channels.contains(channel)) {
                channels.add(channel);
            } else if (!subscribe) {
                channels.remove(channel);
            }
            installation.setChannels(channels);
            error = installation.save();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(error);
                }
            });
        }
    }
}
