// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (the SDK can't reach Facebook
// here): the outcome of a Facebook call, delivered on the main thread.
package com.facebook;

/**
 * Exactly one method is called per request.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
