// Stand-in for Google Play services' com.google.android.gms.maps.MapView (the maps SDK is not
// served). With no map tiles to be had, it draws a plain land-coloured area with the markers
// placed around the camera target in the Web Mercator projection the real map uses.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a GoogleMap. The owner forwards onCreate, onResume, onPause, onDestroy and onLowMemory;
 * nothing is drawn between onCreate and onResume, after onPause or after onDestroy.
 */
public class MapView extends View {
    private static final int LAND_COLOR = Color.rgb(0xE8, 0xE4, 0xD8);

    private final GoogleMap map = new GoogleMap(this);
    private final SparseArray<Drawable> icons = new SparseArray<>();
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        icons.clear();
    }

    public void onLowMemory() {
        // Marker images are loaded again on the next draw.
        icons.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!resumed) {
            return;
        }
        canvas.drawColor(LAND_COLOR);
        CameraPosition camera = map.getCameraPosition();
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double centerX = worldX(camera.target, worldSize);
        double centerY = worldY(camera.target, worldSize);
        for (MarkerOptions marker : map.getMarkers()) {
            if (marker.getPosition() == null || marker.getIcon() == null) {
                continue;
            }
            Drawable icon = icons.get(marker.getIcon().getResourceId());
            if (icon == null) {
                icon = ContextCompat.getDrawable(getContext(), marker.getIcon().getResourceId());
                icons.put(marker.getIcon().getResourceId(), icon);
            }
            // The icon's bottom centre marks the point.
            int x = (int) (getWidth() / 2.0 + worldX(marker.getPosition(), worldSize) - centerX);
            int y = (int) (getHeight() / 2.0 + worldY(marker.getPosition(), worldSize) - centerY);
            int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
            int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
            icon.setBounds(x - width / 2, y - height, x + width / 2, y);
            icon.draw(canvas);
        }
    }

    private static double worldX(LatLng point, double worldSize) {
        return (point.longitude + 180) / 360 * worldSize;
    }

    private static double worldY(LatLng point, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
