package com.peldeno.neolife.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.AlertActionListener;

/**
 * The device's location for check-ins.
 */
public class LocationUtils {

    /**
     * Receives the coordinates on the main thread.
     */
    public interface LocationGottenListener {
        void done(double lat, double lng);
    }

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Hands on the newest known fix of an enabled provider, or else waits for the next one.
     */
    public static void getCoordinates(Context context, final LocationGottenListener listener) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        String waitFor = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                // The network answers sooner than GPS, so it is preferred when waiting.
                waitFor = provider;
            }
        }
        if (last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.done(fix.getLatitude(), fix.getLongitude());
                }
            });
        } else if (waitFor != null) {
            lm.requestLocationUpdates(waitFor, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lm.removeUpdates(this);
                    listener.done(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        }
    }

    /**
     * Location is off: the settings button and the close button call the listener.
     */
    public static void showAlert(Context context, AlertActionListener listener) {
        AlertUtils.showAlertWithTwoButtons(AlertUtils.TYPE_WARNING, context, R.string.warning,
                R.string.location_disabled, R.string.settings, R.string.close, listener);
    }
}
