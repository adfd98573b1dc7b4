/*
 * Shows one check-in fragment, for Facebook or Twitter, chosen by the int extra EXTRA_MODE. For
 * Twitter only one instance may live at a time, tracked through the static thisInstance.
 */
package com.peldeno.neolife.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peldeno.neolife.R;
import com.peldeno.neolife.fragments.CheckInFacebookFragment;
import com.peldeno.neolife.fragments.CheckInTwitterFragment;

/**
 * Class that handles every operation on the activity
 */
public class PopUpActivity extends AppCompatActivity {

    private final static String TAG = PopUpActivity.class.getSimpleName();

    public static Activity thisInstance;

    public static final String EXTRA_MODE = "com.peldeno.neolife.activities.PopUpActivity.EXTRA_MODE";

    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;

    /**
     * Starts this activity.
     * Initializes all views as well as all internal variables.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Touches outside the window do not close the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional);

        int mode = -1;

        // getExtras() must be non-null, or this line throws. If the key is missing, mode stays -1
        // and no fragment is added.
        if (getIntent().getExtras().containsKey(EXTRA_MODE))
            mode = getIntent().getExtras().getInt(EXTRA_MODE);

        if (mode == FACEBOOK) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CheckInFacebookFragment()).commit();
        } else if (mode == TWITTER) {
            // there is already an instance of this activity
            if (thisInstance != null) {
                finish();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new CheckInTwitterFragment()).commit();
                thisInstance = this;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the registered instance clears the field, so a duplicate that finished early does
        // not erase the live one.
        if (thisInstance == this)
            thisInstance = null;
        super.onDestroy();
    }
}
