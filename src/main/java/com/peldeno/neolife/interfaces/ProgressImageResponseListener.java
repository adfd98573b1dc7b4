package com.peldeno.neolife.interfaces;

import android.graphics.Bitmap;

/**
 * Load image with progress response listener interface.
 */
public interface ProgressImageResponseListener {

    /**
     * Image loaded successfully.
     */
    public void onSuccess(Bitmap response, int position);

    /**
     * Listener for progress changed.
     */
    public void onProgressChanged(int progress);
}
