package com.peldeno.neolife.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertActionListener;

/**
 * Connection check before a server call.
 */
public class NetworkUtils {

    /**
     * Alert modes when there is no connection.
     */
    private static final int MODE_ONE_BUTTON = 1;
    private static final int MODE_TWO_BUTTONS = 2;

    /**
     * True when a network is connected. Offline, mode 0 says nothing, mode 1 shows an OK alert and
     * mode 2 an alert whose settings and close buttons call the listener.
     */
    public static boolean isOnline(Context context, int mode, AlertActionListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        if (mode == MODE_ONE_BUTTON) {
            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, context, R.string.warning, R.string.no_internet_connection);
        } else if (mode == MODE_TWO_BUTTONS) {
            AlertUtils.showAlertWithTwoButtons(AlertUtils.TYPE_WARNING, context, R.string.warning, R.string.no_internet_connection,
                    R.string.settings, R.string.close, listener);
        }
        return false;
    }
}
