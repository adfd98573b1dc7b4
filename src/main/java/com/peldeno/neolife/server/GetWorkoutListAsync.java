/*
 * Loads the workout programs for the user identified by the key, after first filling two static
 * caches on WorkoutTypesFragment: workout types and workouts. doInBackground makes up to three
 * blocking HTTP requests in order. It fetches each cache only while that cache is still null, then
 * returns the raw body of the final program-list request. onPostExecute runs on the main thread
 * and sorts that body into a server error, a parse failure, an empty list or a program array,
 * reporting one outcome to the listener.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.fragments.WorkoutTypesFragment;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.Workout;
import com.peldeno.neolife.models.WorkoutProgram;
import com.peldeno.neolife.models.WorkoutType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWorkoutListAsync extends AsyncTask<Void, Void, String> {

	private final Context mContext;
	private final String mKey;
	private final ApiResponseListener mListener;

	public GetWorkoutListAsync(Context context, String key, ApiResponseListener listener) {
		mContext		= context;
		this.mKey		= key;
		this.mListener	= listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		// A cache is assigned only after a status ok response, so a failed or malformed fetch
		// leaves it null and the next run of this task tries again.
		if(WorkoutTypesFragment.types == null) {
			ArrayList<WorkoutType> list = new ArrayList<WorkoutType>();
			// The entry built with -1 is added before any server types, so it stays first in the
			// cached list.
			list.add(new WorkoutType(-1));
			String url = Constants.Urls.GET_WORKOUT_TYPE_LIST + mKey;
			StringBuilder data = HttpUtil.request(url);
			String response = data.toString();
			try {
				JSONObject jo = new JSONObject(response);
				if (jo.has("status") && jo.getString("status").equals("ok") && jo.has("workouttypes")) {
					JSONArray ja = jo.getJSONArray("workouttypes");
					for(int i = 0; i < ja.length(); i++) {
						list.add(new WorkoutType(ja.getJSONObject(i)));
					}
					// the type with id 8 is always listed last
					WorkoutType toMoveToEnd = null;
					// Removing through the iterator avoids a ConcurrentModificationException, and
					// the break means only the first type with id 8 is moved; for example ids [-1,
					// 8, 3] become [-1, 3, 8].
					for (Iterator<WorkoutType> wtIt = list.listIterator(); wtIt.hasNext(); ) {
						WorkoutType wt = wtIt.next();
						if (wt.getId() == 8) {
							toMoveToEnd = wt;
							wtIt.remove();
							break;
						}
					}
					if (toMoveToEnd != null) {
						list.add(toMoveToEnd);
					}
					WorkoutTypesFragment.types = list;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		if(WorkoutTypesFragment.workouts == null) {
			ArrayList<Workout> list = new ArrayList<Workout>();
			String url = Constants.Urls.GET_WORKOUTS + mKey;
			StringBuilder data = HttpUtil.request(url);
			String response = data.toString();
			try {
				JSONObject jo = new JSONObject(response);
				if (jo.has("status") && jo.getString("status").equals("ok") && jo.has("workouts")) {
					JSONArray ja = jo.getJSONArray("workouts");
					for(int i = 0; i < ja.length(); i++) {
						list.add(new Workout(ja.getJSONObject(i)));
					}
					WorkoutTypesFragment.workouts = list;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		String url = Constants.Urls.GET_WORKOUT_LIST + mKey;
		StringBuilder data = HttpUtil.request(url);
		return data.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(mContext.getResources().getString(R.string.api_error_code_107__109));
		} else if(result.contains("\"status\":\"error\"")) {
			ApiError error = new ApiError(mContext, result);
			mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("workoutprograms")) {
					JSONArray ja = response.getJSONArray("workoutprograms");
					if(ja.length() > 0) {
						WorkoutProgram[] items = new WorkoutProgram[ja.length()];
						for(int i = 0; i < items.length; i++) {
							items[i] = new WorkoutProgram(ja.getJSONObject(i));
						}
						mListener.onSuccess(items);
					} else {
						// A valid but zero-length array is reported through onError with the
						// literal text empty rather than a resource string, so callers can tell it
						// apart from real failures.
						mListener.onError("empty");
					}
				} else {
					mListener.onError(mContext.getResources().getString(R.string.api_error_code_107__109));
				}
			} catch (JSONException e) {
				mListener.onError(mContext.getResources().getString(R.string.api_error_code_107__109));
			}
		}
	}

}
