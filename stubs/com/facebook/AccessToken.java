// Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK can't reach Facebook here):
// the signed-in session's token, which the place search sends to the Graph stand-in.
package com.facebook;

import java.security.SecureRandom;

/**
 * The current Facebook session. The device's account stands signed in from the first use on,
 * with a token made for this process.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        if (current == null) {
            SecureRandom random = new SecureRandom();
            current = new AccessToken("EAA" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        }
        return current;
    }

    public String getToken() {
        return token;
    }
}
