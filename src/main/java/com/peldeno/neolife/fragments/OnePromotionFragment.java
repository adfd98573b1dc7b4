/*
 * Shows one promotion passed in through the arguments: its title, date and scrollable text, and an
 * image section that appears only once a picture exists. The picture comes first from the cache
 * entry DBHelper holds for this promotion ID. Then, when online and the promotion has an image
 * address, a download replaces it, but only after SavePhotoAsync has stored it. Each bitmap shown
 * is also written to the static FacilityPhotoFragment.bitmap. Tapping the image opens
 * FacilityPhotoFragment in the same container, so that field holds the last picture shown when the
 * full-screen view opens.
 */
package com.peldeno.neolife.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.models.CachedImage;
import com.peldeno.neolife.models.Promotion;
import com.peldeno.neolife.server.GetPhotoAsync;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.utils.SavePhotoAsync;

import java.io.File;

public class OnePromotionFragment extends Fragment {

    private static final String PROMOTION = "com.peldeno.neolife.fragments.OnePromotionFragment.PROMOTION";
    private static final String TAG = OnePromotionFragment.class.getSimpleName();

    /**
     * Static, so it outlives this instance; it is set to each bitmap shown and cleared in
     * onDetach.
     */
    private static Bitmap promotionBitmap;

    private Promotion mPromotion;

    private ImageButton mImage;
    private FrameLayout mImageLayout;
    private View mImagePressed;

    /**
     * This is the only way the fragment gets its promotion: onCreateView reads it back from the
     * arguments under PROMOTION, so an instance made with the empty constructor alone finds
     * getArguments() null there.
     */
    public static OnePromotionFragment newInstance(Promotion promotion) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(PROMOTION, promotion);
        OnePromotionFragment f = new OnePromotionFragment();
        f.setArguments(arguments);
        return f;
    }

    public OnePromotionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_promotion, null);

        DisplayUtils.setupWindow(getActivity(), view);

        mPromotion = (Promotion) getArguments().getSerializable(PROMOTION);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        if (mPromotion.getPromotionTitle() != null) {
            ((TextView) view.findViewById(R.id.name)).setText(mPromotion.getPromotionTitle());
        }

        if (mPromotion.getPromotionDateAdded() != null) {
            ((TextView) view.findViewById(R.id.date)).setText(mPromotion.getPromotionDateAdded());
        }

        TextView description = (TextView) view.findViewById(R.id.description);
        description.setOnTouchListener(mChildTouchListener);
        // Without a movement method a TextView does not scroll overflowing text when dragged.
        description.setMovementMethod(new ScrollingMovementMethod());

        if (mPromotion.getPromotionText() != null) {
            description.setText(mPromotion.getPromotionText());
        }

        mImage = (ImageButton) view.findViewById(R.id.image);
        // mImagePressed is assigned a few lines below, but listeners only run after onCreateView
        // has returned, so it is set by the first touch.
        mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed overlay shows for the length of the touch. Up opens the full-screen
                // photo, while cancel only hides the overlay, so a drag taken over by a parent
                // opens nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mImagePressed.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mImagePressed.setVisibility(View.INVISIBLE);
                    // Replaces this fragment in R.id.container and adds the step to the back
                    // stack, so back returns here, with the same slide animations used on pop.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                            .replace(R.id.container, new FacilityPhotoFragment())
                            .addToBackStack("OnePromotionFragment").commit();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mImagePressed.setVisibility(View.INVISIBLE);
                }
                // Returning false lets the ImageButton's own touch handling run as well, so the
                // clickable button keeps the gesture and the up and cancel events still reach this
                // listener.
                return false;
            }
        });
        mImageLayout = (FrameLayout) view.findViewById(R.id.image_layout);
        mImagePressed = view.findViewById(R.id.image_pressed);

        // The cached copy is looked up by promotion ID. Without an entry, the image title and
        // layout keep their layout state until a download succeeds.
        CachedImage image = DBHelper.getInstance(getActivity()).getCachedImage(0, mPromotion.getPromotionID());
        if (image != null) {
            view.findViewById(R.id.image_title).setVisibility(View.VISIBLE);
            mImageLayout.setVisibility(View.VISIBLE);
            File imgFile = new File(image.getPath());
            // If the entry exists but the file is gone, the section shows without a picture until
            // the download fills it, and no earlier photo is left for the full-screen view.
            if (imgFile.exists()) {
                // decodeFile returns null for a file it cannot decode; the button then shows no
                // picture and both static fields hold null.
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                mImage.setImageBitmap(bitmap);
                promotionBitmap = bitmap;
                FacilityPhotoFragment.bitmap = bitmap;
            } else {
                FacilityPhotoFragment.bitmap = null;
            }
        }
        // This runs even when a cached copy was shown, so a newer download can replace it.
        if (NetworkUtils.isOnline(getActivity(), 0, null) && mPromotion.getPromotionImage() != null) {
            new GetPhotoAsync(getActivity(), mPromotion.getPromotionImage(), false, new LoadImageResponseListener() {
                @Override
                public void onSuccess(final Bitmap bitmap, String path) {
                    // The download can finish after the fragment has left its activity; isAdded()
                    // guards getActivity() and the views used below.
                    if (isAdded() && bitmap != null) {
                        // The picture is shown only after SavePhotoAsync reports success, so a
                        // failed save leaves the cached copy, or no picture, on screen.
                        SavePhotoAsync async = new SavePhotoAsync(getActivity(), bitmap, true, mPromotion.getPromotionID(), 0, new ApiResponseListener() {
                            @Override
                            public void onSuccess(Object response) {
                                if (isAdded()) {
                                    // This is needed when there was no cache entry, since only the
                                    // cached path above made these views visible.
                                    if (view.findViewById(R.id.image_title).getVisibility() != View.VISIBLE) {
                                        view.findViewById(R.id.image_title).setVisibility(View.VISIBLE);
                                    }
                                    if (mImageLayout.getVisibility() != View.VISIBLE) {
                                        mImageLayout.setVisibility(View.VISIBLE);
                                    }
                                    mImage.setImageBitmap(bitmap);
                                    promotionBitmap = bitmap;
                                    FacilityPhotoFragment.bitmap = bitmap;
                                }
                            }

                            @Override
                            public void onError(String text) {

                            }
                        });
                        async.execute();
                    }
                }

                @Override
                public void onError(String text) {
                }
            }).execute();
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Releases the static reference so the bitmap is not held after the fragment leaves its
        // activity.
        promotionBitmap = null;
        super.onDetach();
    }

    // Keeps the enclosing scroll container from stealing touches while the text scrolls
    View.OnTouchListener mChildTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The request passes on from the grandparent to every ancestor above it, and lasts for
            // the current gesture. Returning false leaves the actual scrolling to the TextView's
            // movement method.
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
}
