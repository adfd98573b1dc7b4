// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (the maps SDK
// is not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera updates.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
