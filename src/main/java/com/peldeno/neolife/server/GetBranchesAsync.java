/*
 * Fetches the branch list for a brand from HOST + "/gym/list/" + brand id and delivers it as a
 * Branch array. When doTimeCheck is set, the background step is padded so that at least 1.5
 * seconds pass from the caller's start time before the result is delivered. onPostExecute builds
 * one Branch per element of the "branches" array. Every failure, including an empty list, reports
 * the unknown-error message unless the server sent its own error code.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.Branch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBranchesAsync extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final ApiResponseListener mListener;
    /**
     * Start time in milliseconds on the System.currentTimeMillis clock; only used when doTimeCheck
     * is true.
     */
    private final long mTime;
    private final boolean doTimeCheck;
    private final String mBrand;

    public GetBranchesAsync(Context context, long time, boolean doTimeCheck, String brandId, ApiResponseListener listener){
        mContext = context;
        mTime = time;
        this.doTimeCheck = doTimeCheck;
        mBrand = brandId;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = HttpUtil.request(Constants.Urls.HOST + "/gym/list/" + mBrand).toString();
        // The wait runs after the request, so network time counts toward the 1.5 second minimum
        // instead of being added to it.
        if (doTimeCheck) {timeCheck(mTime);}
    	return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));}
        else {
        	try {
        		JSONObject jo = new JSONObject(result);
        		if (jo.has("branches")) {
        			JSONArray ja = jo.getJSONArray("branches");
        			// An empty branches array is treated as a failure, not as a successful empty
        			// result.
        			if (ja.length() > 0) {
        				Branch[] branches = new Branch[ja.length()];
        				for (int i = 0; i < ja.length(); i++) {
        					// A JSONException while reading any element abandons the whole list
        					// and reports the unknown error, so the listener never gets a partly
        					// filled array.
        					branches[i] = new Branch(ja.getJSONObject(i));
                        }
        				mListener.onSuccess(branches);
                    }
        			else {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
                }
        		else {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        	} catch (JSONException e) {mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));}
        }
    }
    
    // Sleeps so that at least 1.5 seconds pass since startTime
    private void timeCheck(long startTime) {
    	long stopTime = System.currentTimeMillis();
		// Example: the task started 400 ms ago and the request took 300 ms, so 700 ms have elapsed
		// and the thread sleeps 800 ms more. If the elapsed time is already 1500 ms or more,
		// nothing happens.
		if ((stopTime - startTime) < 1500) {
			// If interrupted, the trace is printed and the method returns early, so the minimum
			// may not be reached.
			try {Thread.sleep(1500 - (stopTime - startTime));}
			catch (InterruptedException e) {e.printStackTrace();}
		}
	}
}
