// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (the maps SDK is not
// served): the map's on-screen controls.
package com.google.android.gms.maps;

/**
 * Which controls the map shows.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
