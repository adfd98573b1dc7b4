/*
 * Runs the app's main screen: a blurred navigation drawer whose list sits under an inflated
 * header, and one container where fragments are swapped. onCreate shows MainFragment and starts
 * GetUserAndBranch, which loads the stored user and branch and then picks the drawer menu and
 * fills the header. Drawer clicks are routed by list position either to fragments or to
 * AdditionalColorfulActivity modes; the profile and log-out entries call the server first, and a
 * successful log-out runs the loader again. mDrawerToggleHandler moves the drawer button between
 * two top margins on messages 0 and 1. A one-time hint overlay appears 550 ms after the first
 * launch; Back or the drawer button dismisses it.
 */
package com.peldeno.neolife.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.charbgr.BlurNavigationDrawer.v7.BlurDrawerLayout;
import com.peldeno.neolife.Constants;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.fragments.AboutFragment;
import com.peldeno.neolife.fragments.MainFragment;
import com.peldeno.neolife.fragments.ProfileFragment;
import com.peldeno.neolife.fragments.TermsConditionsFragment;
import com.peldeno.neolife.fragments.WorkoutTypesFragment;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.GetPhotoAsync;
import com.peldeno.neolife.server.LogOutAsync;
import com.peldeno.neolife.server.UserInfoAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.File;

/**
 * Class that handles every operation on the activity
 */
public class MainActivity extends AppCompatActivity {

    private final static String TAG = MainActivity.class.getSimpleName();

    public static final String EXTRA_PUSH = "com.peldeno.neolife.activities.MainActivity.EXTRA_PUSH";
    /**
     * Static link to the live activity. It is set near the end of onCreate and cleared in
     * onDestroy, so it is null whenever no MainActivity exists.
     */
    public static MainActivity thisInstance = null;

    private ProgressWheelView mProgress;

    private RelativeLayout mDrawer;
    private BlurDrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ImageButton mDrawerButton; //button to open/close drawer
    /**
     * Current top margin of the drawer button in pixels. It starts at the home margin and is
     * changed only by mDrawerToggleHandler.
     */
    private int mToggleTopMargin; //top margin to set DrawerButton
    private int mToggleHomeMargin; //defaut top margin for home fragment (horizontal line)
    private int mToggleProfileMargin; //defaut top margin for profile fragment (upper side of profile image)
    private Handler mDrawerToggleHandler; // handler to set DrawerButton position
    private View mHeader; // Header of drawer
    /**
     * Top strip of the first-launch overlay. onCreate sets its height to 10dp, plus the status bar
     * height above API 18.
     */
    private View mHoledTop;
    /**
     * True only between the delayed show of the overlay and its hiding. onBackPressed checks it
     * first, so the first Back press dismisses the overlay instead of leaving the screen.
     */
    private boolean holedShown = false;

    /**
     * Overlay shown once per install. The flag HOME_SHOW_HOLED_VIEW in shared preferences controls
     * it.
     */
    private View mHoledView;

    private User mUser; //info of user
    private Branch mBranch; //info of used by user branch

