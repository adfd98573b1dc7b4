/*
 * Asks the server to start password recovery for an email address, off the UI thread. The address
 * is not sent as typed: it passes through StringUtils.md5 and the result is appended to the
 * FORGOT_PASSWORD URL. onPostExecute maps a server error code to its message, treats a top-level
 * status of "ok" as success with a null payload, and reports anything else as an unknown error.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAsync extends AsyncTask<Void, Void, String>{

    private final Context mContext;
    private final ApiResponseListener mListener;
    private final String mEmail;

    public ForgotPasswordAsync(Context context, String email, ApiResponseListener listener){
        mContext = context;
        mEmail = email;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
    	// The email is transformed by StringUtils.md5 before going into the path, so the raw
    	// address never appears in the URL.
    	return HttpUtil.request(Constants.Urls.FORGOT_PASSWORD + StringUtils.md5(mEmail)).toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null response and an unrecognised body both produce the generic unknown-error message;
        // only a server error body gets a code-specific one.
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));}
        else {
        	try {
        		// Parsing is needed here, not just a substring test, so that status must be
        		// exactly "ok" at the top level.
        		JSONObject jo = new JSONObject(result);
        		if (jo.has("status") && jo.getString("status").equals("ok")) {mListener.onSuccess(null);}
        		else {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        	} catch (JSONException e) {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        }
    }
}
