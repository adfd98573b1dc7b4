/*
 * Searches for places near a coordinate through the Graph search endpoint, or follows a paging URL
 * from an earlier search, and reports the places to an ApiResponseListener. The first constructor
 * stores the search inputs and leaves nextPage null. The second stores only the paging URL, which
 * doInBackground requests as is. onPostExecute parses the data array into NearbyLocation objects
 * and stamps each with the next paging URL. The caller can then pass that URL to the second
 * constructor to fetch the following page.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.peldeno.neolife.AppConfig;
import com.peldeno.neolife.R;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.NearbyLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyPlacesAsync extends AsyncTask<Void, Void, String> {
  private final ApiResponseListener mListener;
  private final Context mContext;

  /**
   * These fields are set only by the first constructor. When a paging URL is given they keep their
   * defaults and are not read.
   */
  private String partOfName;
  private double lat;
  private double lng;
  private String token;
  private String nextPage;

	public GetNearbyPlacesAsync(
			final Context context,
			final String partOfName,
			final double lat,
			final double lng,
			final String token,
			final ApiResponseListener listener) {
    super();
    mContext = context;
    this.partOfName = partOfName;
    this.lat = lat;
    this.lng = lng;
    this.token = token;
    mListener = listener;
  }

  public GetNearbyPlacesAsync(
      final Context context,
      final String url,
      final ApiResponseListener listener) {
    super();
    mContext = context;
    this.nextPage = url;
    mListener = listener;
  }

	@Override
	protected String doInBackground(Void... params) {
    String response;
    // A null nextPage selects a fresh search. The base host is the neolife.graph system property
    // when it is set. Coordinates are concatenated through Double's string form, which always uses
    // a dot, so lat 52.5 and lng 13.4 give center=52.5,13.4.
    if (nextPage == null) {
      // The radius is AppConfig's and the page size is fixed at 50. partOfName is added only when
      // non-empty and is encoded as a query value.
      String url = System.getProperty("neolife.graph", "https://graph.facebook.com") + "/search?type=place&center=" + lat + "," + lng + "&distance=" + AppConfig.FACEBOOK_SEARCH_PLACE_RADIUS_IN_METERS + "&limit=50&access_token=" + token;
      if (partOfName != null && partOfName.length() > 0) url += "&q=" + Uri.encode(partOfName);

      response = HttpUtil.request(url).toString();
    } else {
      // The paging URL is requested unchanged, and none of the first constructor's fields are
      // added to it.
      response = HttpUtil.request(nextPage).toString();
    }

    return response;
  }

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

    JSONObject jo;
    JSONArray ja;

    // There is no error-status check as in the server tasks. Any body without the substring
    // "data": is an unknown error, and every failure here uses that one message.
    if (result == null) {
      mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
    } else if (result.contains("\"data\":")) {
      try {
        jo = new JSONObject(result);

        // This local variable shadows the field and is never stored back into it. The link reaches
        // the caller only through the places.
        String nextPage = null;

        if (jo.has("paging") && jo.getJSONObject("paging").has("next")) {
          nextPage = jo.getJSONObject("paging").getString("next");
        }

        ja = jo.getJSONArray("data");
        ArrayList<NearbyLocation> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
          JSONObject nearbyJo = ja.getJSONObject(i);
          NearbyLocation place = new NearbyLocation(nearbyJo);
          // If the data array is empty, the next link is lost, because it travels only on the list
          // items.
          if (nextPage != null) place.setNextPage(nextPage);
          list.add(place);
        }

        mListener.onSuccess(list);
      } catch (JSONException e) {
        mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
      }
    } else {
      mListener.onError(mContext.getResources().getString(R.string.api_error_unknown));
    }
  }
}
