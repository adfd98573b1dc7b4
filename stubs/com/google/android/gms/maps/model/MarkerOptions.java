// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (the maps
// SDK is not served): a marker to add to a map.
package com.google.android.gms.maps.model;

/**
 * Position and image of a marker.
 */
public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
