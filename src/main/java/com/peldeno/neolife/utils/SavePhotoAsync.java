package com.peldeno.neolife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.peldeno.neolife.R;
import com.peldeno.neolife.database.DBHelper;
import com.peldeno.neolife.interfaces.ApiResponseListener;
import com.peldeno.neolife.models.CachedImage;

/**
 * Saves a bitmap to a file off the main thread and hands its path to the listener. Without an
 * object id the file is a shareable copy; with one it is the object's cached picture (cache type
 * 0 promotion, 2 trainer) and is recorded in the image cache.
 */
public class SavePhotoAsync extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final Bitmap mBitmap;
    private final boolean isPrivate;
    private final boolean isPng;
    private final int mObjectId;
    private final int mCacheType;
    private final boolean isCached;
    private final ApiResponseListener mListener;

    /**
     * A shareable copy on external storage.
     */
    public SavePhotoAsync(Context context, Bitmap bitmap, ApiResponseListener listener) {
        this(context, bitmap, false, false, 0, -1, false, listener);
    }

    /**
     * A cached picture saved as JPEG.
     */
    public SavePhotoAsync(Context context, Bitmap bitmap, boolean isPrivate, int objectId,
                          int cacheType, ApiResponseListener listener) {
        this(context, bitmap, isPrivate, false, objectId, cacheType, true, listener);
    }

    /**
     * A cached picture saved as PNG when isPng, else as JPEG.
     */
    public SavePhotoAsync(Context context, Bitmap bitmap, boolean isPrivate, boolean isPng,
                          int objectId, int cacheType, ApiResponseListener listener) {
        this(context, bitmap, isPrivate, isPng, objectId, cacheType, true, listener);
    }

    private SavePhotoAsync(Context context, Bitmap bitmap, boolean isPrivate, boolean isPng,
                           int objectId, int cacheType, boolean isCached, ApiResponseListener listener) {
        super();
        mContext = context;
        mBitmap = bitmap;
        this.isPrivate = isPrivate;
        this.isPng = isPng;
        mObjectId = objectId;
        mCacheType = cacheType;
        this.isCached = isCached;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String extension = isPng ? ".png" : ".jpg";
        String name = isCached ? "cache_" + mCacheType + "_" + mObjectId + extension : "shared_photo" + extension;
        String path = FileUtils.saveBitmapToStorage(mContext, mBitmap, name, isPrivate,
                isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        if (path != null && isCached) {
            DBHelper.getInstance(mContext).addOrUpdateCachedImage(new CachedImage(mObjectId, mCacheType, path));
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if (path != null) {
            mListener.onSuccess(path);
        } else {
            mListener.onError(mContext.getResources().getString(R.string.photo_could_not_be_chared));
        }
    }
}
