/*
 * Shows contact details for the user's selected branch: name, opening hours, address, phone, fax
 * and a map pinned at its coordinates. It also offers buttons to dial the branch and to open a
 * write-us form. All of this is wired up only when a branch is stored; otherwise just the back
 * button works and the layout stays unfilled. The embedded MapView needs the fragment's lifecycle
 * events forwarded to it, which the overridden callbacks below do.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.utils.DisplayUtils;

public class ContactFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = ContactFragment.class.getSimpleName();
    
    private MapView mMapView;
    private GoogleMap mMap;
    private Button mBack;
    private TextView mBranchName;
    private TextView mWeekdays;
    private TextView mSat;
    private TextView mSun;
    private TextView mAddress;
    private TextView mTel;
    private TextView mFax;
    private Button mCall;
    private Button mWriteUs;
    private Branch mBranch;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, null);
        DisplayUtils.setupWindow(getActivity(), v);
        
        mBack = (Button) v.findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        mBranch = DBHelper.getInstance(getActivity()).getUsedByUserBranch();
        if (mBranch != null) {
            mMapView = (MapView) v.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            
            if (mMapView != null) {
                mMap = mMapView.getMap();
                MapsInitializer.initialize(getActivity());
                // getMap is null when map services are unavailable.
                if (mMap != null) {
                    mMap.setMyLocationEnabled(false);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
            
            mBranchName = (TextView) v.findViewById(R.id.branch);
            mWeekdays = (TextView) v.findViewById(R.id.mon);
            mSat = (TextView) v.findViewById(R.id.sat);
            mSun = (TextView) v.findViewById(R.id.sun);
            mAddress = (TextView) v.findViewById(R.id.address);
            mTel = (TextView) v.findViewById(R.id.tel);
            mFax = (TextView) v.findViewById(R.id.fax);
            
            // Each line of hours is rendered as open-close; for example, an opening of 08:00 and a
            // closing of 22:00 shows "08:00-22:00".
            mWeekdays.setText(mBranch.getWeekdaysOpen() + "-" + mBranch.getWeekdaysClose());
            mSat.setText(mBranch.getSaturdayOpen() + "-" + mBranch.getSaturdayClose());
            mSun.setText(mBranch.getSundayOpen() + "-" + mBranch.getSundayClose());
            // Optional fields are set only when present, so the layout's own text remains for
            // missing values.
            if (mBranch.getName() != null) { mBranchName.setText(mBranch.getName()); }
            if (mBranch.getAddress() != null) { mAddress.setText(mBranch.getAddress()); }
            if (mBranch.getPhone() != null) { mTel.setText(mBranch.getPhone()); }
            if (mBranch.getFax() != null) { mFax.setText(mBranch.getFax()); }
            
            // Coordinates are stored as strings. If either one fails to parse, the map is left
            // unpositioned and unmarked rather than crashing.
            if (mBranch.getLatitude() != null && mBranch.getLongitude() != null && mMap != null) {
                try {
                    double latitude = Double.parseDouble(mBranch.getLatitude());
                    double longitude = Double.parseDouble(mBranch.getLongitude());
                    LatLng point = new LatLng(latitude, longitude);
                    
                    // Zoom 15 frames the streets around the branch. moveCamera jumps there without
                    // animating.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(point).zoom(15).build();
                    
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
                    //Add marker to map
                    mMap.addMarker(new MarkerOptions().position(point).icon(marker));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            
            mCall = (Button) v.findViewById(R.id.call);
            mCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBranch != null && mBranch.getPhone() != null) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // must confirm the call and no call permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mBranch.getPhone()));
                        getActivity().startActivity(callIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_phone, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            mWriteUs = (Button) v.findViewById(R.id.write_us);
            mWriteUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactWriteUsFragment fragment = new ContactWriteUsFragment();
                    Bundle b = new Bundle();
                    // The branch is handed over as a Serializable argument; ContactWriteUsFragment
                    // reads it back under the same BRANCH key.
                    b.putSerializable(ContactWriteUsFragment.BRANCH, mBranch);
                    fragment.setArguments(b);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, fragment)
                            .addToBackStack("ContactFragment")
                            .commit();
                }
            });
        }
        
        return v;
    }
    
    // The map view only exists when a branch was found
    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }
 
    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }
 
    @Override
    public void onDestroyView() {
        // The map belongs to this view, so it is destroyed together with the view rather than with
        // the fragment.
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
 
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
