/*
 * Fetches the general diet list for a key in the background. It passes either a non-empty
 * GeneralDiet array or an error message to an ApiResponseListener on the UI thread. Each outcome
 * leads to exactly one listener call, and the server's error status is checked as raw text before
 * any parsing.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.GeneralDiet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGeneralDietListAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final String mKey;
  private final Context mContext;

	public GetGeneralDietListAsync(
			final Context context,
			final String key,
			final ApiResponseListener listener) {
    super();
    mContext = context;
    mKey = key;
    mListener = listener;
  }

	@Override
	protected String doInBackground(Void... params) {
    // The key is appended directly with no separator or encoding.
    return HttpUtil.request(Constants.Urls.GET_GENERAL_DIET_LIST + mKey).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // Every failure that the server does not report itself uses this same message resource. That
    // includes a missing key, an empty list and malformed JSON.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_89__91));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (!jo.has("generaldiets")) {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_89__91));
        } else {
          ja = jo.getJSONArray("generaldiets");

          // Zero diets is treated as an error, so callers never receive an empty array from this
          // task.
          if (ja.length() > 0) {
            GeneralDiet[] genDiets = new GeneralDiet[ja.length()];

            // Each element goes to the GeneralDiet constructor as a JSONObject. An element of any
            // other type throws, and the whole list fails.
            for (int i = 0; i < ja.length(); i++)
              genDiets[i] = new GeneralDiet(ja.getJSONObject(i));

            mListener.onSuccess(genDiets);
          } else {
            mListener.onError(mContext.getResources().getString(R.string.api_error_code_89__91));
          }
        }
      } catch (JSONException e) {
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_89__91));
      }
    }
  }
}
