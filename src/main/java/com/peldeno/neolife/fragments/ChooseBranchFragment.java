/*
 * Lets the user pick a gym branch from the branches stored in the local database and makes it the
 * active one. The picker lists branch names by index. The select button maps the chosen name back
 * to a Branch, moves the Parse push subscription from the previously stored channel to the
 * branch's Android channel, and records the branch in DBHelper. The MODE argument set by
 * newInstance then decides the next step: MODE_SKIP opens MainActivity, while any other value,
 * including a missing argument, shows RegistrationFragment.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.utils.DisplayUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class ChooseBranchFragment extends Fragment {

    private static final String TAG = "ChooseBranchFragment";

    public static final int MODE_SKIP = 0;
    public static final int MODE_REGISTER = 1;

    private static final String MODE = "com.peldeno.neolife.fragments.ChooseBranchFragment.MODE";

    private NumberPicker mPicker;
    private Button mSelect;

    /**
     * Stays -1 until read from the arguments; only MODE_SKIP is tested, so every other value takes
     * the registration path.
     */
    private int mMode = -1;


    public static ChooseBranchFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        ChooseBranchFragment fragment = new ChooseBranchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_choose_branch, null);

        // Expects non-null arguments, which holds when the fragment is created through
        // newInstance.
        if (getArguments().containsKey(MODE)) {
            mMode = getArguments().getInt(MODE, -1);
        }

        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));

        // Index i of branchNames holds branch i's name, so picker values 0 to n-1 select a name;
        // the name is later matched back to a branch by value, not by index.
        final ArrayList<Branch> branches = DBHelper.getInstance(getActivity()).getBranches();
        String[] branchNames = new String[branches.size()];
        for (int i = 0; i < branches.size(); i++) {
            branchNames[i] = branches.get(i).getName();
        }

        mPicker = (NumberPicker) view.findViewById(R.id.picker);
        // Keeps the picker's inner text field from gaining focus.
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(branchNames.length - 1);
        mPicker.setDisplayedValues(branchNames);
        setDividerColor(mPicker);
        // On each touch, the picker's first child, cast to EditText, gets the bundled bold font;
        // returning false leaves the touch for the picker to handle.
        mPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                EditText pickerEditText = (EditText) mPicker.getChildAt(0);
                Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNextCyr-Bold.otf");
                pickerEditText.setTypeface(face);
                return false;
            }
        });

        mSelect = (Button) view.findViewById(R.id.select);
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the name shown at the current index. getBranchByName returns the first
                // branch whose name equals it, so branches that share a name resolve to the first
                // one.
                String branchName = mPicker.getDisplayedValues()[mPicker.getValue()];

                // The old channel is unsubscribed in the background and, if that succeeds, the
                // installation is saved; this runs alongside the new subscription below without
                // waiting for it.
                if (GymPocketApp.getInstance().getSharedPreferences().contains(Constants.Prefs.PUSH_CHANNEL_BRANCH)) {
                    String oldChannel = GymPocketApp.getInstance().getSharedPreferences().getString(Constants.Prefs.PUSH_CHANNEL_BRANCH, "");
                    ParsePush.unsubscribeInBackground(oldChannel, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                                installation.saveInBackground();
                            }
                        }
                    });
                }
                Branch branch = getBranchByName(branches, branchName);
                // The new channel is stored before subscribing, so the next selection knows which
                // channel to unsubscribe from; subscribe errors are ignored.
                GymPocketApp.getInstance().getSharedPreferences().edit().putString(Constants.Prefs.PUSH_CHANNEL_BRANCH, branch.getPushChannelAndroid()).apply();
                ParsePush.subscribeInBackground(branch.getPushChannelAndroid(), new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });
                DBHelper.getInstance(getActivity()).setUsedByUserBranch(branch.getBranchID());

                if (mMode == MODE_SKIP) {
                    skipThisStep();
                } else {
                    // Registration replaces container_2 and is pushed onto the back stack under
                    // the name LoginFragment, so going back returns to this picker.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.empty, R.anim.empty, R.anim.slide_out_right)
                            .replace(R.id.container_2, new RegistrationFragment())
                            .addToBackStack("LoginFragment").commit();
                }
            }
        });

        return view;
    }

    private int getBranchIdByName(ArrayList<Branch> branches, String branchName) {
        for (Branch branch : branches) {
            if (branch.getName().equals(branchName)) {
                return branch.getBranchID();
            }
        }
        return 0;
    }

    private Branch getBranchByName(ArrayList<Branch> branches, String branchName) {
        for (Branch branch : branches) {
            if (branch.getName().equals(branchName)) {
                return branch;
            }
        }
        return null;
    }

    // Replaces the picker's private selection divider drawable via reflection
    private void setDividerColor(NumberPicker picker) {
        // Stops at the first field named mSelectionDivider. If no such field exists, nothing
        // changes; if setting it throws, the exception is printed and the default divider stays.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, ContextCompat.getDrawable(getActivity(),
                            R.drawable.divider_branch_picker));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void skipThisStep() {
        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        // Any pending push text held by LoginActivity is passed on as EXTRA_PUSH. The host is
        // finished only when it is a LoginActivity, so any other host stays under MainActivity.
        if (getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).getPushText() != null) {
            mainActivityIntent.putExtra(MainActivity.EXTRA_PUSH, ((LoginActivity) getActivity()).getPushText());
        }
        getActivity().startActivity(mainActivityIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
        if (getActivity() instanceof LoginActivity) {
            getActivity().finish();
        }
    }
}
