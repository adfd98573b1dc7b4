/*
 * Loads the facilities of one branch in the background and reports them to an ApiResponseListener
 * on the UI thread. doInBackground appends the branch id to the facilities URL and returns the
 * body as a string. onPostExecute turns that body into either one onError message or one onSuccess
 * call with a Facility array.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.Facility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFacilitiesAsync extends AsyncTask<Void, Void, String> {
	private final ApiResponseListener mListener;
	private final int mBranchId;
  private final Context mContext;

	public GetFacilitiesAsync(
			Context context,
			int branchId,
			ApiResponseListener listener) {
		super();
		mContext = context;
		mBranchId = branchId;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The int id is appended as decimal text, so branch 12 requests the URL constant followed
		// by 12.
		return HttpUtil.request(Constants.Urls.GET_FACILITIES + mBranchId).toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // A null body, a missing facilities key and a JSON failure all report the same message
    // resource. Only a body carrying an error status gets a message chosen from its code.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_58__60));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (jo.has("facilities")) {
          ja = jo.getJSONArray("facilities");

          // Unlike the diet lists, an empty facilities array counts as a success and delivers a
          // zero-length array.
          Facility[] facilities = new Facility[ja.length()];

          for (int i = 0; i < ja.length(); i++) {
            facilities[i] = new Facility(ja.getJSONObject(i));
          }

          mListener.onSuccess(facilities);
        } else {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_58__60));
        }
      } catch (JSONException e) {
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_58__60));
      }
    }
  }
}
