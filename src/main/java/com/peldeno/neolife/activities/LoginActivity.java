/*
 * Splash and login entry screen that decides, from the branches stored in DBHelper, whether to
 * show the login form or go straight to MainActivity. Once the logo is first laid out, setUi loads
 * the stored branches. If none exist or none is flagged as used by the user, it fetches branches
 * and shows LoginFragment. Otherwise it refreshes branches and the stored user's profile before
 * opening MainActivity, or, when offline, only waits out the splash time. Every error alert offers
 * a retry that reruns setUi, or it closes the screen.
 */
package com.peldeno.neolife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.LoginFragment;
import com.peldeno.neolife.fragments.RegistrationFragment;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.ApiErrorListUtils;
import com.peldeno.neolife.server.GetBranchesAsync;
import com.peldeno.neolife.server.UserInfoAsync;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelSplashView;
import com.parse.ParseAnalytics;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity {

    /**
     * Read only from the intent given to onCreate; its value is forwarded to MainActivity under
     * MainActivity.EXTRA_PUSH.
     */
    public static final String EXTRA_PUSH = "com.peldeno.neolife.activities.LoginActivity.EXTRA_PUSH";
    private static final String TAG = LoginActivity.class.getSimpleName();

    private ImageView mLogo;
    private ProgressWheelSplashView mProgress;
    /**
     * Reloaded from the database at the start of each setUi run; updateBranches compares fetched
     * branches against this list, so it must be loaded first.
     */
    private ArrayList<Branch> mBranches;

    /**
     * Null unless the launching intent carried EXTRA_PUSH.
     */
    public String getPushText() {
        return mPushText;
    }

    private String mPushText;
    /**
     * onActivityResult reruns setUi for this code whatever the result code, so returning from
     * Wi-Fi settings repeats the whole check.
     */
    public static final int REQUEST_INTERNET_SETTINGS = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /***
         * Заготовка для учета open app событий
         */
        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        mProgress = (ProgressWheelSplashView) findViewById(R.id.progress);

        // Finishes any MainActivity still referenced by its static thisInstance field, so that
        // screen does not stay open beneath this one.
        if(MainActivity.thisInstance != null){
            MainActivity.thisInstance.finish();
        }

        // onNewIntent only stores the new intent, so mPushText keeps the value read here.
        if(getIntent() != null && getIntent().hasExtra(LoginActivity.EXTRA_PUSH)){
            mPushText = getIntent().getStringExtra(EXTRA_PUSH);
        }

        /*** Run setUi once, after the logo layout is completed */
        mLogo = (ImageView)findViewById(R.id.logo);
        // The listener removes itself after its first call, so later layout passes do not start
        // the flow again.
        mLogo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v,
                                       int left,
                                       int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                try {
                    // Pauses the calling thread for 400 ms before setUi runs.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setUi();

                mLogo.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void onNewIntent (Intent intent){
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent; nothing else is reread or refreshed.
        setIntent(intent);


}

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_INTERNET_SETTINGS){
            setUi();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The start time feeds GetBranchesAsync and timeCheck, so the splash lasts at least 1500 ms
     * measured from here.
     */
    private void setUi(){
        final long start = System.currentTimeMillis();
        mBranches = DBHelper.getInstance(this).getBranches();

        //check branches from DB
        if (mBranches.size()== 0 || !isBranchesListContainsUsedByUserOne(mBranches)) {

            // First-run path. The dialog's positive action opens Wi-Fi settings for a result and
            // its negative action finishes. When isOnline returns false, the flow resumes only
            // from onActivityResult or ends.
            if (NetworkUtils.isOnline(this, 2, new AlertActionListener() {
                @Override
                public void onPositiveAction() {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_INTERNET_SETTINGS);
                }

                @Override
                public void onNegativeAction() {
                    finish();
                }
            })) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mProgress.show();

                //get Branch list and get "neolifeclub" ID
                new GetBranchesAsync(this, start, true, AppConfig.BRAND_ID,
                        new ApiResponseListener() {
                            @Override
                            public void onSuccess(Object result) {
                                mProgress.hide();
                                // A result that is not a Branch array skips the database update
                                // but still shows LoginFragment.
                                if (result instanceof Branch[]) {
                                    Branch[] branchesResult = (Branch[]) result;
                                    updateBranches(branchesResult);
                                }
                                //set/replace Login fragment
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, new LoginFragment()).commit();
                            }

                            @Override
                            public void onError(String error) {
                                mProgress.hide();
                                showAlert(error);
                            }
                        }).execute();
            }

        } else if(NetworkUtils.isOnline(LoginActivity.this,
                0, null)){
            // Returning user with a connection: branches are refreshed first, then the stored
            // user, before MainActivity opens.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //get Branch list and get "neolifeclub" ID, no need showing fragment fon that step
            mProgress.show();
            new GetBranchesAsync(this, start, false, AppConfig.BRAND_ID,
                    new ApiResponseListener() {
                        @Override
                        public void onSuccess(Object result) {

                            if (result instanceof Branch[]) {
                                Branch[] branchesResult = (Branch[]) result;
                                updateBranches(branchesResult);
                            }

                            //get User data from server
                            User existUser = DBHelper.getInstance(LoginActivity.this).getUser();

                            // A stored user with a key gets a fresh profile from the server. With
                            // no user or no key, only the splash delay remains.
                            if (existUser != null && existUser.getKey()!= null) {
                                final String key = existUser.getKey();

                                new UserInfoAsync(LoginActivity.this, key, new ApiResponseListener() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        mProgress.hide();
                                        // The result is cast to User without a type check, unlike
                                        // the Branch array result above.
                                        User u = (User)result;
                                        // The stored key is put back on the fetched user before
                                        // saving, so the updated record keeps it.
                                        u.setKey(key);
                                        DBHelper.getInstance(LoginActivity.this).updateUser(u);
                                        openMainActivity();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        mProgress.hide();
                                        showAlert(error);
                                    }
                                }).execute();

                            } else {
                                //open Main Activity after remain time
                                timeCheck(start);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            mProgress.hide();
                            showAlert(error);
                        }
                    }).execute();

        } else {
            //open Main Activity after remain time
            timeCheck(start);
        }
    }


    /**
     * Splits the fetched branches by List.contains, which relies on Branch.equals. For example,
     * stored [A, B] and fetched [B, C] give updList [B] and newList [C]. A is not passed to
     * updateAllBranches.
     */
    private void updateBranches(Branch[] branchesResult) {
        ArrayList<Branch> updList = new ArrayList<>();
        ArrayList<Branch> newList = new ArrayList<>();
        for (Branch b : branchesResult) {

            if (mBranches.contains(b)) {
                updList.add(b);
            } else {
                newList.add(b);
            }
        }
        DBHelper.getInstance(LoginActivity.this).updateAllBranches(updList, newList);
    }


    /**
     * If User went through registration and "used by user flag" was set to one of available branches,
     * only splash screen will be shown (as no need to log in)
     * @param branches - list of branches currently available
     * @return - true if user went through registration and already logged in
     */
    private boolean isBranchesListContainsUsedByUserOne(ArrayList<Branch> branches) {
        // Returns true on the first flagged branch. An empty list gives false.
        boolean result = false;
        for(Branch branch:branches){
            if(branch.isUsedByUser()){
                result = true;
                break;
            }
        }
        return result;
    }


    private void showAlert(String error) {
        // A retry reruns setUi from scratch with a new start time and freshly reloaded branches.
        ApiErrorListUtils.showAlert(LoginActivity.this, error, new AlertActionListener() {
            @Override
            public void onPositiveAction() {
                setUi();
            }

            @Override
            public void onNegativeAction() {
                finish();
            }
        });
    }

    private void openMainActivity(){
        // The push text captured in onCreate travels on to MainActivity.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        if(mPushText != null){
            intent.putExtra(MainActivity.EXTRA_PUSH, mPushText );
        }
        startActivity(intent);
        // The incoming screen slides in from the bottom, and the outgoing one uses the empty
        // animation.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
        if(LoginActivity.this instanceof LoginActivity){
            finish();
        }
    }
    private void timeCheck(long start){
        final long stop = System.currentTimeMillis();
        // Enforces a 1500 ms minimum splash. If 600 ms have passed, MainActivity opens after a
        // further 900 ms. If 2000 ms have passed, it opens at once.
        if (stop - start < 1500) {
            // The Handler is bound to the looper of the thread calling timeCheck.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Not when Back has closed the splash meanwhile.
                    if (!isFinishing()) {
                        openMainActivity();
                    }
                }
            }, 1500 - (stop - start));
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onBackPressed() {

        // When the registration terms view is open, Back closes it instead of leaving the screen.
        // isTermsOpen is a static flag on RegistrationFragment.
        if(getCurrentFragment(R.id.container_2) instanceof RegistrationFragment
                && RegistrationFragment.isTermsOpen ){
            ((RegistrationFragment)getCurrentFragment(R.id.container_2)).closeTerms();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Returns null when the container holds no fragment, so the instanceof check in onBackPressed
     * is then false.
     */
    public Fragment getCurrentFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }
}
