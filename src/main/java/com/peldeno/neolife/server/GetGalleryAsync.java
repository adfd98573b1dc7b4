/*
 * Fetches a branch's gallery in the background and reduces it to a list of image URLs for an
 * ApiResponseListener. doInBackground appends the branch id to the gallery URL. onPostExecute
 * checks for a missing body or an error status, then collects the image field of each gallery
 * entry.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.os.AsyncTask;

import com.peldeno.neolife.Constants;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.ApiError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGalleryAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final int mBranchId;
  private final Context mContext;

	public GetGalleryAsync(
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
    return HttpUtil.request(Constants.Urls.GET_GALLERY + mBranchId).toString();
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_code_55_56_57));
    } else if (result.contains("\"status\":\"error\"")) {
      mListener.onError(mContext.getResources().getString(ApiErrorListUtils.getErrorStringIdByCode(new ApiError(mContext, result).getCode())));
    } else {
      try {
        jo = new JSONObject(result);

        if (jo.has("gallery")) {
          ja = jo.getJSONArray("gallery");

          // Entries without an image field are skipped, so the list can be shorter than the array.
          // Three entries where one lacks image give a two-element list, and an empty gallery
          // gives an empty list.
          ArrayList<String> photos = new ArrayList<>();

          for (int i = 0; i < ja.length(); i++) {
            JSONObject obj = ja.getJSONObject(i);

            if (obj.has("image"))
              photos.add(obj.getString("image"));
          }

          // The listener receives an ArrayList of strings here, not an array as the other list
          // tasks deliver.
          mListener.onSuccess(photos);
        } else {
          mListener.onError(mContext.getResources().getString(R.string.api_error_code_55_56_57));
        }
      } catch (JSONException e) {
        // Any entry that isn't a JSON object stops the loop, and the generic gallery message is
        // reported instead of a partial list.
        mListener.onError(mContext.getResources().getString(R.string.api_error_code_55_56_57));
      }
    }
  }
}
