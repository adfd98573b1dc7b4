/*
 * Runs the login screen: it inflates the form and wires four buttons. Forgot-password, register
 * and skip place another fragment into container_2, with an animation chosen by whether the host
 * is LoginActivity. Login validates the fields and runs LogInAsync. On success it stores the user,
 * moves push subscriptions from the previously saved branch channel to the user's branch and user
 * channels, opens MainActivity and finishes the host. The push channel names are shared with the
 * rest of the app through the app's shared preferences, under PUSH_CHANNEL_BRANCH and
 * PUSH_CHANNEL_USER.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.GymPocketApp;
import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.LoginActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.LogInAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class LoginFragment extends Fragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView; doLogin reads these fields, so it may only run once the view
     * exists.
     */
    private EditText mEmail;
    private EditText mPassword;

    private Button mForgotPassword;
    private Button mLogin;
    private Button mRegister;
    private Button mSkip;

    /**
     * Shown when the login request starts and hidden only in onError, because on success the
     * screen is left without hiding it.
     */
    private ProgressWheelView mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned root is not attached here; the fragment manager
        // adds it to the container itself.
        View view = inflater.inflate(R.layout.fragment_login, null);

        DisplayUtils.setupWindow(getActivity(),view);

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);

        mForgotPassword = (Button) view.findViewById(R.id.forgot);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host type picks the animation: a bottom slide inside LoginActivity, a right
                // slide elsewhere. Both branches add the transaction to the back stack under
                // "LoginFragment", so Back returns to this form.
                if (getActivity() instanceof LoginActivity) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.empty, R.anim.empty, R.anim.slide_out_bottom);
                    ft.replace(R.id.container_2, new ForgotPasswordFragment()).addToBackStack("LoginFragment").commit();
                } else {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.empty, R.anim.empty, R.anim.slide_out_right);
                    ft.replace(R.id.container_2, new ForgotPasswordFragment()).addToBackStack("LoginFragment").commit();
                }
            }
        });

        mLogin = (Button) view.findViewById(R.id.login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        mRegister = (Button) view.findViewById(R.id.register);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as forgot-password, but it opens the branch chooser in
                // MODE_REGISTER.
                if (getActivity() instanceof LoginActivity) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.empty, R.anim.empty, R.anim.slide_out_bottom);
                    ft.replace(R.id.container_2, ChooseBranchFragment.newInstance(ChooseBranchFragment.MODE_REGISTER))
                            .addToBackStack("LoginFragment").commit();
                } else {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.empty, R.anim.empty, R.anim.slide_out_right);
                    ft.replace(R.id.container_2, ChooseBranchFragment.newInstance(ChooseBranchFragment.MODE_REGISTER))
                            .addToBackStack("LoginFragment").commit();
                }
            }
        });

        mSkip = (Button) view.findViewById(R.id.skip);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside LoginActivity, Skip opens the branch chooser in MODE_SKIP; in any other
                // host it just acts as Back and leaves this screen.
                if (getActivity() instanceof LoginActivity) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.empty, R.anim.empty, R.anim.slide_out_bottom);
                    ft.replace(R.id.container_2, ChooseBranchFragment.newInstance(ChooseBranchFragment.MODE_SKIP))
                            .addToBackStack("LoginFragment").commit();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        return view;
    }

    private void doLogin() {
        // The body runs only when isOnline returns true. The listener's positive action sends the
        // user to the Wi-Fi settings, and its negative action does nothing.
        if (NetworkUtils.isOnline(
                getActivity(), 2, new AlertActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                    @Override
                    public void onNegativeAction() {
                    }
                })) {
            mEmail.setText(mEmail.getText().toString().replaceAll(" ", ""));
            mEmail.clearFocus();
            if (!IOUtils.emailCheck(mEmail.getText().toString().trim())) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING,
                        getActivity(), R.string.warning, R.string.enter_email);

            } else if (mPassword.getText().toString().trim().length() < 3) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING,
                        getActivity(), R.string.warning, R.string.enter_password);
            } else {
                mProgress.show();
                IOUtils.hideKeyboard(getActivity(), mPassword);
                // Both values are trimmed again here, so leading or trailing spaces in the
                // password never reach the request.
                new LogInAsync(getActivity(),
                        mEmail.getText().toString().trim(),
                        mPassword.getText().toString().trim(), new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The callback can arrive after the fragment is detached, when
                        // getActivity() would be null; in that case nothing is stored and nothing
                        // is navigated.
                        if (isAdded()) {
                            User user = (User) response;
                            // saving user data
                            DBHelper.getInstance(getActivity()).addUser(user);
                            // unsubscribe from old branch channel
                            if (GymPocketApp.getInstance().getSharedPreferences().contains(Constants.Prefs.PUSH_CHANNEL_BRANCH)) {
                                String oldChannel = GymPocketApp.getInstance().getSharedPreferences().getString(Constants.Prefs.PUSH_CHANNEL_BRANCH, "");
                                ParsePush.unsubscribeInBackground(oldChannel, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            ParseInstallation.getCurrentInstallation().saveInBackground();
                                        }
                                    }
                                });
                            }
                            // The user channel is saved here, even though it is subscribed only
                            // after the branch loop.
                            GymPocketApp.getInstance().getSharedPreferences().edit()
                                    .putString(Constants.Prefs.PUSH_CHANNEL_USER, user.getPushChannelAndroid()).apply();

                            // The user's branch ID is matched against the string form of each
                            // cached branch's numeric ID, and the first match ends the loop. If no
                            // branch matches, PUSH_CHANNEL_BRANCH keeps its previous value and no
                            // branch channel is subscribed.
                            ArrayList<Branch> branches = DBHelper.getInstance(getActivity()).getBranches();
                            for (Branch branch : branches) {
                                if (user.getBranchID().equals(String.valueOf(branch.getBranchID()))) {
                                    GymPocketApp.getInstance().getSharedPreferences().edit()
                                            .putString(Constants.Prefs.PUSH_CHANNEL_BRANCH, branch.getPushChannelAndroid()).apply();
                                    // subscribe to branch channel
                                    ParsePush.subscribeInBackground(branch.getPushChannelAndroid(), new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {

                                        }
                                    });
                                    break;
                                }
                            }
                            // subscribe to user channel
                            ParsePush.subscribeInBackground(user.getPushChannelAndroid(), new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });

                            // The spinner is left visible because openMainActivity finishes this
                            // host activity.
                            openMainActivity();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The server's error text is shown as it is, after the spinner is hidden
                        // so the user can retry.
                        if (isAdded()) {
                            mProgress.hide();
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR,
                                    getActivity(), R.string.warning, error);
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * A MainActivity already reachable through its static thisInstance is finished first, so only
     * the newly started one remains after login.
     */
    private void openMainActivity() {
        if (MainActivity.thisInstance != null) {
            MainActivity.thisInstance.finish();
        }

        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TOP clears any activities stacked above an existing
        // MainActivity in the task.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A push text held by LoginActivity is forwarded under EXTRA_PUSH, so the notification
        // that opened the login still reaches the main screen; other hosts pass nothing.
        if ((getActivity() instanceof LoginActivity) && ((LoginActivity)getActivity()).getPushText() != null) {
            mainActivityIntent.putExtra(MainActivity.EXTRA_PUSH,
                    ((LoginActivity) getActivity()).getPushText());
        }

        getActivity().startActivity(mainActivityIntent);
        // overridePendingTransition must follow startActivity to apply to this transition.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);

        // Finishing the host keeps Back in MainActivity from returning to the login screen.
        getActivity().finish();
    }
}
