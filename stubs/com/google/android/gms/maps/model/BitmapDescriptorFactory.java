// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (the maps SDK is not served).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Makes marker images. As with the real maps, MapsInitializer.initialize must have run first.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (!MapsInitializer.isInitialized()) {
            throw new IllegalStateException("MapsInitializer.initialize was not called");
        }
        return new BitmapDescriptor(resourceId);
    }
}
