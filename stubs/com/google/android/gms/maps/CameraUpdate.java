// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (the maps SDK is not
// served): a camera move for GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Moves the camera to a given position.
 */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
