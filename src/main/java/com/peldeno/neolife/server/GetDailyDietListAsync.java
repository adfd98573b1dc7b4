/*
 * Fetches the daily diet list for a key on a background thread and gives the result to an
 * ApiResponseListener on the UI thread. doInBackground appends the key to the list URL and returns
 * the response body as text. onPostExecute then makes exactly one listener call: onError with a
 * message string, or onSuccess with a non-empty DailyDiet array.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.DailyDiet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyDietListAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final String mKey;
  private final Context mContext;

	public GetDailyDietListAsync(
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
    // The key is appended with no separator or encoding, so it has to be URL-safe already.
    return HttpUtil.request(Constants.Urls.GET_DAILY_DIET_LIST + mKey).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // The checks run in order: no body, then an error status in the body, then parsing. The error
    // test is a plain substring match, so a body written with a space after the colon is not
    // caught here and goes on to parsing.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_92__96));
    } else if (result.contains("\"status\":\"error\"")) {
      // The message is the string resource that ApiErrorListUtils maps from the code of an
      // ApiError built on the raw body.
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (!jo.has("dailydiets")) {
          mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
        } else {
          ja = jo.getJSONArray("dailydiets");

          // An empty dailydiets array is reported as an unknown error rather than as an empty
          // success.
          if (ja.length() > 0) {
            DailyDiet[] dailyDiets = new DailyDiet[ja.length()];

            for (int i = 0; i < ja.length(); i++)
              dailyDiets[i] = new DailyDiet(ja.getJSONObject(i));

            mListener.onSuccess(dailyDiets);
          } else {
            mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
          }
        }
      } catch (JSONException e) {
        // A body that isn't a JSON object, or any element that isn't one, ends here, and no
        // partial array is delivered.
        mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
      }
    }
  }
}
