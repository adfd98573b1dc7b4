// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (the maps
// SDK is not served): the image of a marker.
package com.google.android.gms.maps.model;

/**
 * A drawable resource that MapView draws for a marker.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
