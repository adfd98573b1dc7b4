// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng (the maps SDK is
// not served): a point in degrees.
package com.google.android.gms.maps.model;

/**
 * Latitude and longitude in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
