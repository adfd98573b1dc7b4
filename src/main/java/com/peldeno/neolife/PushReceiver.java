package com.peldeno.neolife;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;
import com.peldeno.neolife.activities.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the app from a tapped push: LoginActivity starts as from the launcher and hands the push's
 * alert text on to the home screen.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            loginIntent.putExtra(LoginActivity.EXTRA_PUSH,
                    new JSONObject(intent.getStringExtra(KEY_PUSH_DATA)).optString("alert"));
        } catch (JSONException e) {
            // Data that is not JSON opens the app without a message.
        }
        context.startActivity(loginIntent);
    }
}
