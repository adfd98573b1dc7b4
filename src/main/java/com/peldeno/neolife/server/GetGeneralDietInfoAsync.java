/*
 * Requests one general diet by key and id in the background and delivers it as a single
 * GeneralDiet to an ApiResponseListener. doInBackground builds the path as key, a slash, then id.
 * onPostExecute maps a missing body, a missing generaldiet object or a JSON failure to one
 * message. A body with an error status gets the message for its code.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.GeneralDiet;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGeneralDietInfoAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final String mKey;
  private final int mId;
  private final Context mContext;

	public GetGeneralDietInfoAsync(
			final Context context,
			final String key,
			final int id,
			final ApiResponseListener listener) {
    super();
    mContext = context;
    mKey = key;
    mId = id;
    mListener = listener;
  }

	@Override
	protected String doInBackground(Void... params) {
    // With key abc and id 7, the request is the info URL constant followed by abc/7. Neither part
    // is encoded.
    return HttpUtil.request(Constants.Urls.GET_GENERAL_DIET_INFO + mKey + "/" + mId).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONObject dietObj;

    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_92__96));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (!jo.has("generaldiet")) {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_92__96));
        } else {
          // getJSONObject throws if generaldiet is present but is not an object. The catch below
          // turns that into the same message as a missing key.
          dietObj = jo.getJSONObject("generaldiet");

          GeneralDiet generalDiet = new GeneralDiet(dietObj);

          mListener.onSuccess(generalDiet);
        }
      } catch (JSONException e) {
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_92__96));
      }
    }
  }
}
