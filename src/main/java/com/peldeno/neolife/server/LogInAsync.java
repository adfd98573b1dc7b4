/*
 * Logs a user in by sending a hashed email and password with the app's brand id in the URL path,
 * then turns the reply into a User for the listener. Hashing or encoding failures make
 * doInBackground return null. onPostExecute reports that null with the same
 * api_error_code_9_123_124_126 string it uses for parse failures and non-ok replies.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.User;
import com.peldeno.neolife.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInAsync extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	private final String mEmail, mPassword;
	private final ApiResponseListener mListener;

	public LogInAsync(Context context, String email, String password, ApiResponseListener listener) {
		mContext	= context;
		mEmail		= email;
		mPassword	= password;
		mListener	= listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url;
		try {
			// The email is sent as its MD5 digest and the password as its SHA-1 digest, both from
			// StringUtils, as separate path segments before AppConfig.BRAND_ID.
			url = Constants.Urls.LOG_IN + StringUtils.md5(mEmail) + "/" + StringUtils.sha1(mPassword) + "/" + AppConfig.BRAND_ID;
			StringBuilder data = HttpUtil.request(url);
			return data.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(mContext.getResources().getString(R.string.api_error_code_9_123_124_126));
		} else if(result.contains("\"status\":\"error\"")) {
			ApiError error = new ApiError(mContext, result);
			mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("status") && response.getString("status").equals("ok")) {
					// The whole top-level response, not a nested object, is passed to the User
					// constructor.
					User user = new User(response);
					mListener.onSuccess(user);
				} else {
					mListener.onError(mContext.getResources().getString(R.string.api_error_code_9_123_124_126));
				}
			} catch (JSONException e) {
				mListener.onError(mContext.getResources().getString(R.string.api_error_code_9_123_124_126));
			}
		}
	}


}
