/*
 * Builds the home screen, wiring each button in onCreateView and then calling showSections to set
 * what is visible. Click handlers ask MainActivity for the branch and signed-in user at tap time,
 * not when the view is built, so later loads take effect without a rebuild. showSections can be
 * called again at any time. It does nothing once onDestroyView has cleared mView. The gallery
 * button first fetches the branch's photo list with GetGalleryAsync and opens the gallery only on
 * success.
 */
package com.peldeno.neolife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.AdditionalColorfulActivity;
import com.peldeno.neolife.activities.AdditionalWhiteActivity;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.activities.PopUpActivity;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.Branch;
import com.peldeno.neolife.server.GetGalleryAsync;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Home screen: one button per section. The module sections follow the flags of the branch used by
 * the user; MainActivity calls showSections once its user and branch are loaded.
 */
public class MainFragment extends Fragment {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main, null);
        // A Twitter sign-in left from before is dropped: rebuilt with this view, it would open the
        // pop-up again without a tap.
        Fragment signIn = getChildFragmentManager().findFragmentById(R.id.twitter_sharing);
        // commitNowAllowingStateLoss removes it at once, before the new buttons are wired, and
        // does not throw if the state was already saved.
        if (signIn != null) getChildFragmentManager().beginTransaction().remove(signIn).commitNowAllowingStateLoss();
        // Moves the drawer button back down to the home position.
        ((MainActivity) getActivity()).getDrawerToggleHandler().sendEmptyMessage(1);
        DisplayUtils.setupWindow(getActivity(), mView);

        // The last argument marks sections that need a signed-in user: here only workouts and
        // diets.
        setWhiteSection(R.id.classes, AdditionalWhiteActivity.CLASSES, false);
        setWhiteSection(R.id.my_workouts, AdditionalWhiteActivity.MY_WORKOUT, true);
        setWhiteSection(R.id.my_diets, AdditionalWhiteActivity.MY_DIET, true);
        setWhiteSection(R.id.news, AdditionalWhiteActivity.NEWS, false);
        setWhiteSection(R.id.trainers, AdditionalWhiteActivity.TRAINERS, false);
        setWhiteSection(R.id.facilities, AdditionalWhiteActivity.FACILITIES, false);
        // The network constant picks the branch URL at tap time.
        setSocialSection(R.id.facebook, SocialMediaFragment.FACEBOOK);
        setSocialSection(R.id.twitter, SocialMediaFragment.TWITTER);
        setSocialSection(R.id.instagram, SocialMediaFragment.INSTAGRAM);
        setSocialSection(R.id.youtube, SocialMediaFragment.YOUTUBE);

        mView.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        mView.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdditionalColorfulActivity.class);
                intent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.CONTACT);
                startSection(intent);
            }
        });

        mView.findViewById(R.id.check_in_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PopUpActivity.class);
                intent.putExtra(PopUpActivity.EXTRA_MODE, PopUpActivity.FACEBOOK);
                startSection(intent);
            }
        });

        // Twitter sign-in runs in a fragment inside this screen; it opens the check-in pop-up.
        mView.findViewById(R.id.check_in_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.twitter_sharing, new TwitterSharingFragment()).commit();
            }
        });

        // This first call may run before MainActivity has a branch; MainActivity calls
        // showSections again once it does.
        showSections();
        return mView;
    }

    /**
     * Shows the sections the used branch offers and its name. Until MainActivity has loaded the
     * branch, only the sections that need no module are shown.
     */
    public void showSections() {
        // Before onCreateView or after onDestroyView there is no view to change, so the call is
        // ignored.
        if (mView == null) return;
        Branch branch = ((MainActivity) getActivity()).getBranch();
        ((TextView) mView.findViewById(R.id.title)).setText(branch != null ? branch.getName() : "");
        // Each module button follows one branch flag. With no branch, all of them are hidden.
        setShown(R.id.news, branch != null && branch.isPromotionModule());
        setShown(R.id.trainers, branch != null && branch.isTrainersModule());
        setShown(R.id.facilities, branch != null && branch.isFacilities());
        setShown(R.id.gallery, branch != null && branch.isGallery());
        setShown(R.id.contact, branch != null && branch.isContact());
        // A social button needs both the social media flag and a non-empty URL for its network.
        // For example, with the flag on but an empty Instagram URL, Instagram stays hidden while
        // the others show.
        setShown(R.id.facebook, branch != null && branch.isSocialmedia() && !TextUtils.isEmpty(branch.getFacebookUrl()));
        setShown(R.id.twitter, branch != null && branch.isSocialmedia() && !TextUtils.isEmpty(branch.getTwitterUrl()));
        setShown(R.id.instagram, branch != null && branch.isSocialmedia() && !TextUtils.isEmpty(branch.getInstagramUrl()));
        setShown(R.id.youtube, branch != null && branch.isSocialmedia() && !TextUtils.isEmpty(branch.getYoutubeUrl()));
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a later showSections call from MainActivity does not touch a destroyed
        // view.
        mView = null;
        super.onDestroyView();
    }

    private void setShown(int id, boolean shown) {
        // GONE takes the button out of the layout, so the remaining buttons close up.
        mView.findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * A section that needs a signed-in user opens the login screen while nobody is signed in.
     */
    private void setWhiteSection(int id, final int mode, final boolean needsUser) {
        mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The user is checked at tap time, so signing in later unlocks the section without
                // rebuilding the screen.
                if (needsUser && ((MainActivity) getActivity()).getSignedInUser() == null) {
                    intent = new Intent(getActivity(), AdditionalColorfulActivity.class);
                    intent.putExtra(AdditionalColorfulActivity.EXTRA_MODE, AdditionalColorfulActivity.LOGIN);
                } else {
                    intent = new Intent(getActivity(), AdditionalWhiteActivity.class);
                    intent.putExtra(AdditionalWhiteActivity.EXTRA_MODE, mode);
                }
                startSection(intent);
            }
        });
    }

    private void setSocialSection(int id, final int network) {
        mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only when showSections found a branch with this network's
                // URL.
                Branch branch = ((MainActivity) getActivity()).getBranch();
                // Any network value other than the first three falls through to the YouTube URL.
                String url = network == SocialMediaFragment.FACEBOOK ? branch.getFacebookUrl()
                        : network == SocialMediaFragment.TWITTER ? branch.getTwitterUrl()
                        : network == SocialMediaFragment.INSTAGRAM ? branch.getInstagramUrl()
                        : branch.getYoutubeUrl();
                Intent intent = new Intent(getActivity(), AdditionalWhiteActivity.class);
                intent.putExtra(AdditionalWhiteActivity.EXTRA_MODE, AdditionalWhiteActivity.SOCIAL_MEDIA);
                intent.putExtra(AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_NETWORK, network);
                intent.putExtra(AdditionalWhiteActivity.EXTRA_SOCIAL_MEDIA_URL, url);
                startSection(intent);
            }
        });
    }

    /**
     * Loads the branch's photo list, then opens the gallery with it.
     */
    private void openGallery() {
        // Offline, nothing is requested and no progress is shown.
        if (!NetworkUtils.isOnline(getActivity(), 1, null)) return;
        final MainActivity activity = (MainActivity) getActivity();
        // The progress belongs to the activity, so it is hidden in both callbacks even if this
        // fragment has been detached.
        activity.getProgress().show();
        new GetGalleryAsync(activity, activity.getBranch().getBranchID(), new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                activity.getProgress().hide();
                // The response can arrive after the fragment has left its activity; in that case
                // the gallery does not open.
                if (isAdded()) {
                    Intent intent = new Intent(activity, AdditionalWhiteActivity.class);
                    intent.putExtra(AdditionalWhiteActivity.EXTRA_MODE, AdditionalWhiteActivity.GALLERY);
                    intent.putStringArrayListExtra(AdditionalWhiteActivity.EXTRA_GALLERY_LIST,
                            (ArrayList<String>) response);
                    startSection(intent);
                }
            }

            @Override
            public void onError(String error) {
                activity.getProgress().hide();
                if (isAdded()) {
                    AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, activity, R.string.warning, error);
                }
            }
        }).execute();
    }

    private void startSection(Intent intent) {
        getActivity().startActivity(intent);
        // The new screen slides in from the bottom while the current one stays in place.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.empty);
    }
}
