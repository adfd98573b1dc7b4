/*
 * Registers a new account by sending name, email, SHA-1 hashed password, brand id and branch id as
 * one URL-encoded JSON object appended to the sign-up URL. The listener gets null on a status ok
 * reply. Hashing, encoding or JSON failures make doInBackground return null, which reports the
 * api_error_unknown string, as does a non-ok or unparsable reply.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAsync extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	private final String mName, mEmail, mBranchId, mPassword;
	private final ApiResponseListener mListener;

	public SignUpAsync(Context context, String name, String email, String password, int branchId, ApiResponseListener listener) {
		mContext	= context;
		mName		= name;
		mEmail		= email;
		// The branch id is stored as text, so every field in the request JSON is a string.
		mBranchId		= String.valueOf(branchId);
		mPassword	= password;
		mListener	= listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String email = mEmail;
			// Only the password is hashed; email and display name go to the server as entered,
			// unlike LogInAsync, which also hashes the email.
			String password = StringUtils.sha1(mPassword);
			String name = mName;
			String brand = AppConfig.BRAND_ID;
			String branch = mBranchId;
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("password", password);
			json.put("displayName", name);
			json.put("brandID", brand);
			json.put("branchID", branch);
			// UTF-8 URL encoding keeps the braces, quotes and spaces of the JSON from breaking the
			// URL.
			StringBuilder data = HttpUtil.request(Constants.Urls.SIGN_UP + URLEncoder.encode(json.toString(), "UTF-8"));
			return data.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
		} else if(result.contains("\"status\":\"error\"")) {
			ApiError error = new ApiError(mContext, result);
			mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("status") && response.getString("status").equals("ok")) {
					mListener.onSuccess(null);
				} else {
					mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
				}
			} catch (JSONException e) {
				mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
			}
		}
	}

}
