/*
 * Downloads a branch's full class schedule and keeps only the entries for one day of the week.
 * doInBackground fetches GET_CLASSES + branch id; the filtering happens on the UI thread in
 * onPostExecute, through checkDay. A successful result is an ArrayList of ClassSchedule with at
 * least one entry. An empty schedule reports the no_classes_this_week text. A null response, a
 * missing key, unparsable JSON or no entry for the day all report the 61..63 message.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;
import com.peldeno.neolife.models.ClassSchedule;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassesAsync extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private final ApiResponseListener mListener;
    /**
     * Compared against the Calendar day constants in checkDay.
     */
    private final int mDayOfWeek;
    private final int mBranchId;

    public GetClassesAsync(Context context, int dayOfWeek, int branchId, ApiResponseListener listener){
        mContext = context;
        mDayOfWeek = dayOfWeek;
        mBranchId = branchId;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
    	// The request has no day parameter, so the whole schedule comes back and the day is chosen
    	// on the client.
    	return HttpUtil.request(Constants.Urls.GET_CLASSES + mBranchId).toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_61__63));}
        else if (result.contains("\"status\":\"error\"")) {mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));}
        else {
        	try {
        		JSONObject jo = new JSONObject(result);
        		if (jo.has("schedule")) {
        			JSONArray ja = jo.getJSONArray("schedule");
        			// This distinguishes an empty schedule, which gets the no-classes message,
        			// from a schedule that merely has nothing on the chosen day.
        			if (ja.length() > 0) {
        				ArrayList<ClassSchedule> list = new ArrayList<>();
        				for (int i = 0; i < ja.length(); i++) {
        					JSONObject scheduleJO = ja.getJSONObject(i);
        					// Entries without a weekday field are skipped silently instead of
        					// failing the whole list.
        					if (scheduleJO.has("weekday")) {
        						String weekday = scheduleJO.getString("weekday");
        						if (checkDay(weekday)) {list.add(new ClassSchedule(scheduleJO));}
        					}
        				}

	        			// A non-empty schedule with no entry for the chosen day reports the 61..63
	        			// message, not the no-classes one.
	        			if (list.size() > 0) {mListener.onSuccess(list);}
        				else {mListener.onError(mContext.getResources().getString(R.string.api_error_code_61__63));}
                    }
        			else {mListener.onError(mContext.getResources().getString(R.string.no_classes_this_week));}
                }
        		else {mListener.onError(mContext.getResources().getString(R.string.api_error_code_61__63));}
        	} catch (JSONException e) {mListener.onError(mContext.getResources().getString(R.string.api_error_code_61__63));}
        }
    }
    
    // mDayOfWeek follows Calendar numbering: 1 is Sunday, 7 is Saturday
    private boolean checkDay(String weekday) {
    	// A null weekday never matches.
    	if (weekday == null) {return false;}
    	
    	// The server value is lower-cased before comparison, so "Sunday" and "SUNDAY" match but an
    	// abbreviation like "Sun" does not.
    	if (mDayOfWeek == Calendar.SUNDAY) {return weekday.toLowerCase().equals("sunday");}
    	else if (mDayOfWeek == Calendar.MONDAY) {return weekday.toLowerCase().equals("monday");}
    	else if (mDayOfWeek == Calendar.TUESDAY) {return weekday.toLowerCase().equals("tuesday");}
    	else if (mDayOfWeek == Calendar.WEDNESDAY) {return weekday.toLowerCase().equals("wednesday");}
    	else if (mDayOfWeek == Calendar.THURSDAY) {return weekday.toLowerCase().equals("thursday");}
    	else if (mDayOfWeek == Calendar.FRIDAY) {return weekday.toLowerCase().equals("friday");}
    	else {return weekday.toLowerCase().equals("saturday");}
    }
}
