/*
 * Builds a facility detail screen from the Facility that newInstance puts in the arguments,
 * reusing the promotion layout with its date hidden. onCreateView reads the facility, fills in the
 * title and description, and, when online and the facility names an image, starts GetPhotoAsync.
 * The success callback reveals the picture section and stores the bitmap in the static
 * FacilityPhotoFragment.bitmap. A tap on the picture then opens a new FacilityPhotoFragment with
 * no arguments, so that static field is the only handoff of the picture.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.models.Facility;
import com.peldeno.neolife.server.GetPhotoAsync;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.NetworkUtils;

/**
 * Shows one facility from the arguments: title, a scrollable description and its picture, which
 * is downloaded when online. A tap on the picture opens it full screen in FacilityPhotoFragment.
 */
public class OneFacilityFragment extends Fragment {

    /**
     * The fully qualified name keeps this argument key apart from other fragments' keys.
     */
    private static final String FACILITY = "com.peldeno.neolife.fragments.OneFacilityFragment.FACILITY";

    private Facility mFacility;
    private ImageButton mImage;

    /**
     * The facility goes into the arguments as a Serializable so it survives fragment recreation.
     */
    public static OneFacilityFragment newInstance(Facility facility) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(FACILITY, facility);
        OneFacilityFragment f = new OneFacilityFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        final View view = inflater.inflate(R.layout.fragment_one_promotion, null);

        // Above API 18 this makes the status bar translucent and pads the whole root by its
        // height.
        DisplayUtils.setupWindow(getActivity(), view);

        // The fragment must be created through newInstance, or getArguments returns null here and
        // this line throws.
        mFacility = (Facility) getArguments().getSerializable(FACILITY);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, so the back stack entry added when this screen was
                // opened is popped.
                getActivity().onBackPressed();
            }
        });

        // A facility has no date.
        view.findViewById(R.id.date).setVisibility(View.GONE);

        // A null title leaves the text the layout already holds.
        if (mFacility.getFacilityTitle() != null) {
            ((TextView) view.findViewById(R.id.name)).setText(mFacility.getFacilityTitle());
        }

        TextView description = (TextView) view.findViewById(R.id.description);
        // Lets the description scroll inside its scrolling parent.
        description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Goes two levels up on the assumption that the grandparent is the scrolling
                // container; stopping its interception lets the text view keep the drag.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the text view's own handling, where the
                // movement method scrolls it.
                return false;
            }
        });
        // Without a movement method the text view would clip long text instead of scrolling it.
        description.setMovementMethod(new ScrollingMovementMethod());
        if (mFacility.getFacilityText() != null) {
            description.setText(mFacility.getFacilityText());
        }

        mImage = (ImageButton) view.findViewById(R.id.image);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same slide pair is given for entering and for popping, and the back stack
                // entry lets Back return to this screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_top)
                        .replace(R.id.container, new FacilityPhotoFragment())
                        .addToBackStack("OneFacilityFragment").commit();
            }
        });

        // The picture section stays hidden until the picture has arrived.
        if (NetworkUtils.isOnline(getActivity(), 0, null) && mFacility.getFacilityImage() != null) {
            // Offline, or with no image, nothing is fetched and the picture section stays hidden,
            // so it cannot be tapped.
            new GetPhotoAsync(getActivity(), mFacility.getFacilityImage(), false, new LoadImageResponseListener() {
                @Override
                public void onSuccess(Bitmap bitmap, String path) {
                    // The callback can arrive after the fragment has been removed; isAdded skips
                    // it then, and the captured root view is only touched while attached.
                    if (isAdded() && bitmap != null) {
                        view.findViewById(R.id.image_title).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                        mImage.setImageBitmap(bitmap);
                        FacilityPhotoFragment.bitmap = bitmap;
                    }
                }

                // A failed download is ignored, which leaves the picture section hidden.
                @Override
                public void onError(String text) {
                }
            }).execute();
        }

        return view;
    }
}
