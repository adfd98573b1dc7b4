// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer (the maps SDK is
// not served).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the maps classes; BitmapDescriptorFactory may be used only after initialize.
 */
public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        initialized = context != null;
        return initialized ? 0 : 1;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
