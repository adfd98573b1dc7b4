/*
 * Creates or updates a workout program on the server from a flat list of WorkoutDetails.
 * getUniqueDays groups the list into numbered days. doInBackground wraps those days and the name
 * into one JSON object and sends it URL-encoded as the request query parameter. onPostExecute
 * passes the returned programID, or -1, to the listener. An id of -1 selects creation, which also
 * marks the program with isTemplate 0 and serializes details with toJson(true).
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.WorkoutDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveWorkoutAsync extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final String key, name;
	private final int id;
	private final List<WorkoutDetails> list;
	private final ApiResponseListener mListener;

	public SaveWorkoutAsync(Context context, String key, String name, int id, List<WorkoutDetails> list, ApiResponseListener listener) {
		this.context	= context;
		this.key		= key;
		this.name		= name;
		this.id			= id;
		this.list		= list;
		mListener		= listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		String url;
		StringBuilder data;
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			if(id == -1) {
				jo.put("isTemplate", "0");
			}
			TreeMap<Integer, ArrayList<JSONObject>> daysMap = getUniqueDays();
			JSONArray daysJa = new JSONArray();
			// TreeMap iterates keys in ascending order, so the days are written sorted by day
			// number.
			for(Integer day : daysMap.keySet()) {
				ArrayList<JSONObject> arr = daysMap.get(day);
				JSONObject dayJo = new JSONObject();
				dayJo.put("day", String.valueOf(day));
				JSONArray detailsJa = new JSONArray();
				for(JSONObject o : arr) {
					detailsJa.put(o);
				}
				dayJo.put("workouts", detailsJa);
				daysJa.put(dayJo);
			}
			jo.put("days", daysJa);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if(id == -1) {
				url = Constants.Urls.WORKOUT_CREATE + key;
				data = HttpUtil.request(url + "?request=" + URLEncoder.encode(jo.toString(), "utf-8"));
			} else {
				url = Constants.Urls.WORKOUT_UPDATE + key + "/" + id;
				data = HttpUtil.request(url + "?request=" + URLEncoder.encode(jo.toString(), "utf-8"));
			}
			return data.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null) {
			mListener.onError(context.getResources().getString(R.string.api_error_code_9_123_124_126));
		} else if(result.contains("\"status\":\"error\"")) {
			ApiError error = new ApiError(context, result);
			mListener.onError(context.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(error.getCode())));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if(response.has("status") && response.getString("status").equals("ok")) {
					// The listener receives programID as an Integer when the reply has it,
					// otherwise -1.
					mListener.onSuccess(response.has("programID") ? response.getInt("programID") : -1);
				} else {
					mListener.onError(context.getResources().getString(R.string.api_error_code_9_123_124_126));
				}
			} catch (JSONException e) {
				mListener.onError(context.getResources().getString(R.string.api_error_code_9_123_124_126));
			}
		}
	}

	/**
	 * Buckets the details by day and renumbers each kept item's orderNo from 1 within its day,
	 * changing the WorkoutDetails objects themselves. It expects items grouped by ascending day:
	 * when an item's day exceeds the current counter, the open bucket is stored and the counter
	 * rises by one. Items with id 99999 or more can open a bucket but are not added. Example: days
	 * [1, 1, 2] give {1: [order 1, order 2], 2: [order 1]}.
	 */
	public TreeMap<Integer, ArrayList<JSONObject>> getUniqueDays() throws JSONException {
		TreeMap<Integer, ArrayList<JSONObject>> days = new TreeMap<Integer, ArrayList<JSONObject>>();
		ArrayList<JSONObject> dayWorkouts = null;
		int day = 0;
		int nextOrderNo = 1;
		for(WorkoutDetails wd : this.list) {
			if(wd.getDay() > day) {
				if(dayWorkouts != null) {
					days.put(day, dayWorkouts);
				}
				dayWorkouts = new ArrayList<JSONObject>();
				day++;
				nextOrderNo = 1;
			}
			if(wd.getId() < 99999) {
				wd.setOrderNo(nextOrderNo);
				nextOrderNo++;
				dayWorkouts.add(wd.toJson(this.id == -1));
			}
		}
		if(dayWorkouts != null && dayWorkouts.size() > 0) {
			days.put(day, dayWorkouts);
		}
		// drop empty days at the end
		ArrayList<Integer> keys = new ArrayList<Integer>(days.keySet());
		// Walks keys from the highest down and stops at the first non-empty day, so empty days in
		// between are kept.
		for(int i = keys.size()-1; i > -1; i--) {
			if(days.get(keys.get(i)).size() == 0) {
				days.remove(keys.get(i));
			} else {
				break;
			}
		}
		return days;
	}

}
