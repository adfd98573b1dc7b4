/*
 * Books a class schedule entry, or removes that booking, on a background thread and reports the
 * outcome on the UI thread. doInBackground chooses the book or remove URL from isAdd, appends the
 * key and schedule id, and returns the raw response text. onPostExecute classifies that text, and
 * the list position travels with both outcomes so the caller can find the affected row.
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

public class BookClassAsync extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final ApiResponseListener mListener;
    private final String mKey;
    private final int mScheduleId;
    private final int mPosition;
    /**
     * Chooses booking (true) or removal (false), and is echoed back on success so one listener can
     * handle both.
     */
    private final boolean isAdd;

    public BookClassAsync(Context context, String key, int scheduleId, int position, boolean isAdd, ApiResponseListener listener){
        mContext = context;
        mKey = key;
        mScheduleId = scheduleId;
        mPosition = position;
        this.isAdd = isAdd;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = "";
        // Path layout is base, key, slash, schedule id. For example, key "abc" and schedule 12
        // give BOOK_CLASSES + "abc/12".
        if (this.isAdd) {url = Constants.Urls.BOOK_CLASSES + mKey + "/" + mScheduleId;}
        else {url = Constants.Urls.REMOVE_BOOKING_CLASSES + mKey + "/" + mScheduleId;}
    	return HttpUtil.request(url).toString();
    }

    // Error messages carry the list position after a "~~~" separator
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A missing response falls back to the generic 68/72/75..80 message rather than the
        // unknown-error string.
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_68_72_75__80) + "~~~" + mPosition);}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())) + "~~~" + mPosition);}
        else {
        	try {
        		// Only a top-level status of exactly "ok" counts as success. A missing status,
        		// another value or unparsable JSON all yield the same generic error with the
        		// position appended.
        		JSONObject jo = new JSONObject(result);
        		// Success payload: index 0 is the list position as an Integer, index 1 is the
        		// isAdd flag as a Boolean.
        		if (jo.has("status") && jo.getString("status").equals("ok")) {mListener.onSuccess(new Object[]{mPosition, isAdd});}
        		else {mListener.onError(mContext.getResources().getString(R.string.api_error_code_68_72_75__80) + "~~~" + mPosition);}
        	} catch (JSONException e) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_68_72_75__80) + "~~~" + mPosition);}
        }
    }
}
