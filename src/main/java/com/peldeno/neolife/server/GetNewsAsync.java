/*
 * Loads a branch's promotions in the background and delivers them as a Promotion array to an
 * ApiResponseListener. doInBackground appends the branch id to the news URL. onPostExecute checks
 * for a null body and a server error status before parsing the promotions array.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final int mBranchId;
  private final Context mContext;

	public GetNewsAsync(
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
    // The int id is appended as decimal text with no separator.
    return HttpUtil.request(Constants.Urls.GET_NEWS + mBranchId).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // A null body, a missing promotions key and any JSON failure all show one message resource. A
    // body with an error status gets the message mapped from its code instead.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_81__83));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (jo.has("promotions")) {
          ja = jo.getJSONArray("promotions");

          // An empty promotions array counts as a success and yields a zero-length array.
          Promotion[] promotions = new Promotion[ja.length()];

          for (int i = 0; i < ja.length(); i++)
            promotions[i] = new Promotion(ja.getJSONObject(i));

          mListener.onSuccess(promotions);
        } else {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_81__83));
        }
      } catch (JSONException e) {
        // An element that isn't a JSON object fails the whole list rather than being skipped.
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_81__83));
      }
    }
  }
}
