// Stand-in for the Facebook SDK's com.facebook.FacebookException (the SDK can't reach Facebook
// here): why a Facebook call failed.
package com.facebook;

/**
 * A failed Facebook call.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
