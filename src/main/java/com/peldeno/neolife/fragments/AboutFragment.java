/*
 * Builds the about screen. When hosted by MainActivity, it first sends an empty message to that
 * activity's drawer-toggle handler, then applies DisplayUtils window setup to the layout. It shows
 * a button labelled with the configured site, which opens that site in a viewer chosen by the
 * system.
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

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.utils.DisplayUtils;

public class AboutFragment extends Fragment {
    private Button mSite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout parameters are not applied
        // here.
        View view = inflater.inflate(R.layout.fragment_about, null);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getDrawerToggleHandler().sendEmptyMessage(0);
        }
        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));

        mSite = (Button) view.findViewById(R.id.site);
        mSite.setText(AppConfig.ABOUT_SCREEN_SITE);
        mSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://" + AppConfig.ABOUT_SCREEN_SITE;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        return view;
    }
}
