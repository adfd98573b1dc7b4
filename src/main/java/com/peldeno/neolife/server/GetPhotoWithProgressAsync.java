package com.peldeno.neolife.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldeno.neolife.interfaces.ProgressImageResponseListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an image while reporting percent progress. It then hands the bitmap and the caller's
 * position to the listener.
 */
public class GetPhotoWithProgressAsync extends AsyncTask<ImageView, Integer, Bitmap> {
	private Context mContext;
	private String mUrl;
	private ProgressImageResponseListener mListener;
  private final int position;
  private String mPath;

	public GetPhotoWithProgressAsync(
			final Context context,
      final int position,
			final String url,
			final ProgressImageResponseListener listener) {
		super();
		mContext = context;
    this.position = position;
		// "http:" is rewritten to "https:" once, before any request is made.
		mUrl = url.replace("http:", "https:");
    mListener = listener;
  }

	@Override
	protected Bitmap doInBackground(ImageView... params) {
    Bitmap srcBmp = null;
		InputStream input = null;
		try {
			URL url = new URL(mUrl);
			URLConnection conection = url.openConnection();
			conection.connect();
			// this will be useful so that you can show a tipical 0-100% progress bar
			int lenghtOfFile = conection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream(), 8192);
			byte data[] = new byte[1024];

			long total = 0;
			int count;
			// Progress is the bytes read so far times 100, divided by Content-Length. For example,
			// 4096 of 8192 bytes publishes 50. The values reach the listener through
			// onProgressUpdate on the UI thread. Without a Content-Length none is published.
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				// After this onProgressUpdate will be called
				if (lenghtOfFile > 0)
					publishProgress((int) ((total * 100) / lenghtOfFile));
			}

			InputStream image = url.openStream();
			srcBmp = BitmapFactory.decodeStream(image);
			image.close();
			return srcBmp;

		} catch (Exception e) {
			// Any exception leaves srcBmp null, and that null is still passed to onSuccess.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return srcBmp;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mListener.onProgressChanged(progress[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

    mListener.onSuccess(bitmap, position);
  }
}
