// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (the maps SDK is
// not served).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the maps classes. The stand-in draws markers from resources and needs nothing readied.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