    //Listener executed when data about user was received from server
    private ApiResponseListener mGetUserInfoListener = new ApiResponseListener() {
        @Override
        public void onSuccess(Object data) {
            // The server response replaces mUser with a new object. The old local key is carried
            // over so the stored row and later requests keep using it.
            String key = mUser.getKey();
            mUser = (User) data;
            mUser.setKey(key);
            // The fresh data is written to the database before the profile opens, so
            // ProfileFragment can read either source.
            DBHelper.getInstance(MainActivity.this).updateUser(mUser);
            mProgress.hide();
            //Open user info fragment
            if (getCurrentFragment(R.id.container) instanceof MainFragment) {
                // Coming from home, the profile goes on the back stack, so Back returns to
                // MainFragment. From any other drawer screen it replaces without a new entry, so
                // the single existing entry still leads straight home.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ProfileFragment()).addToBackStack("MainActivity").commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new ProfileFragment()).commit();
            }
        }

        @Override
        public void onError(String message) {
            // The progress wheel is hidden on both outcomes, so it never stays up after a failed
            // request.
            mProgress.hide();
            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, MainActivity.this, R.string.warning, message);
        }
    };

    public ProgressWheelView getProgress() {
        return mProgress;
    }

    public User getSignedInUser() {
        // Null until GetUserAndBranch assigns it, and also when no user is stored, that is, when
        // nobody is signed in.
        return mUser;
    }

    //Info about branch used by user
    public Branch getBranch() {
        // May be null before the loader runs, or if no used branch is stored and no user is signed
        // in.
        return mBranch;
    }

    /**
     * Starts this activity.
     * Initializes all views as well as all internal variables.
     * Doing a little animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayUtils.setupWindow(this, findViewById(R.id.drawer_toggle));

        //Retrieves some view elements
        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerLayout = (BlurDrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerButton = (ImageButton) findViewById(R.id.drawer_toggle);
        //Open home fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();

        //configure drawer list
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        // The header takes list position 0 and cannot be selected. Every menu row is therefore one
        // list position above its adapter index: list position 1 is array item 0.
        mDrawerList.addHeaderView(listHeader(), null, false);
        // The user loads in the background. Until doInBackground assigns mUser, clicks behave as
        // if no user were signed in.
        new GetUserAndBranch().execute();

        //listener to items of list
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position,
                                    long l) {
                // Closing the drawer first means every branch below runs with the drawer already
                // closing, including the ones that open another activity.
                mDrawerLayout.closeDrawers();
                // Positions include the header offset. List position 4 is array item 3, which the
                // adapter disables, so it never reaches this listener.
                if (position == 1) {
                    if (!(getCurrentFragment(R.id.container) instanceof MainFragment)) {
                        //clear back stack
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new MainFragment()).commit();
                    }
                } else if (position == 2) {
                    // Position 2 is the login entry when signed out and the profile entry when
                    // signed in. The profile is fetched only if it is not already showing and the
                    // network check passes. The check's positive action opens the Wi-Fi settings.
                    if (mUser == null)
                        //Open log in fragment if we have no info about user
                        openLoginFragment();
                    else if (!(getCurrentFragment(R.id.container) instanceof ProfileFragment) &&
                            NetworkUtils.isOnline(MainActivity.this, 2, new AlertActionListener() {
                                @Override
                                public void onPositiveAction() {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }

                                @Override
                                public void onNegativeAction() {
                                }
                            })) {
                        //GET fresh data from server
                        mProgress.show();
                        // The profile fragment is not opened here. mGetUserInfoListener.onSuccess
                        // opens it only after fresh data arrives.
                        new UserInfoAsync(MainActivity.this, mUser.getKey(),
                                mGetUserInfoListener).execute();
                    }
                } else if (position == 3) {
                    //Open registration fragment if we have no info about user
                    if (mUser == null)
                        openRegisterFragment();
                        //Do log out if user is signed
                    else {
                        // Position 3 is register when signed out and log out when signed in.
                        doLogout();
                    }
                } else if (position == 5) {
                    // Same back-stack rule as the profile: the entry is added only when leaving
                    // home.
                    if (getCurrentFragment(R.id.container) instanceof MainFragment) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new TermsConditionsFragment()).addToBackStack("MainActivity").commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new TermsConditionsFragment()).commit();
                    }
                } else if (position == 6) {
                    if (getCurrentFragment(R.id.container) instanceof MainFragment) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new AboutFragment()).addToBackStack("MainActivity").commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new AboutFragment()).commit();
                    }
                } else if (position == 7) {
                    // The branch chooser opens whether or not a user is signed in.
                    openBranchFragment();
                }
            }
        });

        // mProgress is assigned after the click listener is set. This is still in time, because
        // clicks are delivered only after onCreate returns.
        mProgress = (ProgressWheelView) findViewById(R.id.progress);

        thisInstance = this;

        // Message 0 moves the button up toward mToggleProfileMargin and message 1 moves it down
        // toward mToggleHomeMargin. Each step is 4 px and reposts itself until the target is
        // passed, then it clamps. Example with home at 44 px and profile at 10 px: 44, 40, …, 12,
        // 8, then the next pass clamps to 10. Each step installs fresh FrameLayout params that
        // carry only the top margin.
        mDrawerToggleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (mToggleTopMargin > mToggleProfileMargin) {
                        mToggleTopMargin = mToggleTopMargin - 4;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, mToggleTopMargin, 0, 0);
                        mDrawerButton.setLayoutParams(params);
                        mDrawerToggleHandler.sendEmptyMessage(0);
                    } else {
                        mToggleTopMargin = mToggleProfileMargin;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, mToggleTopMargin, 0, 0);
                        mDrawerButton.setLayoutParams(params);
                    }
                } else if (msg.what == 1) {
                    if (mToggleTopMargin < mToggleHomeMargin) {
                        mToggleTopMargin = mToggleTopMargin + 4;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, mToggleTopMargin, 0, 0);
                        mDrawerButton.setLayoutParams(params);
                        mDrawerToggleHandler.sendEmptyMessage(1);
                    } else {
                        mToggleTopMargin = mToggleHomeMargin;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, mToggleTopMargin, 0, 0);
                        mDrawerButton.setLayoutParams(params);
                    }
                }
            }
        };

        // The margins are converted from dp to pixels. The button starts at the home margin, so
        // message 1 on the home screen changes nothing. Both values are set before any message can
        // arrive, because senders act only after onCreate returns.
        mToggleTopMargin = mToggleHomeMargin = DisplayUtils.dpToPx(this, 22);
        mToggleProfileMargin = DisplayUtils.dpToPx(this, 5);

        //show alert with push info
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Any extras on the launch intent trigger this alert, and the text comes from
            // EXTRA_PUSH.
            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_INFO,
                    this,
                    R.string.notification,
                    getIntent().getExtras().getString(EXTRA_PUSH));
        }

        mHoledView = findViewById(R.id.first_launch);

        mHoledTop = findViewById(R.id.first_top);
        // On API 19 and above, the top strip also covers the status bar height. Below that it is
        // just 10dp.
        LinearLayout.LayoutParams holedTopParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 ? DisplayUtils.dpToPx(this, 10) + DisplayUtils.getStatusBarHeight(this) :
                        DisplayUtils.dpToPx(this, 10));
        mHoledTop.setLayoutParams(holedTopParams);

        // The flag defaults to true, so the first launch shows the overlay. It is written false
        // before the delay starts, so the overlay is offered only once, even if the activity
        // closes within the 550 ms.
        if (GymPocketApp.getSharedPreferences().getBoolean(Constants.Prefs.HOME_SHOW_HOLED_VIEW, true)) {
            GymPocketApp.getSharedPreferences().edit().putBoolean(Constants.Prefs.HOME_SHOW_HOLED_VIEW, false).apply();

            // The Handler is created on the main thread, so the runnable runs there and may touch
            // views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils.showView(mHoledView);
                    holedShown = true;
                }
            }, 550);
        }

        // The top strip, the text and the back control all go through onBackPressed, which hides
        // the overlay while holedShown is true.
        mHoledTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.first_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.first_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the current visible fragment.
     *
     * @return The visible fragment
     */
    public Fragment getCurrentFragment(int container) {
        // Returns whatever fragment currently occupies the given container id. It is null if
        // nothing has been committed there yet.
        return getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Opens {@link AdditionalColorfulActivity}.
     */
    private void openRegisterFragment() {

        Intent intent = new Intent(this, AdditionalColorfulActivity.class);
        // The int extra chooses the screen inside AdditionalColorfulActivity.
        intent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.REGISTER);
        // Fade animations replace the default activity transition. The other two
        // AdditionalColorfulActivity launchers repeat this step.
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Opens {@link AdditionalColorfulActivity}.
     */
    private void openBranchFragment() {

        Intent intent = new Intent(this, AdditionalColorfulActivity.class);
        // CHOOSE_BRANCH selects the branch picker screen inside AdditionalColorfulActivity.
        intent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.CHOOSE_BRANCH);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onDestroy() {
        // Clears the static instance and the static type and workout lists held by
        // WorkoutTypesFragment when the activity goes away.
        thisInstance = null;
        WorkoutTypesFragment.types = null;
        WorkoutTypesFragment.workouts = null;
        super.onDestroy();
    }

    /**
     * Opens {@link AdditionalColorfulActivity}.
     */
    private void openLoginFragment() {
        Intent loginIntent = new Intent(this, AdditionalColorfulActivity.class);
        // LOGIN mode. Reached only from drawer position 2 when mUser is null.
        loginIntent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.LOGIN);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Execute when user want to log out
     */
    private void doLogout() {
        // Log-out runs in a fixed order: server log-out, then delete the stored user, then
        // unsubscribe from the user's push channel. Only after the unsubscribe succeeds is the
        // preference removed, the installation saved, the drawer reloaded and home shown.
        if (NetworkUtils.isOnline(this, 2, new AlertActionListener() {
            @Override
            public void onPositiveAction() {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

            @Override
            public void onNegativeAction() {
            }
        })) {
            mProgress.show();
            //make request to server
            new LogOutAsync(this, mUser.getKey(), new ApiResponseListener() {
                @Override
                public void onSuccess(Object result) {
                    //Delete info about user from db
                    DBHelper.getInstance(MainActivity.this).removeUser();
                    // The channel is read from the old mUser object. The loader that nulls mUser
                    // starts only inside this callback.
                    ParsePush.unsubscribeInBackground(mUser.getPushChannelAndroid(), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {

                                //delete info about subscription to push for this device
                                GymPocketApp.getSharedPreferences().edit().remove(
                                        Constants.Prefs.PUSH_CHANNEL_USER).apply();

                                ParseInstallation.getCurrentInstallation().saveInBackground();

                                // The database user was removed above, so the loader sets mUser to
                                // null. It then rebuilds the drawer with the signed-out menu and
                                // clears the header.
                                new GetUserAndBranch().execute();

                                mProgress.hide();
                                // Returns home and empties the back stack, the same way as drawer
                                // position 1.
                                if (!(getCurrentFragment(R.id.container) instanceof MainFragment)) {
                                    //clear back stack
                                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, new MainFragment()).commit();
                                }
                            } else {
                                mProgress.hide();
                                //Show error if some parse error
                                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                                        MainActivity.this,
                                        R.string.warning,
                                        R.string.unable_log_out);
                            }
                        }
                    });
                }

                // On a server error nothing local is removed, and the user stays signed in.
                @Override
                public void onError(String error) {
                    //Show server error
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                            MainActivity.this,
                            R.string.warning,
                            error);
                    mProgress.hide();
                }
            }).execute();
        }
    }

    /**
     * Inflates the drawer list header
     */
    private View listHeader() {
        // Inflated without a parent and kept in mHeader, so setNewPhoto and the loader can later
        // update its name and image.
        View view = getLayoutInflater().inflate(R.layout.header_drawer, null);
        mHeader = view;
        DisplayUtils.setupWindow(this, view);
        return view;
    }

    /**
     * A null bitmap shows the placeholder image. Nothing happens while mHeader is still null,
     * which is only before onCreate inflates it.
     */
    public void setNewPhoto(Bitmap bitmap) {
        if (mHeader != null) {
            RoundedImageView photo = (RoundedImageView) mHeader.findViewById(R.id.image);
            if (bitmap != null)
                photo.setImageBitmap(bitmap);
            else
                photo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_empty_image));
        }
    }

    /**
     * Listener executed when user clicked on drawer button.
     */
    public void onDrawerClicked(View view) {
        // A visible overlay is hidden first, and then the drawer opens in the same click.
        if (mHoledView.getVisibility() == View.VISIBLE) {
            AnimationUtils.hideView(mHoledView);
            holedShown = false;
        }
        mDrawerLayout.openDrawer(mDrawer);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: hide the overlay, otherwise close an open drawer, otherwise
        // use the default behaviour of popping the fragment back stack or finishing.
        if (holedShown) {
            AnimationUtils.hideView(mHoledView);
            holedShown = false;
        } else if (mDrawerLayout.isDrawerOpen(mDrawer))
            mDrawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    /**
     * Callers post message 0 to move the button to the profile margin, or 1 to move it to the home
     * margin. Other values are ignored.
     */
    public Handler getDrawerToggleHandler() {
        return mDrawerToggleHandler;
    }

    /**
     * Loads the stored user and the branch in use. With a signed-in user, when no branch is set or
     * the user's branch differs from the stored one, the used branch is reset to the user's branch.
     * getBranchID() is a string on User and an int on Branch.
     */
    private class GetUserAndBranch extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and writes mUser and mBranch directly. The UI thread reads
            // them later in onPostExecute.
            mUser = DBHelper.getInstance(MainActivity.this).getUser();
            mBranch = DBHelper.getInstance(MainActivity.this).getUsedByUserBranch();
            // Integer.parseInt throws if the user's branch ID is not numeric. Example: user branch
            // "3" and stored branch 5 differ, so branch 3 is stored as used. A null user leaves
            // the stored branch untouched.
            if (mUser != null && (mBranch == null || Integer.parseInt(mUser.getBranchID()) != mBranch
                    .getBranchID())) {
                DBHelper.getInstance(MainActivity.this).setUsedByUserBranch(Integer.parseInt(mUser.getBranchID()));
                // Read back from the database, so mBranch is the stored Branch row for that id and
                // not a value built here.
                mBranch = DBHelper.getInstance(MainActivity.this).getUsedByUserBranch();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The menu array depends on whether a user is signed in. getView positions are adapter
            // indexes and do not count the drawer header.
            ArrayAdapter<String> drawerAdapter = new ArrayAdapter<String>(MainActivity.this,
                    R.layout.item_drawer,
                    mUser == null ? getResources().getStringArray(R.array.menu_not_logged) :
                            getResources().getStringArray(R.array.menu_logged)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    String current = getItem(position);

                    View view;

                    // Row 3 uses a different layout and is disabled in isEnabled, so it shows as a
                    // row that cannot be clicked.
                    if (position == 3)
                        view = getLayoutInflater().inflate(R.layout.item_drawer_not_clicked,
                                null);
                    else
                        view = getLayoutInflater().inflate(R.layout.item_drawer,
                                null);

                    // Hides the divider on row 2, on row 6, and on row 5 when the list has six
                    // items. Example: with six items the last row is 5, so its divider goes; with
                    // seven, row 6's divider goes.
                    if (position == 2 || (position == 5 && getCount() == 6) || position == 6)
                        view.findViewById(R.id.line).setVisibility(View.INVISIBLE);

                    TextView text = (TextView) view.findViewById(R.id.text);

                    text.setText(current);
                    return view;
                }

                @Override
                public boolean isEnabled(int position) {
                    return !(position == 3);
                }
            };
            mDrawerList.setAdapter(drawerAdapter);
            // If home is already showing, it is told to show its sections once the user state is
            // known.
            if (getCurrentFragment(R.id.container) instanceof MainFragment)
                ((MainFragment) getCurrentFragment(R.id.container)).showSections();
            TextView name = (TextView) mHeader.findViewById(R.id.name);
            final RoundedImageView photo = (RoundedImageView) mHeader.findViewById(R.id.image);
            if (mUser != null) {
                // The name is set only when non-null. A signed-out load clears it in the else
                // branch.
                if (mUser.getDisplayName() != null)
                    name.setText(mUser.getDisplayName());
                // A photo cached on disk is shown at once if the file still exists, before any
                // network request.
                if (mUser.getLocalImage() != null) {
                    File imgFile = new File(mUser.getLocalImage());
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        photo.setImageBitmap(myBitmap);
                    }
                }
                // When online, the remote image is fetched too. A returned bitmap replaces the
                // header photo, and a returned path is kept on mUser in memory only.
                if (mUser.getImage() != null && NetworkUtils.isOnline(MainActivity.this, 0, null)) {
                    new GetPhotoAsync(MainActivity.this, mUser.getImage(), true, new LoadImageResponseListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap, String path) {
                            if (bitmap != null) {
                                photo.setImageBitmap(bitmap);
                            }
                            if (path != null) {
                                mUser.setLocalImage(path);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    }).execute();
                }
            } else {
                //Clear header when no user is signed in
                name.setText("");
                photo.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_empty_image));
            }
        }
    }
}
