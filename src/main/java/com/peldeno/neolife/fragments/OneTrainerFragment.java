/*
 * Shows one trainer passed in through the arguments: name, role, birth date and three scrollable
 * text blocks for certificates, education and specialities. The photo comes from the static
 * TrainersFragment.oneBitmap when that is set. Only otherwise is it downloaded, and a downloaded
 * photo is shown but not saved.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.models.Trainer;
import com.peldeno.neolife.server.GetPhotoAsync;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;

public class OneTrainerFragment extends Fragment {

    private static final String TRAINER = "com.peldeno.neolife.fragments.OneTrainerFragment.TRAINER";
    private static final String TAG = OneTrainerFragment.class.getSimpleName();

    private Trainer mTrainer;

    private ImageView mImage;
    private TextView mCertificates;
    private TextView mEducation;
    private TextView mSpecialities;

    /**
     * onCreateView reads the trainer back from the arguments under TRAINER, so the fragment must
     * be built here; the empty constructor alone leaves getArguments() null.
     */
    public static OneTrainerFragment newInstance(Trainer trainer) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(TRAINER, trainer);
        OneTrainerFragment f = new OneTrainerFragment();
        f.setArguments(arguments);
        return f;
    }

    public OneTrainerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_trainer, null);

        DisplayUtils.setupWindow(getActivity(), view);

        mTrainer = (Trainer) getArguments().getSerializable(TRAINER);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (mTrainer.getTrainerName() != null) {
            ((TextView) view.findViewById(R.id.name)).setText(mTrainer.getTrainerName());
        }

        if (mTrainer.getRole() != null) {
            ((TextView) view.findViewById(R.id.role)).setText(mTrainer.getRole());
        }

        if (mTrainer.getDateBirth() != null) {
            ((TextView) view.findViewById(R.id.date)).setText(mTrainer.getDateBirth());
        }

        // All three blocks share one touch listener and each gets its own ScrollingMovementMethod,
        // so each scrolls inside its own bounds while the outer container holds still.
        mCertificates = (TextView) view.findViewById(R.id.param1);
        mCertificates.setOnTouchListener(mChildTouchListener);
        mCertificates.setMovementMethod(new ScrollingMovementMethod());

        if (mTrainer.getCertificates() != null) {
            mCertificates.setText(mTrainer.getCertificates());
        }

        mEducation = (TextView) view.findViewById(R.id.param2);
        mEducation.setOnTouchListener(mChildTouchListener);
        mEducation.setMovementMethod(new ScrollingMovementMethod());

        if (mTrainer.getEducation() != null) {
            mEducation.setText(mTrainer.getEducation());
        }

        mSpecialities = (TextView) view.findViewById(R.id.param3);
        mSpecialities.setOnTouchListener(mChildTouchListener);
        mSpecialities.setMovementMethod(new ScrollingMovementMethod());

        if (mTrainer.getSpecialities() != null) {
            mSpecialities.setText(mTrainer.getSpecialities());
        }

        mImage = (ImageView) view.findViewById(R.id.image);

        // Any bitmap in this static field is shown as is and no download starts, so whatever it
        // holds when this screen opens decides the photo.
        if (TrainersFragment.oneBitmap != null) {
            mImage.setImageBitmap(TrainersFragment.oneBitmap);
        } else if (NetworkUtils.isOnline(getActivity(), 0, null) && mTrainer.getImage() != null) {
            // Offline, or without an image address, the photo stays as the layout defines it.
            new GetPhotoAsync(getActivity(), mTrainer.getImage(), false, new LoadImageResponseListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String path) {
                    // isAdded() guards against the download finishing after the fragment has left
                    // its activity; a null bitmap leaves the photo unchanged.
                    if (isAdded() && bitmap != null) {
                        mImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(String text) {

                }
            }).execute();
        }
        return view;
    }

    // Keeps the enclosing scroll container from stealing touches while the text scrolls
    View.OnTouchListener mChildTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The request passes on from the grandparent to every ancestor above it, and lasts for
            // the current gesture. Returning false leaves the scrolling itself to the TextView's
            // movement method.
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
