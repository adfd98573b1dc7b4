/*
 * Ends the session for the given key with one request and tells the listener whether the server
 * answered status ok. Every failure path other than a recognised server error code reports the
 * api_error_unknown string.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutAsync extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	private final ApiResponseListener mListener;
	private final String mKey;

	public LogOutAsync(Context context, String key, ApiResponseListener listener) {
		mContext = context;
		mKey = key;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The session key is the only value appended to the logout URL.
		String url = Constants.Urls.LOG_OUT + mKey;
		StringBuilder data = HttpUtil.request(url);
		return data.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
		} else if(result.contains("\"status\":\"error\"")) {
			// A server error is parsed into ApiError, and ApiErrorListUtils maps its code to a
			// message resource.
			ApiError error = new ApiError(mContext, result);
			mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("status") && response.getString("status").equals("ok")) {
					// A successful logout carries no data, so the listener receives null.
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
