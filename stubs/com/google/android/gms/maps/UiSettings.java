// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (the maps SDK is not
// served): the map's on-screen controls.
package com.google.android.gms.maps;

/**
 * Which controls the map shows. The stand-in draws no controls, so there is nothing to switch.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
