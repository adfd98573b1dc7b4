package com.peldeno.neolife.interfaces;

/**
 * Api response listener interface.
 */
public interface ApiResponseListener {

    /**
     * Api Success listener.
     */
    public void onSuccess(Object response);

    /**
     * Api Error listener.
     */
    public void onError(String reason);
}
