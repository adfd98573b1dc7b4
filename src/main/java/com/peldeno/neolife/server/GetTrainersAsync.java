/*
 * Loads a branch's trainers in the background and delivers them as a Trainer array to an
 * ApiResponseListener on the UI thread. doInBackground appends the branch id to the trainers URL
 * and returns the body as text. onPostExecute handles a missing body and a server error status
 * first, then parses the trainers array.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.Trainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTrainersAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final int mBranchId;
  private final Context mContext;

	public GetTrainersAsync(
			final Context context,
			final int branchId,
			final ApiResponseListener listener) {
    super();
    mContext = context;
    mBranchId = branchId;
    mListener = listener;
  }

	@Override
	protected String doInBackground(Void... params) {
    // The int id is appended as decimal text, so branch 5 requests the URL constant followed by 5.
    return HttpUtil.request(Constants.Urls.GET_TRAINERS + mBranchId).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // A null body, a missing trainers key and any JSON failure all show the same message resource.
    // Only a body with an error status gets a message mapped from its code.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_43__47));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (jo.has("trainers")) {
          ja = jo.getJSONArray("trainers");

          // An empty trainers array counts as a success and delivers a zero-length array.
          Trainer[] trainers = new Trainer[ja.length()];

          for (int i = 0; i < ja.length(); i++) {
            trainers[i] = new Trainer(ja.getJSONObject(i));
          }

          mListener.onSuccess(trainers);
        } else {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_43__47));
        }
      } catch (JSONException e) {
        // An element that isn't a JSON object fails the whole list, and no partial array is
        // delivered.
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_43__47));
      }
    }
  }
}
