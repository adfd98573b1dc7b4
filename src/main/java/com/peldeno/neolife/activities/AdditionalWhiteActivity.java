/*
 * Full-screen host for the main feature screens, chosen by an int mode in the launch intent. Each
 * mode maps to one fragment placed in R.id.container; GALLERY and SOCIAL_MEDIA also pass intent
 * extras to the fragment's factory. Back presses are sent first to the shown fragment's own open
 * state: a class manual, or an editable workout screen. superOnBackPressed lets those fragments
 * trigger the normal back behaviour without going through this override again. A static reference
 * to the live activity is kept from onCreate until onDestroy.
 */
package com.peldeno.neolife.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.peldeno.neolife.R;
import com.peldeno.neolife.fragments.ClassesDayFragment;
import com.peldeno.neolife.fragments.ClassesWeekFragment;
import com.peldeno.neolife.fragments.FacilitiesFragment;
import com.peldeno.neolife.fragments.GalleryFragment;
import com.peldeno.neolife.fragments.MyDietsTypesFragment;
import com.peldeno.neolife.fragments.MyWorkoutsDaysFragment;
import com.peldeno.neolife.fragments.MyWorkoutsDetailsFragment;
import com.peldeno.neolife.fragments.MyWorkoutsListFragment;
import com.peldeno.neolife.fragments.NewsFragment;
import com.peldeno.neolife.fragments.SocialMediaFragment;
import com.peldeno.neolife.fragments.TrainersFragment;

public class AdditionalWhiteActivity extends AppCompatActivity {
    private static final String TAG = "AdditionalWhiteActivity";
    public static final String EXTRA_MODE = "com.peldeno.neolife.activities.AdditionalWhiteActivity.EXTRA_MODE";

    /**
     * The mode values run 0 to 7 with no gaps. Each matches one branch of the if-chain in
     * onCreate.
     */
    public static final int CLASSES = 0;
    public static final int MY_WORKOUT = 1;
    public static final int MY_DIET = 2;
    public static final int NEWS = 3;
    public static final int TRAINERS = 4;
    public static final int FACILITIES = 5;
    public static final int GALLERY = 6;
    public static final int SOCIAL_MEDIA = 7;

    public static final String EXTRA_GALLERY_LIST = "com.peldeno.neolife.activities.AdditionalWhiteActivity.GALLERY_LIST";
    /**
     * Read as an int in onCreate and handed to SocialMediaFragment.newInstance together with the
     * URL extra.
     */
    public static final String EXTRA_SOCIAL_MEDIA_NETWORK = "com.peldeno.neolife.activities.AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_NETWORK";
    public static final String EXTRA_SOCIAL_MEDIA_URL = "com.peldeno.neolife.activities.AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_URL";

    public static Activity thisInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional);
        // With no EXTRA_MODE, mode stays -1 and no fragment is placed. The extras bundle must
        // exist, because it is used without a null check.
        int mode = -1;
        if (getIntent().getExtras().containsKey(EXTRA_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRA_MODE);
        }

        if (mode == CLASSES) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ClassesWeekFragment()).commit();
        } else if (mode == MY_WORKOUT) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyWorkoutsListFragment()).commit();
        } else if (mode == MY_DIET) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyDietsTypesFragment()).commit();
        } else if (mode == NEWS) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new NewsFragment()).commit();
        } else if (mode == TRAINERS) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new TrainersFragment()).commit();
        } else if (mode == FACILITIES) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FacilitiesFragment()).commit();
        } else if (mode == GALLERY) {
            // The gallery list extra is passed through as it is. If it is absent,
            // getStringArrayList returns null to GalleryFragment.newInstance.
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    GalleryFragment.newInstance(getIntent().getExtras().getStringArrayList(EXTRA_GALLERY_LIST))).commit();
        } else if (mode == SOCIAL_MEDIA) {
            // If EXTRA_SOCIAL_MEDIA_NETWORK is missing, Bundle.getInt yields 0, and a missing URL
            // yields null.
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    SocialMediaFragment.newInstance(getIntent().getExtras().getInt(EXTRA_SOCIAL_MEDIA_NETWORK), getIntent().getExtras().getString(EXTRA_SOCIAL_MEDIA_URL))).commit();
        }

        // Assigned after the fragment transaction has been committed. onDestroy resets it to null,
        // so holders must check for null.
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
        // Runs on every pause, so any navigation away uses the bottom-in, top-out slide.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void onBackPressed() {
        // The checks run in order, and only the first match acts. An open class manual is closed
        // first, using ClassesDayFragment's static flag. Next, an editable workout days or details
        // screen gets its own back button clicked, so that fragment handles leaving edit mode.
        // Otherwise the default back runs.
        if (getCurrentFragment(R.id.container) instanceof ClassesDayFragment && ClassesDayFragment.isManualOpen) {
            ((ClassesDayFragment) getCurrentFragment(R.id.container)).closeManual();
        } else if (getCurrentFragment(R.id.container) instanceof MyWorkoutsDaysFragment &&
                ((MyWorkoutsDaysFragment) getCurrentFragment(R.id.container)).isEditable()) {
            ((MyWorkoutsDaysFragment) getCurrentFragment(R.id.container)).getBackButton().performClick();
        } else if (getCurrentFragment(R.id.container) instanceof MyWorkoutsDetailsFragment &&
                ((MyWorkoutsDetailsFragment) getCurrentFragment(R.id.container)).isEditable()) {
            ((MyWorkoutsDetailsFragment) getCurrentFragment(R.id.container)).getBackButton().performClick();
        } else {
            super.onBackPressed();
        }
    }

    public Fragment getCurrentFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Runs the default back behaviour directly, skipping the interception in onBackPressed. A
     * fragment's back-button handler can call it to leave once editing is done without being sent
     * back to itself.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }
}
