/*
 * Registration screen: it checks name, email and password locally, then sends them with the user's
 * stored branch ID through SignUpAsync, and after a confirmed success sends the user back to
 * login. A skip button opens MainActivity without an account. A terms panel is shown by the terms
 * button and hidden by closeTerms, and the public static isTermsOpen records whether it is open.
 * doRegister checks connectivity first, and the request callbacks touch the views only while the
 * fragment is still attached.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.AdditionalColorfulActivity;
import com.peldeno.neolife.activities.LoginActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.AlertActionListener;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.server.SignUpAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.AnimationUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;
import com.peldeno.neolife.views.ReboundFrameLayout;

/**
 * Fragment that is a registration screen
 */
public class RegistrationFragment extends Fragment {

    private static final String TAG = "RegistrationFragment";

    /**
     * This flag is static, so every instance shares it and it outlives the fragment. It is set
     * true only in the terms click handler and false only in closeTerms.
     */
    public static boolean isTermsOpen = false;
    private EditText mName;
    private EditText mEmail;
    private EditText mPassword;
    private Button mTerms;
    private Button mRegister;
    private Button mSkip;
    private ReboundFrameLayout mTermsLayout;
    private LinearLayout mTermsContent;
    private ImageButton mCloseTerms;
    private ProgressWheelView mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, null);

        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));
        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.progress));

        mName = (EditText) view.findViewById(R.id.name);
        mEmail = (EditText) view.findViewById(R.id.email);
        mPassword = (EditText) view.findViewById(R.id.password);

        // Shows a panel with terms of use
        mTerms = (Button) view.findViewById(R.id.terms);
        // The listener uses mTermsLayout and mTermsContent, which are assigned further down; both
        // are set before any click can arrive.
        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening shows the layout, sets the flag, then animates the content in.
                // closeTerms runs the reverse: content out, then layout hidden, then flag cleared.
                mTermsLayout.show();
                isTermsOpen = true;
                AnimationUtils.showView(mTermsContent);
            }
        });

        // Registers a new user if all the inputs are valid
        mRegister = (Button) view.findViewById(R.id.register);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });

        // Continues without registration
        mSkip = (Button) view.findViewById(R.id.skip);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        // Terms of use panel
        mTermsLayout = (ReboundFrameLayout) view.findViewById(R.id.terms_layout);
        mTermsContent = (LinearLayout) view.findViewById(R.id.terms_content);
        mCloseTerms = (ImageButton) view.findViewById(R.id.close_terms);
        mCloseTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTerms();
            }
        });

        mProgress = (ProgressWheelView) view.findViewById(R.id.progress);

        return view;
    }

    /**
     * Method registers a new user if all the inputs are valid
     */
    private void doRegister() {
        // Nothing is checked or sent when isOnline returns false. The listener's positive action,
        // when invoked, opens the Wi-Fi settings screen; the negative action does nothing.
        if (NetworkUtils.isOnline(getActivity(), 2, new AlertActionListener() {
            @Override
            public void onPositiveAction() {
                getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }


            @Override
            public void onNegativeAction() {
            }
        })) {

            mEmail.setText(mEmail.getText().toString().replaceAll(" ", ""));
            mEmail.clearFocus();

            // The checks run in order, and only the first failure is reported. Name and password
            // need at least 3 characters after trimming, so "ab " (2 after trim) fails while "abc"
            // passes. The email must pass IOUtils.emailCheck.
            if (mName.getText().toString().trim().length() < 3) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.enter_name);
            } else if (!IOUtils.emailCheck(mEmail.getText().toString().trim())) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.enter_email);
            } else if (mPassword.getText().toString().trim().length() < 3) {
                AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), R.string.warning, R.string.enter_password);
            } else {
                // The progress is shown and the keyboard hidden before the request starts; each
                // callback below hides the progress again.
                mProgress.show();
                IOUtils.hideKeyboard(getActivity(), mPassword);

                // The values are trimmed again before sending. The branch ID comes from the branch
                // the database marks as used by the user, so getUsedByUserBranch must return
                // non-null here.
                new SignUpAsync(getActivity(), mName.getText().toString().trim(), mEmail.getText().toString().trim(), mPassword.getText().toString().trim(), DBHelper.getInstance(getActivity()).getUsedByUserBranch().getBranchID(), new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // If the fragment has been detached by the time the request ends, the
                        // result is dropped, including the success alert.
                        if (isAdded()) {
                            mProgress.hide();

                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_SUCCESS, getActivity(), R.string.successful, R.string.verification_link_sent, new AlertActionListener() {
                                @Override
                                public void onPositiveAction() {
                                    // Runs after the user confirms the success alert. Inside
                                    // LoginActivity, the back stack is popped up to and including
                                    // the entry named "LoginFragment". In any other host,
                                    // AdditionalColorfulActivity is started in LOGIN mode with a
                                    // fade, and the current activity is finished.
                                    if (getActivity() instanceof LoginActivity) {
                                        getActivity().getSupportFragmentManager().popBackStack("LoginFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } else {
                                        Intent intent = new Intent(getActivity(), AdditionalColorfulActivity.class);
                                        intent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.LOGIN);
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                        getActivity().finish();
                                    }
                                }


                                @Override
                                public void onNegativeAction() {
                                }
                            });
                        }
                    }


                    @Override
                    public void onError(String errorBody) {
                        if (isAdded()) {
                            mProgress.hide();

                            // The server's errorBody is shown as the alert message exactly as
                            // received.
                            AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), R.string.warning, errorBody);
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Method opens main activity without registration
     */
    private void openMainActivity() {
        // A MainActivity held in the static thisInstance is finished first, so it does not stay
        // behind the new one, which starts with NEW_TASK and CLEAR_TOP.
        if (MainActivity.thisInstance != null) {
            MainActivity.thisInstance.finish();
        }

        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A push text held by a LoginActivity host is passed to MainActivity under EXTRA_PUSH.
        // Other hosts, or a null text, add no extra.
        if (getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).getPushText() != null) {
            mainActivityIntent.putExtra(MainActivity.EXTRA_PUSH, ((LoginActivity) getActivity()).getPushText());
        }
        getActivity().startActivity(mainActivityIntent);
        // The transition is overridden straight after startActivity and before finish, so it
        // applies to this launch.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
        getActivity().finish();
    }

    /**
     * Method closes a panel that contains terms of use
     */
    public void closeTerms() {
        // Public so code outside the fragment can close the panel; it also resets the shared flag.
        AnimationUtils.hideView(mTermsContent);
        mTermsLayout.hide();
        isTermsOpen = false;
    }
}
