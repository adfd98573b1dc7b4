/*
 * Lets the user ask for a password reminder by email. The Remind button runs doRemind, which does
 * nothing when offline, shows a toast for an invalid address, and otherwise shows the progress
 * overlay, hides the keyboard and sends the trimmed address through ForgotPasswordAsync. On
 * success the screen closes through the activity's back handling, and on error the server message
 * appears as a toast; both steps are skipped once the fragment is detached.
 */
package com.peldeno.neolife.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.server.ForgotPasswordAsync;
import com.peldeno.neolife.utils.DisplayUtils;
import com.peldeno.neolife.utils.IOUtils;
import com.peldeno.neolife.utils.NetworkUtils;
import com.peldeno.neolife.views.ProgressWheelView;

public class ForgotPasswordFragment extends Fragment {

	private EditText mEmail;
	private Button mClose, mRemind;

	private ProgressWheelView mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate layout
		View view = inflater.inflate(R.layout.fragment_forgot_password, null);

		// Set status bar color and margin
		DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.layout));
		// The progress overlay gets the same window setup as the form, so both share the same
		// status bar margin.
		DisplayUtils.setupWindow(getActivity(), view.findViewById(R.id.progress));

		// Close
		mClose = (Button)view.findViewById(R.id.close);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				IOUtils.hideKeyboard(getActivity(), mEmail);
				getActivity().onBackPressed();
			}
		});

		mEmail = (EditText)view.findViewById(R.id.email);

		// Remind password
		mRemind = (Button)view.findViewById(R.id.remind_password);
		mRemind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRemind();
			}
		});

		// Progres
		mProgress = (ProgressWheelView)view.findViewById(R.id.progress);

		return view;
	}

	/**
	 * The address is trimmed both for the check and for the request, so surrounding spaces never
	 * block or change the reminder. With a null listener, an offline device gets no follow-up
	 * action here.
	 */
	private void doRemind() {
		if (NetworkUtils.isOnline(getActivity(), 1, null)) {
			if (!IOUtils.emailCheck(mEmail.getText().toString().trim())) {
				Toast.makeText(
						getActivity(), 
						getResources().getString(R.string.enter_email), 
						Toast.LENGTH_SHORT).show();
			} else {
				mProgress.show();
				IOUtils.hideKeyboard(getActivity(), mEmail);
				new ForgotPasswordAsync(getActivity(), mEmail.getText().toString().trim(), new ApiResponseListener() {

					@Override
					public void onSuccess(Object response) {
						// The reply may come after the user has left this screen, so the progress
						// wheel and navigation are only touched while the fragment is still added.
						if (isAdded()) {
							mProgress.hide();
							getActivity().onBackPressed();
						}
					}

					@Override
					public void onError(String error) {
						// An error hides the wheel and leaves the form open, so the user can
						// correct the address and try again.
						if (isAdded()) {
							mProgress.hide();
							Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
						}
					}
				}).execute();
			}
		}
	}
}
