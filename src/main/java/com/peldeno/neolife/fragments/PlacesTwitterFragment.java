/*
 * Lets the user choose the place attached to a check-in message. A map is centred on the
 * coordinates held in CheckInTwitterFragment's static mLat and mLng, and two rows let the user
 * either clear the place or keep the city. The only state shared with the message screen is
 * CheckInTwitterFragment's static place: it is read when the view is built, and written when a row
 * is tapped, just before the screen is closed with the back action. The embedded MapView has no
 * lifecycle of its own, so the fragment forwards its resume, pause, view destruction and
 * low-memory callbacks to it.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peldeno.neolife.R;

/**
 * Fragment that appears for place selection for Twitter message
 */
public class PlacesTwitterFragment extends Fragment {

    private static final String TAG = "PlacesTwitterFragment";

    private Button mBack;
    private MapView mMapView;
    private GoogleMap mMap;

    private FrameLayout mNoneLayout;
    private FrameLayout mCityLayout;
    private ImageView mNoneSelect;
    private ImageView mCitySelect;
    private TextView mCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_twitter, null);

        mBack = (Button) view.findViewById(R.id.back);
        // Hands off to the host activity's back handling, so this button leaves the screen the
        // same way the hardware back key does.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Map gets a city location and puts the mark on it
        mMapView = (MapView) view.findViewById(R.id.map);
        // The MapView must receive onCreate with the fragment's saved state before its map is
        // used.
        mMapView.onCreate(savedInstanceState);
        if (mMapView != null) {
            // getMap can return null. In that case the whole map setup below is skipped and the
            // rest of the screen still works.
            mMap = mMapView.getMap();
            // Runs before CameraUpdateFactory and BitmapDescriptorFactory are used below, which
            // need the maps library initialised.
            MapsInitializer.initialize(getActivity());
        }
        if (mMap != null) {
            // The my-location layer and its button are both turned off, so the map shows only the
            // stored point.
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            try {
                double cityLat = CheckInTwitterFragment.mLat;
                double cityLng = CheckInTwitterFragment.mLng;
                LatLng city = new LatLng(cityLat, cityLng);

                // Moves the camera to the stored point at zoom level 12 at once, with no
                // animation.
                CameraPosition position = new CameraPosition.Builder().target(city).zoom(12).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
                // Places a single marker, using the app's own drawable, at the same point the
                // camera targets.
                mMap.addMarker(new MarkerOptions().position(city).icon(icon));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Sets a current place to null and returns in Twitter message
        mNoneLayout = (FrameLayout) view.findViewById(R.id.none_layout);
        mNoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoneSelect.setVisibility(View.VISIBLE);
                mCitySelect.setVisibility(View.INVISIBLE);
                // Clears the shared place before leaving, so the message screen reads null when it
                // resumes.
                CheckInTwitterFragment.place = null;
                getActivity().onBackPressed();
            }
        });

        // Sets a current place to city and returns in Twitter message
        mCityLayout = (FrameLayout) view.findViewById(R.id.city_layout);
        mCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoneSelect.setVisibility(View.INVISIBLE);
                mCitySelect.setVisibility(View.VISIBLE);
                // Stores the text currently shown in mCity. That text is the place already passed
                // in (set below), so picking this row keeps the existing place.
                CheckInTwitterFragment.place = mCity.getText().toString();
                getActivity().onBackPressed();
            }
        });
        // These views are looked up after the listeners above that use them. That works because
        // the listeners read them only on a click, which happens after onCreateView has returned.
        mNoneSelect = (ImageView) view.findViewById(R.id.none_selected);
        mCitySelect = (ImageView) view.findViewById(R.id.city_selected);
        mCity = (TextView) view.findViewById(R.id.city);

        // With a place set, the city row shows that place and is ticked. With none, the none row
        // is ticked and the city row and its divider are removed (GONE), so "none" is the only
        // choice.
        if (CheckInTwitterFragment.place != null) {
            mCity.setText(CheckInTwitterFragment.place);
            mNoneSelect.setVisibility(View.INVISIBLE);
            mCitySelect.setVisibility(View.VISIBLE);
        } else {
            mNoneSelect.setVisibility(View.VISIBLE);
            mCityLayout.setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        // The map view is resumed and paused in step with the fragment; without this it would not
        // render or release its resources.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed here rather than in onDestroy because it belongs to this view
        // hierarchy, and onCreateView builds a new one next time.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
