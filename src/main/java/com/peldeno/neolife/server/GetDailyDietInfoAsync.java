/*
 * Fetches daily diet entries for a key and id and flattens all their meals into one array for the
 * listener. Each element of the "dailydiet" array becomes a DailyDietInfo built with the context.
 * Their meals are then appended in array order, and within each entry in the order getMeals
 * returns them. A null response, a missing key or unparsable JSON report the 110..116 message; a
 * server error body reports its own code's message.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.DailyDietInfo;
import com.peldeno.neolife.models.DailyDietMeal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyDietInfoAsync extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final ApiResponseListener mListener;
    private final String mKey;
    private final int mId;

    public GetDailyDietInfoAsync(Context context, String key, int id, ApiResponseListener listener){
        mContext = context;
        mKey = key;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
    	// Path layout is base, key, slash, id; for example, key "abc" and id 5 give
    	// GET_DAILY_DIET_INFO + "abc/5".
    	return HttpUtil.request(Constants.Urls.GET_DAILY_DIET_INFO + mKey + "/" + mId).toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_110__116));}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));}
        else {
        	try {
        		JSONObject jo = new JSONObject(result);
        		if (jo.has("dailydiet")) {
        			JSONArray ja = jo.getJSONArray("dailydiet");
        			// Unlike the branch and class tasks, an empty array is not an error here: it
        			// flows through and yields a zero-length meal array.
        			DailyDietInfo[] infos = new DailyDietInfo[ja.length()];
        			for (int i = 0; i < ja.length(); i++) {infos[i] = new DailyDietInfo(mContext, ja.getJSONObject(i));}

        			// Example: two entries with 3 and 2 meals produce 5 meals, with the first
        			// entry's meals first.
        			ArrayList<DailyDietMeal> allMeals = new ArrayList<>();
        			for (int i = 0; i < infos.length; i++) {
        				// getMeals is called on every pass of the loop, so it must keep returning
        				// the same array for the indexes to stay consistent.
        				for (int j = 0; j < infos[i].getMeals().length; j++) {allMeals.add(infos[i].getMeals()[j]);}
                    }

        			// The payload is a DailyDietMeal array sized to the collected meals, possibly
        			// empty.
        			mListener.onSuccess(allMeals.toArray(new DailyDietMeal[allMeals.size()]));
                }
        		else {mListener.onError(mContext.getResources().getString(R.string.api_error_code_110__116));}
        	} catch (JSONException e) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_110__116));}
        }
    }
}
