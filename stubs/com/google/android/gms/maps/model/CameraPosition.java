// Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition (the maps
// SDK is not served): where the map looks and how close.
package com.google.android.gms.maps.model;

/**
 * Map centre and zoom level (0 shows the whole world, each level doubles the scale).
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
