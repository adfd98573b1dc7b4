/*
 * Shows a full-screen photo pager with header and footer bars and a share button. It works with
 * OnePhotoFragment through static state: header and footer are published as static fields, and
 * OnePhotoFragment.lastTime with message 0 on OnePhotoFragment.handler starts the hiding of the
 * bars. onDestroyView restores the system UI, marks the status as shown and clears those fields.
 * Sharing reads the static bitmap, saves it with SavePhotoAsync and offers the saved file through
 * a share chooser.
 */
package com.peldeno.neolife.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.utils.AlertUtils;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.GalleryAdapter;
import com.peldeno.neolife.utils.SavePhotoAsync;
import com.peldeno.neolife.views.ProgressWheelView;

import java.io.File;

public class FacilityPhotoFragment extends Fragment {

	private static final String TAG = "FacilityPhotoFragment";

	// Argument keys
	private static final String 
	URLS = "com.peldeno.neolife.fragments.FacilityPhotoFragment.URLS";

	/**
	 * Static bitmap read by the share button; this class never assigns it, so it holds whatever
	 * photo was last put there.
	 */
	public static Bitmap bitmap;

	private ViewPager mPager;
	private ImageButton mShare;
	private ProgressWheelView mProgress;

	/**
	 * Static so OnePhotoFragment can reach the bars; they are set in onCreateView and set back to
	 * null in onDestroyView, so they are non-null only while this view exists.
	 */
	static FrameLayout footer, header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate layout
		View view = inflater.inflate(R.layout.fragment_facility_photo, null);

		// Set status bar color and margin
		DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.header));

		// Close
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});

		// Share
		mShare = (ImageButton)view.findViewById(R.id.share);
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes the pending message 0 from OnePhotoFragment.handler, the same message
				// onCreateView sends to start hiding the bars, so the hiding stops during sharing.
				OnePhotoFragment.handler.removeMessages(0);

				// A missing bitmap, or one under 5 pixels high, counts as not loaded yet, and the
				// user gets a warning instead of a save.
				if (bitmap == null || bitmap.getHeight() < 5) {
					AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_WARNING, getActivity(), 
							R.string.warning, R.string.image_not_loaded_yet);
				} else {
					mProgress.show();
					new SavePhotoAsync(getActivity(), bitmap, new ApiResponseListener() {

						@Override
						public void onSuccess(Object response) {
							// The wheel is hidden before the isAdded check, so it stops even if
							// the screen has been left.
							mProgress.hide();
							// Nothing is shared once the screen has been left.
							if (!isAdded()) {
								return;
							}
							String path = (String)response;
							File file = new File(path);
							Uri photoUri = Uri.fromFile(file);
							Intent intent = ShareCompat.IntentBuilder.from(getActivity())
									.setType("image/*")
									.setStream(photoUri)
									.getIntent();
							getActivity().startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));
						}

						@Override
						public void onError(String error) {
							mProgress.hide();
							if (!isAdded()) {
								return;
							}
							AlertUtils.showAlertWithOneButton(AlertUtils.TYPE_ERROR, getActivity(), 
									R.string.warning, R.string.photo_could_not_be_chared);
						}
					}).execute();
				}
			}
		});

		// Pager
		mPager = (ViewPager)view.findViewById(R.id.viewpager);
		// The pager gets child fragments through getChildFragmentManager, so its pages belong to
		// this fragment.
		GalleryAdapter adapter = new GalleryAdapter(getActivity(), getChildFragmentManager(), 1, 1);
		mPager.setAdapter(adapter);

		// Frames
		header = (FrameLayout)view.findViewById(R.id.header);
		footer = (FrameLayout)view.findViewById(R.id.footer);

		mProgress = (ProgressWheelView)view.findViewById(R.id.progress);

		// Start hiding status bar and buttons
		OnePhotoFragment.lastTime = System.currentTimeMillis();
		// Stamps the current time into lastTime and then sends message 0 to begin hiding the bars.
		OnePhotoFragment.handler.sendEmptyMessage(0);

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		// Only on KitKat (API 19) and later, any system UI flags still set are cleared so the next
		// screen shows the status bar again.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (getActivity().getWindow() != null) {
				View decorView = getActivity().getWindow().getDecorView();
				if (decorView.getSystemUiVisibility() != 0) {
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}
			}
		}
		// Marks the status as shown and drops the static bars before super.onDestroyView, so
		// OnePhotoFragment never reaches views that are gone.
		OnePhotoFragment.isStatusShown = true;
		footer = null;
		header = null;
		super.onDestroyView();
	}
}
