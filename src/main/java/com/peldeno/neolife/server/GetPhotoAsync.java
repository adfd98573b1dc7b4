/*
 * Downloads an image on a background thread and returns it to a LoadImageResponseListener. For a
 * profile image, doInBackground also crops it to a centered square, writes it to storage as
 * userPhoto.png and records the saved path in DBHelper. onPostExecute passes the bitmap and that
 * path. The path stays null for other images or when the save fails, and onSuccess is called even
 * when loading failed, with a null bitmap.
 */
package com.peldeno.neolife.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.LoadImageResponseListener;
import com.peldeno.neolife.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetPhotoAsync extends AsyncTask<ImageView, Void, Bitmap> {
	private Context mContext;
	private String mUrl;
  private boolean isProfileImage;
  private LoadImageResponseListener mListener;
  /**
   * This field is written in doInBackground and read in onPostExecute, which AsyncTask runs
   * afterwards on the UI thread.
   */
  private String mPath;

	public GetPhotoAsync(
			final Context context,
			final String url,
      final boolean isProfileImage,
			final LoadImageResponseListener listener) {
		super();
		mContext = context;
		mUrl = url;
    this.isProfileImage = isProfileImage;
    mListener = listener;
  }

	@Override
	protected Bitmap doInBackground(ImageView... params) {
    Bitmap srcBmp;
    try {
      // Every http: in the URL is rewritten to https: before connecting.
      URL url = new URL(mUrl.replace("http:", "https:"));
      InputStream input = url.openConnection().getInputStream();
      srcBmp = BitmapFactory.decodeStream(input);
      input.close();

			// decodeStream returns null for data it cannot decode. That null is returned as is,
			// and the crop and save are skipped.
			if (srcBmp == null)
				srcBmp = null;
			else {
        if (isProfileImage) {
          // Crop to a centered square
          if (srcBmp.getWidth() >= srcBmp.getHeight()) {

            // For a landscape or square image, the side is the height and the crop is offset
            // horizontally. An 800x600 image gives x = 400 - 300 = 100 and a 600x600 result.
            srcBmp = Bitmap.createBitmap(
                srcBmp,
                srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                0,
                srcBmp.getHeight(),
                srcBmp.getHeight()
            );

          } else {

            // For a portrait image, the side is the width and the crop is offset vertically. A
            // 600x800 image gives y = 400 - 300 = 100.
            srcBmp = Bitmap.createBitmap(
                srcBmp,
                0,
                srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                srcBmp.getWidth(),
                srcBmp.getWidth()
            );
          }

          if (srcBmp != null) {
            mPath = FileUtils.saveBitmapToStorage(
                mContext,
                srcBmp,
                "userPhoto.png",
                true,
                Bitmap.CompressFormat.PNG
            );

            // The path is recorded only when the save returned one.
            if (mPath != null)
              DBHelper.getInstance(mContext).addUserLocalPhotoPath(mPath);
          }
        }
			}

		} catch (MalformedURLException e) {
			// A bad URL or a failed read yields a null bitmap, and the listener still gets its
			// onSuccess call.
			e.printStackTrace();

			srcBmp = null;
		} catch (IOException e) {
			e.printStackTrace();

			srcBmp = null;
		}

    return srcBmp;
  }

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

    mListener.onSuccess(bitmap, mPath);
  }
}
