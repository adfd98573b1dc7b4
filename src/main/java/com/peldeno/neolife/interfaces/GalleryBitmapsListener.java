package com.peldeno.neolife.interfaces;

/**
 * Gallery bitmaps response listener interface.
 */
public interface GalleryBitmapsListener {

    /**
     * Passes no data, so the listener has to read the updated list itself.
     */
    void onListUpdated();
}
