/*
 * Deletes a workout program on a background thread and reports the result to the listener on the
 * UI thread. The request URL is REMOVE_WORKOUT followed by the key, a slash and the program id.
 * The response is classified by substring checks, without JSON parsing, and success carries no
 * payload.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;

public class DeleteWorkoutAsync extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final ApiResponseListener mListener;
    private final String mKey;
    private final int mProgramId;

    public DeleteWorkoutAsync(Context context, String key, int programId, ApiResponseListener listener){
        mContext = context;
        mKey = key;
        mProgramId = programId;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
    	// For example, key "abc" and program 7 give REMOVE_WORKOUT + "abc/7".
    	return HttpUtil.request(Constants.Urls.REMOVE_WORKOUT + mKey + "/" + mProgramId).toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The error check runs first, so a body containing an error status is reported as an error
        // even if it also contains "status":"ok". Text matching neither pattern, including one
        // with spaces around the colon, falls through to the unknown-error message.
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));}
        else if (result.contains("\"status\":\"ok\"")) {mListener.onSuccess(null);}
        else {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
    }
}
