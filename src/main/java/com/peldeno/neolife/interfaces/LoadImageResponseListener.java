package com.peldeno.neolife.interfaces;

import android.graphics.Bitmap;

/**
 * Load image response listener interface.
 */
public interface LoadImageResponseListener {

    /**
     * Image loaded successfully.
     */
    public void onSuccess(Bitmap response, String path);

    /**
     * Error listener while loading image.
     */
    public void onError(String reason);
}
