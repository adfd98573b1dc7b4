/*
 * Fetches one workout program, identified by the key and program id, as an array of WorkoutDay
 * objects and hands it to the listener on the main thread. Error bodies, a missing workoutprogram
 * field and JSON failures each report either the api_error_code_49 string or the mapped ApiError
 * message.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.WorkoutDay;
import com.peldeno.neolife.models.WorkoutDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkoutProgramAsync extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	private final ApiResponseListener mListener;
	private int mProgramId;
	private final String mKey;

	public GetWorkoutProgramAsync(Context context, String key, int programId, ApiResponseListener listener) {
		mContext = context;
		mKey = key;
		mProgramId = programId;
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url = Constants.Urls.GET_WORKOUT_PROGRAM + mKey + "/" + mProgramId;
		StringBuilder data = HttpUtil.request(url);
		return data.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(mContext.getResources().getString(R.string.api_error_code_49));
		} else if(result.contains("\"status\":\"error\"")) {
			ApiError error = new ApiError(mContext, result);
			mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("workoutprogram")) {
					JSONArray ja = response.getJSONArray("workoutprogram");
					// An empty array still reaches onSuccess, as a zero-length WorkoutDay array.
					WorkoutDay[] items = new WorkoutDay[ja.length()];
					for(int i = 0; i < items.length; i++) {
						items[i] = new WorkoutDay(ja.getJSONObject(i));
						// A day with no details gets one WorkoutDetails built from the day number,
						// so each returned day holds at least one entry; getDay must parse as an
						// integer here.
						if(items[i].getWorkoutDetailsList().size() == 0) {
							items[i].getWorkoutDetailsList().add(new WorkoutDetails(Integer.parseInt(items[i].getDay())));
						}
					}
					mListener.onSuccess(items);
				} else {
					mListener.onError(mContext.getResources().getString(R.string.api_error_code_49));
				}
			} catch (JSONException e) {
				mListener.onError(mContext.getResources().getString(R.string.api_error_code_49));
			}
		}
	}

}
