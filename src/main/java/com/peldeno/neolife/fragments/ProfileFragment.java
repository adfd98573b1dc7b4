/*
 * Shows the stored user's profile, read once from DBHelper when the view is built. Each field is
 * copied into its view only when it is non-null, so a missing value keeps the layout's own text.
 * The photo is first set from a local file whose path still exists. Then, when online and the user
 * has a remote image, GetPhotoAsync fetches it, and its callback updates the view, the
 * MainActivity host and the user's local image path. Three long text fields scroll inside the
 * screen through a shared touch listener. If no user is stored, the inflated layout is returned
 * unfilled.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.activities.MainActivity;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.server.GetPhotoAsync;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

/**
 * Fragment that shows user profile
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    private RoundedImageView mPhoto;
    private TextView mName;
    private TextView mBirthDate;
    private TextView mEmail;
    private EditText mBioAge;
    private EditText mTel;
    private EditText mWeight;
    private EditText mHeight;
    private EditText mKgFat;
    private EditText mGender;
    private TextView mDisabilities;
    private TextView mHealthProblems;
    private TextView mInterests;

    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, null);

        // Only a MainActivity host is sent the empty message 0 on its drawer toggle handler; any
        // other host is left alone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getDrawerToggleHandler().sendEmptyMessage(0);
        }

        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));
        DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.progress));

        // The user is read once here, so later database changes appear only when the view is built
        // again.
        mUser = DBHelper.getInstance(getActivity()).getUser();

        if (mUser != null) {
            // User's photo either from local source or online source
            mPhoto = (RoundedImageView) view.findViewById(R.id.photo);
            // The local file is decoded on the UI thread, and only if the stored path points to a
            // file that still exists. Otherwise the layout's image stays in place.
            if (mUser.getLocalImage() != null) {
                File imgFile = new File(mUser.getLocalImage());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    mPhoto.setImageBitmap(myBitmap);
                }
            }
            // The network fetch starts only when there is a remote image and isOnline returns
            // true. Any local photo stays visible until the callback replaces it.
            if (mUser.getImage() != null && NetworkUtils.isOnline(getActivity(), 0, null)) {
                new GetPhotoAsync(getActivity(), mUser.getImage(), true, new LoadImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap, String link) {
                        // Nothing is shown once the screen has been left.
                        if (!isAdded()) {
                            return;
                        }
                        // A null bitmap falls back to the empty-image placeholder. A MainActivity
                        // host is told either way, with null for a missing bitmap.
                        if (bitmap != null) {
                            mPhoto.setImageBitmap(bitmap);
                        } else {
                            mPhoto.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_empty_image));
                        }
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).setNewPhoto(bitmap);
                        }
                        // A non-null link updates only the in-memory user. A null link clears the
                        // path both in memory and in the database through
                        // addUserLocalPhotoPath(null).
                        if (link != null) {
                            mUser.setLocalImage(link);
                        } else {
                            mUser.setLocalImage(null);
                            DBHelper.getInstance(getActivity()).addUserLocalPhotoPath(null);
                        }
                    }

                    @Override
                    public void onError(String errorBody) {}
                }).execute();
            }

            // User's name
            mName = (TextView) view.findViewById(R.id.name);
            // This and each field below follow the same rule: the view is found, and its text is
            // set only when the user's value is non-null.
            if (mUser.getDisplayName() != null) {
                mName.setText(mUser.getDisplayName());
            }

            // User's birth date
            mBirthDate = (TextView) view.findViewById(R.id.date_birth);
            if (mUser.getDateBirth() != null) {
                mBirthDate.setText(mUser.getDateBirth());
            }

            // User's email
            mEmail = (TextView) view.findViewById(R.id.email);
            if (mUser.getEmail() != null) {
                mEmail.setText(mUser.getEmail());
            }

            // Bioage
            mBioAge = (EditText) view.findViewById(R.id.bio_age);
            if (mUser.getBioAge() != null) {
                mBioAge.setText(mUser.getBioAge());
            }

            // User's phone number
            mTel = (EditText) view.findViewById(R.id.tel);
            if (mUser.getPhone() != null) {
                mTel.setText(mUser.getPhone());
            }

            // User's weight
            mWeight = (EditText) view.findViewById(R.id.weight);
            if (mUser.getWeight() != null) {
                mWeight.setText(mUser.getWeight());
            }

            // User's height
            mHeight = (EditText) view.findViewById(R.id.height);
            if (mUser.getHeight() != null) {
                mHeight.setText(mUser.getHeight());
            }

            // User's fat index
            mKgFat = (EditText) view.findViewById(R.id.kg_fat);
            if (mUser.getFatIndex() != null) {
                mKgFat.setText(mUser.getFatIndex());
            }

            // User's gender
            mGender = (EditText) view.findViewById(R.id.sex);
            if (mUser.getGender() != null) {
                mGender.setText(mUser.getGender());
            }

            // User's disabilities
            mDisabilities = (TextView) view.findViewById(R.id.certificates);
            // The three long-text fields share mChildTouchListener and get their own
            // ScrollingMovementMethod, so their content scrolls inside the view rather than
            // growing it.
            mDisabilities.setOnTouchListener(mChildTouchListener);
            mDisabilities.setMovementMethod(new ScrollingMovementMethod());
            if (mUser.getDisabilities() != null) {
                mDisabilities.setText(mUser.getDisabilities());
            }

            // User's health problems
            mHealthProblems = (TextView) view.findViewById(R.id.education);
            mHealthProblems.setOnTouchListener(mChildTouchListener);
            mHealthProblems.setMovementMethod(new ScrollingMovementMethod());
            if (mUser.getHealthPb() != null) {
                mHealthProblems.setText(mUser.getHealthPb());
            }

            // User's interests
            mInterests = (TextView) view.findViewById(R.id.specialities);
            mInterests.setOnTouchListener(mChildTouchListener);
            mInterests.setMovementMethod(new ScrollingMovementMethod());
            if (mUser.getInterests() != null) {
                mInterests.setText(mUser.getInterests());
            }
        }

        return view;
    }

    /**
     * This field initialiser runs when the fragment is constructed, before onCreateView, so the
     * listener exists when it is attached above. On each touch it asks the view's grandparent to
     * stop intercepting touch events, so the enclosing container does not take the gesture. It
     * returns false so the TextView still handles the event and scrolls. Each field it is attached
     * to must have a grandparent in the layout.
     */
    View.OnTouchListener mChildTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
