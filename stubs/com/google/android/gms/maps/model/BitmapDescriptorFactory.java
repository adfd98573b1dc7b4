// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (the maps SDK is not served).
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
