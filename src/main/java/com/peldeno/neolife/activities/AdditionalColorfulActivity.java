/*
 * Full-screen host for account and contact flows, chosen by an int mode in the launch intent.
 * LOGIN shows LoginFragment and CONTACT shows ContactFragment. REGISTER and CHOOSE_BRANCH both
 * show ChooseBranchFragment, passing REGISTER or LOGIN so that fragment knows which flow follows
 * branch selection. Back presses are intercepted while RegistrationFragment has its terms open in
 * the second container.
 */
package com.peldeno.neolife.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.peldeno.neolife.R;
import com.peldeno.neolife.fragments.ChooseBranchFragment;
import com.peldeno.neolife.fragments.ContactFragment;
import com.peldeno.neolife.fragments.LoginFragment;
import com.peldeno.neolife.fragments.RegistrationFragment;

public class AdditionalColorfulActivity extends AppCompatActivity {
    private static final String TAG = "AdditionalColorfulActivity";

    /**
     * Mode values are compared with == in onCreate. No constant has the value 2, so 2 selects
     * nothing.
     */
    public static final int LOGIN = 0;
    public static final int REGISTER = 1;
    public static final int CONTACT = 3;
    public static final int CHOOSE_BRANCH = 4;

    public static final String EXTRA_MODE = "com.peldeno.neolife.activities.AdditionalColorfulActivity.EXTRA_MODE";

    /**
     * Kept as a field, unlike in the sibling activities, because onPause reads it to decide on the
     * exit animation.
     */
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional);
        // -1 is the "no mode" value: without EXTRA_MODE, or with an unknown value, no fragment is
        // added. The intent must still carry extras, because getExtras() is used unchecked.
        mode = -1;
        if (getIntent().getExtras().containsKey(EXTRA_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRA_MODE);
        }

        if (mode == LOGIN) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
        } else if (mode == REGISTER) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ChooseBranchFragment.newInstance(REGISTER)).commit();
        } else if (mode == CONTACT) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ContactFragment()).commit();
        } else if (mode == CHOOSE_BRANCH) {
            // CHOOSE_BRANCH reuses the branch chooser but passes LOGIN rather than REGISTER, so
            // the same screen continues into the login path.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ChooseBranchFragment.newInstance(LOGIN)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Checks container_2, not the container onCreate fills, and relies on
        // RegistrationFragment's static isTermsOpen flag. While the terms are open, back closes
        // them instead of popping or finishing.
        if (getCurrentFragment(R.id.container_2) instanceof RegistrationFragment && RegistrationFragment.isTermsOpen) {
            ((RegistrationFragment) getCurrentFragment(R.id.container_2)).closeTerms();
        } else {
            super.onBackPressed();
        }
    }

    public Fragment getCurrentFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the contact screen uses the slide-out transition; other modes keep the default
        // animation.
        if (mode == CONTACT) {
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }
}
