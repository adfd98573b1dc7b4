/*
 * Full-screen host that picks a fragment from an int mode in the launch intent. Here only GALLERY
 * does anything: it shows a GalleryFragment built from a string list extra.
 */
package com.peldeno.neolife.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peldeno.neolife.R;
import com.peldeno.neolife.fragments.GalleryFragment;

public class AdditionalBlackActivity extends AppCompatActivity {
    private static final String TAG = "AdditionalBlackActivity";
    public static final String EXTRA_MODE = "com.peldeno.neolife.activities.AdditionalBlackActivity.EXTRA_MODE";
    public static final int GALLERY = 0;

    public static final String EXTRA_GALLERY_LIST = "com.peldeno.neolife.activities.AdditionalBlackActivity.GALLERY_LIST";
    public static Activity thisInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional);
        // -1 matches no mode, so a missing EXTRA_MODE leaves the container empty. getExtras() is
        // dereferenced without a check, so the intent must carry extras.
        int mode = -1;
        if (getIntent().getExtras().containsKey(EXTRA_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRA_MODE);
        }

        if (mode == GALLERY) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, GalleryFragment.newInstance(getIntent().getExtras().getStringArrayList(EXTRA_GALLERY_LIST))).commit();
        }

        // The static reference is set on creation and cleared in onDestroy, so other code can
        // reach the open activity and sees null once it is gone.
        thisInstance = this;
    }

    @Override
    public void onDestroy() {
        thisInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, so the bottom/top slide animation applies to whatever transition
        // caused the pause.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
