// Stand-in for the Parse Android SDK's com.parse.ParsePushBroadcastReceiver (the served SDK can't
// reach a Parse server here): the manifest-registered receiver of push intents. An opened push
// goes to onPushOpen, which subclasses override.
package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push intents. The push payload is JSON (for example {"alert":"text"}) in the
 * KEY_PUSH_DATA extra.
 */
public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    /**
     * The user opened a push; the app's subclass acts on it.
     */
    protected void onPushOpen(Context context, Intent intent) {
    }
}
